/*
 * Illegal-argument exception for an offending number. The value is passed to the template ahead of
 * the remaining parts and is also kept in a field.
 */
package exceptions;

import app.format.MessageTemplate;

public class NumberException extends LocalizedIllegalArgumentException {
	/**
	 * Shared zero bound for subclasses, such as NotPositiveException, which passes it as the
	 * minimum.
	 */
	protected static final Integer ZERO = 0;
	private final Number value;

	/**
	 * Protected, so it is only reached through subclasses that pick the template.
	 */
	protected NumberException(MessageTemplate specific, Number value, Object... parts) {
		super(specific, value, parts);
		this.value = value;
	}
}
