package exceptions;

import app.format.MessageFormats;
import pelvoria.Monotonicity;

/**
 * Exception to be thrown when a sequence of values is not monotonically
 * increasing or decreasing.
 */
public class NotMonotonicSequenceException extends NumberException {
  /** Sequence direction. */
  private final Monotonicity.Direction direction;
  /** Whether the sequence should be strict. */
  private final boolean strict;
  /** Index of the wrong value. */
  private final int index;
  /** Previous value. */
  private final Number previous;

  /**
   * Construct an exception with the default specific context.
   *
   * @param wrong Value that did not match the requirements.
   * @param previous Previous value in the sequence.
   * @param index Index of the value that did not match the requirements.
   * @param direction Sequence direction.
   * @param strict Whether the sequence must be strictly increasing or
   * decreasing.
   */
  public NotMonotonicSequenceException(Number wrong, Number previous, int index,
                                       Monotonicity.Direction direction, boolean strict) {
      // The template is picked from direction and strictness, and any direction other than
      // INCREASING counts as decreasing. The arguments are the wrong value, the previous value,
      // index and index - 1. For example, index 5 reports positions 5 and 4, and index 0 would
      // report -1.
      super(direction == Monotonicity.Direction.INCREASING ?
            strict ?
            MessageFormats.NOT_STRICTLY_INCREASING_SEQUENCE :
            MessageFormats.NOT_INCREASING_SEQUENCE :
            strict ?
            MessageFormats.NOT_STRICTLY_DECREASING_SEQUENCE :
            MessageFormats.NOT_DECREASING_SEQUENCE,
            wrong, previous, index, (index - 1));
      this.direction = direction;
      this.strict = strict;
      this.index = index;
      this.previous = previous;
  }
}
