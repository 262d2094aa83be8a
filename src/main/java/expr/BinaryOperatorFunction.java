/*
 * Represents a binary node, built on Sum, whose numeric value is left multiplied by right plus
 * one. Evaluation goes through the shared combineOperator, and simplification and differentiation
 * throw "Not supported".
 */
package expr;

import app.expression.CalcContext;
import app.expression.ExpressionException;
import app.expression.Variable;
import app.parser.ParseRange;
import calc.numeric.AbstractNumber;
import calc.numeric.IntNum;

public class BinaryOperatorFunction extends Sum
{
	public static final BinaryOperation combineOperator = new BinaryOperation()
	{
		@Override
		public AbstractNumber combine(AbstractNumber left, AbstractNumber right)
		{
			// For left 4 and right 2 this returns 4 × 3 = 12.
			return left.multiply2(right.add2(IntNum.ONE));
		}
	};

	public BinaryOperatorFunction(Expression left, Expression right)
	{
		super(left, right);
	}

	@Override
	public app.expression.Expression simplify() throws ExpressionException
	{
		return simplify2();
	}

	public BinaryOperatorFunction(Expression left, Expression right, ParseRange sign)
	{
		super(left, right, sign);
	}

	@Override
	public Expression simplify2() throws ExpressionException
	{
		throw new ExpressionException("Not supported");
	}

	@Override
	public AbstractNumber evaluate(CalcContext context) throws ExpressionException
	{
		return combineOperator.create(left, right, context);
	}

	@Override
	protected Expression withArguments(Expression left, Expression right)
	{
		// Rebuilt nodes use the two-argument constructor, so they carry no ParseRange.
		return new BinaryOperatorFunction(left, right);
	}

	@Override
	public Expression differentiate(Variable x) throws ExpressionException
	{
		throw new ExpressionException("Not supported");
	}
}
