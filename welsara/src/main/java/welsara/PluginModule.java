package welsara;

/**
 * A part of the plugin that needs another plugin, set up once that one is found.
 */
interface PluginModule {
    void register(Platform plugin);
}
