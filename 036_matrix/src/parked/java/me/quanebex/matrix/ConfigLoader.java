/*
 * Reads a YAML file as UTF-8 into a Bukkit configuration, either directly or inside a task from
 * the plugin's scheduler that hands the result to a callback.
 */
package me.quanebex.matrix;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import org.bukkit.configuration.file.YamlConfiguration;

public class ConfigLoader {
    public static YamlConfiguration loadConfiguration(final File file) {
        YamlConfiguration loadConfiguration = null;
        try {
            loadConfiguration = YamlConfiguration.loadConfiguration(new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)));
        }
        catch (IOException ex) {
            // When the file cannot be opened or read, the stack trace is printed and null is
            // returned, so callers must handle a null result.
            ex.printStackTrace();
        }
        return loadConfiguration;
    }
    
    public static void loadConfigAsync(final File file, final Consumer<YamlConfiguration> consumer) {
        // The consumer is invoked inside the scheduled task and receives null when loading fails.
        Matrix.getInstance().getTaskScheduler().runAsync(() -> consumer.accept(loadConfiguration(file)));
    }
}
