package welsara;

/**
 * Writes the settings in force back to the config file.
 */
final class SettingsTask implements Runnable {
    private final WelsaRaCommand command;
    private final ConfigSettings settings;
    private final ConnectionHolder holder;
    private final PlatformSender sender;
    private final Platform plugin;
    private final ConfigService config;

    SettingsTask(WelsaRaCommand command, ConfigSettings settings, ConnectionHolder holder, PlatformSender sender, Platform plugin, ConfigService config) {
        this.command = command;
        this.settings = settings;
        this.holder = holder;
        this.sender = sender;
        this.plugin = plugin;
        this.config = config;
    }

    @Override
    public void run() {
        ConfigFile file = this.plugin.getMainConfig();
        file.set("fix-level", Integer.valueOf(this.settings.getFixLevel()));
        try {
            file.save();
            CommandInfo.sendMessage(this.sender, MessageTemplates.RELOAD_SUCCESS);
        } catch (Exception e) {
            this.holder.handleError(e);
        }
    }
}
