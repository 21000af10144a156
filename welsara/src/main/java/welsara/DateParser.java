package welsara;

import java.text.SimpleDateFormat;

/**
 * Reads dates that a database keeps as text.
 */
final class DateParser {
    static final ThreadLocal<SimpleDateFormat> instance = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));

    private DateParser() {
    }
}
