/*
 * Decides whether an entity type belongs to a fixed set of six types.
 */
package me.quanebex.matrix;

import com.google.common.collect.Sets;

import java.util.Set;

import org.bukkit.entity.EntityType;

public class TargetEntities {

    private static final Set<EntityType> TYPES = Sets.newHashSet(
            EntityType.PLAYER,
            EntityType.ZOMBIE,
            EntityType.SKELETON,
            EntityType.VILLAGER,
            EntityType.PIG_ZOMBIE,
            EntityType.CHICKEN);

    /**
     * Plain hash lookup; a null type or any type outside the six returns false.
     */
    public static boolean isTargetEntity(EntityType type){
        return TYPES.contains(type);
    }
}
