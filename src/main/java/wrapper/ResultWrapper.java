/*
 * A mutable box that holds one untyped value, with no checks on what goes in.
 */
package wrapper;

public class ResultWrapper {
   public Object value;
}
