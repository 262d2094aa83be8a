package exceptions;

import app.format.MessageFormats;
import app.format.MessageTemplate;

/**
 * Exception to be thrown when a {@code null} argument is passed to a method.
 */
public class NullArgumentException extends LocalizedIllegalArgumentException {
  /** Simple constructor.
   * @param specific  MessageTemplate describing  the context
   * @param arguments values to replace the template parts.
   */
  public NullArgumentException(MessageTemplate specific,
                               Object... arguments) {
   // The arguments go straight to the template.
   super(specific, arguments);
  }

  public NullArgumentException() {
      // The default form uses the null-not-allowed template with no arguments.
      this(MessageFormats.NULL_NOT_ALLOWED);
  }
}
