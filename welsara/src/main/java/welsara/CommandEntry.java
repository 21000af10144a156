package welsara;

import java.util.Locale;

/**
 * A registered command with its permission and aliases.
 */
final class CommandEntry implements RegisteredCommand {
    private final RegisteredCommand command;
    private final Platform plugin;
    private final String permission;
    private final String[] aliases;

    CommandEntry(RegisteredCommand command, Platform plugin, String permission, String[] aliases) {
        this.command = command;
        this.plugin = plugin;
        this.permission = permission;
        this.aliases = aliases;
    }

    // Bit 4 of the mask: the permission is the command's own
    CommandEntry(RegisteredCommand command, Platform plugin, String permission, String[] aliases, int mask, ConstructorMarker marker) {
        this(command, plugin, (mask & 4) != 0 ? command.getPermission() : permission, aliases);
    }

    public RegisteredCommand getCommand() {
        return this.command;
    }

    @Override
    public String getName() {
        return this.command.getName();
    }

    @Override
    public String getPermission() {
        return this.permission;
    }

    public boolean matches(String label) {
        if (getName().toLowerCase(Locale.ENGLISH).equals(label)) {
            return true;
        }
        for (String alias : this.aliases) {
            if (alias.toLowerCase(Locale.ENGLISH).equals(label)) {
                return true;
            }
        }
        return false;
    }
}
