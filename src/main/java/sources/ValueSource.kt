/*
 * Single-method supplier of a value that may be null, usable as a lambda.
 */
package sources

fun interface ValueSource {
    fun get(): Any?
}
