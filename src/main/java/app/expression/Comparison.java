/*
 * Evaluates ordering and equality tests between two numeric expressions, with subclasses supplying
 * the actual test. evaluate first judges the simplified difference left minus right by its sign
 * through compareToZero. Only when that difference is NaN or a tiny nonzero value does it fall
 * back to evaluating each side separately. simplify and substitute rebuild the node through
 * buildComparison and copyWith, which subclasses implement.
 */
package app.expression;

import calc.numeric.AbstractNumber;
import calc.numeric.BooleanConstant;
import calc.numeric.NumberOps;
import expr.SubExpr;
import expr2.AbstractBinary;
import solver.EquationSolver;
import app.parser.ParseRange;

/**
 * A binary boolean operation that will evaluate to "true" or "false".
 */
abstract public class Comparison extends AbstractBinary<expr.Expression, BooleanConstant>
		implements BooleanExpression {

	public Comparison(expr.Expression left, expr.Expression right) {
		super(left, right);
	}

	public BooleanConstant evaluate(CalcContext c) throws ExpressionException {
		if (left == null)
			throw new ExpressionException();
		if (right == null)
			throw new ExpressionException();
		// Example: for 3 <= 5 the difference is -2, which is large enough, so compareToZero
		// decides. A difference of 3e-13 falls through to the per-side path below.
		AbstractNumber diff = new SubExpr(left, right).simplify2().evaluate(c);
		double v = NumberOps.toDouble(diff);
		if (!Double.isNaN(v) && (Math.abs(v) >= 1e-12 || v == 0.0))
			return compareToZero(diff);
		AbstractNumber leftVal = left.evaluate(c);
		// Sides that are not literal numbers are rounded to LOW_PRECISION, so computed values near
		// the threshold are compared at reduced precision.
		if  (!(left instanceof AbstractNumber))
			leftVal = NumberOps.roundTo(leftVal, EquationSolver.LOW_PRECISION);
		AbstractNumber rightVal = right.evaluate(c);
		if  (!(right instanceof AbstractNumber))
			rightVal = NumberOps.roundTo(rightVal, EquationSolver.LOW_PRECISION);
		AbstractNumber r = rightVal.coerce(leftVal);
		return compareValues(r, rightVal);
	}

	public BooleanExpression simplify() throws ExpressionException {
		if (left == null)
			throw new ExpressionException();
		if (right == null)
			throw new ExpressionException();
		// Both sides are simplified first so that subclasses can fold two literal numbers into a
		// constant.
		return buildComparison(left.simplify2(), right.simplify2());
	}

	public Comparison substitute(Variable target, Expression image) throws ExpressionException {
		expr.Expression left = this.left.substitute(target, image);
		expr.Expression right = this.right.substitute(target, image);
		if (left == this.left && right == this.right)
			return this;
		return copyWith(left, right);
	}

	public Comparison(expr.Expression left, expr.Expression right, ParseRange domain) {
		super(left, right, domain);
	}

	protected abstract BooleanConstant compareToZero(AbstractNumber diff) throws ExpressionException;

	protected abstract BooleanConstant compareValues(AbstractNumber left, AbstractNumber right)
		throws ExpressionException;

	protected abstract BooleanExpression buildComparison(expr.Expression left, expr.Expression right)
		throws ExpressionException;

	protected abstract Comparison copyWith(expr.Expression contents, expr.Expression operand);

	public ValueType type() {
		return ValueType.Boolean;
	}

}
