/*
 * Implements a two-argument modulo node whose real results are shifted to be non-negative.
 * evaluate computes both argument values and hands them to mod, which rejects a zero divisor and
 * handles two IntNums with BigInteger. Otherwise mod coerces the pair and then picks decimal,
 * double or rational arithmetic. simplify2 folds the call to a number only when every simplified
 * argument is an IntNum, and render computes the value at a limit point.
 */
package expr;

import app.expression.CalcContext;
import app.expression.ExpressionException;
import app.expression.Variable;
import app.limit.LimitPoint;
import app.limit.LimitValue;
import app.parser.ParseOperation;
import calc.numeric.AbstractNumber;
import calc.numeric.DecimalNumber;
import calc.numeric.DoubleNum;
import calc.numeric.IntNum;
import calc.numeric.NumberOps;
import calc.numeric.RationalNum;
import calc.numeric.RealNumber;
import expr2.ListCall;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class ModFunction extends ListCall<Expression, AbstractNumber> implements Expression
{
	public ModFunction(List<Expression> args)
	{
		super("mod", args);
	}

	protected static AbstractNumber modDecimal(BigDecimal left, BigDecimal right)
	{
		BigDecimal mod = left.remainder(right);
		// BigDecimal.remainder takes the dividend's sign, so a negative result is shifted up by
		// |right|: −7.5 rem 2 is −1.5, giving 0.5.
		if (mod.signum() < 0)
		{
			mod = mod.add(right.abs());
		}
		return new DecimalNumber(mod);
	}

	protected static AbstractNumber modBigInteger(BigInteger left, BigInteger right)
	{
		// BigInteger.mod requires a positive modulus, so a negative divisor is negated first; −7
		// mod 3 and −7 mod −3 both give 2.
		BigInteger mod = left.mod(right.signum() < 0 ? right.negate() : right);
		return new IntNum(mod);
	}

	protected static AbstractNumber modDouble(double left, double right)
	{
		double mod = left % right;
		// Java's % keeps the dividend's sign, hence the same shift as in the decimal case.
		if (mod < 0)
		{
			mod += Math.abs(right);
		}
		return new DoubleNum(mod);
	}

	protected static AbstractNumber modComplex(RationalNum left, RationalNum right) throws ExpressionException
	{
		RealNumber num = left.divideReal(right);
		// An integral quotient means right divides left exactly, so the remainder is zero.
		if ((num instanceof IntNum))
			return IntNum.ZERO;
		if (!(num instanceof RationalNum))
		{
			throw new ExpressionException("Unexpected");
		}
		RationalNum q = (RationalNum)num;
		BigInteger numer = q.getNumerator();
		BigInteger denom = q.getDenominator();
		// numer.divide(denom) truncates toward zero. For left −5/2 and right 1, the quotient −2
		// gives −1/2, which the shift below turns into 1/2.
		RealNumber mod = left.minusReal(right.timesReal(new IntNum(numer.divide(denom))));
		if (mod.signum2() < 0)
		{
			mod = mod.plusReal(right.signum2() < 0 ? right.negate2() : right);
		}
		return mod;
	}

	protected AbstractNumber mod(AbstractNumber a, AbstractNumber b) throws ExpressionException
	{
		// Zero divisors are rejected before the type dispatch.
		if (b.signum2() == 0)
		{
			throw new ExpressionException("Zero divisor");
		}
		if ((a instanceof IntNum) && (b instanceof IntNum))
		{
			return modBigInteger(((IntNum) a).getValue(), ((IntNum) b).getValue());
		}
		// div and mod take their classes from these two coerce calls, and the class of div selects
		// the branch below.
		AbstractNumber div = b.coerce(a);
		AbstractNumber mod = div.coerce(b);

		if ((div instanceof DecimalNumber))
		{
			// A decimal paired with a rational switches to exact fraction arithmetic.
			if ((mod instanceof RationalNum))
			{
				return modComplex(NumberOps.decimalToFraction((DecimalNumber)div),
					(RationalNum)mod);
			}
			return modDecimal(((DecimalNumber)div).getValue(), ((DecimalNumber)mod).getValue());
		}
		if ((div instanceof DoubleNum))
		{
			return modDouble(((DoubleNum) div).doubleValue(), ((DoubleNum) mod).doubleValue());
		}
		if (!(div instanceof RationalNum))
			throw new ExpressionException("Expected real args");
		AbstractNumber divArg = mod instanceof DecimalNumber ?
			NumberOps.decimalToFraction((DecimalNumber)mod) : mod;

		return modComplex((RationalNum)div, (RationalNum)divArg);
	}

	@Override
	public app.expression.Expression simplify() throws ExpressionException
	{
		return simplify2();
	}

	@Override
	public LimitValue render(LimitPoint at) throws ExpressionException
	{
		Expression l = this.args.get(0),
			r = this.args.get(1);
		LimitValue lv = l.render(at),
			rv = r.render(at);
		// Infinite operands or a zero divisor at the limit point give NaN.
		if (!lv.isFinite() || !rv.isFinite() || rv.isZero())
			return LimitValue.NOT_A_NUMBER;
		AbstractNumber left = lv.getValue(),
			right = rv.getValue();
		AbstractNumber result = mod(left, right);
		// A zero remainder is then checked against the approach. Depending on exponentOf for each
		// argument and the signs of the values, |right| is returned instead of zero.
		if (NumberOps.isZero(result))
		{
			int lPower = ProductExpression.exponentOf(at, l),
				rPower = ProductExpression.exponentOf(at, r);
			if (lPower < 0)
			{
				AbstractNumber rightAbs = right.signum2() < 0 ? right.negate2() : right;
				return new LimitValue(rightAbs);
			}
			if (lPower == 0)
			{
				int power = rPower * -right.signum2();
				if (left.signum2() < 0)
				{
					power = -power;
				}
				if (power < 0)
				{
					AbstractNumber rightAbs = right.signum2() < 0 ? right.negate2() : right;
					return new LimitValue(rightAbs);
				}
			}
		}
		return new LimitValue(result);
	}

	public ModFunction(List<Expression> args, ParseOperation sign)
	{
		super("mod", args, sign);
	}

	@Override
	public Expression substitute(Variable variable, app.expression.Expression value) throws ExpressionException
	{
		List<Expression> argsList = new ArrayList<>(this.args.size());
		for (Expression arg : this.args)
		{
			Expression subbed = arg.substitute(variable, value);
			argsList.add(subbed);
		}
		return new ModFunction(argsList);
	}

	@Override
	public Expression simplify2() throws ExpressionException
	{
		if (this.args == null)
			throw new ExpressionException();
		boolean allInt = true;
		List<Expression> newArgs = new ArrayList<>(this.args.size());
		for (Expression arg : this.args)
		{
			Expression e = arg.simplify2();
			if (!(e instanceof IntNum))
				allInt = false;
			newArgs.add(e);
		}
		// The rebuilt node drops the ParseOperation; when all arguments are IntNum it is evaluated
		// with a null context.
		Expression me = new ModFunction(newArgs);
		if (allInt)
			return me.evaluate(null);
		return me;
	}

	@Override
	public AbstractNumber evaluate(CalcContext context) throws ExpressionException
	{
		// Exactly two arguments are required; any other count throws before evaluation.
		if (this.args == null || this.args.size() != 2)
			throw new ExpressionException();
		List<AbstractNumber> values = new ArrayList<>(this.args.size());
		for (Expression arg : this.args)
		{
			values.add(arg.evaluate(context));
		}
		AbstractNumber left = values.get(0),
			right = values.get(1);

		return mod(left, right);
	}

	@Override
	public app.expression.Expression.ValueType type()
	{
		return app.expression.Expression.ValueType.Number;
	}

	@Override
	public Expression differentiate(Variable x) throws ExpressionException
	{
		throw new ExpressionException("Not supported");
	}
}
