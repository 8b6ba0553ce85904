/*
 * Encodes the message, sends it on the channel name and takes the reply as send's return value. A
 * null reply skips decoding and reaches the listener as null, which ReplyListener reports as a
 * failure.
 */
package pigeon

import codec.MessageCodec
import codec.PigeonMessenger
import java.util.concurrent.Executor
import replies.ReplyListener

/** Sends coded messages on channel [name]; [kind] and [taskQueue] are the channel's, unused as this messenger replies at once. */
class PigeonRequest(
    kind: Int,
    private val name: String,
    private val messenger: PigeonMessenger,
    private val codec: MessageCodec,
    taskQueue: Executor?
) {
    fun send(message: List<Any?>, listener: ReplyListener) {
        listener.onReply(messenger.send(name, codec.encode(message))?.let { codec.decode(it) })
    }
}
