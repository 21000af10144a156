/*
 * Holds a fixed set of six entity types (player, zombie, skeleton, villager, zombie pigman,
 * chicken) and answers membership tests against it; the set is built once at class load.
 */
package me.quanebex.matrix;

import com.google.common.collect.Sets;

import java.util.Set;

import org.bukkit.entity.EntityType;

public class EntityTypeFilter {
    private static final Set<EntityType> allowedTypes;
    
    public static boolean isAllowed(final EntityType type) {
        return EntityTypeFilter.allowedTypes.contains(type);
    }
    
    static {
        allowedTypes = Sets.newHashSet(new EntityType[] { EntityType.PLAYER, EntityType.ZOMBIE, EntityType.SKELETON, EntityType.VILLAGER, EntityType.PIG_ZOMBIE, EntityType.CHICKEN });
    }
}
