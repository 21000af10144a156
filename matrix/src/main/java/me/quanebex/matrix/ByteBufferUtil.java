/*
 * Static helpers for byte buffers: an empty-buffer factory, a bounded copy from one buffer to
 * another, and an XOR of characters with two alternating keys.
 */
package me.quanebex.matrix;

import java.nio.ByteBuffer;

import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics;

public class ByteBufferUtil
{
  private ByteBufferUtil() {}
  
  public static ByteBuffer emptyBuffer()
  {
    return ByteBuffer.allocate(0);
  }
  
  public static int copyInto(ByteBuffer source, ByteBuffer target)
  {
    boolean flag = Intrinsics.c();
    if (flag || source != null && target != null) {
      int sourceRemaining = source.remaining();
      int targetRemaining = target.remaining();
      if (flag) {
        return sourceRemaining;
      }
      if (sourceRemaining <= targetRemaining)
      {
        target.put(source);
        return sourceRemaining;
      }
      // The source is larger than the target's free space, so its limit is narrowed to the space
      // available before put and restored afterwards, which keeps put from overflowing the target.
      // Example: 10 bytes remaining in source and 4 free in target copies 4 bytes and advances the
      // source position by 4.
      int count = Math.min(sourceRemaining, targetRemaining);
      int originalLimit = source.limit();
      source.limit(source.position() + count);
      target.put(source);
      source.limit(originalLimit);
      return count;
    }
    // A null source or target ends here.
    throw new IllegalArgumentException();
  }
  
  public static String xorChars(String input)
  {
    boolean flag = Intrinsics.c();
    char[] altered = new char[input.length()];
    int firstKey = 109;
    int secondKey = 54;
    // Walk backwards from the last character, alternating between the two keys
    int i = input.length() - 1;
    while (i >= 0)
    {
      // The last character takes the first key, the one before it the second key, and so on;
      // calling the method on its own output restores the input.
      altered[i] = ((char)(input.charAt(i) ^ firstKey));
      i--;
      if (flag) {
        continue;
      }
      if (i < 0) {
        break;
      }
      altered[i] = ((char)(input.charAt(i) ^ secondKey));
      i--;
    }
    return new String(altered);
  }
}
