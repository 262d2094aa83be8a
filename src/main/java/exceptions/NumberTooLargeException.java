package exceptions;

import app.format.MessageFormats;
import app.format.MessageTemplate;

/**
 * Exception to be thrown when the a numerical argument is larger than the
 * largest expected.
 */
public class NumberTooLargeException extends NumberException {
  /**
   * Maximum.
   */
  private final Number max;
  /**
   * Whether the maximum is included in the allowed range.
   */
  private final boolean boundIncluded;

  /**
   * Construct an exception.
   *
   * @param wrong Value that is larger than the maximum.
   * @param max Maximum.
   * @param boundIsAllowed Whether {@code max} is included in the allowed range.
   */
  public NumberTooLargeException(Number wrong, Number max, boolean boundIsAllowed) {
      // An inclusive bound picks the plain template, and an exclusive one picks the bound-excluded
      // template. For example, 10 against max 10 is out of range only when the bound is excluded.
      this(boundIsAllowed ?
              MessageFormats.NUMBER_TOO_LARGE :
              MessageFormats.NUMBER_TOO_LARGE_BOUND_EXCLUDED,
              wrong,
              max,
              boundIsAllowed);
  }

  /**
   * Construct an exception with a specific context.
   *
   * @param specific Special message.
   * @param wrong Value that is larger than the maximum.
   * @param max Maximum.
   * @param boundIsAllowed Whether {@code max} is included in the allowed range.
   */
  public NumberTooLargeException(MessageTemplate specific,
                                 Number wrong,
                                 Number max,
                                 boolean boundIsAllowed) {
      // Only the wrong value and max become message arguments. The bound flag already shows in the
      // choice of template.
      super(specific, wrong, max);
      this.max = max;
      this.boundIncluded = boundIsAllowed;
  }
}
