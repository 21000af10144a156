package welsara;

final class PluginInfo {

    private PluginInfo() {
    }

    /** The version of the running plugin. */
    public static String version() {
        return Plugins.instance.getPlugin().getPluginVersion();
    }
}
