/*
 * Holds a fixed set of six entity types and answers membership by hash lookup.
 */
package me.quanebex.matrix;

import com.google.common.collect.Sets;

import java.util.Set;

import org.bukkit.entity.EntityType;

public class SafeEntityTypes {

    private static final Set<EntityType> SAFE_ENTITY_TYPES = Sets.newHashSet(
    		EntityType.PLAYER, EntityType.ZOMBIE, EntityType.SKELETON, EntityType.VILLAGER, EntityType.PIG_ZOMBIE, EntityType.CHICKEN
    );

    /**
     * A null type returns false, because the set contains no null.
     */
    public static boolean isSafeEntityType(EntityType entityType) {
        return SAFE_ENTITY_TYPES.contains(entityType);
    }
}
