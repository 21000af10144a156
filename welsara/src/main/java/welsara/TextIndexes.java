package welsara;

final class TextIndexes {

    private TextIndexes() {
    }

    public static int getLastIndex(CharSequence text) {
        return text.length() - 1;
    }
}
