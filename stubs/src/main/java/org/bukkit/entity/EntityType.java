// Stand-in for the Bukkit API (org.bukkit.entity.EntityType): the kinds of entity the code names.
package org.bukkit.entity;

public enum EntityType {
    ARMOR_STAND, DROPPED_ITEM, PLAYER, UNKNOWN, ZOMBIE
}
