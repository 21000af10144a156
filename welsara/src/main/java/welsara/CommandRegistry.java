package welsara;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Registry of the commands by name and alias.
 */
abstract class CommandRegistry extends Component implements Controller {
    private final List<RegisteredCommand> commands = new ArrayList<>();

    protected CommandRegistry(Platform plugin) {
        super(plugin);
    }

    public abstract List tabComplete(RegisteredCommand command, String label, PlatformSender sender, String[] args);

    public abstract void execute(RegisteredCommand command, PlatformSender sender, String[] args);

    public abstract void dispatch(PlatformSender sender, String label, String[] args);

    @Override
    public void onEnable() {
        this.commands.clear();
    }

    /** The commands of the plugin, to be registered. */
    public Collection getSubcommands() {
        return new ArrayList(this.plugin.getCommands().values());
    }

    public void addCommand(RegisteredCommand command) {
        this.commands.add(command);
    }

    public Collection getCommands() {
        return new ArrayList(this.commands);
    }

    // The command registered under this name or alias, when it is one that can be run
    public Object getCommand(String label) {
        String key = label.toLowerCase(Locale.ENGLISH);
        for (RegisteredCommand command : this.commands) {
            if (command instanceof CommandEntry && ((CommandEntry) command).matches(key)) {
                RegisteredCommand target = ((CommandEntry) command).getCommand();
                return target instanceof CommandInfo ? target : null;
            }
        }
        return null;
    }
}
