package welsara;

/**
 * Salt of the daily support code. The value that ships with the plugin is not part of these files.
 */
final class HashSalt {
    static final String salt = "";

    private HashSalt() {
    }
}
