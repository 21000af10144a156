// Stand-in for CraftBukkit's item factory: makes the meta that fits a material.
package org.bukkit.craftbukkit.v1_12_R1.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public final class CraftItemFactory {
    private static final CraftItemFactory INSTANCE = new CraftItemFactory();

    private CraftItemFactory() {
    }

    public static CraftItemFactory instance() {
        return INSTANCE;
    }

    public ItemMeta getItemMeta(Material material) {
        switch (material) {
            case AIR:
                return null;
            case LINGERING_POTION:
            case POTION:
            case SPLASH_POTION:
                return new CraftMetaPotion();
            case SKULL_ITEM:
                return new CraftMetaSkull();
            default:
                return new CraftMetaItem();
        }
    }

    /** The meta, kept as it is when it fits the material, else copied into the kind that fits. */
    public ItemMeta asMetaFor(ItemMeta meta, Material material) {
        ItemMeta fitting = getItemMeta(material);
        if (fitting == null || fitting.getClass() == meta.getClass()) {
            return fitting == null ? null : meta.clone();
        }
        ((CraftMetaItem) fitting).copyFrom((CraftMetaItem) meta);
        return fitting;
    }

    public boolean isEmpty(ItemMeta meta) {
        return ((CraftMetaItem) meta).isEmpty();
    }
}
