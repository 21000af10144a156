package welsara;

final class UnsupportedObjectException extends RuntimeException {
    UnsupportedObjectException(String className) {
        super(className);
    }
}
