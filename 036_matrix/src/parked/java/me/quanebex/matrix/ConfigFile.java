/*
 * Wraps one YAML file in the plugin's data folder. The constructor and reload copy the bundled
 * resource of the same name into place when the file is missing, then parse it, and save writes
 * the in-memory configuration back. Lombok generates accessors and equality over the three fields.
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

        if (!this.file.exists()) {
            Matrix.getInstance().saveResource(fileName, false);
        }

        this.config = ConfigLoader.loadConfiguration(this.file);
    }

    public void reload() {
        if (!this.file.exists()) {
            Matrix.getInstance().saveResource(this.fileName, false);
        }

        this.config = ConfigLoader.loadConfiguration(this.file);
    }

    public void save() {
        try {
            this.config.save(this.file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works backward from the last character, XORing it with 57, the one before with 22, and so
     * on; a four-character string therefore uses 22, 57, 22, 57 from the start. XOR is
     * self-inverse, so applying this twice returns the input, and empty input yields an empty
     * string.
     */
    public static String xorChars(String s) {
        int ix = s.length();
        char o[] = new char[ix];
        int ai = ix - 1;
        // walk from the end, alternating between the two keys
        while (ai >= 0) {
            o[ai] = (char) (s.charAt(ai) ^ 57);
            ai -= 1;
            if (ai < 0) {
                break;
            }
            o[ai] = (char) (s.charAt(ai) ^ 22);
            ai -= 1;
        }
        return new String(o);
    }

}
