/*
 * Declares two byte-array transforms that throw different exception types.
 */
package me.quanebex.matrix;

public interface ByteCodec extends Converter, BaseCodec {
   byte[] encode(byte[] data) throws CryptoException;

   byte[] transformBytes(byte[] data) throws ByteCodecException;
}
