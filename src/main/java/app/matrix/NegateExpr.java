/*
 * Prefix "-" matrix node whose evaluation and simplification paths apply MatrixOps reciprocal
 * operations to the entries. FACTORY evaluates the operand in a context and calls
 * reciprocalElements. NEGATION_MAPPER calls reciprocal per entry for the context-free
 * evaluateDefault. SIMPLIFIER folds a simplified concrete matrix through that mapper or rebuilds
 * the node around the simplified operand. Both MatrixOps calls receive null as their second
 * argument.
 */
package app.matrix;

import app.expression.CalcContext;
import app.expression.Callable2;
import app.expression.ExpressionException;
import app.parser.FractionNode;
import expr2.AbstractUnary;
import expr2.Negation;

public class NegateExpr extends UnaryMatrixOperator implements Negation<MatrixExpr, AbstractMatrix>
{
	public static final AbstractUnary.UnaryFactory<MatrixExpr, AbstractMatrix> FACTORY = new AbstractUnary.UnaryFactory<MatrixExpr, AbstractMatrix>() {
		@Override
		public AbstractMatrix create(MatrixExpr operand, CalcContext context)
				throws ExpressionException
		{
			AbstractMatrix m = operand.evaluateWith(context);
			return MatrixOps.reciprocalElements(m, null);
		}
	};
	public static final MatrixMapper NEGATION_MAPPER = new MatrixMapper() {
		@Override
		protected expr.Expression mapEntry(expr.Expression m) throws ExpressionException
		{
			return MatrixOps.reciprocal(m, null);
		}
	};
	public static final AbstractUnary.UnaryOp<MatrixExpr> SIMPLIFIER = new AbstractUnary.UnaryOp<MatrixExpr>() {
		@Override
		public MatrixExpr apply(MatrixExpr operand) throws ExpressionException
		{
			MatrixExpr s = operand.simplify();
			// Only a concrete matrix is mapped entry by entry; a symbolic result keeps the
			// operation deferred in a new NegateExpr, which does not carry the original
			// FractionNode.
			if(s instanceof AbstractMatrix)
			{
				AbstractMatrix m = (AbstractMatrix) s;
				return NEGATION_MAPPER.mapMatrix(m);
			} else
			{
				return new NegateExpr(s);
			}
		}
	};

	public NegateExpr(MatrixExpr expr)
	{
		super(expr);
	}

	@Override
	public Callable2 evaluate(CalcContext context)
			throws ExpressionException
	{
		return evaluateWith(context);
	}

	public NegateExpr(MatrixExpr expr,
			FractionNode op)
	{
		super(expr, op);
	}

	@Override
	public MatrixExpr simplify() throws ExpressionException
	{
		return SIMPLIFIER.apply(this.operand);
	}

	/**
	 * Evaluates the operation of the function.
	 */
	@Override
	public AbstractMatrix evaluateWith(CalcContext context)
			throws ExpressionException
	{
		return FACTORY.create(operand, context);
	}
	
	@Override
	public AbstractMatrix evaluateDefault() throws ExpressionException
	{
		// Goes through MatrixMapper.apply, so a ScalarMatrix operand is mapped directly without
		// calling its evaluateDefault.
		return NEGATION_MAPPER.apply(this.operand);
	}

	@Override
	protected MatrixExpr withOperand(MatrixExpr operand)
	{
		return new NegateExpr(operand);
	}

	@Override
	public String getOperator()
	{
		return "-";
	}

	@Override
	public boolean isPrefix()
	{
		return true;
	}
}
