package welsara;

final class DurationFormatter {

    private DurationFormatter() {
    }

    // Bit 2 of the mask selects the default of leaving out nothing
    public static String format(TimeFormatter formatter, long millis, boolean compact, int mask, Object marker) {
        return formatter.format(millis);
    }
}
