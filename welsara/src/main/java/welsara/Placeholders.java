package welsara;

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

    public static String replace(CharSequence text, String placeholder, Object value) {
        return text.toString().replace(placeholder, String.valueOf(value));
    }
}
