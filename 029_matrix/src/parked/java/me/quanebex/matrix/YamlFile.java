/*
 * Keeps one YAML file from the plugin data folder in memory: when the file is absent, the bundled
 * copy is saved first, then it is loaded; save writes changes back and loadConfig reloads from
 * disk. A static helper XORs strings.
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
public class YamlFile {
    private File file;
    private YamlConfiguration config;
    private String fileName;

    public YamlFile(final String f) {
        this.fileName = f;
        this.file = new File(Matrix.getInstance().getDataFolder(), f);
        if (!this.file.exists()) {
            // The false flag tells Bukkit not to overwrite an existing file.
            Matrix.getInstance().saveResource(f, false);
        }
        this.config = U.s(this.file);
    }

    public void save() {
        try {
            this.config.save(this.file);
        } catch (IOException e) {
            // Write failures are only printed, so callers cannot tell a save failed.
            e.printStackTrace();
        }
    }

    public void loadConfig() {
        if (!this.file.exists()) {
            Matrix.getInstance().saveResource(this.fileName, false);
        }
        this.config = U.s(this.file);
    }

    public static String decodeString(final String p) {
        char[] c = new char[p.length()];
        int index = p.length() - 1;

        // Characters are XORed from the end, alternating between two keys
        while (index >= 0) {
            // The key depends on distance from the end: for length 3, indices 2 and 0 use 9 and
            // index 1 uses 23.
            c[index] = (char) (p.charAt(index) ^ 9);
            index--;
            if (index < 0) {
                break;
            }
            c[index] = (char) (p.charAt(index) ^ 23);
            index--;
        }
        return new String(c);
    }
}
