/*
 * Checked exception carrying only a message, passed to VerificationCallbacks.onVerificationFailed.
 */
package exception;

public class VerificationException extends Exception {
   public VerificationException(String message) {
      super(message);
   }
}
