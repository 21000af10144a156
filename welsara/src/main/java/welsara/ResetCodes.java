package welsara;

final class ResetCodes {
    static final String RESET = "\u00a7r";

    private ResetCodes() {
    }
}
