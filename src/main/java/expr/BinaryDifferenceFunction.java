/*
 * Represents a binary node whose numeric value is left multiplied by one minus right. Evaluation
 * goes through the shared combineOperator, while simplification and differentiation both throw
 * "Not supported".
 */
package expr;

import app.expression.CalcContext;
import app.expression.ExpressionException;
import app.expression.Variable;
import app.parser.ParseRange;
import calc.numeric.AbstractNumber;
import calc.numeric.IntNum;

public class BinaryDifferenceFunction extends SubExpr
{
	/**
	 * Numeric rule: left times (1 minus right).
	 */
	public static final BinaryOperation combineOperator = new BinaryOperation()
	{
		@Override
		public AbstractNumber combine(AbstractNumber left, AbstractNumber right)
		{
			// The one is coerced through right before right is subtracted from it. For left 6 and
			// right 0.25 this yields 6 × 0.75 = 4.5.
			return left.multiply2(right.coerce(IntNum.ONE).subtract2(right));
		}
	};

	@Override
	public app.expression.Expression simplify() throws ExpressionException
	{
		return simplify2();
	}

	@Override
	public Expression simplify2() throws ExpressionException
	{
		throw new ExpressionException("Not supported");
	}

	@Override
	public AbstractNumber evaluate(CalcContext context) throws ExpressionException
	{
		return combineOperator.create(this.left, this.right, context);
	}

	public BinaryDifferenceFunction(Expression left, Expression right, ParseRange sign)
	{
		super(left, right, sign);
	}

	@Override
	public Expression differentiate(Variable x) throws ExpressionException
	{
		throw new ExpressionException("Not supported");
	}
}
