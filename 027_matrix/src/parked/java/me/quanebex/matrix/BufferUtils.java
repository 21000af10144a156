package me.quanebex.matrix;

import java.nio.ByteBuffer;

public class BufferUtils {
  private BufferUtils() {}
  
  public static int transferBytes(ByteBuffer buf1, ByteBuffer buf2) {
    if (buf1 == null || buf2 == null) {
      throw new IllegalArgumentException();
    }
    
    int buf1BytesRemaining = buf1.remaining();
    int buf2BytesRemaining = buf2.remaining();
    
    if (buf1BytesRemaining <= buf2BytesRemaining) {
      buf2.put(buf1);
      return buf1BytesRemaining;
      
    } else {
      int bytesTransferred = Math.min(buf1BytesRemaining, buf2BytesRemaining);
      int buf1Limit = buf1.limit();
      buf1.limit(buf1.position() + bytesTransferred);
      buf2.put(buf1);
      buf1.limit(buf1Limit);
      return bytesTransferred;
    }
    
  }

  public static ByteBuffer emptyBuffer() {
  	return ByteBuffer.allocate(0);
  }
  
  public static String xorChars(String str) {
    char[] xoredChars = new char[str.length()];
    for (int i = xoredChars.length - 1; i >= 0; i-- ) {
      // keys alternate starting from the last character: 34, 66, 34, ...
      xoredChars[i] = (char) (str.charAt(i) ^ ((xoredChars.length - 1 - i) % 2 == 0 ? 34 : 66));
    }
    return new String(xoredChars);
  }
}
