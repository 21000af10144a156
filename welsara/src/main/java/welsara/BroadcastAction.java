package welsara;

/**
 * Tells the staff that a punished player tried to join.
 */
final class BroadcastAction implements Action {
    private final Punishment punishment;
    private final String name;
    private final String uuid;
    private final String ip;

    BroadcastAction(Punishment punishment, String name, String uuid, String ip) {
        this.punishment = punishment;
        this.name = name;
        this.uuid = uuid;
        this.ip = ip;
    }

    @Override
    public void run() {
        Platform plugin = Plugins.instance.getPlugin();
        PunishmentNotifier notifier = (PunishmentNotifier) plugin.getService(PunishmentNotifier.class);
        String text = PlaceholderFormatter.format(MessageTemplates.BROADCAST, this.punishment);
        notifier.broadcastMessage(null, notifier.formatPlayerPlaceholders(text, this.name, this.name), this.punishment.getType().getKey(), true);
    }
}
