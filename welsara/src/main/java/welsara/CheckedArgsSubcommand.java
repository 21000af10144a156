package welsara;

import java.util.Arrays;

/**
 * An admin subcommand whose work is not part of these files: it logs that it was asked for.
 */
final class CheckedArgsSubcommand extends BaseCommand {
    private final String[] args;

    CheckedArgsSubcommand(String[] args, Platform plugin) {
        super(plugin);
        this.args = args;
    }

    @Override
    public void run() {
        getPlugin().getLogger().info(getClass().getSimpleName() + ' ' + Arrays.toString(this.args));
    }
}
