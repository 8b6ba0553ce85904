/*
 * Mutable holder for a single untyped callback object, which is public and starts as null.
 */
package holder;

public class StateHolder {
   public Object callback;
}
