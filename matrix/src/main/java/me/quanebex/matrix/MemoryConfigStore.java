/*
 * Holds configuration entries in memory, in a TreeMap ordered without regard to case, plus a byte
 * array payload that is stored and returned as given.
 */
package me.quanebex.matrix;

import java.util.Collections;
import java.util.Iterator;
import java.util.TreeMap;

import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics;

public class MemoryConfigStore
  implements ConfigStore
{
  /**
   * The case-insensitive order makes "Port" and "port" one key; a later put replaces the value but
   * keeps the first spelling.
   */
  private TreeMap<String, String> entries = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
  private byte[] data;
  
  @Override
  public Iterator<String> keys()
  {
    // Keys come back in case-insensitive sorted order, and the iterator cannot remove entries.
    return Collections.unmodifiableSet(this.entries.keySet()).iterator();
  }
  
  @Override
  public boolean hasKey(String key)
  {
    return this.entries.containsKey(key);
  }
  
  @Override
  public void put(String key, String value)
  {
    this.entries.put(key, value);
  }
  
  @Override
  public void setData(byte[] data)
  {
    this.data = data;
  }
  
  @Override
  public byte[] getData()
  {
    return this.data;
  }
  
  @Override
  public String lookup(String key)
  {
    boolean bool = Intrinsics.b() != null;
    
    String v = (String)this.entries.get(key);
    // A missing key, or one mapped to null, yields "" unless Intrinsics.b() is non-null, in which
    // case the null is returned.
    if ((bool) || (v != null)) {
      return v;
    }
    return "";
  }
}
