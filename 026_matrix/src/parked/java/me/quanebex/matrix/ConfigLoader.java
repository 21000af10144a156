/*
 * Reads a YAML file as UTF-8, either directly or on the plugin's executor with a callback.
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
     * The callback runs on an executor thread, not the caller's, and may receive null.
     */
    public static void loadAsync(File file, Consumer<YamlConfiguration> callback) {
        Matrix.getInstance().getExecutor().execute(() -> {
            YamlConfiguration config = loadConfig(file);
            callback.accept(config);
        });
    }

    public static YamlConfiguration loadConfig(File file) {
        BufferedReader reader;
        YamlConfiguration config = null;

        // A missing or unreadable file throws a FileNotFoundException, which is an IOException. It
        // is caught here, so the method returns null.
        try {
            reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(file), StandardCharsets.UTF_8));
            config = YamlConfiguration.loadConfiguration(reader);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return config;
    }
}
