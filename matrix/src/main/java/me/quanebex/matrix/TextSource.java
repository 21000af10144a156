/*
 * Contract for a source that transforms and accepts strings, serializes to bytes, and iterates
 * over its string entries.
 */
package me.quanebex.matrix;

import java.util.Iterator;

public abstract interface TextSource
{
  public abstract String transform(String paramString);
  
  public abstract boolean accepts(String paramString);
  
  public abstract byte[] toBytes();
  
  public abstract Iterator<String> entries();
}
