package welsara;

/**
 * Base of the commands and of the other actions that work with the plugin's services.
 */
abstract class BaseCommand {
    static final CommandFeedback logger = CommandFeedback.INSTANCE;

    private final Platform plugin;

    protected BaseCommand(Platform plugin) {
        this.plugin = plugin;
    }

    public abstract void run();

    public Platform getPlugin() {
        return this.plugin;
    }

    public Platform getServer() {
        return this.plugin;
    }

    public ConfigService getConfigService() {
        return (ConfigService) this.plugin.getService(ConfigService.class);
    }

    public ConnectionHolder getConnectionHolder() {
        return (ConnectionHolder) this.plugin.getService(ConnectionHolder.class);
    }

    public PunishmentNotifier getNotifier() {
        return (PunishmentNotifier) this.plugin.getService(PunishmentNotifier.class);
    }

    public PunishmentFormatter getFormatter() {
        return (PunishmentFormatter) this.plugin.getService(PunishmentFormatter.class);
    }
}
