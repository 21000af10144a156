package me.quanebex.matrix;

public interface ByteCodec extends BaseCodec {
   byte[] transformBytes(byte[] data) throws ByteCodecException;
}
