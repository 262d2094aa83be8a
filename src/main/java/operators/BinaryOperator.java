/*
 * Base for two-operand expression nodes that implements variable substitution once. Subclasses
 * supply create to rebuild themselves with new children, and the value type is left open as Any.
 */
package operators;

import expr2.AbstractBinary;

import app.expression.Callable2;
import app.expression.Expression;
import app.expression.Expression.ValueType;
import app.expression.ExpressionException;
import app.expression.Variable;

import app.parser.ParseRange;

public abstract class BinaryOperator extends AbstractBinary<Expression,Callable2> {
	public BinaryOperator(Expression l, Expression r) {
		super(l, r);
	}

	public BinaryOperator(Expression l, Expression r, ParseRange range) {
		super(l, r, range);
	}

	@Override
	public Expression substitute(Variable var, Expression value) throws ExpressionException {
		Expression newLeft = left.substitute(var, value);
		Expression newRight = right.substitute(var, value);

		// When neither side changed by identity, the same instance is returned. A variable that
		// occurs in neither operand therefore produces no new node.
		if (newLeft == left && newRight == right)
			return this;

		// Only a changed operand leads to a new node, built through the subclass factory.
		return create(newLeft, newRight);
	}

	@Override
	public ValueType type() {
		// The result type is reported as Any because it depends on the operands' runtime types.
		return ValueType.Any;
	}

	protected abstract Expression create(Expression newLeft, Expression newRight);
}
