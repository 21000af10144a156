package welsara;

import java.util.List;

/**
 * Ends a stats request: shows the servers that answered.
 */
final class ResponseTimeoutTask implements Runnable {
    private final WelsaRaCommand command;
    private final StatsProvider stats;
    private final ResponseListener listener;
    private final List<KeyedRecord> result;
    private final PlatformSender sender;

    ResponseTimeoutTask(WelsaRaCommand command, StatsProvider stats, ResponseListener listener, List<KeyedRecord> result, PlatformSender sender) {
        this.command = command;
        this.stats = stats;
        this.listener = listener;
        this.result = result;
        this.sender = sender;
    }

    @Override
    public void run() {
        this.stats.unregister(this.listener);
        for (KeyedRecord record : this.result) {
            CommandInfo.sendMessage(this.sender, ServerConstants.PRIMARY + record.getKey() + ' ' + ServerConstants.HIGHLIGHT + record.getName() + ' ' + record.getValue());
        }
    }
}
