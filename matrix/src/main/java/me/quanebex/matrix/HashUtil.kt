/*
 * Turns a string or byte array into a lowercase hexadecimal digest string using one shared
 * MessageDigest, whose algorithm name is produced by the XOR routine when the object initializes.
 * digestString encodes text with the platform default charset and passes the bytes to digestBytes.
 * digestBytes hashes them and hands the result through toHexString, toHex and appendHexByte. If
 * the lookup fails, the exception is only printed and digest stays null, so digestBytes then
 * throws on its null assertion.
 */
package me.quanebex.matrix

import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * Hash算法实现
 *
 */
object HashUtil {
    /**
     * Indexed by a nibble value from 0 to 15, so each byte becomes two characters.
     */
    var hexDigits = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')
    var digest: MessageDigest? = null

    init {
        val algorithm = XOR("").intern()
        try {
            digest = MessageDigest.getInstance(algorithm)
        } catch (ex: NoSuchAlgorithmException) {
            ex.printStackTrace()
        }
    }

    // 解密字符串常量
    private fun XOR(plainText: String, offset: Int = 53): String {
        val bytes = plainText.toCharArray()
        for (i in bytes.indices) {
            // The key repeats every 7 characters and is XORed with offset before use, e.g.
            // position 3 with offset 53 applies 107 xor 53 = 94.
            val xorImp = when (i % 7) {
                0 -> 14
                1 -> 1
                2 -> 32
                3 -> 107
                4 -> 33
                5 -> 106
                else -> 50
            }
            bytes[i] = (bytes[i].code xor (xorImp xor offset)).toChar()
        }
        return bytes.concatToString()
    }

    fun digestString(str: String): String {
        return digestBytes(str.toByteArray(Charset.defaultCharset()))
    }

    fun digestBytes(bytes: ByteArray?): String {
        // digest() completes the hash and resets the instance, so each call covers only this
        // input.
        digest!!.update(bytes)
        return toHexString(digest!!.digest())
    }

    private fun toHexString(bytes: ByteArray): String {
        return toHex(bytes, 0, bytes.size)
    }

    private fun toHex(bytes: ByteArray, m: Int, n: Int): String {
        // Capacity is 2 * n because every byte yields two characters.
        val stringBuffer = StringBuffer(2 * n)
        val k = m + n
        var i = m
        while (i < k) {
            appendHexByte(bytes[i], stringBuffer)
            i++
        }
        return stringBuffer.toString()
    }

    private fun appendHexByte(bt: Byte, stringBuffer: StringBuffer) {
        // Masking before shifting keeps sign extension out of the index: byte 0xFF is -1 as an
        // Int, masks to 240, shifts to 15 and gives 'f'.
        val c0 = hexDigits[(bt.toInt() and 0xf0) shr 4]
        val c1 = hexDigits[bt.toInt() and 0xf]
        stringBuffer.append(c0)
        stringBuffer.append(c1)
    }
}
