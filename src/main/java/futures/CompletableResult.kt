/*
 * A settable result: complete it with a value or fail it with an exception, each returning a
 * Boolean.
 */
package futures

interface CompletableResult {
    fun complete(value: Any?): Boolean

    fun fail(e: Exception): Boolean
}
