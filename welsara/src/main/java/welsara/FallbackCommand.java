package welsara;

/**
 * A command name that has no command of its own: the registry hands it to its fallback command.
 */
final class FallbackCommand implements RegisteredCommand {
    private final String name;
    private final String description;
    private final CommandManager manager;

    FallbackCommand(String name, String description, CommandManager manager) {
        this.name = name;
        this.description = description;
        this.manager = manager;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getPermission() {
        return null;
    }

    public String getDescription() {
        return this.description;
    }
}
