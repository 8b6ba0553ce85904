/*
 * Pairs an optional ListenerHost with a required Navigator, both kept private.
 */
package listeners

import transitions.Navigator

class ListenerWrapper(private val host: ListenerHost?, private val navigator: Navigator)
