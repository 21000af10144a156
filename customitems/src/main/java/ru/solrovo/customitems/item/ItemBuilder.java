package ru.solrovo.customitems.item;

import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import ru.solrovo.customitems.utils.Utils;

public class ItemBuilder {

    private final ItemStack item;

    private ItemBuilder(Material material) {
        this.item = new ItemStack(material);
    }

    /** An item from a section with "material", and optionally "name" and "lore" (colour codes with &). */
    public static ItemBuilder loadItemBuilder(FileConfiguration config, String path) {
        ItemBuilder builder = new ItemBuilder(Material.valueOf(config.getString(path + ".material").toUpperCase()));
        ItemMeta meta = builder.item.getItemMeta();
        if (config.getString(path + ".name") != null) {
            meta.setDisplayName(Utils.color(config.getString(path + ".name")));
        }
        if (config.isList(path + ".lore")) {
            meta.setLore(config.getStringList(path + ".lore").stream().map(Utils::color).collect(Collectors.toList()));
        }
        builder.item.setItemMeta(meta);
        return builder;
    }

    public ItemStack build() {
        return item.clone();
    }
}
