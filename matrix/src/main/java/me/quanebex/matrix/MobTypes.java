/*
 * Answers whether an entity type is in a fixed set of six, which counts players alongside zombies,
 * skeletons, villagers, pig zombies and chickens.
 */
package me.quanebex.matrix;

import com.google.common.collect.Sets;

import java.util.Set;

import org.bukkit.entity.EntityType;

public class MobTypes {
    private final static Set<EntityType> mobTypes = Sets.newHashSet(
            EntityType.PLAYER,
            EntityType.ZOMBIE,
            EntityType.SKELETON,
            EntityType.VILLAGER,
            EntityType.PIG_ZOMBIE,
            EntityType.CHICKEN
    );

    public static boolean isMob(EntityType type) {
        return mobTypes.contains(type);
    }
}
