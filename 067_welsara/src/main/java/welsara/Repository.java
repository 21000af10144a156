package welsara;

/**
 * The event listeners of the plugin.
 */
final class Repository {
    private final Plugin2 plugin;
    private boolean registered;

    Repository(Plugin2 plugin) {
        this.plugin = plugin;
    }

    // Registers the listeners once; a reload keeps those registered
    public void setup(boolean reload) {
        if (this.registered && reload) {
            return;
        }
        this.plugin.registerListeners();
        this.registered = true;
    }
}
