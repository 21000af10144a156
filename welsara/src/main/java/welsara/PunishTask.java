package welsara;

/**
 * Runs the punish command again once its target has come online.
 */
final class PunishTask implements Task {
    private final String target;
    private final Scheduler scheduler;
    private final ValueRef server;
    private final PunishCommand command;
    private final PlatformSender source;
    private final String[] args;
    private volatile boolean done;

    PunishTask(String target, Scheduler scheduler, ValueRef server, PunishCommand command, PlatformSender source, String[] args) {
        this.target = target;
        this.scheduler = scheduler;
        this.server = server;
        this.command = command;
        this.source = source;
        this.args = args;
    }

    @Override
    public boolean isDone() {
        return this.done;
    }

    @Override
    public void run() {
        if (this.done || CommandResolver.findPlayer(this.command, this.target) == null) {
            return;
        }
        this.done = true;
        this.command.getPlugin().runTask(new CommandTask(this.source, this.args, this.command, this.command.getName()));
    }

    public void cancel() {
        this.done = true;
        this.scheduler.cancel(this);
    }
}
