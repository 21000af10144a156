package welsara;

/**
 * The senders the hooks of other plugins brought.
 */
final class Storage {
    private final CommandSender2[] senders;

    Storage(CommandSender2[] senders) {
        this.senders = senders;
    }

    public CommandSender2[] getSenders() {
        return this.senders;
    }

    public int count() {
        return this.senders.length;
    }
}
