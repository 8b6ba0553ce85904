/*
 * Forwards a binary message on a named channel to the ChannelRouter and returns its reply
 * unchanged.
 */
package codec

import engine.ChannelRouter
import java.nio.ByteBuffer

class PigeonMessenger(private val engine: ChannelRouter) {
    /** Returns the reply, or null when none came. */
    fun send(channel: String, message: ByteBuffer): ByteBuffer? = engine.send(channel, message)
}
