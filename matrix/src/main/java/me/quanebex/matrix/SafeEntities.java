/*
 * Fixed set of six entity types, built once at class load and never changed, queried through
 * isSafe.
 */
package me.quanebex.matrix;

import com.google.common.collect.Sets;

import java.util.Set;

import org.bukkit.entity.EntityType;

public class SafeEntities {
    private static final Set<EntityType> safeTypes = Sets.newHashSet(EntityType.PLAYER,
            EntityType.ZOMBIE,
            EntityType.SKELETON,
            EntityType.VILLAGER,
            EntityType.PIG_ZOMBIE,
            EntityType.CHICKEN);

    public static boolean isSafe(EntityType type){
        // A null type returns false, since the set holds no null.
        return safeTypes.contains(type);
    }
}
