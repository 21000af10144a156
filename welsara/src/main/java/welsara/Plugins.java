package welsara;

/**
 * Holds the running plugin for code that has no reference to it.
 */
final class Plugins {
    protected static final Plugins instance = new Plugins();

    private Platform plugin;

    private Plugins() {
    }

    public Platform getPlugin() {
        return this.plugin;
    }

    public void setPlugin(Platform plugin) {
        this.plugin = plugin;
    }
}
