package app.expression;

import app.matrix.AbstractMatrix;
import calc.numeric.AbstractNumber;

/**
 * The result of evaluating an expression, available as a number or a matrix
 */
public interface Callable2 extends Expression {

	/**
	 * Either view may be requested. Only the number conversion declares that it can fail.
	 */
	public AbstractNumber asNumber() throws ExpressionException;

	public AbstractMatrix asMatrix();

}
