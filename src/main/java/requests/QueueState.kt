/*
 * Two states, and isActive is true only for ACTIVE.
 */
package requests

enum class QueueState {
    ACTIVE, IDLE;

    fun isActive() = this == ACTIVE
}
