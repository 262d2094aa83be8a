package app.expression;

import app.parser.ParseRange;
import calc.numeric.AbstractNumber;
import calc.numeric.BooleanConstant;
import calc.numeric.NumberOps;
import calc.numeric.RealNumber;

/**
 * Represents an equality comparison (`lhs` = `rhs`)
 * 
 */
public class EqualsOperator 
extends Comparison {

	/**
	 * Creates a new instance
	 * @param lhs the left-hand side expression
	 * @param rhs the right-hand side expression
	 */
	public EqualsOperator(expr.Expression lhs, expr.Expression rhs) {
		super(lhs, rhs);
	}

	@Override
	protected BooleanConstant compareToZero(AbstractNumber value) {

		// Unlike the ordering operators, this accepts non-real values by testing them for zero.
		return NumberOps.isZero(value) ? 
				BooleanConstant.TRUE : BooleanConstant.FALSE;
	}

	@Override
	protected BooleanConstant compareValues(AbstractNumber lhs, AbstractNumber rhs)
	throws ExpressionException {

		// Pairs of reals compare through compareChecked; all other kinds fall back to
		// numericallyEquals.
		if (lhs instanceof RealNumber && rhs instanceof RealNumber)
			return ((RealNumber) lhs).compareChecked((RealNumber) rhs) == 0 ? 
				BooleanConstant.TRUE : BooleanConstant.FALSE;
		else
			return lhs.numericallyEquals(rhs) ? 
					BooleanConstant.TRUE : BooleanConstant.FALSE;
	}

	@Override
	protected BooleanExpression buildComparison(expr.Expression left, expr.Expression right) {
		// Equivalent sides fold to TRUE at build time, without evaluation. The new node has no
		// parse range.
		if (left.isEquivalent(right))
			return BooleanConstant.TRUE;
		else
			return new EqualsOperator(left, right);
	}

	/**
	 * Creates a new instance
	 * @param lhs the left-hand side
	 * @param rhs the right-hand side
	 * @param src the source position
	 */
	public EqualsOperator(expr.Expression lhs, expr.Expression rhs, ParseRange src) {
		super(lhs, rhs, src);
	}

	@Override
	protected Comparison copyWith(expr.Expression lhs, expr.Expression rhs) {
		return new EqualsOperator(lhs, rhs);
	}

	@Override
	public String getOperator() {
		return "=";
	}

	@Override
	public int precedence() {
		// 90 is below the ordering comparisons (100).
		return 90;
	}

}
