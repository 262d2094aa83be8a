/*
 * Inequality test printed as "<>", with a lower precedence value than the ordering comparisons.
 */
package app.expression;

import calc.numeric.AbstractNumber;
import calc.numeric.BooleanConstant;
import calc.numeric.NumberOps;
import calc.numeric.RealNumber;
import app.parser.ParseRange;

/**
 * An unequality.
 */
public class NotEqual extends Comparison {

	public NotEqual(expr.Expression left, expr.Expression right) {
		super(left, right);
	}

	@Override
	protected BooleanConstant compareToZero(AbstractNumber n) {
		// Unlike the ordering tests, no real-number check is made here, so any difference that is
		// not zero counts as unequal.
		return NumberOps.isZero(n) ? BooleanConstant.FALSE : BooleanConstant.TRUE;
	}

	@Override
	protected BooleanConstant compareValues(AbstractNumber left,
			AbstractNumber right) throws ExpressionException {
		// Reals compare through compareChecked, and other numbers fall back to numericallyEquals.
		if (left instanceof RealNumber && right instanceof RealNumber)
			return ((RealNumber) left).compareChecked((RealNumber) right) == 0 ? BooleanConstant.FALSE
				: BooleanConstant.TRUE;
		return left.numericallyEquals(right) ? BooleanConstant.FALSE : BooleanConstant.TRUE;
	}

	@Override
	protected BooleanExpression buildComparison(expr.Expression left, expr.Expression right)
			throws ExpressionException {
		// Two literal numbers of any kind fold to a constant here, not only reals.
		if (left instanceof AbstractNumber && right instanceof AbstractNumber)
			return compareValues((AbstractNumber) left, (AbstractNumber) right);
		// Structurally equivalent sides fold to FALSE without evaluation, so x <> x simplifies to
		// false even when x is unknown.
		if (left.isEquivalent(right))
			return BooleanConstant.FALSE;
		return new NotEqual(left, right);
	}

	public NotEqual(expr.Expression left, expr.Expression right, ParseRange domain) {
		super(left, right, domain);
	}

	@Override
	protected Comparison copyWith(expr.Expression contents, expr.Expression operand) {
		return new NotEqual(contents, operand);
	}

	public String getOperator() {
		return "<>";
	}

	public int precedence() {
		return 90;
	}

}
