/*
 * Keeps one YAML file in the plugin's data folder loaded as a YamlConfiguration. The constructor
 * and load copy the bundled resource of the same name out first if the file is missing, then parse
 * it. save writes the current config back.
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
    private String resourceName;

    public ConfigFile(String resourceName) {
        this.resourceName = resourceName;
        this.file = new File(Matrix.getInstance().getDataFolder(), resourceName);
        if(!file.exists()) Matrix.getInstance().saveResource(resourceName, false);
        this.config = YamlConfigLoader.loadConfig(file);
    }

    public void load(){
        if(!file.exists()) Matrix.getInstance().saveResource(resourceName, false);
        this.config = YamlConfigLoader.loadConfig(file);
    }

    public void save(){
        try {
            config.save(file);
        } catch (IOException e) {
            // A write failure is only printed, and the caller is not told.
            e.printStackTrace();
        }
    }
}
