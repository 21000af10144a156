package me.quanebex.matrix;

/**
 * Converts a value. A failed conversion is reported as ConfigException.
 */
public interface Converter2 {

  public Object convert(Object value) throws ConfigException;
  
}
