/*
 * Lets a subclass define a binary operation through combine alone. create evaluates left, then
 * right, in the same context and hands both numbers to combine; an evaluation error stops before
 * combine runs.
 */
package expr;

import app.expression.CalcContext;
import app.expression.ExpressionException;
import calc.numeric.AbstractNumber;
import expr2.AbstractBinary;

public abstract class BinaryOperation
implements AbstractBinary.BinaryFactory<Expression, AbstractNumber> {

	@Override
	public AbstractNumber create(Expression left, Expression right, CalcContext ctx) 
			throws ExpressionException {
		AbstractNumber ln = left.evaluate(ctx);
		AbstractNumber rn = right.evaluate(ctx);
		return combine(ln, rn);
	}

	public abstract AbstractNumber combine(AbstractNumber left, AbstractNumber right) 
		throws ExpressionException;


}
