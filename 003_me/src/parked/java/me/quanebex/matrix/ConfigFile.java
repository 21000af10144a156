/*
 * Keeps one YAML file in the plugin data folder. The constructor and reload first copy the bundled
 * resource of the same name out if the file is absent, then load it through ConfigLoader. save
 * writes the in-memory configuration back to that file. A static helper XORs strings with two
 * keys.
 */
package me.quanebex.matrix;

import java.io.File;
import java.io.IOException;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import org.bukkit.configuration.file.YamlConfiguration;

@Getter
@Setter
@EqualsAndHashCode
public class ConfigFile {
    private File file;
    private YamlConfiguration config;
    private String fileName;

    public ConfigFile(String fileName) {
        this.fileName = fileName;
        this.file = new File(Matrix.getInstance().getDataFolder(), fileName);
        if (!file.exists()) {
            // The false argument means an existing file is never overwritten, so edits made on
            // disk survive.
            Matrix.getInstance().saveResource(fileName, false);
        }
        this.config = ConfigLoader.load(file);
    }

    public void save() {
        try {
            config.save(file);
        } catch (IOException e) {
            // A failed save is only printed, so callers get no signal that the file may be
            // unchanged.
            e.printStackTrace();
        }
    }

    public void reload() {
        if (!file.exists()) {
            Matrix.getInstance().saveResource(fileName, false);
        }
        this.config = ConfigLoader.load(file);
    }

    // XORs each char with one of two keys, alternating from the end of the string
    public static String decodeString(String s) {
        // Shift binds tighter than XOR, so key is 16^5=21 and key1 is 32^5=37.
        int key = 2 << 3 ^ 5;
        int key1 = 4 << 3 ^ 5;
        char[] str = new char[s.length()];

        int i = str.length - 1;
        while (i >= 0) {
            str[i] = (char) (s.charAt(i) ^ key1);
            i--;
            // This stops odd lengths from reading index -1. For length 3, indexes 2 and 0 use key1
            // and index 1 uses key. An empty string returns empty.
            if (i < 0) {
                break;
            }
            str[i] = (char) (s.charAt(i) ^ key);
            i--;
        }
        return new String(str);
    }
}
