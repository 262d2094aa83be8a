/*
 * IllegalStateException whose text is kept in an ErrorMessage context rather than a plain string.
 * getMessage renders the context as English, and getLocalizedMessage renders its default form. The
 * no-argument constructor uses the generic illegal-state template.
 */
package exceptions;

import app.format.ErrorMessage;
import app.format.MessageFormats;
import app.format.MessageTemplate;

public class LocalizedIllegalStateException extends IllegalStateException {
	private final ErrorMessage context;

	public LocalizedIllegalStateException() {
		this(MessageFormats.ILLEGAL_STATE);
	}

	public LocalizedIllegalStateException(MessageTemplate specific, Object... parts) {
		this.context = new ErrorMessage(this);
		context.addMessage(specific, parts);
	}

	/**
	 * Subclasses append more messages through this after calling super(), as
	 * InternalErrorException and MaxCountExceededException do, so one exception can carry several
	 * stacked messages.
	 */
	public ErrorMessage getContext() {
		return context;
	}

	@Override
	public String getLocalizedMessage() {
		return context.toDefaultString();
	}

	@Override
	public String getMessage() {
		return context.toEnglishString();
	}
}
