package welsara;

/**
 * Tells the server about a punishment: everyone, or when silent only the staff allowed to see it.
 */
final class PunishmentBroadcast implements Runnable {
    private final Punishment punishment;
    private final boolean silent;
    private final PlatformSender target;
    private final PlatformSender executor;
    private final CharSequence template;
    private final Platform plugin;
    private final String permission;
    private final int position;

    PunishmentBroadcast(Punishment punishment, boolean silent, PlatformSender target, PlatformSender executor, CharSequence template,
            Platform plugin, String permission, boolean console, boolean local, int position, int mask, ConstructorMarker marker) {
        this.punishment = punishment;
        this.silent = silent;
        this.target = target;
        this.executor = executor;
        this.template = template;
        this.plugin = plugin;
        this.permission = (mask & 64) != 0 ? punishment.getType().getKey() : permission;
        this.position = position;
    }

    @Override
    public void run() {
        PunishmentNotifier notifier = (PunishmentNotifier) this.plugin.getService(PunishmentNotifier.class);
        String text = PlaceholderFormatter.applySource(PlaceholderFormatter.format(this.template, this.punishment), this.target);
        notifier.broadcastMessage(this.executor, text, this.silent || this.punishment.isSilent() ? this.permission : null, true);
    }
}
