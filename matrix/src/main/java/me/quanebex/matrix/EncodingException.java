/*
 * Unchecked wrapper that keeps a required UnsupportedEncodingException for callers to read back.
 */
package me.quanebex.matrix;

import java.io.UnsupportedEncodingException;

public class EncodingException
  extends RuntimeException
{
  private UnsupportedEncodingException encodingError;
  
  public UnsupportedEncodingException getEncodingError()
  {
    return this.encodingError;
  }
  
  public EncodingException(UnsupportedEncodingException encodingError)
  {
    // Rejecting null here means getEncodingError never returns null.
    if (encodingError == null) {
      throw new IllegalArgumentException();
    }
    this.encodingError = encodingError;
  }
}
