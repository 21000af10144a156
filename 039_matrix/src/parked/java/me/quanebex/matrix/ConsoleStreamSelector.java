/*
 * Resolves a PrintStream from a StreamTarget mode. STDOUT and STDERR read System.out or System.err
 * on each call, while the forward and custom modes return the stream fixed at construction. The
 * class also holds a static string transform that XORs characters with keys chosen by their
 * position.
 */
package me.quanebex.matrix;

import java.io.PrintStream;

public class ConsoleStreamSelector
{
  public final StreamTarget mode;
  public final PrintStream stream;
  
  public PrintStream selectStream()
  {
    // Since STDOUT and STDERR are read per call, a later System.setOut or System.setErr shows up
    // here, while the FORWARD modes keep what the constructor captured.
    switch (this.mode)
    {
    case STDOUT: 
      return System.out;
    case STDERR: 
      return System.err;
    case FORWARD_ERR: 
    case FORWARD_OUT: 
    case CUSTOM: 
      return this.stream;
    default: 
      throw new IllegalArgumentException();
    }
  }
  
  public ConsoleStreamSelector(StreamTarget mode)
  {
    // CUSTOM needs a caller-supplied stream, so it is only reachable through the PrintStream
    // constructor.
    if (mode == StreamTarget.CUSTOM) {
      throw new IllegalArgumentException();
    }
    this.mode = mode;
    
    // Modes other than the two FORWARD ones leave stream null, and selectStream never reads it for
    // them.
    this.stream = (mode == StreamTarget.FORWARD_OUT ? System.out : mode == 
    
      StreamTarget.FORWARD_ERR ? 
      System.err : null);
  }
  
  public ConsoleStreamSelector(PrintStream target)
  {
    this.mode = StreamTarget.CUSTOM;
    this.stream = target;
  }
  
  // Walks the string from the end, alternating between two XOR keys
  public static String xorTransform(String s) {
    int key0 = (2 ^ 0b101) << 3 ^ 0b10;
    char[] result = new char[s.length()];
    int i = s.length() - 1;
    int key1 = 4 << 4 ^ 0b101 << 1;
    int j;
    while (i >= 0)
    {
      // For "abc", index 2 gets key2, index 1 gets key1, and index 0 gets key2 again.
      int n = i--;
      char c = s.charAt(n);
      int key2 = 5 << 4 ^ (2 ^ 5) << 1;
      result[n] = ((char)(c ^ key2));
      if (i < 0)
        break;
      j = i--;
      result[j] = ((char)(s.charAt(j) ^ key1));
    }
    
    return new String(result);
  }
}
