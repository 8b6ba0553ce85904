/*
 * Callback interface that receives the VerificationException when a verification fails.
 */
package auth;

import exception.VerificationException;

public interface VerificationCallbacks {
   void onVerificationFailed(VerificationException e);
}
