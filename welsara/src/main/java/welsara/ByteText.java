package welsara;

final class ByteText {

    private ByteText() {
    }

    public static String toText(byte value) {
        return String.valueOf(value);
    }
}
