/*
 * Defines a one-method contract that turns an input object into a result object and may throw
 * ProcessingException.
 */
package me.quanebex.matrix;

public interface Transform {
    Object transform(Object data) throws ProcessingException;
}
