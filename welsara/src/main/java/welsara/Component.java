package welsara;

/**
 * A service of the plugin, started on enable and stopped on disable.
 */
abstract class Component {
    protected final Platform plugin;

    protected Component(Platform plugin) {
        this.plugin = plugin;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public final void load() {
        onEnable();
    }

    public final void unload() {
        onDisable();
    }

    public final void reload() {
        onDisable();
        onEnable();
    }
}
