/*
 * Memberless interface; ConsentManager holds one as its interceptor, and EventInterceptor extends
 * it.
 */
package measurement;

public interface InterceptorHolder {
}
