/*
 * Single-method interface, so a lambda can implement it; the source it gets may be null.
 */
package sources

fun interface ValueListener {
    fun handle(source: ValueSource?)
}
