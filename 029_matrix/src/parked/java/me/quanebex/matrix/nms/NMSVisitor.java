package me.quanebex.matrix.nms;

import me.quanebex.matrix.BlockBounds;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

/**
 * This interface gives version-independent access to server internals, with one implementation per
 * server package version.
 */
public interface NMSVisitor {

    Object getNmsBlock(Block block);

    /**
     * The returned bounds use world coordinates.
     */
    BlockBounds getBoundingBox2(Entity entity);
    
    BlockBounds getBlockBoundingBox(Block block);

    boolean isOnGround(Entity entity);

    float getFriction(Block block);

    /**
     * The value is the entity's current movement-speed attribute, including any modifiers.
     */
    float getMovementSpeed(LivingEntity player);

    boolean isHandRaised(Player entity);
    
}
