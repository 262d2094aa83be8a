package app.expression;

/**
 * Represents an error during expression evaluation.
 * 
 */
public class ExpressionError extends Error {

	/**
	 * @param message the error message
	 */
	public ExpressionError(String message) {
		// Extends Error, so neither throws clauses nor catch blocks are required.
		super(message);
	}

}
