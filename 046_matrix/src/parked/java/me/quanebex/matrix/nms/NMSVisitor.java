/*
 * Gives version-independent access to server internals for players, blocks and entities, such as
 * exemption, block info, hardness, break speed, attack damage and chunk loading. Each server
 * version supplies its own implementation, and only getBlockType has a shared default, which
 * decides from a marker and a settings flag whether to read a block or report air.
 */
package me.quanebex.matrix.nms;

import me.quanebex.matrix.BlockInfo;
import me.quanebex.matrix.Settings;
import me.quanebex.matrix.BlockSelector;
import me.quanebex.matrix.WorldHelper;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface NMSVisitor {

    boolean isExempt(Player p);

    BlockInfo getBlockInfo(Block block);

    @Deprecated MovingEntity getMovingEntity(World world);

    /**
     * Four cases: marker set and checkLoaded off gives air; no marker and checkLoaded on reads the
     * block only if its chunk is loaded, otherwise air; the other two read the block directly.
     */
    default Material getBlockType(World world, int x, int y, int z) {
        String marker = NMSManager.getMarker();
        if (marker != null && !Settings.checkLoaded) {
            return Material.AIR;
        }
        // Only this case checks that the chunk at x and z is loaded before reading, so an unloaded
        // chunk gives air here.
        if(marker==null && Settings.checkLoaded) {
        	if(WorldHelper.isLoaded(world, x, z)) {
        		return world.getBlockAt(x, y, z).getType();
        	}else {
        		return Material.AIR;
        	}
        }
        return world.getBlockAt(x, y, z).getType();
    }

    boolean isBlockItem(ItemStack itemstack);

    BlockInfo[] getBlockInfos(Block block, BlockSelector blockSelector);

    float getHardness(Block block);

    BlockInfo getBlockFor(Entity entity);

    boolean isChunkLoaded(World world, int chunkX, int chunkZ);

    boolean isClimbing(Entity entity);

    float getBreakSpeed(Player player, Block block);

    float getAttackDamage(LivingEntity entity);

    Object getBlockData(Block block);
}
