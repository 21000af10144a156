/*
 * Answers whether an entity type is one of six fixed types, held in a hash set that is built once
 * when the class loads.
 */
package me.quanebex.matrix;

import com.google.common.collect.Sets;

import java.util.Set;

import org.bukkit.entity.EntityType;

public class EntityTypeFilter {
    private static final Set<EntityType> allowedTypes = Sets.newHashSet(EntityType.PLAYER, EntityType.ZOMBIE, EntityType.SKELETON, EntityType.VILLAGER, EntityType.PIG_ZOMBIE, EntityType.CHICKEN);

    public static boolean contains(EntityType entityType) {
        return allowedTypes.contains(entityType);
    }
}
