/*
 * Reads the plugin's loaded configuration once, at construction, into final fields: two GUI
 * layouts keyed "main" and "wait", an int diapason, a required world name and a removed-message
 * string. Each layout comes from generateConfigGui, which builds its items through
 * ItemUtil.getItemBySection. Lombok generates the getters, equals, hashCode and toString over
 * these fields.
 */
package dev.brilanix.pvp.config;

import com.google.common.collect.Maps;

import dev.brilanix.pvp.BrilanixPvP;
import dev.brilanix.pvp.utils.ItemUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import org.apache.commons.lang.Validate;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.inventory.ItemStack;

@Getter
@EqualsAndHashCode
@ToString
public final class Config {

    private final Map<String, CGui> guis;

    private final int diapason;
    private final String world;

    private final String removedMessage;

    public Config() {
        FileConfiguration config = BrilanixPvP.getInstance().getConfig();
        ConfigurationSection guisSection = config.getConfigurationSection("guis");
        this.guis = Maps.newHashMap();
        this.guis.put("main", generateConfigGui(guisSection.getConfigurationSection("main")));
        this.guis.put("wait", generateConfigGui(guisSection.getConfigurationSection("wait")));
        // A missing key yields -1 rather than zero.
        this.diapason = config.getInt("diapason", -1);
        this.world = config.getString("world");
        // Validate.notNull throws IllegalArgumentException, so construction stops here when the
        // world key is absent.
        Validate.notNull(this.world, "Мир не указан в конфиге");
        this.removedMessage = config.getString("removed");
    }

    /**
     * Builds one CGui from a layout section: title and rows fall back to defaults, the item
     * section is required and placed at its own slot, and the optional removee section adds a
     * second slot-keyed item.
     */
    private CGui generateConfigGui(ConfigurationSection section) {
        String title = section.getString("title", "Титл не указан в конфиге");
        int rows = section.getInt("rows", 5);
        HashMap<Integer, ItemStack> item = Maps.newHashMap();
        ItemStack itemStack = ItemUtil.getItemBySection(section.getConfigurationSection("item"));
        item.put(section.getConfigurationSection("item").getInt("slot"), itemStack);
        HashMap<Integer, ItemStack> removeItem = Maps.newHashMap();
        if (section.contains("removee")) {
            ItemStack removeItemStack = ItemUtil.getItemBySection(section.getConfigurationSection("removee"));
            removeItem.put(section.getConfigurationSection("removee").getInt("slot"), removeItemStack);
        }
        HashMap<List<Integer>, ItemStack> glasses = Maps.newHashMap();
        ConfigurationSection glassesSection = section.getConfigurationSection("glasses");
        ItemStack glassItem = ItemUtil.getItemBySection(glassesSection);
        // The whole slot list is the key, so one glass item is stored once for all its slots.
        glasses.put(glassesSection.getIntegerList("slots"), glassItem);
        return new CGui(title, rows, glasses, item, removeItem);
    }
}
