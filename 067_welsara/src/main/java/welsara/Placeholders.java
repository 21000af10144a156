package welsara;

import java.util.List;

/**
 * Fills placeholders in message texts; also the scope found for a sender among given names.
 */
final class Placeholders {
    static final PlaceholderFormatterHolder FACTORY = new PlaceholderFormatterHolder();

    private final String text;

    Placeholders(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    public static String replace(String text, String placeholder, Object value) {
        return text.replace(placeholder, String.valueOf(value));
    }
}
