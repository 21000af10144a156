/*
 * Static membership test against a fixed set of six entity types, players and several mobs among
 * them. Any other type returns false, and so does null.
 */
package me.quanebex.matrix;

import com.google.common.collect.Sets;

import java.util.Set;

import org.bukkit.entity.EntityType;

public class EntityFilter {
   private static final Set<EntityType> ENTITY_TYPES = Sets.newHashSet(EntityType.PLAYER, EntityType.ZOMBIE, EntityType.SKELETON, EntityType.VILLAGER, EntityType.PIG_ZOMBIE, EntityType.CHICKEN);

   public static boolean isListedEntity(EntityType type) {
      return ENTITY_TYPES.contains(type);
   }
}
