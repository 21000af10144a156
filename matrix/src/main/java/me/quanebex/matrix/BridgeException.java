package me.quanebex.matrix;

/**
 * Bridge 相关运行时异常。
 */
public class BridgeException extends RuntimeException {

    /**
     * 构造桥接异常。
     *
     * @param message 异常消息
     */
    public BridgeException(String message) {
        // This is unchecked, so callers are not forced to catch it.
        super(message);
    }

    /**
     * 构造带异常消息和原因的桥接异常。
     *
     * @param message 异常消息
     * @param cause   原因
     */
    public BridgeException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * 构造带原因的桥接异常。
     *
     * @param cause 原因
     */
    public BridgeException(Throwable cause) {
        // The message is taken from the cause's toString when it is not null.
        super(cause);
    }
}
