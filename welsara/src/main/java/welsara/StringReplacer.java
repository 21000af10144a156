package welsara;

final class StringReplacer {
    static final StringReplacer instance = new StringReplacer();

    private StringReplacer() {
    }

    public String replace(CharSequence text, String target, String replacement) {
        return text.toString().replace(target, replacement);
    }
}
