/*
 * Builds a CustomItems object for every entry under items in the main config at construction time,
 * and looks them up by name, UUID or stack tag. Each item's UUID is kept in items.yml keyed by its
 * config name. It is read back at load when present, generated otherwise, and written out by
 * disableManager, so stacks handed out earlier still resolve after a restart. The list is filled
 * only in the constructor, so a new manager is needed to pick up config changes.
 */
package ru.solrovo.customitems;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

import ru.solrovo.customitems.item.ItemBuilder;
import ru.solrovo.customitems.item.ItemNBTWrapper;
import ru.solrovo.customitems.utils.Config;
import ru.solrovo.customitems.utils.Utils;

public class CustomItemsManager {

    private List<CustomItems> items = new ArrayList<>();

    private FileConfiguration data = Config.getFile("items.yml");

    public CustomItemsManager() {
        for (String name : Utils.getConfig().getConfigurationSection("items").getKeys(false)) {
            UUID uuid;
            // Reuses the stored UUID for this name so that the tag on existing stacks keeps
            // matching; a new entry gets a random one.
            if (data.getString("items." + name) != null) {
                uuid = UUID.fromString(data.getString("items." + name));
            } else {
                uuid = UUID.randomUUID();
            }

            CustomItemType type;
            if (Utils.getConfig().getString("items." + name + ".type") != null) {
                // The config value is upper-cased before valueOf, so type: sword gives SWORD; a
                // missing type falls back to DEFAULT.
                type = CustomItemType.valueOf(Utils.getConfig().getString("items." + name + ".type").toUpperCase());
            } else {
                type = CustomItemType.DEFAULT;
            }

            ItemStack item = ItemBuilder.loadItemBuilder(Utils.getConfig(), "items." + name + ".item").build();

            Collection<PotionEffect> effects = new ArrayList<>();
            if (Utils.getConfig().getStringList("items." + name + ".effects") != null) {
                Utils.getStringList("items." + name + ".effects").forEach(x -> {

                    String[] split = x.split(":");
                    // Each entry is NAME:LEVEL with a one-based level, so speed:2 becomes SPEED
                    // with amplifier 1 and a duration of Integer.MAX_VALUE ticks.
                    PotionEffect potionEffect = new PotionEffect(PotionEffectType.getByName(split[0].toUpperCase()), Integer.MAX_VALUE, Integer.parseInt(split[1]) - 1);

                    effects.add(potionEffect);
                });
            }
            String complectName = null;
            if (Utils.getConfig().getString("items." + name + ".complect-name") != null) {
                complectName = Utils.getConfig().getString("items." + name + ".complect-name");
            }
            items.add(new CustomItems(name, item, effects, complectName, type, uuid));
        }
    }

    public void disableManager() {
        // Stores every item's UUID under its name so the next load reuses it.
        items.forEach(x -> data.set("items." + x.getName(), x.getUUID().toString()));
        Config.save(data, "items.yml");
    }

    public List<CustomItems> getItems() {
        return items;
    }

    public CustomItems getItem(ItemStack item) {
        ItemNBTWrapper wrapper = new ItemNBTWrapper(item);
        // Stacks without the tag are not custom items, so null is returned before any UUID
        // parsing.
        if (!wrapper.hasKey("customitems-uuid")) return null;

        UUID uuid = UUID.fromString(wrapper.getValue("customitems-uuid"));

        return getItem(uuid);
    }

    public CustomItems getItem(String name) {
        // The name match ignores case.
        return items.stream().filter(x -> x.getName().equalsIgnoreCase(name)).findAny().orElse(null);
    }

    public CustomItems getItem(UUID uuid) {
        return items.stream().filter(x -> x.getUUID().equals(uuid)).findAny().orElse(null);
    }
}
