/*
 * Holds one EventListener, a lambda-compatible interface that accepts any nullable event.
 */
package events

fun interface EventListener {
    fun onEvent(event: Any?)
}

class EventDispatcher(val listener: EventListener)
