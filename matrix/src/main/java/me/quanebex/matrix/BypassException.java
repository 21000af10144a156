/*
 * Unchecked exception with only the default constructor, so it carries no message or cause.
 */
package me.quanebex.matrix;

@SuppressWarnings("serial")
public class BypassException extends RuntimeException {
	
}
