package welsara;

/**
 * A player is about to be punished.
 */
final class SenderEvent extends Event {
    private final PlatformSender sender;

    SenderEvent(PlatformSender sender) {
        this.sender = sender;
    }

    @Override
    public String toString() {
        return "SenderEvent{" + this.sender.getName() + '}';
    }
}
