/*
 * An empty request type that TaskDispatcher.dispatch takes as its argument.
 */
package app.task;

public class ServiceRequest {
}
