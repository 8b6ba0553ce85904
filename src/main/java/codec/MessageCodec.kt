/*
 * Serializes a list of values to tagged bytes and back. Each value starts with a tag byte, and
 * strings and lists then carry a 4-byte big-endian length. Any other object is written as its
 * index in this codec's instance list, so such objects decode only through the same codec that
 * wrote them.
 */
package codec

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.nio.ByteBuffer

/** Writes a list of values (null, String, lists, other objects as their index among those seen) to bytes and back. */
class MessageCodec {
    private val instances = ArrayList<Any>()

    fun encode(values: List<Any?>): ByteBuffer {
        val bytes = ByteArrayOutputStream()
        write(DataOutputStream(bytes), values)
        return ByteBuffer.wrap(bytes.toByteArray())
    }

    @Suppress("UNCHECKED_CAST")
    fun decode(message: ByteBuffer) = read(message) as List<Any?>

    private fun write(out: DataOutputStream, value: Any?) {
        when (value) {
            null -> out.writeByte(0)
            is String -> value.encodeToByteArray().let { out.writeByte(1); out.writeInt(it.size); out.write(it) }
            is List<*> -> { out.writeByte(2); out.writeInt(value.size); value.forEach { write(out, it) } }
            else -> {
                // Matching uses equals, so equal objects share one index, and the list only grows.
                if (value !in instances) instances.add(value)
                out.writeByte(3)
                out.writeInt(instances.indexOf(value))
            }
        }
    }

    private fun read(input: ByteBuffer): Any? = when (input.get().toInt()) {
        0 -> null
        1 -> ByteArray(input.int).also { input.get(it) }.decodeToString()
        2 -> List(input.int) { read(input) }
        else -> instances[input.int]
    }
}
