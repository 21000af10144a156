package welsara;

/**
 * Shows the refusal to a player connecting through a proxy.
 */
final class SendMessageAction implements Action {
    private final Object event;
    private final CharSequence message;

    SendMessageAction(Object event, CharSequence message) {
        this.event = event;
        this.message = message;
    }

    @Override
    public void run() {
        PermissionChecker.instance.sendMessage(this.event, this.message);
    }
}
