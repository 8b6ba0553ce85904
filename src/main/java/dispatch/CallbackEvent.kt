/*
 * An empty event class, carried as the argument of CallbackDispatcher.deliver.
 */
package dispatch

class CallbackEvent
