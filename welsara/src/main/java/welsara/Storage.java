package welsara;

/**
 * The senders the hooks of other plugins brought.
 */
final class Storage {
    private final PlatformSender[] senders;

    Storage(PlatformSender[] senders) {
        this.senders = senders;
    }

    public PlatformSender[] getSenders() {
        return this.senders;
    }

    public int count() {
        return this.senders.length;
    }
}
