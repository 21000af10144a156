package me.quanebex.matrix;

/**
 * 非Checked 异常(Unchecked Exception)
 * 统一系统异常
 */
public class MatrixException extends RuntimeException {
    /**
     * 父类构造
     *
     * @param message 信息
     * @param cause   原因
     */
    public MatrixException(String message, Throwable cause) {
        super(message, cause);
    }
    /**
     * 父类构造
     *
     * @param cause 原因
     */
    public MatrixException(Throwable cause) {
        super(cause);
    }

    /**
     * 父类构造
     *
     * @param message 信息
     */
    public MatrixException(String message) {
        super(message);
    }
}
