/*
 * Base for boolean-valued binary nodes over two sub-expressions. Subclasses supply buildBoolean,
 * which substitute calls to rebuild the node when either side changes, and every instance reports
 * type Boolean.
 */
package app.expression;

import calc.numeric.BooleanConstant;
import expr2.AbstractBinary;
import app.parser.ParseRange;

abstract public class BinaryBoolean extends AbstractBinary<Expression, BooleanConstant>
		implements BooleanExpression {

	public BinaryBoolean(Expression left, Expression right) {
		super(left, right);
	}

	public BooleanExpression substitute(Variable target, Expression image)
			throws ExpressionException {
		Expression left = this.left.substitute(target, image);
		Expression right = this.right.substitute(target, image);
		// These are identity checks: if neither side changed, the same node is returned and
		// nothing is rebuilt.
		if (left != this.left || right != this.right)
			return buildBoolean(left, right);
		return this;
	}

	public BinaryBoolean(Expression left, Expression right, ParseRange domain) {
		super(left, right, domain);
	}

	protected abstract BooleanExpression buildBoolean(Expression left, Expression right);

	public ValueType type() {
		return ValueType.Boolean;
	}
}
