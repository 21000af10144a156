/*
 * Holds one configured custom item: its config name, potion effects, set name, type and UUID, plus
 * the item stack stamped with that UUID. The stamped tag is what lets the manager map any stack in
 * play back to this definition.
 */
package ru.solrovo.customitems;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;

import ru.solrovo.customitems.item.ItemNBTWrapper;

public class CustomItems {

    private String name;

    private ItemStack item;

    private UUID uuid;

    private CustomItemType type;

    private Collection<PotionEffect> effects;

    private String complectName;

    public CustomItems(String name, ItemStack item, Collection<PotionEffect> effects, String complectName, CustomItemType type, UUID uuid) {
        this.name = name;
        this.uuid = uuid;
        this.type = type;
        this.effects = effects;
        this.complectName = complectName;
        ItemNBTWrapper wrapper = new ItemNBTWrapper(item);

        // The stack is tagged with the UUID under customitems-uuid, which
        // CustomItemsManager.getItem(ItemStack) reads back; the field keeps whatever the wrapper
        // returns after tagging.
        wrapper.setNBT("customitems-uuid", this.uuid.toString());
        this.item = wrapper.getItem();
    }

    public String getName() {
        return name;
    }

    public ItemStack getItem() {
        return item;
    }

    /**
     * Uses the meta display name when one is set, otherwise the material's enum name, e.g.
     * DIAMOND_SWORD.
     */
    public String getDisplayName() {
        return getItem().hasItemMeta() && getItem().getItemMeta().hasDisplayName() ?
                getItem().getItemMeta().getDisplayName() : getItem().getType().name();
    }

    public Collection<PotionEffect> getEffects() {
        return effects;
    }

    public String getComplectName() {
        return complectName;
    }

    public CustomItemType getType() {
        return type;
    }

    public UUID getUUID() {
        return uuid;
    }
}
