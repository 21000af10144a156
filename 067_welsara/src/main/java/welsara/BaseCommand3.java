package welsara;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Registry of the commands by name and alias.
 */
abstract class BaseCommand3 extends Component implements Controller {
    private final List<CommandSender3> commands = new ArrayList<>();

    protected BaseCommand3(Platform plugin) {
        super(plugin);
    }

    public abstract List tabComplete(CommandSender3 command, String label, PlatformSender sender, String[] args);

    public abstract void execute(CommandSender3 command, PlatformSender sender, String[] args);

    public abstract void dispatch(PlatformSender sender, String label, String[] args);

    @Override
    public void onEnable() {
        this.commands.clear();
    }

    /** The commands of the plugin, to be registered. */
    public Collection getSubcommands() {
        return new ArrayList(this.plugin.getCommands().values());
    }

    public void addCommand(CommandSender3 command) {
        this.commands.add(command);
    }

    public Collection getCommands() {
        return new ArrayList(this.commands);
    }

    // The command registered under this name or alias, when it is one that can be run
    public Object getCommand(String label) {
        String key = label.toLowerCase(Locale.ENGLISH);
        for (CommandSender3 command : this.commands) {
            if (command instanceof CommandEntry && ((CommandEntry) command).matches(key)) {
                CommandSender3 target = ((CommandEntry) command).getCommand();
                return target instanceof CommandInfo ? target : null;
            }
        }
        return null;
    }
}
