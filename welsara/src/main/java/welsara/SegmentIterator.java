/*
 * Lazily walks an input text and yields the index ranges between successive delimiter matches, in
 * order. It reads the input, start index, limit and match function from a DelimitedRanges source.
 * advance() computes one range ahead, and the state field records whether that range is unknown,
 * exhausted or ready, so hasNext and next can be called in any mix. Only reading is supported.
 */
package welsara;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator over the index ranges that lie between the matches of a delimiter search.
 */
public final class SegmentIterator implements Iterator, MappedMarker {

    /**
     * -1 means the next range is not computed yet, 0 means no ranges remain, and 1 means pending
     * holds the next range.
     */
    private int state;
    private int offset;
    /**
     * Position where the next delimiter search begins; it is set to -1 once the final segment has
     * been produced.
     */
    private int nextIndex;
    private IndexRange pending;
    private int matchCount;
    protected final DelimitedRanges source;
    private static String[] strings;

    // ── String table initialization ──

    static {
        initStrings();
    }

    SegmentIterator(DelimitedRanges source) {
        this.source = source;
        this.state = -1;
        // The start index is clamped to the input bounds, so a negative start begins at 0 and a
        // start past the end begins at the length.
        this.offset = NoticeStrings.coerceIn(DelimitedRanges.getStartIndex(source), 0, DelimitedRanges.getInput(source).length());
        nextIndex = offset;
    }

    private static final void initStrings() {
        String[] arr = new String[2];
        arr[0] = StringDecoder.decode(
                "",
                1045371154);
        arr[1] = StringDecoder.decode(
                "",
                1558725861);
        strings = arr;
    }

    public IndexRange nextSegment() {
        if (state == -1) advance();
        // State 0 is reached only after the trailing segment was already returned.
        if (state == 0) throw new NoSuchElementException();
        IndexRange result = pending;
        if (result == null) throw new NullPointerException(strings[0]);
        pending = null;
        // Resetting to -1 makes the next hasNext or nextSegment compute a fresh range instead of
        // returning this one again.
        state = -1;
        return result;
    }

    @Override
    public boolean hasNext() {
        if (state == -1) advance();
        return state == 1;
    }

    @Override
    public Object next() {
        return nextSegment();
    }

    private final void advance() {
        if (nextIndex < 0) {
            state = 0;
            pending = null;
        } else {
            // Once the limit is reached or the input is exhausted, the rest becomes the last segment
            if (DelimitedRanges.getLimit(source) > 0 && ++matchCount >= DelimitedRanges.getLimit(source) || nextIndex > DelimitedRanges.getInput(source).length()) {
                int segStart = offset;
                int segEnd = TextIndexes.getLastIndex(DelimitedRanges.getInput(source));
                pending = new IndexRange(segStart, segEnd);
                nextIndex = -1;
            } else {
                // The match function returns the delimiter's start and length as a pair, or null
                // when no delimiter occurs from nextIndex on.
                ValuePair match = (ValuePair) DelimitedRanges.getNextMatch(source).invoke(DelimitedRanges.getInput(source), nextIndex);
                if (match == null) {
                    int segStart = offset;
                    int segEnd = TextIndexes.getLastIndex(DelimitedRanges.getInput(source));
                    pending = new IndexRange(segStart, segEnd);
                    nextIndex = -1;
                } else {
                    ValuePair matchCopy = match;
                    int matchStart = ((Number) matchCopy.getFirst()).intValue();
                    int matchLength = ((Number) matchCopy.getSecond()).intValue();
                    // For input a,b with a comma at 1 of length 1 and offset 0, this range runs
                    // from 0 up to 1 and offset becomes 2. The next call finds no match and yields
                    // 2 to the last index.
                    pending = NoticeStrings.until(offset, matchStart);
                    offset = matchStart + matchLength;
                    // An empty match must still move forward by one
                    nextIndex = offset + (matchLength == 0 ? 1 : 0);
                }
            }
            // Set in every non-exhausted branch, since each of them stored a range in pending.
            state = 1;
        }
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException(strings[1]);
    }
}
