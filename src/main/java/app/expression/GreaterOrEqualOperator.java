package app.expression;

import app.parser.ParseRange;
import calc.numeric.AbstractNumber;
import calc.numeric.BooleanConstant;
import calc.numeric.RealNumber;

/**
 * Represents "greater or equal to", `lhs` >= `rhs`
 * 
 */
public class GreaterOrEqualOperator 
extends Comparison {

	/**
	 * Creates a new instance
	 * @param lhs the left-hand side expression
	 * @param rhs the right-hand side expression
	 */
	public GreaterOrEqualOperator(expr.Expression lhs, expr.Expression rhs) {
		super(lhs, rhs);
	}

	@Override
	protected BooleanConstant compareToZero(AbstractNumber value)
	throws ExpressionException {

		// Only real values have an order, so any other kind throws instead of yielding FALSE.
		if (!(value instanceof RealNumber))
			throw new ExpressionException("Not real value");

		// Zero counts as TRUE, unlike in GreaterThanOperator.
		return value.signum2() >= 0 ?
			BooleanConstant.TRUE : BooleanConstant.FALSE;
	}

	@Override
	protected BooleanConstant compareValues(AbstractNumber lhs, AbstractNumber rhs)
	throws ExpressionException {

		if (!(lhs instanceof RealNumber) || !(rhs instanceof RealNumber))
			throw new ExpressionException("Not real value");

		// Equal values make compareChecked return 0 and thus give TRUE.
		return ((RealNumber) lhs).compareChecked((RealNumber) rhs) >= 0 ?
			BooleanConstant.TRUE : BooleanConstant.FALSE;
	}

	@Override
	protected BooleanExpression buildComparison(expr.Expression left, expr.Expression right)
	throws ExpressionException {

		// Folds to a constant only when both sides are already real numbers. Otherwise a new node
		// is built without a parse range.
		if (!(left instanceof RealNumber) || !(right instanceof RealNumber))
			return new GreaterOrEqualOperator(left, right);

		return compareValues((RealNumber) left, (RealNumber) right);
	}

	/**
	 * Creates a new instance
	 * @param lhs the left-hand side
	 * @param rhs the right-hand side
	 * @param src the source position
	 */
	public GreaterOrEqualOperator(expr.Expression lhs, expr.Expression rhs, ParseRange src) {
		super(lhs, rhs, src);
	}

	@Override
	protected Comparison copyWith(expr.Expression lhs, expr.Expression rhs) {
		return new GreaterOrEqualOperator(lhs, rhs);
	}

	@Override
	public String getOperator() {
		return ">=";
	}

	@Override
	public int precedence() {
		// 100 is above EqualsOperator and AndExpression (both 90).
		return 100;
	}

}
