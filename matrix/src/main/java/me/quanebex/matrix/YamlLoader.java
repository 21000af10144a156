/*
 * Reads a file as UTF-8 text and parses it into a Bukkit YamlConfiguration.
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
    public static YamlConfiguration load(File file) {
        BufferedReader f = null;
        YamlConfiguration configuration = null;
        try {
            f = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
            configuration = YamlConfiguration.loadConfiguration(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null when the file cannot be opened or read; the stack trace is printed and callers must
        // handle the null.
        return configuration;
    }
}
