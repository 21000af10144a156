package me.quanebex.matrix;

/**
 * Unchecked exception with only the default constructor, so it carries no message or cause.
 */
public class MatrixException extends RuntimeException {
	
}
