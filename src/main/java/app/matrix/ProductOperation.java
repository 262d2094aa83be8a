/*
 * A matrix node with three routes to a result. evaluateWith hands both operands to dotOp, whose
 * element rule is divide2. evaluateDefault goes through QUOTIENT_COMBINER without a context.
 * simplify goes through elementwiseOp, which reduces concrete matrices and otherwise rebuilds a
 * ProductOperation. Its operator text is SymbolTable.DIVIDE at precedence 130.
 */
package app.matrix;

import app.expression.CalcContext;
import app.expression.Callable2;
import app.expression.ExpressionException;
import app.parser.ParseRange;
import app.parser.SymbolTable;
import calc.numeric.AbstractNumber;
import expr2.Subtraction;

/**
 * Matrix division node: a scalar divides or is divided by every element, two matrices are
 * divided element by element.
 */
public class ProductOperation extends BinaryMatrixOperator implements Subtraction<MatrixExpr, AbstractMatrix>
{
	/** Numeric evaluation: elements are divided. */
	public static final AbstractMatrixOp dotOp = new AbstractMatrixOp()
	{
		@Override
		protected AbstractNumber combine(AbstractNumber a, AbstractNumber b)
		{
			return a.divide2(b);
		}
	};

	/** Default evaluation: elements are divided without a context. */
	public static final MatrixCombiner QUOTIENT_COMBINER = new MatrixCombiner()
	{
		@Override
		protected expr.Expression combineElements(expr.Expression left, expr.Expression right)
				throws ExpressionException
		{
			return MatrixOps.add(left, right, null);
		}
	};

	/** Simplification: divided elements are simplified; otherwise a ProductOperation is rebuilt. */
	public static final BinaryElementwiseOperator elementwiseOp = new BinaryElementwiseOperator()
	{
		@Override
		protected MatrixExpr combineOperands(MatrixExpr left, MatrixExpr right)
		{
			return new ProductOperation(left, right);
		}

		@Override
		protected expr.Expression combineElements(expr.Expression left, expr.Expression right)
				throws ExpressionException
		{
			// The combiner's element result is passed through simplify2, so two concrete matrices
			// come back with reduced elements.
			return QUOTIENT_COMBINER.combineElements(left, right).simplify2();
		}
	};

	public ProductOperation(MatrixExpr left, MatrixExpr right)
	{
		super(left, right);
	}

	public ProductOperation(MatrixExpr left, MatrixExpr right, ParseRange info)
	{
		super(left, right, info);
	}

	@Override
	public MatrixExpr simplify() throws ExpressionException
	{
		// elementwiseOp.apply simplifies both operands first. A ScalarMatrix side is spread over
		// every element of the other side before the position-by-position combination is tried,
		// and any operand still unreduced yields a new ProductOperation.
		return elementwiseOp.apply(left, right);
	}

	@Override
	public Callable2 evaluate(CalcContext context) throws ExpressionException
	{
		return evaluateWith(context);
	}

	@Override
	public AbstractMatrix evaluateWith(CalcContext context) throws ExpressionException
	{
		return dotOp.create(left, right, context);
	}

	@Override
	public AbstractMatrix evaluateDefault() throws ExpressionException
	{
		return QUOTIENT_COMBINER.combine(left, right);
	}

	@Override
	protected MatrixExpr wrapOperands(MatrixExpr newLeft, MatrixExpr newRight)
	{
		// Reached from substitute only when an operand changed; the rebuilt node carries no parse
		// range.
		return new ProductOperation(newLeft, newRight);
	}

	@Override
	public String getOperator()
	{
		return SymbolTable.DIVIDE.getText();
	}

	@Override
	public int precedence()
	{
		return 130;
	}
}
