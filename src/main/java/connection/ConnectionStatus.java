/*
 * Immutable holder of a single integer error code, set once at construction.
 */
package connection;

/** Why a service connection failed; 7777 means try again later. */
public final class ConnectionStatus {
   public final int errorCode;

   public ConnectionStatus(int errorCode) {
      this.errorCode = errorCode;
   }
}
