package exceptions;

import app.format.MessageFormats;
import app.format.MessageTemplate;

/**
 * Exception to be thrown when two dimensions differ.
 */
public class DimensionMismatchException extends NumberException {
  /** Expected dimension. */
  private final int expected;

  /**
   * Construct an exception from the mismatched dimensions.
   *
   * @param wrong Wrong dimension.
   * @param expected Expected dimension.
   */
  public DimensionMismatchException(final int wrong, final int expected) {
      // Uses the simple mismatch template with both dimensions as arguments.
      this(MessageFormats.DIMENSIONS_MISMATCH_SIMPLE, wrong, expected);
  }

  /**
   * Construct an exception from the mismatched dimensions.
   *
   * @param specific Template describing the context.
   * @param wrong Wrong dimension.
   * @param expected Expected dimension.
   */
  public DimensionMismatchException(MessageTemplate specific,
                                    int wrong, int expected) {
      // The wrong dimension becomes the exception's number value, and the expected dimension
      // follows it as a message argument.
      super(specific, wrong, expected);
      this.expected = expected;
  }
}
