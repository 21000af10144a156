package me.quanebex.matrix.nms;

import me.quanebex.matrix.CollisionBox;
import me.quanebex.matrix.PlayerData;

import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * An interface for more unity access
 */
public interface NMSVisitor {

    /**
     * obtain a nms block
     *
     * @param block the bukkit block
     * @return the nms block
     */
    Object visitBlock(Block block);

    /**
     * get block information
     *
     * @param block bukkit block
     * @return a item, containing block information
     */
    CollisionBox getBlockInfo(Block block);

    /**
     * check if loading chunk is allowed
     *
     * @param world the world to check
     * @return true if loading chunk is allowed
     */
    boolean canLoadChunk(World world, int x, int z);

    /**
     * Check if prediction for a entity type is supported
     *
     * @param entity bukkit entity
     * @return true if type of the entity is supported
     */
    boolean isEntitySupported(Entity entity);

    /**
     * Check if the item is allowed
     *
     * @param itemStack item stack
     * @return true if the item is allowed
     */
    boolean isItemAllowed(ItemStack itemStack);

    /**
     * get the hardness of the block
     *
     * @param block block location
     * @return hardness
     */
    float getBlockHardness(Block block);

    /**
     * get entity information
     *
     * @param entity bukkit entity
     * @return entity information
     */
    CollisionBox getEntityInfo(Entity entity);

    /**
     * check if player is exempt
     *
     * @param player bukkit player
     * @return true if player is exempt
     */
    boolean isPlayerExempt(Player player);

    /**
     * create a moving entity
     *
     * @param world which world to spawn in
     * @return the moving entity
     */
    @Deprecated
    MovingEntity getMovingEntity(World world);

    /**
     * get the factor of a living entity
     *
     * @param livingEntity the living entity
     * @return the factor
     */
    float getLivingEntityFactor(LivingEntity livingEntity);

    /**
     * just like getBlockInfo
     *
     * @param block bukkit block
     * @return a list of block infos
     */
    CollisionBox[] getBlockInfos(Block block, PlayerData player);

    /**
     * calculate the block dig speed
     *
     * @param player the digging player
     * @param block the block being dug
     * @return the dig speed
     */
    float getBreakSpeed(Player player, Block block);


}
