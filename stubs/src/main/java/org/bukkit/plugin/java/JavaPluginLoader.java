// Stand-in for the Bukkit API (org.bukkit.plugin.java.JavaPluginLoader): creates a plug-in from its main class.
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;

public final class JavaPluginLoader {
    private static final ThreadLocal<Object[]> PENDING = new ThreadLocal<>();

    private JavaPluginLoader() {
    }

    /** Instantiates the main class; the JavaPlugin constructor takes the server, description and folders from here. */
    public static JavaPlugin create(Server server, PluginDescriptionFile description, File dataFolder, File file, ClassLoader loader) throws ReflectiveOperationException {
        PENDING.set(new Object[] {server, description, dataFolder, file, loader});
        try {
            Class<?> main = Class.forName(description.getMain(), true, loader);
            return main.asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
        } finally {
            PENDING.remove();
        }
    }

    public static void setEnabled(JavaPlugin plugin, boolean enabled) {
        plugin.setEnabled(enabled);
    }

    static void initialize(JavaPlugin plugin) {
        Object[] pending = PENDING.get();
        if (pending == null) {
            throw new IllegalStateException("JavaPlugin requires the server's plugin loader");
        }
        PENDING.remove();
        plugin.init((Server) pending[0], (PluginDescriptionFile) pending[1], (File) pending[2], (File) pending[3], (ClassLoader) pending[4]);
    }
}
