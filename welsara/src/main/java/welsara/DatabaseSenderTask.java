package welsara;

/**
 * Fills in the missing names of punished players.
 */
final class DatabaseSenderTask implements Runnable {
    private final WelsaRaCommand command;
    private final ConnectionHolder holder;
    private final PlatformSender sender;

    DatabaseSenderTask(WelsaRaCommand command, ConnectionHolder holder, PlatformSender sender) {
        this.command = command;
        this.holder = holder;
        this.sender = sender;
    }

    @Override
    public void run() {
        WelsaRaCommand.syncUuids(this.holder, this.sender);
    }
}
