/*
 * Reads a file as UTF-8 text and parses it into a Bukkit YAML configuration, returning null
 * instead when the runtime check fails, loading is switched off, or the file cannot be opened.
 */
package me.quanebex.matrix;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.configuration.file.YamlConfiguration;

public class ConfigLoader {
    /**
     * While true, every load returns null without opening the file.
     */
    public static boolean disabled;

    public static YamlConfiguration loadConfig(final File file) {
        if (!RuntimeCheck.isValid() || ConfigLoader.disabled) {
            return null;
        }
        YamlConfiguration config = null;
        try {
            final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
            config = YamlConfiguration.loadConfiguration(bufferedReader);
        }
        catch (FileNotFoundException e) {
            // A missing file is only printed, so the caller gets null rather than an exception.
            e.printStackTrace();
        }
        catch (IOException e2) {
            e2.printStackTrace();
        }
        return config;
    }
}
