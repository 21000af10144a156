/*
 * Joins ConfigStore and NumberedTextView, adding setters for a host string and a short port.
 */
package me.quanebex.matrix;

public abstract interface ConfigSink
  extends ConfigStore, NumberedTextView
{
  public abstract void setPort(short port);
  
  public abstract void setHost(String host);
}
