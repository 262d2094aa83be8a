package expr;

import app.expression.ExpressionException;

/**
 * Utility class to help perform symbolic algebraic manipulations.
 *
 */
public final class Evaluator {
	
	/**
	 * Evaluates an expression by simplifying.
	 * 
	 * @param expr The expression to evaluate.
	 * @return The result of the evaluation.
     * @throws ExpressionException 
	 */
	public static app.expression.Expression evaluate(Expression expr) throws ExpressionException {
		// Only simplifies, with no CalcContext, so any variables stay symbolic in the result.
		return expr.simplify2();
	}
}
