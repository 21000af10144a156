package mc.purestudio.mQuests;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * The plug-in's files in its data folder. Each one is copied from the jar the first time it is asked for, and is
 * read and written there afterwards.
 */
public class Config {

    public static void init () {
        Quests.inst.getDataFolder().mkdirs();
        Quests.inst.saveDefaultConfig();
    }

    public static FileConfiguration get (String name) {
        File file = new File(Quests.inst.getDataFolder(), name);
        if (!file.exists()) {
            Quests.inst.saveResource(name, false);
        }
        return YamlConfiguration.loadConfiguration(file);
    }

    public static void save (FileConfiguration config, String name) {
        try {
            config.save(new File(Quests.inst.getDataFolder(), name));
        } catch (IOException e) {
            Quests.inst.getLogger().log(Level.SEVERE, "Could not save " + name, e);
        }
    }
}
