/*
 * Implements the natural logarithm node. lnOperator computes the numeric value, including complex
 * results for negative and complex inputs, and both applyNumeric and the limit hook transformTex
 * reuse it. simplifyOperand cancels logarithms of e-based forms symbolically and otherwise wraps
 * the operand in a new LnFunction.
 */
package expr;

import app.expression.ExpressionException;
import app.limit.LimitPoint;
import app.limit.LimitValue;
import app.parser.ParseOperation;
import calc.numeric.AbstractNumber;
import calc.numeric.ComplexValue;
import calc.numeric.DoubleNum;
import calc.numeric.IntNum;
import calc.numeric.NumberOps;
import java.util.SortedMap;

public class LnFunction extends UnaryOp
{
	public static final ResultFlattener lnOperator = new ResultFlattener()
	{
		@Override
		public AbstractNumber simplifyItem(AbstractNumber operand)
		{
			// Complex input uses ln|z| + i·arg(z), with arg taken from atan2 in the range (−π, π].
			if (operand instanceof ComplexValue)
			{
				ComplexValue value = (ComplexValue)operand;
				double real = NumberOps.toDouble(value.getReal()),
					imaginary = NumberOps.toDouble(value.getImaginary());

				double abs = Math.hypot(real, imaginary),
					arg = Math.atan2(imaginary, real);

				double logAbs = Math.log(abs);
				// Real parts with magnitude under 1e-14 are snapped to exactly 0, so rounding
				// noise around |z| = 1 comes out as zero.
				return new ComplexValue(new DoubleNum(Math.abs(logAbs) < 1e-14 ? 0.0 : logAbs), new DoubleNum(arg));
			}
			double value = NumberOps.toDouble(operand);
			// A negative real x gives ln|x| + iπ, with PI_VALUE as the imaginary part; for x = −1
			// that is 0 + iπ.
			if (value < 0)
			{
				double logAbs = Math.log(-value);
				return new ComplexValue(new DoubleNum(Math.abs(logAbs) < 1e-14 ? 0.0 : logAbs), PiConstant.PI_VALUE);
			}
			double log;
			// log1p keeps precision for arguments close to 1
			if (Math.abs(value - 1.0) < 0.01)
				log = Math.log1p(NumberOps.toDouble(operand.subtract2(IntNum.ONE)));
			else
				log = Math.log(value);
			return new DoubleNum(Math.abs(log) < 1e-14 ? 0.0 : log);
		}
	};

	public LnFunction(Expression arg)
	{
		super("ln", arg);
	}

	@Override
	protected LimitValue transformTex(LimitValue operand, LimitPoint point) throws ExpressionException
	{
		if (NumberOps.isZero(operand.getValue()))
		{
			// At a zero operand the limit is −∞ only when approached from the right; any other
			// approach yields NaN.
			if (point.isRight())
				return LimitValue.NEGATIVE_INFINITY;

			return LimitValue.NOT_A_NUMBER;
		}
		return new LimitValue(lnOperator.simplifyItem(operand.getValue()));
	}

	@Override
	protected Expression simplifyOperand(Expression s) throws ExpressionException
	{
		if (s instanceof expr.AbstractNumber)
		{
			if (s instanceof EulerConstant)
				return IntNum.ONE;
		}
		else if (s instanceof algebra.Product)
		{
			algebra.Product p = (algebra.Product)s;
			// Only a bare power of e, with coefficient one and no root terms, reduces: e^k
			// simplifies to k.
			if (NumberOps.isOne(p.getCoefficient()) && p.getRootTerms().size() == 0)
			{
				SortedMap<expr.AbstractNumber, algebra.Expression> terms = p.getSymbolPowers();
				if (terms.size() == 1)
				{
					expr.AbstractNumber key = terms.firstKey();
					if (key instanceof EulerConstant)
					{
						return terms.get(key).simplify2();
					}
				}
			}
		}
		else if (s instanceof Exp)
		{
			// ln(exp(u)) cancels to u.
			return ((Exp)s).getOperand();
		}
		return new LnFunction(s);
	}

	@Override
	protected Expression rebuild(Expression operand)
	{
		// A zero operand yields zero directly instead of a ProductExpression.
		if (NumberOps.isZero(operand))
		{
			return IntNum.ZERO;
		}
		return new ProductExpression(operand, this.operand);
	}

	public LnFunction(Expression arg, ParseOperation sign)
	{
		super("ln", arg, sign);
	}

	@Override
	protected Expression wrapOperand(Expression operand)
	{
		return new LnFunction(operand);
	}

	@Override
	protected AbstractNumber applyNumeric(AbstractNumber operand) throws ExpressionException
	{
		return lnOperator.simplifyItem(operand);
	}
}
