package welsara;

/**
 * Holds the running plugin for code that has no reference to it.
 */
final class Plugins {
    protected static final Plugins instance = new Plugins();

    private Plugin2 plugin;

    private Plugins() {
    }

    public Plugin2 getPlugin() {
        return this.plugin;
    }

    public void setPlugin(Plugin2 plugin) {
        this.plugin = plugin;
    }
}
