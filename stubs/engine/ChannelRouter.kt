// Stand-in for the app engine's end of the messenger: hands each message to the handler set for its channel.
package engine

import java.nio.ByteBuffer

class ChannelRouter {
    private val handlers = HashMap<String, (ByteBuffer) -> ByteBuffer?>()

    fun setHandler(channel: String, handler: (ByteBuffer) -> ByteBuffer?) {
        handlers[channel] = handler
    }

    fun send(channel: String, message: ByteBuffer) = handlers[channel]?.invoke(message)
}
