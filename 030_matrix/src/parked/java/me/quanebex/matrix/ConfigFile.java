/*
 * Wraps one YAML file in the plugin data folder. The constructor and reload copy the bundled
 * resource of the same name when the file is missing, then parse it through YamlLoader; save
 * writes the in-memory config back to that file. xorReverse is a standalone string helper that
 * shares no state with the file handling.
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
    private String name;

    public ConfigFile(String name) {
        this.name = name;
        this.file = new File(Matrix.getInstance().getDataFolder(), name);

        // saveResource is called with overwrite false and only when the file is absent, so edits a
        // server owner made on disk are never replaced by the default.
        if (!file.exists()) {
            Matrix.getInstance().saveResource(name, false);
        }

        this.config = YamlLoader.load(file);
    }

    public void reload() {
        if (!file.exists()) {
            Matrix.getInstance().saveResource(name, false);
        }

        config = YamlLoader.load(file);
    }

    public void save() {
        try {
            config.save(file);
        } catch (IOException e) {
            // A failed write is only printed; the caller gets no signal and the changes stay in
            // memory only.
            e.printStackTrace();
        }
    }

    // XORs from the last character backwards, alternating between two keys
    public static String xorReverse(String input) {
        int key = (2 ^ 5) << 3 ^ (3);
        int secKey = (3 ^ 5) << 4;
        int thirdKey = (2 ^ 5) << 4 ^ (3 << 1);
        char[] output = new char[input.length()];
        int i = input.length() - 1;
        while (i >= 0) {
            output[i] = (char) (input.charAt(i) ^ thirdKey);
            i--;
            // Stops odd-length input from reading index -1; for length 3, indices 2 and 0 take
            // thirdKey and index 1 takes secKey, so applying the method twice returns the input.
            if (i < 0) {
                break;
            }
            output[i] = (char) (input.charAt(i) ^ secKey);
            i--;
        }
        return new String(output);
    }
}
