package welsara;

/**
 * Replies of the running command. The sender of the command that runs on this thread is kept here,
 * and a reply that ends the command is thrown to the task that runs it.
 */
final class CommandFeedback {
    static final CommandFeedback INSTANCE = new CommandFeedback();

    private final ThreadLocal<PlatformSender> console = new ThreadLocal<>();

    private CommandFeedback() {
    }

    /** The sender of the command running on this thread. */
    public ThreadLocal<PlatformSender> getConsole() {
        return this.console;
    }

    /** Ends the command; the message goes to its sender. */
    public CommandException abort(Object message) {
        throw new CommandException(message);
    }

    public CommandException playerNotFound() {
        return new CommandException(MessageTemplates.playerNotFound);
    }

    public void send(PlatformSender sender, CharSequence message) {
        CommandInfo.sendMessage(sender, message);
    }
}
