/*
 * Reads a YAML file as UTF-8 into a Bukkit YamlConfiguration, either on the calling thread or on
 * the plugin's async pool with a callback.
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

public class YamlConfigLoader {

    /**
     * The callback runs on the pool thread rather than the server main thread, and it receives
     * null when the file could not be opened, so it must check for null and pass any main-thread
     * Bukkit work on itself.
     */
    public static void loadConfigAsync(File file, Consumer<YamlConfiguration> callback) {
        Matrix.getInstance().getAsyncPool().execute(() -> {
            YamlConfiguration config = YamlConfigLoader.loadConfig(file);
            callback.accept(config);
        });
    }

    /**
     * A missing or unreadable file makes FileInputStream throw, and the exception is printed and
     * null returned; read and parse problems are handled inside loadConfiguration.
     */
    public static YamlConfiguration loadConfig(File file) {
        YamlConfiguration config = null;
        try {
            InputStreamReader isr = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8); // 以UTF-8编码读取文件
            BufferedReader reader = new BufferedReader(isr);
            config = YamlConfiguration.loadConfiguration(reader);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return config;
    }
}
