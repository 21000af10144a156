package welsara;

final class Numbers {

    private Numbers() {
    }

    public static int compareLength(int length, byte maximum) {
        return Integer.compare(length, maximum);
    }
}
