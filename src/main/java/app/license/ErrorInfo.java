package app.license;

/**
 * An error of a row: its message, and for a failed evaluation the expression text and the cause.
 */
public class ErrorInfo {
	public String expression;
	public Throwable cause;
	private final String message;

	public ErrorInfo(String message) {
		this.message = message;
	}

	public ErrorInfo(String expression, Throwable cause) {
		this.expression = expression;
		this.cause = cause;
		this.message = cause == null ? expression
				: cause.getMessage() != null ? cause.getMessage() : cause.toString();
	}

	@Override
	public String toString() {
		return message;
	}
}
