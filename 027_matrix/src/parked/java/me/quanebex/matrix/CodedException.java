package me.quanebex.matrix;

public class CodedException extends Exception {

	private final int code;

	public CodedException(int code, String message) {
		super(message);
		this.code = code;
	}

	public CodedException(int code) {
		this.code = code;
	}

	public CodedException(int code, Throwable cause) {
		super(cause);
		this.code = code;
	}

	public CodedException(int code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
