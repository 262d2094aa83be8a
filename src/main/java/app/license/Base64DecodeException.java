package app.license;

/**
 * Thrown when a text is no valid Base64.
 */
public class Base64DecodeException extends Exception {
	public Base64DecodeException(String message) {
		super(message);
	}
}
