package welsara;

/**
 * A range of indexes, both ends included.
 */
final class IndexRange {
    private final int first;
    private final int last;

    IndexRange(int first, int last) {
        this.first = first;
        this.last = last;
    }
}
