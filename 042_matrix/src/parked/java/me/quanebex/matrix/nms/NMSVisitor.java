/*
 * Declares the server-version-specific queries the checks rely on, such as exemption, item
 * usability, block state, slipperiness, hardness, armor, climbing, load state and block or entity
 * info. The default getBlockMaterial reads a block's material under two switches,
 * NMSManager.skipLoadCheck and NmsFlags.chunkCheck.
 */
package me.quanebex.matrix.nms;

import me.quanebex.matrix.BlockChecks;
import me.quanebex.matrix.BlockInfo;
import me.quanebex.matrix.BlockRef;
import me.quanebex.matrix.NmsFlags;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * NMS Visitor
 * 
 * 有关NMS实现方面的检测全部交给NMS处理
 * 
 */
public abstract interface NMSVisitor {
	boolean isExempt(Player paramPlayer);

	boolean isUsableItem(ItemStack is);

    Object getBlockState(Block block);

    boolean isLoaded(World world, int x, int z);

	boolean isEntityClimbing(Entity entity);    

	float getBlockSlipperiness(Block block);

	float getArmorValue(LivingEntity livingEntity);

	float getBlockHardness(Player p, Block block);

	@Deprecated
	MovingEntity getMovingEntity(World world);    

	BlockInfo getBlockInfo(Block block);

        BlockInfo[] collectBlockInfo(Block block, BlockRef blockRef);

	/**
	 * @param entity the entity
	 * @return a BlockInfo instance
	 */
	BlockInfo getEntityInfo(Entity entity);

    // Blocks rejected by the load check are reported as AIR
    default Material getBlockMaterial(World w, int x, int y, int z) {
        boolean skipLoadCheck = NMSManager.skipLoadCheck();
        boolean chunkCheck = NmsFlags.chunkCheck;
        // When the load check is skipped, AIR is returned only with chunkCheck off; with it on,
        // the world is read directly.
        if (skipLoadCheck) {
            if (!chunkCheck) {
                return Material.AIR;
            }
        } else if (chunkCheck && !BlockChecks.isLoaded(w, x, z)) {
            return Material.AIR;
        }
        return w.getBlockAt(x, y, z).getType();
    }
}
