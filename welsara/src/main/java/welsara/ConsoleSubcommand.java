package welsara;

/**
 * A console subcommand whose work is not part of these files: it logs that it was asked for.
 */
final class ConsoleSubcommand extends BaseCommand {

    ConsoleSubcommand(Platform plugin) {
        super(plugin);
    }

    @Override
    public void run() {
        getPlugin().getLogger().info(getClass().getSimpleName());
    }
}
