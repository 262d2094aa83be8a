/*
 * Base for one-operand nodes: substitution rebuilds the node through the subclass's create only
 * when the operand changed, and the value type is left as Any.
 */
package operators;

import expr2.AbstractUnary;

import app.expression.Callable2;
import app.expression.Expression;
import app.expression.Expression.ValueType;
import app.expression.ExpressionException;
import app.expression.Variable;

import app.parser.FractionNode;

public abstract class UnaryOperator extends AbstractUnary<Expression,Callable2> {
	public UnaryOperator(Expression n) {
		super(n);
	}

	public UnaryOperator(Expression n, FractionNode f) {
		super(n, f);
	}

	@Override
	public Expression substitute(Variable var, Expression value) throws ExpressionException {
		Expression newOperand = operand.substitute(var, value);

		// An unchanged operand returns this same node rather than a rebuilt one.
		if (newOperand == operand)
			return this;

		return create(newOperand);
	}

	@Override
	public ValueType type() {
		return ValueType.Any;
	}

	/**
	 * Subclasses rebuild themselves with the new operand.
	 */
	protected abstract Expression create(Expression newOperand);
}
