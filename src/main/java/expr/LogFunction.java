/*
 * Implements a logarithm node with an arbitrary base expression, defaulting to the shared base10
 * constant. logBase caches the natural log of the base, and logWithBase, applyNumeric and
 * transformTex all divide by it, so it must match base before any numeric work; evaluate refreshes
 * it for non-real bases. simplify2 finds exact integer logarithms, and differentiate builds the
 * quotient rule for ln(f)/ln(g). render falls back to an ln-based expression when the base is not
 * a positive real.
 */
package expr;

import app.expression.CalcContext;
import app.expression.ExpressionError;
import app.expression.ExpressionException;
import app.expression.Variable;
import app.limit.LimitPoint;
import app.limit.LimitValue;
import app.parser.ParseOperation;
import calc.numeric.AbstractNumber;
import calc.numeric.ComplexValue;
import calc.numeric.DoubleNum;
import calc.numeric.IntNum;
import calc.numeric.NumberOps;
import calc.numeric.RealNumber;
import expr2.FunctionCall;

public class LogFunction extends UnaryOp
{
	public static final IntNum base10 = new IntNum(10);

	private static final double LN10 = Math.log(10.0);

	protected Expression base;
	/**
	 * Stays 0.0 when the constructor gets a base that is not a RealNumber, until evaluate stores
	 * the log of the evaluated base.
	 */
	protected double logBase;

	public LogFunction(Expression arg, ParseOperation log)
	{
		super("log", arg, log);
		this.base = base10;
		this.logBase = LN10;
	}

	@Override
	protected LimitValue transformTex(LimitValue operand, LimitPoint point)
	{
		if (NumberOps.isZero(operand.getValue()))
		{
			if (point.isRight())
				return new LimitValue(new DoubleNum(Double.NEGATIVE_INFINITY / this.logBase));

			return LimitValue.NOT_A_NUMBER;
		}
		return new LimitValue(applyNumeric(operand.getValue()));
	}

	protected double logWithBase(RealNumber value, double baseL)
	{
		double real = NumberOps.toDouble(value);
		double num;
		// Near 1, log1p(value − 1) divided by baseL is used. Otherwise a base equivalent to 10
		// returns Math.log10 directly, without baseL, so 1000 gives exactly 3.
		if (Math.abs(real - 1.0) < 0.01)
			num = Math.log1p(NumberOps.toDouble(value.minusReal(IntNum.ONE)));
		else
		{
			if (this.base.isEquivalent(base10))
			{
				return Math.log10(real);
			}
			num = Math.log(real);
		}
		return num / baseL;
	}

	@Override
	protected boolean isEqualTo(FunctionCall<?, ?> e)
	{
		return e instanceof LogFunction &&
			super.isEqualTo(e) &&
			this.base.equalsExpr(((LogFunction)e).getBase());
	}

	@Override
	protected boolean isSimilarTo(FunctionCall<?, ?> e)
	{
		return e instanceof LogFunction &&
			super.isSimilarTo(e) &&
			this.base.isEquivalent(((LogFunction)e).getBase());
	}

	@Override
	public app.expression.Expression simplify() throws ExpressionException
	{
		return simplify2();
	}

	@Override
	protected AbstractNumber applyNumeric(AbstractNumber operand)
	{
		if (operand instanceof ComplexValue)
		{
			ComplexValue value = (ComplexValue)operand;
			double real = NumberOps.toDouble(value.getReal()),
				imaginary = NumberOps.toDouble(value.getImaginary());

			double abs = Math.hypot(real, imaginary),
				arg = Math.atan2(imaginary, real);

			double logAbs = logWithBase(new DoubleNum(abs), this.logBase);
			return new ComplexValue(new DoubleNum(Math.abs(logAbs) < 1e-14 ? 0.0 : logAbs),
				new DoubleNum(arg / this.logBase));
		}
		// A negative x gives log_b|x| + iπ/ln b, and complex input likewise divides atan2's angle
		// by ln b. For base 10 and x = −10 the result is 1 + i·π/ln 10.
		if (operand.signum2() < 0)
		{
			double logAbs = logWithBase((RealNumber)operand.negate2(), this.logBase);
			return new ComplexValue(new DoubleNum(Math.abs(logAbs) < 1e-14 ? 0.0 : logAbs),
				new DoubleNum(Math.PI / this.logBase));
		}
		double log = logWithBase((RealNumber)operand, this.logBase);
		return new DoubleNum(Math.abs(log) < 1e-14 ? 0.0 : log);
	}

	@Override
	public LimitValue render(LimitPoint point) throws ExpressionException
	{
		LimitValue value = this.operand.render(point);
		Expression base = this.base;
		// Only a positive real base goes through transformTex with the cached logBase; other bases
		// render an expression built from ln(operand) and ln(base).
		if (base instanceof RealNumber &&
			((RealNumber)base).signum2() > 0)
		{
			return transformTex(value, point);
		}

		return new ProductExpression(new LnFunction(this.operand),
			new LnFunction(this.base))
			.render(point);
	}

