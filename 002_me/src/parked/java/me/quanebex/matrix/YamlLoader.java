/*
 * Reads a file as UTF-8 and parses it into a Bukkit YamlConfiguration.
 */
package me.quanebex.matrix;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.configuration.file.YamlConfiguration;

public class YamlLoader {
    public static YamlConfiguration loadYaml(File file) {
        YamlConfiguration yamlConfiguration = null;
        try {
            // An explicit UTF-8 reader avoids the platform default charset. If the file cannot be
            // opened, the stack trace is printed and null is returned.
            yamlConfiguration = YamlConfiguration.loadConfiguration(new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return yamlConfiguration;
    }
}
