/*
 * delegate starts as EMPTY, a single shared source that always yields null.
 */
package providers

import sources.ValueListener
import sources.ValueSource

class LazyProvider(var handler: ValueListener?) {
    var delegate: ValueSource? = EMPTY

    companion object {
        val EMPTY = ValueSource { null }
    }
}
