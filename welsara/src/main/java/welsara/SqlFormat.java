package welsara;

final class SqlFormat {

    private SqlFormat() {
    }

    public static String format(byte value) {
        return String.valueOf(value);
    }
}
