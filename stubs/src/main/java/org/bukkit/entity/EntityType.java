// Stand-in for the Bukkit API (org.bukkit.entity.EntityType): the kinds of entity the code names.
package org.bukkit.entity;

import java.util.Locale;

public enum EntityType {
    ARMOR_STAND, BOAT, DONKEY, DROPPED_ITEM, ENDER_CRYSTAL, HORSE, PIG, PLAYER, SHULKER, SKELETON, SKELETON_HORSE, SPIDER, STRIDER,
    UNKNOWN, ZOMBIE, ZOMBIE_HORSE;

    /** The name the game saves the kind under ("zombie", "item"); none for players and unknown kinds. */
    @Deprecated
    public String getName() {
        switch (this) {
            case DROPPED_ITEM:
                return "item";
            case PLAYER:
            case UNKNOWN:
                return null;
            default:
                return name().toLowerCase(Locale.ROOT);
        }
    }
}
