/*
 * Reads compressed data whether or not it starts with a zlib header. The constructor peeks at the
 * first two bytes, pushes them back and checks whether they form a valid header. If they do, a
 * zlib-wrapped Inflater reads the stream; otherwise a nowrap Inflater treats the data as raw
 * deflate. Every InputStream call is then forwarded to that inner stream.
 */
package matrix

import java.io.InputStream
import java.io.PushbackInputStream
import java.util.zip.Inflater
import java.util.zip.InflaterInputStream
import java.util.zip.ZipException

open class ZlibInputStream(wrapped: InputStream): InputStream() {
    private val source: InputStream

    init {
        // A pushback capacity of 2 lets both peeked bytes be returned, so the inflater still sees
        // the header.
        val peek = PushbackInputStream(wrapped, 2)

        val b0 = peek.read()
        val b1 = peek.read()
        if ((b0 == -1) || (b1 == -1)) {
            // A stream with fewer than two bytes is rejected here, before any inflater is created.
            throw ZipException(errorMessage)
        }

        // Bytes are unread in reverse order, so b0 is read first again.
        peek.unread(b1)
        peek.unread(b0)

        fun Byte.toIntUnsigned(): Int = this.toInt().and(0xff)

        val cmf = b0.toByte()
        val flg = b1.toByte()

        fun Byte.toCM(): Int = this.toIntUnsigned().and(0b00001111)
        fun Byte.toCINFO(): Int = this.toIntUnsigned().and(0b11110000).shr(4)

        fun isValid(): Boolean {
            // CM 8 means deflate, and a CINFO of at most 7 means a window of at most 32K.
            val isValidCM = (cmf.toCM() == 8)
            val isValidCINFO = (cmf.toCINFO() <= 7)
            // CMF*256+FLG must be a multiple of 31; for example, 0x78 0x9C gives 30876 = 31*996,
            // which is valid.
            val isValidFCHCK = ((cmf.toIntUnsigned().shl(8) + flg.toIntUnsigned()) % 31 == 0)

            return isValidCM && isValidCINFO && isValidFCHCK
        }

        // Streams without a valid zlib header are inflated as raw deflate data.
        source = InflaterStream(peek, Inflater(!isValid()))
    }

    override fun read(): Int = source.read()
    override fun read(buffer: ByteArray): Int = source.read(buffer)
    override fun read(buffer: ByteArray, offset: Int, count: Int): Int = source.read(buffer, offset, count)
    override fun skip(count: Long): Long = source.skip(count)
    override fun available(): Int = source.available()
    override fun mark(readlimit: Int) { source.mark(readlimit) }
    override fun reset() { source.reset() }
    override fun markSupported(): Boolean = source.markSupported()
    override fun close() { source.close() }

    private class InflaterStream(input: InputStream, inflater: Inflater): InflaterInputStream(input, inflater) {
        /**
         * This flag makes close idempotent, so Inflater.end is not called a second time.
         */
        private var closed: Boolean = false
        override fun close() {
            if (closed) {
                return
            }
            closed = true
            // InflaterInputStream does not end an Inflater that was passed in from outside, so
            // this call releases its native resources.
            inf.end()
            super.close()
        }
    }

    companion object {
        // Stored obfuscated; each char is XORed with 75 and a key chosen by its position.
        private val errorMessage: String = "".toCharArray()
            .mapIndexed { index, char ->
                val key = when (index % 7) {
                    0 -> 72
                    1 -> 12
                    2 -> 108
                    3 -> 88
                    4 -> 2
                    5 -> 34
                    else -> 54
                }
                (char.code xor (75 xor key)).toChar()
            }
            .joinToString("")
    }
}
