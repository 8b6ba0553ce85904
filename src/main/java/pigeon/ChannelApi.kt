/*
 * ApiRegistrar owns one MessageCodec per instance and always hands out that same codec.
 */
package pigeon

import codec.MessageCodec
import codec.PigeonMessenger

class ChannelApi(val registrar: ApiRegistrar)

class ApiRegistrar(val messenger: PigeonMessenger) {
    private val codec = MessageCodec()

    fun codec() = codec
}
