/*
 * Answers whether an EntityType belongs to a fixed set of six types, held in a static HashSet
 * built once at class load.
 */
package me.quanebex.matrix;

import com.google.common.collect.Sets;

import java.util.Set;

import org.bukkit.entity.EntityType;

/**
 * 目标实体类型工具类
 */
public class EntityTypeUtil {
    /** 目标实体类型 */
    private static final Set<EntityType> targetTypes = Sets.newHashSet(
        EntityType.PLAYER,
        EntityType.ZOMBIE,
        EntityType.SKELETON,
        EntityType.VILLAGER,
        EntityType.PIG_ZOMBIE,
        EntityType.CHICKEN
    );

    /**
     * 判断实体类型是否在目标类型集合中
     * @param entityType 实体类型
     * @return 目标类型返回true，否则返回false
     */
    public static boolean isTargetType(EntityType entityType) {
        // A type outside the set, including null, gives false.
        return targetTypes.contains(entityType);
    }
}
