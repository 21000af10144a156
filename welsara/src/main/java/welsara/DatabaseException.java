package welsara;

final class DatabaseException extends RuntimeException {
    DatabaseException(Throwable cause) {
        super(cause);
    }
}
