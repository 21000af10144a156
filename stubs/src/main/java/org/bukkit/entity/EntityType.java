// Stand-in for the Bukkit API (org.bukkit.entity.EntityType): the kinds of entity the code names.
package org.bukkit.entity;

import java.util.Locale;

public enum EntityType {
    ARMOR_STAND, BOAT, CHICKEN, DONKEY, DROPPED_ITEM, ENDER_CRYSTAL, FIREWORK, HORSE, PIG, PIG_ZOMBIE, PLAYER, SHULKER, SKELETON, SKELETON_HORSE,
    SPIDER, STRIDER, UNKNOWN, VILLAGER, ZOMBIE, ZOMBIE_HORSE;

    /** The name the game saves the kind under ("zombie", "item"); none for players and unknown kinds. */
    @Deprecated
    public String getName() {
        switch (this) {
            case DROPPED_ITEM:
                return "item";
            case PIG_ZOMBIE:
                return "zombie_pigman";
            case PLAYER:
            case UNKNOWN:
                return null;
            default:
                return name().toLowerCase(Locale.ROOT);
        }
    }
}
