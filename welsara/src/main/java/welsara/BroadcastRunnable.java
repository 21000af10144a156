package welsara;

/**
 * Either gives up a queued punishment that did not find its player in time,
 * or shows a broadcast message to everyone allowed to see it.
 */
final class BroadcastRunnable implements Runnable {
    private final CommandInfo command;
    private final Task task;
    private final Platform plugin;
    private final String type;
    private final CharSequence template;
    private final boolean silent;

    BroadcastRunnable(CommandInfo command, Task task) {
        this.command = command;
        this.task = task;
        this.plugin = command.getPlugin();
        this.type = null;
        this.template = null;
        this.silent = false;
    }

    BroadcastRunnable(Platform plugin, String type, CharSequence template, boolean silent) {
        this.command = null;
        this.task = null;
        this.plugin = plugin;
        this.type = type;
        this.template = template;
        this.silent = silent;
    }

    @Override
    public void run() {
        PunishmentNotifier notifier = (PunishmentNotifier) this.plugin.getService(PunishmentNotifier.class);
        if (this.task != null) {
            if (!this.task.isDone() && this.task instanceof PunishTask) {
                ((PunishTask) this.task).cancel();
                notifier.broadcastMessage(null, MessageTemplates.targetNotOnline, this.command.getName(), false);
            }
            return;
        }
        if (this.template != null) {
            notifier.broadcastMessage(null, this.template, this.silent ? this.type : null, true);
        }
    }
}
