/*
 * Contract for turning one object into another, which may fail with ObjectCodecException.
 */
package me.quanebex.matrix;

public interface ObjectCodec {
   Object transformObject(Object value) throws ObjectCodecException;
}
