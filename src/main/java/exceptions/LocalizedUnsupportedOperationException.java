/*
 * UnsupportedOperationException whose text is kept in an ErrorMessage context built from a
 * template and its parts. getMessage renders the context as English, and getLocalizedMessage
 * renders its default form.
 */
package exceptions;

import app.format.ErrorMessage;
import app.format.MessageFormats;
import app.format.MessageTemplate;

public class LocalizedUnsupportedOperationException extends UnsupportedOperationException {
	private final ErrorMessage context;
	public LocalizedUnsupportedOperationException() {
		// With no arguments, the generic unsupported-operation template is used with an empty
		// parts list.
		this(MessageFormats.UNSUPPORTED_OPERATION);
	}
	public LocalizedUnsupportedOperationException(MessageTemplate specific, Object... parts) {
		context = new ErrorMessage(this);
		context.addMessage(specific, parts);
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
