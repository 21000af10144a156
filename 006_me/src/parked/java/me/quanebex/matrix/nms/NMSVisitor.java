/*
 * Declares the version-specific bridge through which the plugin reads server internals for blocks,
 * entities and players, returning Bukkit types, floats or PlayerData2 records so callers stay
 * independent of any one server version.
 */
package me.quanebex.matrix.nms;

import me.quanebex.matrix.CheckSettings;
import me.quanebex.matrix.PlayerData2;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface NMSVisitor {

    PlayerData2[] collectBlockData(Block block, CheckSettings settings);

    PlayerData2 getEntityData(Entity entity);

    float getBreakSpeed(Player player, Block block);

    PlayerData2 getBlockData(Block block);

    /**
     * Returns a raw Enum, so callers must know which concrete enum type the implementation hands
     * back before comparing values.
     */
    Enum getPlayerState(Player player);

    boolean isEntityInWater(Entity entity);

    boolean hasChunkLoaded(World world, int x, int z);

    Object getBlockNmsState(Block block);

    float getBlockFriction(Block block);

    Material getBlockMaterial(Block block);

    float getEntityHealth(LivingEntity entity);

    boolean isPlayerFlying(Player player);

    @Deprecated
    MovingEntity getMovingEntity(World world);

    boolean isWeapon(ItemStack item);
}
