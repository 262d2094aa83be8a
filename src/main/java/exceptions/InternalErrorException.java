/*
 * Illegal-state exception whose message list starts with the generic illegal-state text and then
 * gets an internal-error message with one reference argument.
 */
package exceptions;

import app.format.MessageFormats;

public class InternalErrorException extends LocalizedIllegalStateException {
   public InternalErrorException() {
      super();
      getContext().addMessage(MessageFormats.INTERNAL_ERROR, "https://issues.apache.org/jira/browse/MATH");
   }
}
