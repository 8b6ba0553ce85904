/*
 * Singly linked node: a value plus a reference to the next node, both public and mutable.
 */
package dispatch;

/** One value of a ReasonBuilder; tag and flag are not printed. */
public class ReasonNode {
   public ReasonNode next;
   public Object value;

   public ReasonNode(int tag, boolean flag) {
   }
}
