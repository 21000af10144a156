/*
 * Hides version-specific server internals behind one interface, answering questions about
 * entities, players, blocks, items, chunk loading and health, and turning blocks or entities into
 * BlockViolation records.
 */
package me.quanebex.matrix.nms;

import me.quanebex.matrix.BlockViolation;
import me.quanebex.matrix.CheckContext2;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface NMSVisitor {

    boolean isExempt(Entity entity);

    Enum<?> getGameMode(Player player);

    Material getBlockMaterial(Block block);

    Object getBlockHandle(Block block);
    float getDigSpeed(Player p, Block block);
    float getBlockHardness(Block p);
    boolean canUseItem(ItemStack itemStack);
    boolean isChunkLoaded(World world, int x, int z);

    BlockViolation getBlockInfo(Block block);
    BlockViolation getEntityData(Entity entity);
    @Deprecated
    MovingEntity getMovingEntity(World world);

    float getEntityHealth(LivingEntity entity);

    boolean isCheckable(Player player);

    /**
     * Unlike getBlockInfo, this takes a CheckContext2 and can return several violations at once.
     */
    BlockViolation[] getViolations(Block block, CheckContext2 context);
}
