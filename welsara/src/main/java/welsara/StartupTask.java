package welsara;

/**
 * Logs, once the notifier starts, what it will do.
 */
final class StartupTask implements Runnable {
    private final Platform plugin;

    StartupTask(Platform plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        ConfigService config = (ConfigService) this.plugin.getService(ConfigService.class);
        config.log((byte) 1, "notify=" + config.getSettings().isNotifyEnabled() + " broadcast=" + config.getSettings().isBroadcastEnabled());
    }
}
