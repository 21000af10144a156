/*
 * Exception carrying an integer code alongside a message; constructors given no code use
 * Integer.MAX_VALUE, and every constructor passes 1009 to BaseException.
 */
package me.quanebex.matrix;

public class CodedException extends BaseException{

	private final int code;
	
	public int getCode() {
		return code;
	}

	public CodedException() {
		this(Integer.MAX_VALUE);
	}
	
	public CodedException(String string, int code) {
		super(1009, string);
		this.code = code;
	}
	
	public CodedException(String string) {
		this(string, Integer.MAX_VALUE);
	}
	
	public CodedException(int c) {
		super(1009);
		this.code = c;
	}
	

}
