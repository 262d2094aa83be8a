/*
 * A binary "=" boolean node whose precedence of 20 is below every comparison shown (90 and 100).
 */
package app.expression;

import calc.numeric.BooleanConstant;

public class AssignmentOperator extends BinaryBoolean {

	public AssignmentOperator(Expression lhs, Expression rhs) {
		super(lhs, rhs);
	}

	@Override
	protected BooleanExpression buildBoolean(Expression left, Expression right) {
		// Rebuilds the node as the same operator from new operands.
		return new AssignmentOperator(left, right);
	}

	@Override
	public BooleanConstant evaluate(CalcContext context) {
		return null;
	}

	@Override
	public BooleanExpression simplify() {
		return null;
	}

	@Override
	public String getOperator() {
		return "=";
	}

	@Override
	public int precedence() {
		return 20;
	}

}
