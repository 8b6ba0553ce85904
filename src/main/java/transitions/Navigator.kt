/*
 * Holds a mutable list of listener wrappers, empty at first.
 */
package transitions

import listeners.ListenerWrapper

class Navigator {
    val observers = ArrayList<ListenerWrapper>()
}
