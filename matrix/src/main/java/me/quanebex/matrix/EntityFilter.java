/*
 * Whitelist check on entity types against a fixed set of six types.
 */
package me.quanebex.matrix;

import com.google.common.collect.Sets;

import java.util.Set;

import org.bukkit.entity.EntityType;

public class EntityFilter {
    /**
     * Built once at class load and never modified afterwards.
     */
    private static final Set<EntityType> allowedTypes = Sets.newHashSet
            (
                    EntityType.PLAYER,
                    EntityType.ZOMBIE,
                    EntityType.SKELETON,
                    EntityType.VILLAGER,
                    EntityType.PIG_ZOMBIE,
                    EntityType.CHICKEN
            );

    /**
     * Any type outside the set returns false, including null.
     */
    public static boolean isSupportedEntity(EntityType type) {
        return allowedTypes.contains(type);
    }
}
