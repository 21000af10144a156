/*
 * Reads a file as UTF-8 YAML into a Bukkit YamlConfiguration, either on the calling thread or on
 * the executor held by the Matrix instance, which then passes the result to a callback.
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
   public static YamlConfiguration loadConfig(File file) {
      try {
         // If the file is missing or unreadable, the FileInputStream constructor throws, so the
         // caller gets null.
         return YamlConfiguration.loadConfiguration(new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)));
      } catch (IOException e) {
         e.printStackTrace();
         return null;
      }
   }

   public static void loadConfigAsync(File file, Consumer<YamlConfiguration> callback) {
      // The callback runs on the executor's thread, not the caller's, and receives null when
      // loading failed.
      Matrix.getInstance()
         .getExecutor()
         .execute(() -> callback.accept(loadConfig(file)));
   }
}
