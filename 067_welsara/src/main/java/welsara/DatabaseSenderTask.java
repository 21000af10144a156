package welsara;

/**
 * Fills in the missing names of punished players.
 */
final class DatabaseSenderTask implements Runnable {
    private final WelsaRaCommand command;
    private final ConnectionHolder holder;
    private final CommandSender2 sender;

    DatabaseSenderTask(WelsaRaCommand command, ConnectionHolder holder, CommandSender2 sender) {
        this.command = command;
        this.holder = holder;
        this.sender = sender;
    }

    @Override
    public void run() {
        WelsaRaCommand.syncUuids(this.holder, this.sender);
    }
}
