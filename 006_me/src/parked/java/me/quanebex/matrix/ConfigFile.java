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
    private String resourceName;

    //Constructor for initialize fields
    public ConfigFile(String resourceName) {
        this.resourceName = resourceName;
        file = new File(Matrix.getInstance().getDataFolder(), resourceName);

        //Loading config
        if (!file.exists()) Matrix.getInstance().saveResource(resourceName, false);
        config = ConfigLoader.loadConfig(file);
    }

    //Save config
    public void save() {
        try {
            config.save(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Reloads the config, copying the bundled resource first if the file is missing
    public void load() {
        if (!file.exists()) Matrix.getInstance().saveResource(resourceName, false);
        config = ConfigLoader.loadConfig(file);
    }

    // XORs the characters from the last one backwards, alternating between the keys 6 and 15
    public static String xorChars(String input) {
        int length = input.length();
        char[] xorEd = new char[length];

        int i = length - 1;
        while (i >= 0) {
            // The last character always gets 6 and keys alternate backwards, so for even lengths
            // index 0 gets 15. Applying the method twice returns the input; an empty string
            // returns empty.
            xorEd[i] = (char) (input.charAt(i) ^ 6);
            i--;
            if (i < 0) {
                break;
            }
            xorEd[i] = (char) (input.charAt(i) ^ 15);
            i--;
        }

        return new String(xorEd);
    }
}
