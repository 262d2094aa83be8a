package expr;

import app.expression.ExpressionException;
import app.expression.Variable;
import app.limit.LimitPoint;
import app.limit.LimitValue;
import app.parser.ParseRange;
import calc.numeric.AbstractNumber;
import expr2.AbstractBinary;

public abstract class BinaryExpression extends AbstractBinary<Expression, AbstractNumber>
implements Expression {

	public BinaryExpression(Expression left, Expression right) {
		super(left, right);
	}

	@Override
	public LimitValue render(LimitPoint point)
			throws ExpressionException {
		// Both operand limits are computed, left first, before the subclass combines them.
		LimitValue lleft = left.render(point);
		LimitValue lright = right.render(point);
		return evaluateBinary(lleft, lright, point);
	}

	protected abstract LimitValue evaluateBinary(
			LimitValue lleft, LimitValue lright, LimitPoint point) throws ExpressionException;

	/**
	 * Produces an expression from the derivatives of both operands.
	 * 
	 * @param nleft derivative of the left side operand
	 * @param nright derivative of the right side operand
	 * @return new expression
	 * @throws ExpressionException expression error
	 */
	protected abstract Expression copyWith(Expression nleft, Expression nright) 
			throws ExpressionException;

	// ---- Syntactic querying

	/**
	 * Builds a new expression around the new items. This method is invoked by the
	 * generic {@link #substitute(Variable, app.expression.Expression)} method to create a new
	 * expression containing new value.
	 * 
	 * @param nleft new left expression for binary operation
	 * @param nright new right expression for binary operation
	 * @return new expression
	 */
	protected abstract Expression create(Expression nleft, Expression nright);

	@Override
	public Expression substitute(Variable var, app.expression.Expression value) throws ExpressionException {
		Expression nleft = left.substitute(var, value);
		Expression nright = right.substitute(var, value);
		// Returns this when neither side changed, so an unchanged tree keeps its identity. create
		// is called only when something changed.
		if( nleft != left || nright != right ) 
			return create(nleft, nright);
		else
			return this;
	}


	// ---- Symbolic differentiation

	@Override
	public Expression differentiate(Variable var) throws ExpressionException {
		// Both derivatives are computed eagerly. copyWith applies the rule of the operation and
		// can still use left and right.
		Expression dl = left.differentiate(var);
		Expression dr = right.differentiate(var);
		return copyWith(dl, dr);
	}


	// ---- Expression type fixed
	
	@Override
	public app.expression.Expression.ValueType type() {
		return app.expression.Expression.ValueType.Number;
	}


	// ---- Parametrization

	public BinaryExpression(Expression left, Expression right, ParseRange po) {
		super(left, right, po);
	}

}
