/*
 * Adds string key/value writes and a raw byte payload on top of LabelHolder.
 */
package me.quanebex.matrix;

public abstract interface ConfigStore
  extends LabelHolder
{
  public abstract void put(String key, String value);
  
  public abstract void setData(byte[] data);
}
