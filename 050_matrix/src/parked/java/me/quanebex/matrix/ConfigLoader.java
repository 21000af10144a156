/*
 * Reads a file as UTF-8 text and parses it into a Bukkit YAML configuration in one static call.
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
    public static YamlConfiguration loadYaml(File file){
        YamlConfiguration configuration = null;
        try {
            BufferedReader reader0 = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));

            configuration = YamlConfiguration.loadConfiguration(reader0);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Stays null when opening the file throws; the stack trace is printed rather than
        // rethrown, so callers have to check for null.
        return configuration;
    }
}
