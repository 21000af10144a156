package welsara;

/**
 * Repeats a broadcast message every few minutes until cancelled.
 */
final class BroadcastTask implements Runnable {
    private static final long PERIOD = 20L * 60L * 5L;

    private final Platform plugin;
    private final CharSequence template;
    private final String type;
    private final boolean silent;
    private volatile boolean cancelled;

    BroadcastTask(Platform plugin, CharSequence template, String type, boolean silent) {
        this.plugin = plugin;
        this.template = template;
        this.type = type;
        this.silent = silent;
    }

    public void start() {
        this.plugin.runLater(this, PERIOD);
    }

    public void cancel() {
        this.cancelled = true;
    }

    @Override
    public void run() {
        if (this.cancelled || !this.plugin.isEnabled()) {
            return;
        }
        new BroadcastRunnable(this.plugin, this.type, this.template, this.silent).run();
        this.plugin.runLater(this, PERIOD);
    }
}
