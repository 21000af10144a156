/*
 * Reads a file as UTF-8 and parses it into a Bukkit YamlConfiguration.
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
   public static YamlConfiguration loadYaml(File yamlfile) {
      // Stays null if the file can't be opened, so callers receive null rather than an exception.
      YamlConfiguration config = null;

      try {
         // Decodes the bytes explicitly as UTF-8 instead of using the platform's default charset.
         BufferedReader bfr = new BufferedReader(new InputStreamReader(new FileInputStream(yamlfile), StandardCharsets.UTF_8));
         config = YamlConfiguration.loadConfiguration(bfr);
      } catch (FileNotFoundException e) {
         // A missing file prints a stack trace and makes the method return null.
         e.printStackTrace();
      } catch (IOException e) {
         e.printStackTrace();
      }

      return config;
   }
}
