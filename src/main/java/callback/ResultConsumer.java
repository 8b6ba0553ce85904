/*
 * Single-method callback that receives an untyped result object.
 */
package callback;

public interface ResultConsumer {
   void accept(Object result);
}
