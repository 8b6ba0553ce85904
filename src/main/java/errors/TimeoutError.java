/*
 * Checked exception that carries a message and an underlying cause for a timeout.
 */
package errors;

public class TimeoutError extends Exception {
   public TimeoutError(String message, Throwable cause) {
      super(message, cause);
   }
}
