/*
 * An unchecked exception type that carries no message or cause.
 */
package me.quanebex.matrix;

public class MatrixRuntimeException extends RuntimeException {
}
