/*
 * Holds the event processor it was built with, and nothing else.
 */
package measurement;

public final class SessionStarter {
   public final EventProcessor processor;

   public SessionStarter(EventProcessor processor) {
      this.processor = processor;
   }
}
