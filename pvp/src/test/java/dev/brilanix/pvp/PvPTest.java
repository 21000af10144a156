package dev.brilanix.pvp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Map;

import dev.brilanix.pvp.config.CGui;
import dev.brilanix.pvp.config.Config;
import dev.brilanix.pvp.utils.ItemUtil;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PvPTest {
    @TempDir
    static File folder;
    static CraftServer server;

    @BeforeAll
    static void start() {
        server = CraftServer.start(folder);
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    @Test
    void pluginStartsAndConfigReadsBothMenus() {
        assertTrue(server.output().contains("[INFO] [BrilanixPvP] Enabling BrilanixPvP v1.0"), server.output()::toString);
        assertFalse(server.output().stream().anyMatch(l -> l.startsWith("[SEVERE]")), server.output()::toString);
        assertTrue(new File(folder, "plugins/BrilanixPvP/config.yml").isFile());

        Config config = BrilanixPvP.getInstance().getPluginConfig();
        assertEquals(100, config.getDiapason());
        assertEquals("world", config.getWorld());
        assertEquals("&cYou left the queue.", config.getRemovedMessage());

        CGui main = config.getGuis().get("main");
        assertEquals("&6PvP", main.getTitle());
        assertEquals(3, main.getRows());
        assertEquals("DIAMOND_SWORD x1 meta{name=§aFind an opponent lore=[§7Click to join the queue] enchants=DAMAGE_ALL:1, flags=[HIDE_ENCHANTS]}",
                CraftServer.describe(main.getItem().get(13)));
        assertTrue(main.getRemoveItem().isEmpty());
        Map.Entry<List<Integer>, ItemStack> glasses = main.getGlasses().entrySet().iterator().next();
        assertEquals(List.of(0, 1, 2, 3, 4, 5, 6, 7, 8, 18, 19, 20, 21, 22, 23, 24, 25, 26), glasses.getKey());
        assertEquals("STAINED_GLASS_PANE x1 damage=15 meta{name=}", CraftServer.describe(glasses.getValue()));

        CGui wait = config.getGuis().get("wait");
        assertEquals("WATCH x1 meta{name=§eSearching...}", CraftServer.describe(wait.getItem().get(13)));
        assertEquals("BARRIER x1 meta{name=§cLeave the queue}", CraftServer.describe(wait.getRemoveItem().get(22)));
        assertEquals(List.of(List.of(0, 1, 2, 3, 4, 5, 6, 7, 8, 18, 19, 20, 21, 23, 24, 25, 26)), List.copyOf(wait.getGlasses().keySet()));
    }

    @Test
    void itemUtilBuildsAnItemFromASectionAndTellsLikeItemsApart() throws Exception {
        YamlConfiguration yaml = new YamlConfiguration();
        yaml.loadFromString(String.join("\n",
                "sword: {material: IRON_SWORD, data: 3, amount: 2, name: '&cBlade', lore: ['&7one', 'two'],",
                "        enchants: ['DAMAGE_ALL:10', 'DURABILITY:1'], flags: [hide_attributes]}",
                "same: {material: IRON_SWORD, data: 3, name: '&cBlade', lore: ['&7one', 'two'],",
                "       enchants: ['DAMAGE_ALL:10', 'DURABILITY:1'], flags: [hide_attributes]}",
                "renamed: {material: IRON_SWORD, data: 3, name: '&cOther', lore: ['&7one', 'two'],",
                "          enchants: ['DAMAGE_ALL:10', 'DURABILITY:1'], flags: [hide_attributes]}",
                "plain: {material: IRON_SWORD}"));
        ItemStack sword = ItemUtil.getItemBySection(yaml.getConfigurationSection("sword"));
        assertEquals("IRON_SWORD x2 damage=3 meta{name=§cBlade lore=[§7one, two] enchants=DAMAGE_ALL:10,DURABILITY:1, flags=[HIDE_ATTRIBUTES]}",
                CraftServer.describe(sword));

        assertTrue(ItemUtil.isSimilar(sword, ItemUtil.getItemBySection(yaml.getConfigurationSection("same"))));
        assertFalse(ItemUtil.isSimilar(sword, ItemUtil.getItemBySection(yaml.getConfigurationSection("renamed"))));
        assertFalse(ItemUtil.isSimilar(sword, ItemUtil.getItemBySection(yaml.getConfigurationSection("plain"))));
    }
}
