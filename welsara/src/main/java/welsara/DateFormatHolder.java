package welsara;

import java.text.SimpleDateFormat;

/**
 * A date format together with the pattern it was made from.
 */
final class DateFormatHolder {
    private final String pattern;
    private final SimpleDateFormat format;

    DateFormatHolder(String pattern) {
        this.pattern = pattern;
        this.format = new SimpleDateFormat(pattern);
    }

    public String getPattern() {
        return this.pattern;
    }

    public SimpleDateFormat getFormat() {
        return this.format;
    }
}
