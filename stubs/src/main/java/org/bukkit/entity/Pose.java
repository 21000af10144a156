// Stand-in for the Bukkit API (org.bukkit.entity.Pose, 1.14): the posture an entity's box takes.
package org.bukkit.entity;

public enum Pose {
    SNEAKING,
    STANDING
}
