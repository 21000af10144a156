/*
 * Declares per-server-version lookups: entity health and exemption, item and player checks, chunk
 * readiness, block and entity bounding boxes as AxisBox values, break speed, resistance and raw
 * block data.
 */
package me.quanebex.matrix.nms;

import me.quanebex.matrix.ActionType;
import me.quanebex.matrix.AxisBox;

import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface NMSVisitor {

    float getEntityHealth(LivingEntity livingEntity);

    boolean isItemAllowed(ItemStack itemStack);

    boolean isEntityExempt(Entity entity);

    boolean isChunkReady(World world, int x, int z);

    /**
     * Marked deprecated, so callers get compiler warnings when they use it.
     */
    @Deprecated
    MovingEntity getMovingEntity(World world);

    /**
     * Returns an array of boxes for one block under a given ActionType, while describeBlock
     * returns a single box.
     */
    AxisBox[] getAffectedBlocks(Block block, ActionType actionType);

    AxisBox describeBlock(Block block);

    AxisBox describeEntity(Entity entity);

    float getBreakSpeed(Player player, Block block);

    float getBlockResistance(Block block);

    Object getBlockData(Block block);

    boolean isPlayerExempt(Player player);
}
