package exceptions;

import app.format.MessageFormats;

/**
 * Exception to be thrown when the maximal number of evaluations is exceeded.
 *
 */
public class TooManyEvaluationsException extends MaxCountExceededException {
  /**
   * Construct the exception.
   *
   * @param max Maximum number of evaluations.
   */
  public TooManyEvaluationsException(Number max) {
      super(max);
      // Adds the evaluations message after the max-count message built by the superclass.
      getContext().addMessage(MessageFormats.EVALUATIONS);
  }
}
