package me.quanebex.matrix;

public class ErrorCodeException2 extends RuntimeException {

	private final int code;
	
	public ErrorCodeException2(int code) {
		this.code = code;
	}
	
	public ErrorCodeException2() {
		this.code = 0;
	}

	public int getCode() {
		return code;
	}
	
}
