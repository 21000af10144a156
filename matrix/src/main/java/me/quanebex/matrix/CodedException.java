package me.quanebex.matrix;

/**
 * Checked exception that carries an int code beside the usual message and cause; the constructors
 * mirror Exception's and differ only in which of caption and cause they pass on.
 */
public class CodedException extends Exception {
    private final int code;

    public CodedException(final int code) {
        super();
        this.code = code;
    }

    public CodedException(final int code, String caption) {
        super(caption);
        this.code = code;
    }

    public CodedException(final int code, String caption, Throwable cause) {
        super(caption, cause);
        this.code = code;
    }

    public CodedException(final int code, Throwable cause) {
        super(cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}
