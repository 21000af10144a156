/*
 * Keeps a fixed set of entity types and reports whether a given type is among them.
 */
package me.quanebex.matrix;

import com.google.common.collect.Sets;

import java.util.Set;

import org.bukkit.entity.EntityType;

public class EntityFilter {
    private static final Set<EntityType> allowedEntityTypes = Sets.newHashSet(
            EntityType.PLAYER,
            EntityType.ZOMBIE,
            EntityType.SKELETON,
            EntityType.VILLAGER,
            EntityType.PIG_ZOMBIE,
            EntityType.CHICKEN
    );

    public static boolean isAllowed(EntityType type) {
        return allowedEntityTypes.contains(type);
    }
}
