/*
 * An exception type with the four usual constructors, plus a static helper that XORs each
 * character of a string with one fixed key.
 */
package me.quanebex.matrix;

public class CryptoException extends java.lang.Exception {

	public static String decrypt(String str) {
		int offset = str.length(),
				offv = (2 ^ 5) << 4 ^ (2 << 2 ^ 1);
		char[] array = new char[str.length()];
		// Walks the indexes from the end down to 0. XOR with the same key undoes itself, and an
		// empty string yields an empty string.
		while (offset-- > 0)
			array[offset] = (char)
					(str.charAt(offset) ^ offv);
		return new String(array);
	}

	public CryptoException(String message) {
		super(message);
	}

	public CryptoException() {
	}

	public CryptoException(Throwable cause) {
		super(cause);
	}

	public CryptoException(String message, Throwable cause) {
		super(message, cause);
	}

}
