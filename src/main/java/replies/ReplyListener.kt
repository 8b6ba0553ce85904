/*
 * Turns a decoded reply into a Result for the callback: [42] gives success(42), and ["E1", "bad"]
 * gives a failure with the message "E1: bad". A longer list uses only its first two items.
 */
package replies

import callbacks.ResultCallback

/** Hands the reply of call [id] to [callback]: a one-value list is the result, [code, message] an error, null no reply. */
class ReplyListener(private val callback: ResultCallback, private val id: Int) {
    fun onReply(reply: List<Any?>?) = callback.onResult(id, when {
        reply == null -> Result.failure(Exception("no reply"))
        reply.size == 1 -> Result.success(reply[0])
        else -> Result.failure(Exception("${reply[0]}: ${reply[1]}"))
    })
}
