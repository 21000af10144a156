/*
 * Checked exception that carries an integer code, set once in the constructor and read through
 * getCode.
 */
package me.quanebex.matrix;

@SuppressWarnings("serial")
public class CodedException2 extends Exception {
	private final int code;

	public int getCode() {
		return code;
	}

	public CodedException2(int code) {
		this.code = code;
	}
}
