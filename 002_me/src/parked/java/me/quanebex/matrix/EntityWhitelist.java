/*
 * Keeps a fixed set of five entity types and answers, through one static lookup, whether a given
 * type is among them.
 */
package me.quanebex.matrix;

import com.google.common.collect.Sets;

import java.util.Set;

import org.bukkit.entity.EntityType;

public class EntityWhitelist {

    private static final Set<EntityType> whitelist = Sets.newHashSet(
           EntityType.PLAYER,
           EntityType.ZOMBIE,
           EntityType.SKELETON,
           EntityType.VILLAGER,
           EntityType.CHICKEN
    );

    public static boolean isWhitelisted(EntityType type) {
        // Hash lookup; a null type returns false, since the set holds no null.
        return whitelist.contains(type);
    }

}
