package app.expression;

/**
 * Superclass of all exceptions emitted by the expression
 * engine.
 * 
 */
public class ExpressionException extends Exception {

	/** Creates a new instance */
	public ExpressionException() {
		// A checked exception: substitute, simplify and evaluate in Expression declare it, so
		// callers must catch or rethrow it.
		super();
	}

	/**
	 * @param message the message describing the reason for the error
	 * @param cause the throwable that caused this exception
	 */
	public ExpressionException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * @param message the message to display
	 */
	public ExpressionException(String message) {
		super(message);
	}

}
