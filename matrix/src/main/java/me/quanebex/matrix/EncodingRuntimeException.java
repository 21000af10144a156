/*
 * An unchecked wrapper that requires an UnsupportedEncodingException and rejects null with
 * IllegalArgumentException; getEncodingException returns the wrapped exception.
 */
package me.quanebex.matrix;

import java.io.UnsupportedEncodingException;

public class EncodingRuntimeException extends RuntimeException {
	
	private final UnsupportedEncodingException cause;
	
	public UnsupportedEncodingException getEncodingException() {
		return cause;
	}

	public EncodingRuntimeException(UnsupportedEncodingException e) {
		if(e==null) {
			throw new IllegalArgumentException();
		}else {
			cause=e;
		}
	}
}
