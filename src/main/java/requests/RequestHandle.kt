/*
 * A handle with a prepare step, an optional holder and a key that may be null.
 */
package requests

class RequestHandle(val prepare: Runnable, val holder: QueueHolder?, private val key: Int?) {
    fun key() = key
}

class QueueHolder(val state: QueueState)
