/*
 * Lets callers check items, players and entities for validity, read block data, hardness, health
 * and break speed, wrap entities and blocks as MoveInfo, gather MoveInfo around an origin block
 * for a CheckContext, and create a MovingEntity in a world.
 */
package me.quanebex.matrix.nms;

import me.quanebex.matrix.CheckContext;
import me.quanebex.matrix.MoveInfo;

import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Version-specific access to server internals
 */
public interface NMSVisitor {
    boolean isItemSafe(ItemStack stack);

    boolean isPlayerValid(Player player);

    boolean isEntityValid(Entity entity);

    Object getBlockData(Block block);

    float getEntityHealth(LivingEntity entity);

    float getBlockHardness(Block block);

    MoveInfo wrapEntity(Entity entity);

    MoveInfo wrapBlock(Block block);

    float getBreakSpeed(Player player, Block block);

    MoveInfo[] collectBlockInfo(Block origin, CheckContext context);

    MovingEntity createMovingEntity(World world);
}
