/*
 * Strict less-than test, printed as "<" and sharing its precedence with "<=". Evaluation decides
 * by the sign of left minus right, and two literal real numbers fold to a constant.
 */
package app.expression;

import calc.numeric.AbstractNumber;
import calc.numeric.BooleanConstant;
import calc.numeric.RealNumber;
import app.parser.ParseRange;

public class LessThan extends Comparison {

	public LessThan(expr.Expression left, expr.Expression right) {
		super(left, right);
	}

	@Override
	protected BooleanConstant compareToZero(AbstractNumber n)
			throws ExpressionException {
		if (!(n instanceof RealNumber))
			throw new ExpressionException("Not real value");
		// Example: 5 < 5 gives a zero difference, so FALSE; 2 < 5 gives -3, so TRUE. Non-real
		// differences throw.
		return n.signum2() < 0 ? BooleanConstant.TRUE : BooleanConstant.FALSE;
	}

	@Override
	protected BooleanConstant compareValues(AbstractNumber left,
			AbstractNumber right) throws ExpressionException {
		if (!(left instanceof RealNumber) || !(right instanceof RealNumber))
			throw new ExpressionException("Not real value");
		// The test is strict, so a compareChecked result of zero yields FALSE.
		return ((RealNumber) left).compareChecked((RealNumber) right) < 0 ? BooleanConstant.TRUE
				: BooleanConstant.FALSE;
	}

	@Override
	protected BooleanExpression buildComparison(expr.Expression left, expr.Expression right)
			throws ExpressionException {
		// Only two literal reals are folded; other operands keep a symbolic LessThan node.
		if (left instanceof RealNumber && right instanceof RealNumber)
			return compareValues((RealNumber) left, (RealNumber) right);
		return new LessThan(left, right);
	}

	public LessThan(expr.Expression left, expr.Expression right, ParseRange domain) {
		super(left, right, domain);
	}

	@Override
	protected Comparison copyWith(expr.Expression contents, expr.Expression operand) {
		return new LessThan(contents, operand);
	}

	public String getOperator() {
		return "<";
	}

	public int precedence() {
		return 100;
	}

}
