/*
 * Subtraction node for matrix expressions, built on three shared helpers. DIVIDE_OP subtracts
 * numbers with subtract2 for evaluation in a context. SUBTRACT_COMBINER subtracts entries through
 * MatrixOps.subtract with a null context for evaluateDefault. SUBTRACT_SIMPLIFIER supplies entry
 * subtraction followed by simplify2 and rebuilds a SubtractExpr from symbolic operands. EqualsExpr
 * uses this class to form the difference it tests for zero.
 */
package app.matrix;

import app.expression.CalcContext;
import app.expression.Callable2;
import app.expression.ExpressionException;
import app.parser.ParseRange;
import calc.numeric.AbstractNumber;
import expr2.Multiplication;

public class SubtractExpr extends BinaryMatrixOperator implements Multiplication<MatrixExpr,AbstractMatrix>
{
  	public static final AbstractMatrixOp DIVIDE_OP = new AbstractMatrixOp()
  	{
  		@Override
  		protected AbstractNumber combine(AbstractNumber v, AbstractNumber w_i)
  		{
  			return v.subtract2(w_i);
  		}
  	};
  	
  	public static final MatrixCombiner SUBTRACT_COMBINER = new MatrixCombiner()
  	{
		@Override
  	  	protected expr.Expression combineElements(expr.Expression left,
  	  			expr.Expression right) throws ExpressionException
		{
			return MatrixOps.subtract(left, right, null);
		}
  	};
  	
  	public static final BinaryElementwiseOperator SUBTRACT_SIMPLIFIER = new BinaryElementwiseOperator()
  	{
		@Override
  	  	protected MatrixExpr combineOperands(MatrixExpr left,
  	  			MatrixExpr right)
		{
			return new SubtractExpr(left, right);
		}

		@Override
		protected expr.Expression combineElements(expr.Expression left, expr.Expression right)
				throws ExpressionException
		{
			// Reuses the combiner's entry subtraction, so simplification and context-free
			// evaluation share one rule, and then simplifies each resulting entry.
			return SUBTRACT_COMBINER.combineElements(left, right).simplify2();
		}
  	};

	/**
	 * numerator becomes the left operand and denominator the right, so the result is numerator
	 * minus denominator.
	 */
	public SubtractExpr(MatrixExpr numerator, MatrixExpr denominator)
	{
		super(numerator, denominator);
	}
	
	@Override
	public Callable2 evaluate(CalcContext context)
			throws ExpressionException
	{
		return evaluateWith(context);
	}

	public SubtractExpr(MatrixExpr numerator,
			MatrixExpr denominator, ParseRange parendRange)
	{
		super(numerator, denominator, parendRange);
	}

	@Override
	public MatrixExpr simplify() throws ExpressionException
	{
		return SUBTRACT_SIMPLIFIER.apply(left, right);
	}

	@Override
	public AbstractMatrix evaluateWith(CalcContext context) throws ExpressionException
	{
		// compute subtraction of matricies
		AbstractMatrix m = DIVIDE_OP.create(left, right, context);
		return m;
	}
	
	@Override
	public AbstractMatrix evaluateDefault() throws ExpressionException
	{
		// compute subtraction of matricies
		return SUBTRACT_COMBINER.combine(left, right);
	}

	@Override
	protected MatrixExpr wrapOperands(MatrixExpr newLeft, MatrixExpr newRight)
	{
		return new SubtractExpr(newLeft, newRight);
	}

	@Override
	public String getOperator()
	{
		return "-";
	}

	@Override
	public int precedence()
	{
		// Below the products (130, 140) and power (180), above EqualsExpr's 90.
		return 120;
	}
}
