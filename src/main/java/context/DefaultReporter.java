/*
 * Stateless class with one shared instance, passed to ErrorReporter.handleException.
 */
package context;

public final class DefaultReporter {
   public static final DefaultReporter INSTANCE = new DefaultReporter();
}
