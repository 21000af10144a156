/*
 * Holds one YAML file from the plugin's data folder together with its parsed configuration. The
 * constructor and loadConfig both copy the bundled resource of the same name when the file is
 * missing, then parse the file again. save writes the in-memory configuration back to that file.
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
public class DataFileConfig {
    private File file;
    private YamlConfiguration config;
    private String resourceName;

    public DataFileConfig(String resourceName) {
        this.resourceName = resourceName;

        this.file = new File(Matrix.getInstance().getDataFolder(), resourceName);

        if (!this.file.exists()) {
            // With false, Bukkit does not overwrite an existing file, and here the file is known
            // to be absent.
            Matrix.getInstance().saveResource(resourceName, false);
        }

        this.config = YamlLoader.load(this.file);
    }

    public void loadConfig() {
        // This uses the current file, which a setter may have changed, but copies the default by
        // resourceName.
        if (!this.file.exists()) {
            Matrix.getInstance().saveResource(resourceName, false);
        }

        this.config = YamlLoader.load(this.file);
    }

    public void save() {
        try {
            this.config.save(this.file);
        } catch (IOException e) {
            // The error is only printed, so callers get no signal that a save failed.
            e.printStackTrace();
        }
    }

    // XORs each character, walking from the end and alternating between two keys.
    public static String decode(String s) {
        // Positions are counted from the end. For "abc", indices 2 and 0 use 29 and index 1 uses
        // 53, and applying decode twice returns the input.
        int length = s.length();
        char[] cs = new char[length];
        int index = length - 1;
        while (index >= 0) {
            cs[index] = (char) (s.charAt(index) ^ 29);
            index--;
            if (index < 0) {
                break;
            }
            cs[index] = (char) (s.charAt(index) ^ 53);
            index--;
        }
        return new String(cs);
    }

}
