/*
 * Subinterface of InterceptorHolder that adds no members.
 */
package measurement;

public interface EventInterceptor extends InterceptorHolder {
}
