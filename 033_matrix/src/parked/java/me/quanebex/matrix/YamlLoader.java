/*
 * Reads a file as UTF-8 text and parses it into a Bukkit YamlConfiguration in one static call.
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

public class YamlLoader {
    public static YamlConfiguration loadYaml(File file) {
        YamlConfiguration yamlConfiguration = null;
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
            yamlConfiguration = YamlConfiguration.loadConfiguration(reader);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null when the file could not be opened; the stack trace is printed rather than rethrown,
        // so callers must check for null.
        return yamlConfiguration;
    }
}
