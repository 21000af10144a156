package welsara;

/**
 * Input of {@link SegmentIterator}: the text, where to start, how many segments at most,
 * and the search that finds the next delimiter (its index and length) from an index on.
 */
final class DelimitedRanges {
    private final CharSequence input;
    private final int startIndex;
    private final int limit;
    private final Matcher nextMatch;

    interface Matcher {
        ValuePair invoke(CharSequence input, int from);
    }

    DelimitedRanges(CharSequence input, int startIndex, int limit, Matcher nextMatch) {
        this.input = input;
        this.startIndex = startIndex;
        this.limit = limit;
        this.nextMatch = nextMatch;
    }

    public static CharSequence getInput(DelimitedRanges ranges) {
        return ranges.input;
    }

    public static int getStartIndex(DelimitedRanges ranges) {
        return ranges.startIndex;
    }

    public static int getLimit(DelimitedRanges ranges) {
        return ranges.limit;
    }

    public static Matcher getNextMatch(DelimitedRanges ranges) {
        return ranges.nextMatch;
    }
}
