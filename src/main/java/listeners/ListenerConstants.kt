/*
 * Holds a single compile-time constant, MODE, equal to 0.
 */
package listeners

object ListenerConstants {
    const val MODE = 0
}
