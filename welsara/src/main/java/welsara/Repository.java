package welsara;

/**
 * The event listeners of the plugin.
 */
final class Repository {
    private final Platform plugin;
    private boolean registered;

    Repository(Platform plugin) {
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
