package exceptions;

import app.format.MessageFormats;
import app.format.MessageTemplate;

/**
 * Exception to be thrown when some counter hits some limit.
 */
public class MaxCountExceededException extends LocalizedIllegalStateException {
  /** Maximum. */
  private final Number max;

  /**
   * Construct the exception.
   *
   * @param max Maximum.
   */
  public MaxCountExceededException(final Number max) {
      // Uses the default template with the maximum as its only argument.
      this(MessageFormats.MAX_COUNT_EXCEEDED, max);
  }

  /**
   * Construct the exception with a specific context.
   *
   * @param specific Specific message pattern.
   * @param max Maximum.
   * @param args Arguments.
   */
  public MaxCountExceededException(MessageTemplate specific,
                                   Number max,
                                   Object... args) {
      // super() already adds the generic illegal-state message. The specific message is appended
      // after it, with max as its first argument.
      super();
      getContext().addMessage(specific, max, args);
      this.max = max;
  }

   public Number getMax() {
      return max;
   }
}
