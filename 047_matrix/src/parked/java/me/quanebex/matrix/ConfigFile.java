/*
 * Keeps one named YAML file from the Matrix instance's data folder with its parsed configuration,
 * first copying the bundled resource of the same name when the file is absent. The constructor and
 * load() both run this copy-then-parse step, while save() writes the in-memory config back to the
 * same file.
 */
package me.quanebex.matrix;

import java.io.File;
import java.io.IOException;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import org.bukkit.configuration.file.YamlConfiguration;

@EqualsAndHashCode
@Getter
public class ConfigFile {
    private File file;
    private YamlConfiguration config;
    private String name;

    public YamlConfiguration getConfig() {
        return config;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public void save(){
        try {
            config.save(file);
        } catch (IOException e) {
            // The IOException is only printed, so save() returns normally either way.
            e.printStackTrace();
        }
    }

    public void load(){
        if(!file.exists()){
            // Passing false to saveResource keeps any existing file, and name serves as both the
            // resource path and the data-folder path.
            Matrix.getInstance().saveResource(name,false);
        }
        // Reparsing from disk replaces any unsaved edits held in config.
        config = ConfigLoader.loadYaml(file);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setConfig(YamlConfiguration config) {
        this.config = config;
    }

    public ConfigFile(String name){
        this.name = name;
        this.file = new File(Matrix.getInstance().getDataFolder(), name);
        if(!file.exists()){
            Matrix.getInstance().saveResource(name,false);
        }
        config = ConfigLoader.loadYaml(file);
    }

    public String getName() {
        return this.name;
    }

    public boolean canEqual(Object other) {
        return other instanceof ConfigFile;
    }

    // XORs each character with two alternating keys, starting at the last character
    public static String decode(String varText) {
        char[] cobfuscate = new char[varText.length()];
        char firstKey = 114;
        char secondKey = 123;
        for (int i = cobfuscate.length - 1; i >= 0; --i) {
            // Parity counts from the end, so for "abc" index 2 takes firstKey, index 1 secondKey
            // and index 0 firstKey.
            char k = (cobfuscate.length - 1 - i) % 2 == 0 ? firstKey : secondKey;
            // The key pattern depends only on length, so decoding the output again returns the
            // input.
            cobfuscate[i] = (char)(varText.charAt(i) ^ k);
        }
        return new String(cobfuscate);
    }
}
