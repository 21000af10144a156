package welsara;

/**
 * Sets the refusal reason of a login on BungeeCord versions that take it as plain text.
 */
final class LegacyLoginSupport {
    static final LegacyLoginSupport instance = new LegacyLoginSupport();

    private LegacyLoginSupport() {
    }

    public void setCancelReason(Object event, CharSequence reason) {
        try {
            event.getClass().getMethod("setCancelReason", String.class).invoke(event, reason.toString());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
