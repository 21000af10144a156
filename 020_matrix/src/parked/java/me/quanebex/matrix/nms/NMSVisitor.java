/*
 * Declares the block, entity, item and player queries a backend answers, including check results,
 * block data, and a MovingEntity for a world.
 */
package me.quanebex.matrix.nms;

import me.quanebex.matrix.CheckResult;
import me.quanebex.matrix.CheckContext;

import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface NMSVisitor {
    public float getPlayerBlockValue(Player player, Block block);

    public float getHealthFactor(LivingEntity entity);

    public float getBlockSpeed(Block block);

    public boolean isItemAllowed(ItemStack item);

    public boolean isExempt(Entity entity);

    public boolean hasBypass(Player player);

    /**
     * Unlike checkBlock, returns an array of results and also takes a CheckContext.
     */
    public CheckResult[] getResults(Block block, CheckContext flagSet);

    /**
     * Typed as Object, so a caller must know the concrete type to cast to.
     */
    public Object getBlockData(Block block);

    public CheckResult checkEntity(Entity entity);

    public CheckResult checkBlock(Block block);

    public MovingEntity getMovingEntity(World world);

}
