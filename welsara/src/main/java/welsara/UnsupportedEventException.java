package welsara;

final class UnsupportedEventException extends RuntimeException {
}
