package welsara;

final class Styles {
    static final String EMPHASIS = "\u00a7l";

    private Styles() {
    }
}
