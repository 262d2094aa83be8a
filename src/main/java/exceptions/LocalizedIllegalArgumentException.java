/*
 * IllegalArgumentException whose text is held in an ErrorMessage built from one template and its
 * arguments. getMessage renders that context as English, and getLocalizedMessage renders its
 * default form.
 */
package exceptions;

import app.format.ErrorMessage;
import app.format.MessageTemplate;

public class LocalizedIllegalArgumentException extends IllegalArgumentException
{
	private final ErrorMessage context;

	public LocalizedIllegalArgumentException(MessageTemplate specific, Object... arguments)
	{
		// The context is created and bound to this exception before any message is added to it.
		context = new ErrorMessage(this);
		context.addMessage(specific, arguments);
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
