/*
 * Consent states whose ordinals 0 to 2 are the digits ConsentSettings stores, so reordering them
 * changes how saved strings decode.
 */
package measurement;

public enum ConsentState {
   UNINITIALIZED,
   GRANTED,
   DENIED
}
