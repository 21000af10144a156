package welsara;

final class ColorCodes {
    static final String START = "\u00a7e";

    private ColorCodes() {
    }
}
