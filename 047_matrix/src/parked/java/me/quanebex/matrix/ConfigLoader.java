/*
 * Reads a YAML file as UTF-8 into a Bukkit YamlConfiguration. It can do this on the calling
 * thread, or on the plugin's async executor with the result handed to a callback.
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

    /**
     * Returns null when the file cannot be opened, after printing the stack trace, so callers must
     * check the result for null.
     */
    public static YamlConfiguration loadYaml(File file) {
        YamlConfiguration cfg = null;
        try {
            BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file),
                    StandardCharsets.UTF_8));
            cfg = YamlConfiguration.loadConfiguration(r);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cfg;
    }

    /**
     * The callback runs on the executor's thread, not the caller's, and receives null if loading
     * failed.
     */
    public static void loadYamlAsync(File file, Consumer<YamlConfiguration> callback) {
        Matrix.getInstance().getAsyncExecutor().execute(() -> {
            callback.accept(loadYaml(file));
        });
    }
}
