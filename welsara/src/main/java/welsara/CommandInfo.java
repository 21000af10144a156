package welsara;

/**
 * A command of the plugin with its name; the registry runs it for a sender with arguments.
 */
abstract class CommandInfo extends BaseCommand implements RegisteredCommand {
    static final TabCompleter tabCompleter = new TabCompleter((ConstructorMarker) null);

    private final String name;

    protected CommandInfo(String name, Platform plugin) {
        super(plugin);
        this.name = name;
    }

    public abstract void execute(PlatformSender sender, String[] args);

    @Override
    public void run() {
        execute(getSender(), new String[0]);
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getPermission() {
        return null;
    }

    public boolean isRestricted() {
        return true;
    }

    public boolean isConsoleOnly() {
        return false;
    }

    /** The sender of the command running on this thread. */
    public PlatformSender getSender() {
        return logger.getConsole().get();
    }

    public static void sendMessage(PlatformSender sender, CharSequence message) {
        sender.sendMessage(MessageTemplates.format(message.toString()));
    }

    // Remembers the name, uuid and address of the punished player
    protected void saveHistory(Punishment punishment, PunishmentRecord record, PunishmentHistory template, int index) {
        PunishmentDatabase database = getConnectionHolder().currentConnection();
        database.saveName(record.getName(), record.getUuid(), record.getIp(), false);
    }
}
