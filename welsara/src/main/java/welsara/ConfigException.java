package welsara;

final class ConfigException extends RuntimeException {
    ConfigException(String message) {
        super(message);
    }
}
