// Stand-in for the Bukkit API (org.bukkit.plugin.PluginLogger): a logger that prefixes the plugin's name.
package org.bukkit.plugin;

import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class PluginLogger extends Logger {
    private final String prefix;

    public PluginLogger(Plugin context) {
        super(context.getClass().getCanonicalName(), null);
        prefix = "[" + context.getDescription().getName() + "] ";
        setParent(context.getServer().getLogger());
    }

    @Override
    public void log(LogRecord record) {
        record.setMessage(prefix + record.getMessage());
        super.log(record);
    }
}
