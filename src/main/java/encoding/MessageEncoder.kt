/*
 * Packs a ScriptChannel and a message string into a two-element list, with the channel first.
 */
package encoding

import app.tasks.ScriptChannel

object MessageEncoder {
    fun encode(channel: ScriptChannel, message: String) = listOf(channel, message)
}
