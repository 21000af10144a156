package me.quanebex.matrix.nms;

import me.quanebex.matrix.BoundingBox;
import me.quanebex.matrix.BoxContext;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Version-specific access to server internals. It takes Bukkit types and returns the plugin's
 * BoundingBox.
 */
public interface NMSVisitor {

    BoundingBox visitEntity(final Entity entity);

    /**
     * Returns Object, so callers must cast to the type the implementation returns.
     */
    Object visitBlock(final Block block);

    /*
     * Return boolean on whether the player should be exempt from being flagged.
     */
    boolean isPlayerExempt(final Player player);

    /*
     * Return hardness of block.
     */
    float getBlockHardness(final Block block);

    /*
     * Whether the item can hold in hand.
     */
    boolean isItemHoldable(final ItemStack item);

    /*
     * Get player dig speed.
     */
    float getDigSpeed(final Player player, final Block block);

    /*
     * Get the bounding boxes of a block.
     */
    BoundingBox[] getBoxes(final Block block, final BoxContext context);

    /*
     * The max health of that this entity can have.
     */
    float getMaxHealth(final LivingEntity entity);

    /*
     * Checks if the column at these coordinates is loaded.
     */
    boolean isColumnLoaded(final World world, final int bx, final int bz);

    /*
     * Get a block type.
     */
    default Material getBlockType(final World world, final int x, final int y, final int z) {
        // The default uses only the Bukkit API, and implementations may override it.
        return world.getBlockAt(x, y, z).getType();
    }

    /*
     * Get a moving entity controller for moving server-side entities.
     */
    @Deprecated
    MovingEntity getMovingEntity(final World world);

    /*
     * Get the collision box of a block.
     */
    BoundingBox getBlockBox(final Block block);

    /*
     * Check if an entity is in water
     */
    boolean isEntityInWater(final org.bukkit.entity.Entity entity);
}
