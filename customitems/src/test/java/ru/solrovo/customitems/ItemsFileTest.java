package ru.solrovo.customitems;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ItemsFileTest {
    @TempDir
    File folder;

    private static Map<String, String> uuids() {
        Map<String, String> uuids = new TreeMap<>();
        CustomItemsPlugin.getPlugin().getManager().getItems().forEach(x -> uuids.put(x.getName(), x.getUUID().toString()));
        return uuids;
    }

    @Test
    void disableWritesTheItemUuidsThatTheNextStartKeeps() {
        CraftServer server = CraftServer.start(folder);
        Map<String, String> before = uuids();
        server.stop();

        YamlConfiguration file = YamlConfiguration.loadConfiguration(new File(folder, "plugins/CustomItems/items.yml"));
        Map<String, String> written = new TreeMap<>();
        file.getConfigurationSection("items").getKeys(false).forEach(x -> written.put(x, file.getString("items." + x)));
        assertEquals(10, written.size());
        assertEquals(before, written);

        server = CraftServer.start(folder);
        assertEquals(before, uuids());
        server.stop();
    }
}
