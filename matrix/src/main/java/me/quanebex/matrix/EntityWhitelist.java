/*
 * Holds a fixed set of six entity types and answers membership; isWhitelisted is true only for
 * those six and false for any other type, null included, since HashSet.contains returns false for
 * an absent null.
 */
package me.quanebex.matrix;

import com.google.common.collect.Sets;

import java.util.Set;

import org.bukkit.entity.EntityType;

public class EntityWhitelist {
    private static final Set<EntityType> allowedTypes = Sets.newHashSet(
            EntityType.PLAYER,
            EntityType.ZOMBIE,
            EntityType.SKELETON,
            EntityType.VILLAGER,
            EntityType.PIG_ZOMBIE,
            EntityType.CHICKEN
    );

    public static boolean isWhitelisted(EntityType type) {
        return allowedTypes.contains(type);
    }
}
