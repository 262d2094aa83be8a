/*
 * Less-than-or-equal test, printed as "<=". Evaluation decides by the sign of left minus right,
 * and simplification folds two literal real numbers into a constant.
 */
package app.expression;

import calc.numeric.AbstractNumber;
import calc.numeric.BooleanConstant;
import calc.numeric.RealNumber;
import app.parser.ParseRange;

public class LessOrEqual extends Comparison {

	public LessOrEqual(expr.Expression left, expr.Expression right) {
		super(left, right);
	}

	@Override
	protected BooleanConstant compareToZero(AbstractNumber n)
			throws ExpressionException {
		if (!(n instanceof RealNumber))
			throw new ExpressionException("Not real value");
		// Example: 3 <= 5 gives a difference of -2 with signum below zero, so TRUE; equal sides
		// give zero and also TRUE. Complex or other non-real differences throw.
		return n.signum2() <= 0 ? BooleanConstant.TRUE : BooleanConstant.FALSE;
	}

	@Override
	protected BooleanConstant compareValues(AbstractNumber left,
			AbstractNumber right) throws ExpressionException {
		if (!(left instanceof RealNumber) || !(right instanceof RealNumber))
			throw new ExpressionException("Not real value");
		// A compareChecked result at or below zero means left does not exceed right.
		return ((RealNumber) left).compareChecked((RealNumber) right) <= 0 ? BooleanConstant.TRUE
				: BooleanConstant.FALSE;
	}

	@Override
	protected BooleanExpression buildComparison(expr.Expression left, expr.Expression right)
			throws ExpressionException {
		// Only two literal reals are folded; anything else stays a symbolic LessOrEqual node.
		if (left instanceof RealNumber && right instanceof RealNumber)
			return compareValues((RealNumber) left, (RealNumber) right);
		return new LessOrEqual(left, right);
	}

	public LessOrEqual(expr.Expression left, expr.Expression right, ParseRange domain) {
		super(left, right, domain);
	}

	@Override
	protected Comparison copyWith(expr.Expression contents, expr.Expression operand) {
		return new LessOrEqual(contents, operand);
	}

	public String getOperator() {
		return "<=";
	}

	public int precedence() {
		return 100;
	}

}
