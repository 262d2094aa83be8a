package exceptions;

import app.format.MessageTemplate;

/**
 * Exception to be thrown when the argument is not positive.
 */
public class NotPositiveException extends NumberTooSmallException {

  /**
   *
   * @param wrong Value that is not strictly positive.
   */
  public NotPositiveException(Number wrong) {
      // Zero is the minimum with the bound excluded, so zero itself counts as not positive.
      super(wrong, ZERO, false);
  }

  /**
   * Constructs an exception with a specific context.
   *
   * @param specific Contextual information.
   * @param wrong Value that should strictly positive.
   */
  public NotPositiveException(MessageTemplate specific,
                              Number wrong) {
      // Same zero minimum with the bound excluded, but with the caller's template.
      super(specific, wrong, ZERO, false);
  }
}
