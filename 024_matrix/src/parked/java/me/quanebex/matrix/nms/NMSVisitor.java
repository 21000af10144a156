/*
 * Declares Bukkit-facing queries for block drops per tool type, block hardness, dig speed, chunk
 * loading, weapons, attack damage, water and flight, and wraps entities and blocks into
 * MatrixObject. getNmsBlock returns a plain Object, so callers must cast it to whatever server
 * type they expect.
 */
package me.quanebex.matrix.nms;

import me.quanebex.matrix.MatrixObject;
import me.quanebex.matrix.ToolType;

import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface NMSVisitor {
    Object getNmsBlock(Block block);

    /**
     * Still callable, but flagged deprecated; it hands back a MovingEntity tied to the given
     * world.
     */
    @Deprecated
    MovingEntity getMovingEntity(World world);

    MatrixObject[] getBlockDrops(Block block, ToolType tool);

    float getBlockHardness(Block block);

    MatrixObject wrapEntity(Entity entity);

    float getDigSpeed(Player player, Block block);

    boolean isChunkLoaded(World world, int chunkX, int chunkZ);

    boolean isWeapon(ItemStack itemStack);

    float getAttackDamage(LivingEntity entity);

    boolean isInWater(Entity entity);

    boolean canFly(Player player);

    MatrixObject wrapBlock(Block block);
}
