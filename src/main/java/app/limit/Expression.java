package app.limit;

import calc.numeric.AbstractNumber;
import calc.numeric.IntNum;
import app.expression.ExpressionException;

/**
 * Base class for monomial expressions used as limit values for a 
 * limit function.
 */
public abstract class Expression {
	
	// Arithmetic operations
	
	public abstract Expression divide(Expression other);
	
	public abstract Expression multiply(Expression other);
	
	public abstract Expression add(Expression other);
	
	public abstract Expression subtract(Expression other);
	
	public abstract Expression negate();
	
	/**
	 * Scales the expression with a coefficient.
	 *  
	 * @param coefficient  a coefficient value
	 * @return  the expression scaled with the coefficient
	 */
	public abstract Expression scale(AbstractNumber coefficient);
	
	/**
	 * Evaluating at a point may throw, while the arithmetic methods above declare no exception.
	 */
	public abstract Expression evaluateAt(AbstractNumber point) throws ExpressionException;
	public abstract Expression reciprocal();
		
	public abstract int compare(Expression other) throws ExpressionException;
	
	public abstract algebra.Expression toSeries(Expression variable);
	
	/**
	 * ZERO is one shared instance, built as PolynomialGrowth(algebra.Expression.ONE, IntNum.ONE).
	 */
	public static final Expression ZERO = new PolynomialGrowth(algebra.Expression.ONE, IntNum.ONE);

	public abstract int order();
}
