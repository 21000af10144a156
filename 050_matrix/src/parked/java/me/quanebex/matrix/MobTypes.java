/*
 * Static membership test over a fixed set of six entity types, answering whether a given
 * EntityType is one of them.
 */
package me.quanebex.matrix;

import com.google.common.collect.Sets;

import java.util.Set;

import org.bukkit.entity.EntityType;

public class MobTypes {
    /**
     * The set is built once when the class loads; a null argument to isMobType returns false,
     * because HashSet allows null lookups.
     */
    private final static Set<EntityType> mobTypes = Sets.newHashSet(
            EntityType.PLAYER,
            EntityType.ZOMBIE,
            EntityType.SKELETON,
            EntityType.VILLAGER,
            EntityType.PIG_ZOMBIE,
            EntityType.CHICKEN
    );

    public static boolean isMobType(EntityType entityType) {
        return mobTypes.contains(entityType);
    }
}
