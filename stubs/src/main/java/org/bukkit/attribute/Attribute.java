// Stand-in for the Bukkit API (org.bukkit.attribute.Attribute): the attributes of a living entity the code reads.
package org.bukkit.attribute;

public enum Attribute {
    GENERIC_MOVEMENT_SPEED,
    HORSE_JUMP_STRENGTH
}
