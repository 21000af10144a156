package welsara;

final class NoticeStrings {

    private NoticeStrings() {
    }

    public static int coerceIn(int value, int minimum, int maximum) {
        return Math.max(minimum, Math.min(value, maximum));
    }

    // The range from start up to, but not including, end
    public static IndexRange until(int start, int end) {
        return new IndexRange(start, end - 1);
    }
}
