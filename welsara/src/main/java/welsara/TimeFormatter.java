package welsara;

/**
 * Writes a length of time in days, hours, minutes and seconds; the shorter form drops the seconds
 * once the time is a day or longer.
 */
final class TimeFormatter {
    static final TimeFormatter DEFAULT = new TimeFormatter(false);
    static final TimeFormatter ELAPSED = new TimeFormatter(true);
    static final TimeFormatter instance = DEFAULT;

    private final boolean shorter;

    private TimeFormatter(boolean shorter) {
        this.shorter = shorter;
    }

    public String format(long millis) {
        long seconds = Math.max(0L, millis / 1000L);
        long days = seconds / 86400L;
        long hours = seconds / 3600L % 24L;
        long minutes = seconds / 60L % 60L;
        StringBuilder builder = new StringBuilder();
        if (days > 0) {
            builder.append(days).append("d ");
        }
        if (hours > 0) {
            builder.append(hours).append("h ");
        }
        if (minutes > 0) {
            builder.append(minutes).append("m ");
        }
        if (builder.length() == 0 || !this.shorter || days == 0) {
            builder.append(seconds % 60L).append('s');
        }
        return builder.toString().trim();
    }
}
