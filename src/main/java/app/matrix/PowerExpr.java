/*
 * Raises a matrix expression to a ScalarMatrix exponent, with PowerOp holding the arithmetic. A
 * Vector base sends each entry and the evaluated exponent through MatrixOps.divide. Any other base
 * needs an integer exponent of magnitude at most 100 and gets the identity, itself, a repeated
 * product or a power of its inverse. evaluateWith, evaluateDefault and simplify all reach
 * powerWith, the last two passing a null context. The two helper objects override their element
 * combiners to throw because their own apply or combine never pairs entries.
 */
package app.matrix;

import app.expression.CalcContext;
import app.expression.Callable2;
import app.expression.ExpressionException;
import app.parser.ParseRange;
import calc.numeric.AbstractNumber;
import calc.numeric.NumberOps;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class PowerExpr extends BinaryMatrixOperator
{
	public static final class PowerOp extends AbstractMatrixOp
	{
		@Override
		public AbstractMatrix create(
				MatrixExpr left,
				MatrixExpr right,
				CalcContext context)
				throws ExpressionException
		{
			// get base matrix
			AbstractMatrix m = left.evaluateWith(context);
			// exponent must be 1 x 1 scalar
			ScalarMatrix scalar = (ScalarMatrix) right;
			// The exponent is cast, not evaluated, so right must already be a ScalarMatrix node;
			// its scalar is evaluated later inside powerWith.
			return powerWith(m, scalar.getScalar(), context);
		}
		
		protected AbstractMatrix powerWith(AbstractMatrix m, expr.Expression p,
				CalcContext context) throws ExpressionException
		{
			AbstractMatrix result = null;
			if(m instanceof Vector)
			{
				result = powerMatrix((Vector) m, p, context);
			} else
			{
				/*
				 * Power must be integer or an exception is thrown. If power is
				 * negative, the inverse of the matrix is taken. Otherwise, the
				 * result is the multiplication of the power of the matrix.
				 */
				AbstractNumber pn = p.evaluate(context);
				if(!NumberOps.isInteger(pn))
					throw new ExpressionException(
							"Expected integer power: " + pn);
				// Order of the identity for a zero power: a 2-by-3 base gives the 2-by-2 identity.
				int minOrder = Math.min(m.rowCount(), m.maxColumnCount());
				BigInteger bi = NumberOps.toIntegerValue(pn).getValue();
				// reject powers whose magnitude exceeds 100
				if(Math.abs(bi.doubleValue()) <= 100)
				{
					// Narrowing to int is lossless because the check compares doubleValue, so an
					// exponent too large for int fails it instead of wrapping to a small value.
					int e = bi.intValue();
					if(e == 0)
					{
						result = MatrixOps.identity(minOrder);
					} else if(e > 0)
					{
						// A power of 1 returns the base instance itself, not a copy.
						result = e == 1 ? m : MatrixOps.power(m, e, context);
					} else
					{
						// Negative powers invert first and then raise the inverse, e.g. -3 becomes
						// the inverse cubed; for -1 the inverse alone is returned.
						result = MatrixOps.inverse(m, context);
						result = e == -1 ? result : MatrixOps.power(
								result, -e, context);
					}
				} else
				{
					// Reached for exponents such as 101 or -150.
					throw new ExpressionException("Power is too large: " + pn);
				}
			}
			return result;
		}
		
		protected AbstractMatrix powerMatrix(Vector v, expr.Expression p,
				CalcContext context) throws ExpressionException
		{
			AbstractNumber np = p.evaluate(context);
			List<expr.Expression> elements = new ArrayList<>();
			for(expr.Expression entry : v.getElements())
				elements.add(MatrixOps.divide(entry, np, context));
			return new Vector(elements);
		}
		
		@Override
		protected AbstractNumber combine(AbstractNumber left, AbstractNumber right)
		{
			return left.power(right);
		}
	}

	public static final PowerOp POWER_OP = new PowerOp();

	public static final MatrixCombiner POWER_COMBINER = new MatrixCombiner() {
		@Override
		protected expr.Expression combineElements(expr.Expression left,
				expr.Expression right) throws ExpressionException
		{
			// combine below does its own work through powerWith, so this entry-level path is never
			// used by it and throws if reached.
			throw new ExpressionException();
		}

  	  	@Override
  	  	public AbstractMatrix combine(MatrixExpr left,
  	  			MatrixExpr right)
  	  			throws ExpressionException
  	  	{
			AbstractMatrix base = left.evaluateDefault();
			ScalarMatrix power = (ScalarMatrix) right;
			// The exponent is evaluated inside powerWith with a null context, because
			// evaluateDefault has none to pass.
			return POWER_OP.powerWith(base, power.getScalar(), null);
  	  	}
	};
	
	public static final BinaryElementwiseOperator POWER_SIMPLIFIER = new BinaryElementwiseOperator() {
		@Override
		protected MatrixExpr combineOperands(
				MatrixExpr left, MatrixExpr right)
				throws ExpressionException
		{
			throw new ExpressionException();
		}
		
		@Override
		protected expr.Expression combineElements(expr.Expression left, expr.Expression right)
				throws ExpressionException
		{
			throw new ExpressionException();
		}
		
		@Override
		public MatrixExpr apply(MatrixExpr left, MatrixExpr right)
				throws ExpressionException
		{
			MatrixExpr s1 = left.simplify();
			MatrixExpr s2 = right.simplify();
			if(s1 instanceof AbstractMatrix)
			{
				AbstractMatrix b = (AbstractMatrix) s1;
				// The simplified exponent must still be a ScalarMatrix or this cast fails; the
				// base is only folded numerically when that scalar simplified to an
				// AbstractNumber.
				expr.Expression e = ((ScalarMatrix) s2).getScalar();
				if(e instanceof AbstractNumber)
				{
					return POWER_OP.powerWith(b, e, null);
				} else
				{
					// For example, A^n with a symbolic n stays a PowerExpr over the simplified
					// parts.
					return new PowerExpr(s1, (ScalarMatrix) s2);
				}
			} else
			{
				return new PowerExpr(s1, (ScalarMatrix) s2);
			}
		}
	};

	public PowerExpr(MatrixExpr base,
			ScalarMatrix exponent)
	{
		super(base, exponent);
	}

	public PowerExpr(MatrixExpr base,
			ScalarMatrix exponent,
			ParseRange parseRange)
	{
		super(base, exponent, parseRange);
	}
	
	@Override
	public Callable2 evaluate(CalcContext context)
			throws ExpressionException
	{
		return evaluateWith(context);
	}

	/**
	 * Formats the power expression to a string. The base matrix is put in
	 * parentheses if its precedence is not above that of a power, the
	 * exponent if its precedence is below it.
	 */
	@Override
	public String format2(boolean parens)
	{
		String l = this.left.format2(parens);
		String r = this.right.format2(parens);
		String p = "^";
		// A SubtractExpr base (120) prints as (A-B)^2, and a base that is itself a power or
		// transpose (180) also gets parentheses. A WrappedMatrixExpr base (190) stays bare, as
		// does a right side at 180.
		if(this.left.precedence() <= 180)
		{
			l = "(" + l + ")";
		}
		if(this.right.precedence() < 180)
		{
			r = "(" + r + ")";
		}
		return l + p + r;
	}

	@Override
	public MatrixExpr simplify() throws ExpressionException
	{
		return POWER_SIMPLIFIER.apply(left, right);
	}

	@Override
	public AbstractMatrix evaluateWith(CalcContext context)
			throws ExpressionException
	{
		// return the result of power operation
		return POWER_OP.create(left, right, context);
	}
	
	@Override
	public AbstractMatrix evaluateDefault() throws ExpressionException
	{
		return POWER_COMBINER.combine(left, right);
	}

	@Override
	protected MatrixExpr wrapOperands(MatrixExpr newLeft, MatrixExpr newRight)
	{
		// Rebuilt operands keep the exponent contract, so the new right side must be a
		// ScalarMatrix; the parse range is not carried over.
		return new PowerExpr(newLeft, (ScalarMatrix) newRight);
	}

	@Override
	public String getOperator()
	{
		return "^";
	}

	@Override
	public int precedence()
	{
		// Same level as TransposeExpr, above the products (130, 140) and subtraction (120).
		return 180;
	}
}
