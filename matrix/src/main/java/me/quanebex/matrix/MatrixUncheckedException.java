/*
 * Unchecked exception with no message or cause.
 */
package me.quanebex.matrix;

public class MatrixUncheckedException extends RuntimeException {
    public MatrixUncheckedException(){}
}
