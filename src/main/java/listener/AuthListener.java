/*
 * Callback invoked with the FirebaseAuth instance whose authentication state changed.
 */
package listener;

import com.google.firebase.auth.FirebaseAuth;

public interface AuthListener {
   void onAuthChanged(FirebaseAuth auth);
}
