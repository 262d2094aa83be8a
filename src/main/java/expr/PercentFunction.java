/*
 * Implements a postfix percent node. percentOperator is shared by simplify2, evaluate and the
 * limit hook evaluateWith. Formatting shows a plain suffix for real operands and an explicit
 * multiplication by 1% otherwise, and precedence is adjusted to match.
 */
package expr;

import app.expression.CalcContext;
import app.expression.ExpressionException;
import app.limit.LimitPoint;
import app.limit.LimitValue;
import app.parser.FractionNode;
import calc.numeric.AbstractNumber;
import calc.numeric.IntNum;
import calc.numeric.NumberOps;
import calc.numeric.RealNumber;

/**
 * Percent node; the numeric rule divides by 100, so 50 becomes 0.5.
 */
public class PercentFunction extends NumberNode
{
	public static final ResultFlattener percentOperator = new ResultFlattener()
	{
		@Override
		public AbstractNumber simplifyItem(AbstractNumber operand)
		{
			return operand.divide2(new IntNum(100));
		}
	};

	public PercentFunction(Expression operand)
	{
		super(operand);
	}

	@Override
	protected Expression wrapOperand(Expression operand)
	{
		// A zero operand collapses to zero instead of being wrapped as 0%.
		if (NumberOps.isZero(operand))
			return IntNum.ZERO;
		return new PercentFunction(operand);
	}

	@Override
	public app.expression.Expression simplify() throws ExpressionException
	{
		return simplify2();
	}

	@Override
	public String format2(boolean defaultMultiply)
	{
		StringBuilder sb = new StringBuilder();
		// An operand with lower precedence than this node is parenthesised, so it keeps its
		// grouping before the suffix.
		if (this.operand.precedence() >= precedence())
			sb.append(this.operand.format2(defaultMultiply));
		else
		{
			sb.append("(");
			sb.append(this.operand.format2(defaultMultiply));
			sb.append(")");
		}

		// A real operand such as 50 prints as "50%"; a non-real operand is followed by "*1%"
		// instead.
		if (this.operand instanceof RealNumber)
			sb.append("%");
		else
			sb.append("*").append("1%");

		return sb.toString();
	}

	@Override
	public int precedence()
	{
		if (this.operand instanceof RealNumber)
			return super.precedence();
		// Non-real operands, which print as a product, report precedence 130 instead of the
		// inherited value.
		return 130;
	}

	public PercentFunction(Expression operand, FractionNode sign)
	{
		super(operand, sign);
	}

	@Override
	public Expression simplify2() throws ExpressionException
	{
		Expression o2 = this.operand.simplify2();
		// A numeric operand is divided at once, so 50% simplifies to 50 ÷ 100.
		if ((o2 instanceof AbstractNumber))
		{
			return percentOperator.simplifyItem((AbstractNumber)o2);
		}
		return new PercentFunction(o2);
	}

	@Override
	public AbstractNumber evaluate(CalcContext context) throws ExpressionException
	{
		return percentOperator.create(this.operand, context);
	}

	@Override
	protected LimitValue evaluateWith(LimitValue operand, LimitPoint point) throws ExpressionException
	{
		return new LimitValue(percentOperator.simplifyItem(operand.getValue()));
	}

	@Override
	protected Expression rebuild(Expression operand)
	{
		return new PercentFunction(operand);
	}

	@Override
	public String getOperator()
	{
		return "%";
	}

	@Override
	public boolean isPrefix()
	{
		return false;
	}
}
