package welsara;

/**
 * Errors for states the code does not expect.
 */
final class ErrorFactory {

    private ErrorFactory() {
    }

    public static Object create() {
        throw new IllegalStateException("No command to run");
    }

    public static Object fail() {
        throw new IllegalArgumentException("Unsupported event");
    }

    public static Object unsupported() {
        throw new UnsupportedOperationException("Unsupported platform");
    }
}
