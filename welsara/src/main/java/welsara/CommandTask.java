package welsara;

import java.util.logging.Level;

/**
 * Runs a command for its sender; a reply that ends the command is sent to the sender.
 */
final class CommandTask implements Runnable {
    private final PlatformSender sender;
    private final String[] args;
    private final CommandInfo command;
    private final String label;

    CommandTask(PlatformSender sender, String[] args, CommandInfo command, String label) {
        this.sender = sender;
        this.args = args;
        this.command = command;
        this.label = label;
    }

    @Override
    public void run() {
        ThreadLocal<PlatformSender> current = BaseCommand.logger.getConsole();
        current.set(this.sender);
        try {
            if (this.command.isConsoleOnly() && !this.sender.isConsole()) {
                BaseCommand.logger.abort(MessageTemplates.CONSOLE_ONLY);
            }
            this.command.execute(this.sender, this.args);
        } catch (CommandException e) {
            CommandInfo.sendMessage(this.sender, String.valueOf(e.getReply()));
        } catch (Exception e) {
            this.command.getPlugin().getLogger().log(Level.SEVERE, "/" + this.label, e);
        } finally {
            current.remove();
        }
    }
}
