/*
 * Tells whether an entity type is one of six fixed types, using a hash-set lookup.
 */
package me.quanebex.matrix;

import com.google.common.collect.Sets;

import java.util.Set;

import org.bukkit.entity.EntityType;

public class MobTypes {

    /**
     * Filled once at class load and never changed; any type not listed, including null, yields
     * false.
     */
    private static final Set<EntityType> mobTypes = Sets.newHashSet(
            EntityType.PLAYER,
            EntityType.ZOMBIE,
            EntityType.SKELETON,
            EntityType.VILLAGER,
            EntityType.PIG_ZOMBIE,
            EntityType.CHICKEN
    );

    public static boolean isMobType(EntityType mobType) {
        return mobTypes.contains(mobType);
    }
}