	@Override
	public Expression differentiate(Variable x) throws ExpressionException
	{
		Expression df;

		if (this.operand == null)
			throw new ExpressionException();
		df = this.operand.differentiate(x);
		Expression dg = this.base.differentiate(x);
		LnFunction lnBase = new LnFunction(this.base);
		// With a constant base the rule reduces to f′ / (f · ln base), or to zero when f′ is zero
		// too.
		if (NumberOps.isZero(dg))
		{
			if (NumberOps.isZero(df))
				return IntNum.ZERO;
			return new ProductExpression(df, new Product(this.operand, lnBase));
		}
		PowExpr denom = new PowExpr(lnBase, IntNum.TWO); // denom = ln(base)^2
		Product t1 = new Product(new LnFunction(this.operand), // t1 = ln(f(x))
			new ProductExpression(dg, this.base)); // combined with g'(x) and g(x)
		// When only the base varies, the numerator is just −t1.
		if (NumberOps.isZero(df))
		{
			return new ProductExpression(new Negation(t1), denom);
		}

		Product t2 = new Product(new ProductExpression(df, this.operand),
			lnBase); // t2 combines f'(x), f(x) and ln(base)
		return new ProductExpression(new SubExpr(t2, t1), denom);
	}

	@Override
	public Expression substitute(Variable variable, app.expression.Expression value) throws ExpressionException
	{
		Expression newOperand = this.operand.substitute(variable, value);
		Expression newBase = this.base.substitute(variable, value);
		// Identity check: unchanged children return this node; otherwise the copy carries no
		// ParseOperation.
		if (newOperand == this.operand && newBase == this.base)
			return this;
		return new LogFunction(newOperand, newBase);
	}

	@Override
	public Expression simplify2() throws ExpressionException
	{
		if (this.operand == null)
			throw new ExpressionException();
		Expression operand = this.operand.simplify2();
		Expression base = this.base.simplify2();

		// The exact path needs a positive real base other than one and a numeric operand; the log
		// of 1 is 0 for any such base.
		if (base instanceof RealNumber && ((RealNumber)base).signum2() > 0
			&& !((RealNumber)base).structurallyEquals(IntNum.ONE) && operand instanceof AbstractNumber)
		{
			if (NumberOps.isOne(operand))
				return IntNum.ZERO;

			if (NumberOps.isInteger(operand) && NumberOps.isInteger(base))
			{
				IntNum value = NumberOps.toIntegerValue(operand);
				RealNumber current = value;
				if (value.signum2() > 0)
				{
					IntNum baseInt = NumberOps.toIntegerValue(base);
					long count = 0;
					// exact integer logarithm: divide by the base until 1 is reached
					while (current instanceof IntNum)
					{
						// For base 2 and operand 8 the quotients run 8, 4, 2, 1, returning 3. For
						// 12 they run 12, 6, 3, and then 3 ÷ 2 is not an IntNum, so the loop ends
						// and the symbolic LogFunction is kept.
						if (current.structurallyEquals(IntNum.ONE))
							return new IntNum(count);
						current = current.divideReal(baseInt);
						count++;
					}
				}
			}
		}
		return new LogFunction(operand, base);
	}

	@Override
	public AbstractNumber evaluate(CalcContext context) throws ExpressionException
	{
		if (!(this.base instanceof RealNumber))
		{
			// A non-real base is evaluated on each call. A positive real result is stored in
			// logBase before delegating; anything else throws "Invalid base".
			AbstractNumber value = this.base.evaluate(context);
			if ((value instanceof RealNumber))
			{
				double x = NumberOps.toDouble(value);
				if (x <= 0.0)
				{
					throw new ExpressionException("Invalid base: " + this.base);
				}
				this.logBase = Math.log(x);
			}
			else
				throw new ExpressionException("Invalid base: " + this.base);
		}
		else if (((RealNumber) this.base).signum2() <= 0)
		{
			throw new ExpressionException("Invalid base: " + this.base);
		}
		return super.evaluate(context);
	}

	public LogFunction(Expression arg, Expression base)
	{
		this(arg, base, null);
	}

	public LogFunction(Expression arg, Expression base, ParseOperation sign)
	{
		super("log", arg, sign);
		this.base = base;
		if (base instanceof RealNumber)
			this.logBase = Math.log(NumberOps.toDouble((RealNumber)base));

		if (base instanceof IntNum)
		{
			// Reference comparison: only the shared base10 instance keeps the plain name "log".
			// Any other base, including another IntNum of value 10, is shown as log[base].
			if (base != base10)
				this.name = ("log" + "[" + base + "]");
		}
		else
			this.name = ("log" + "[" + base + "]");
	}

	@Override
	protected Expression simplifyOperand(Expression s)
	{
		// This class's simplify2 never calls this hook; reaching it throws an unchecked
		// ExpressionError.
		throw new ExpressionError("Do not call");
	}

	@Override
	protected Expression wrapOperand(Expression operand)
	{
		return new LogFunction(operand, this.base);
	}

	public Expression getBase()
	{
		return this.base;
	}

	@Override
	protected Expression rebuild(Expression operand) throws ExpressionException
	{
		throw new ExpressionException();
	}
}
