/*
 * Reads a file as UTF-8 into a Bukkit YamlConfiguration, either directly or through the plugin's
 * scheduler, which hands the result to a callback.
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
     * The callback runs on whatever thread the Matrix scheduler uses, and it receives null when
     * loading fails.
     */
    public static void loadAsync(File file, Consumer<YamlConfiguration> callback){
        Matrix.getInstance().getScheduler().run(()->{
            callback.accept(loadConfig(file));
        });
    }


    public static YamlConfiguration loadConfig(File file){
        YamlConfiguration yml = null;
        try {
            yml = YamlConfiguration.loadConfiguration(new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return yml;
    }
}
