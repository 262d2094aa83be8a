/*
 * Postfix "^T" node that transposes its operand. FACTORY evaluates the operand in a context and
 * calls MatrixOps.transpose, and TRANSPOSE_MAPPER transposes for the context-free evaluateDefault.
 * SIMPLIFIER transposes a concrete simplified operand or keeps a TransposeExpr around a symbolic
 * one.
 */
package app.matrix;

import app.expression.CalcContext;
import app.expression.Callable2;
import app.expression.ExpressionException;
import app.parser.FractionNode;
import expr2.AbstractUnary;

public class TransposeExpr extends UnaryMatrixOperator
{
	public static final AbstractUnary.UnaryFactory<MatrixExpr, AbstractMatrix> FACTORY = new AbstractUnary.UnaryFactory<MatrixExpr, AbstractMatrix>() {
		@Override
		public AbstractMatrix create(MatrixExpr operand, CalcContext context)
				throws ExpressionException
		{
			AbstractMatrix m = operand.evaluateWith(context);
			return MatrixOps.transpose(m);
		}
	};
	public static final MatrixMapper TRANSPOSE_MAPPER = new MatrixMapper() {
		@Override
		protected expr.Expression mapEntry(expr.Expression m)
		{
			// Identity on entries: only MatrixMapper.apply's ScalarMatrix path reaches it, and a
			// 1-by-1 matrix is its own transpose.
			return m;
		}

		@Override
		public AbstractMatrix mapMatrix(AbstractMatrix matrix)
		{
			// Overridden because the inherited mapMatrix rebuilds row by row and keeps the shape,
			// while transposing has to swap rows and columns as a whole.
			return MatrixOps.transpose(matrix);
		}
	};
	public static final AbstractUnary.UnaryOp<MatrixExpr> SIMPLIFIER = new AbstractUnary.UnaryOp<MatrixExpr>() {
		@Override
		public MatrixExpr apply(MatrixExpr operand) throws ExpressionException
		{
			MatrixExpr s = operand.simplify();
			if(s instanceof AbstractMatrix)
			{
				AbstractMatrix m = (AbstractMatrix) s;
				return TRANSPOSE_MAPPER.mapMatrix(m);
			} else
			{
				// A symbolic operand keeps the transpose deferred; the new node does not carry the
				// original FractionNode.
				return new TransposeExpr(s);
			}
		}
	};

	public TransposeExpr(MatrixExpr expr)
	{
		super(expr);
	}

	@Override
	public String format2(boolean parens)
	{
		String e = operand.format2(parens);
		// A power or transpose operand (180) is printed as (A^T)^T, and a SubtractExpr operand
		// (120) is parenthesized too, while a WrappedMatrixExpr (190) is left bare.
		if(this.operand.precedence() <= 180)
		{
			e = "(" + e + ")";
		}
		return e + "^T";
	}

	public TransposeExpr(MatrixExpr expr,
			FractionNode op)
	{
		super(expr, op);
	}

	@Override
	public Callable2 evaluate(CalcContext context)
			throws ExpressionException
	{
		return evaluateWith(context);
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
		return TRANSPOSE_MAPPER.apply(this.operand);
	}

	@Override
	protected MatrixExpr withOperand(MatrixExpr operand)
	{
		return new TransposeExpr(operand);
	}

	@Override
	public String getOperator()
	{
		return "^T";
	}

	@Override
	public boolean isPrefix()
	{
		return false;
	}

	@Override
	public int precedence()
	{
		// Equal to PowerExpr, so each parenthesizes the other when used as its left operand.
		return 180;
	}
}
