/*
 * Holds a fixed set of six Bukkit entity types, built once; isTracked returns true only for those
 * types.
 */
package me.quanebex.matrix;

import com.google.common.collect.Sets;

import java.util.Set;

import org.bukkit.entity.EntityType;

public class EntityFilter {
    private static final Set<EntityType> trackedTypes = Sets.newHashSet(
            EntityType.PLAYER,
            EntityType.ZOMBIE,
            EntityType.SKELETON,
            EntityType.VILLAGER,
            EntityType.PIG_ZOMBIE,
            EntityType.CHICKEN
    );

    public static boolean isTracked(EntityType type) {
        return trackedTypes.contains(type);
    }
}
