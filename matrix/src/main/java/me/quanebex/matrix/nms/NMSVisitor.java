/*
 * Declares the version-specific operations the plugin uses to reach server internals. These cover
 * block and entity collision boxes, the ground flag, friction, item use and consumption, block
 * damage and chunk loading. Only the potion level has a shared default, built on the Bukkit API
 * alone.
 */
package me.quanebex.matrix.nms;

import me.quanebex.matrix.BoundingBox2;
import me.quanebex.matrix.BoxType;

import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public interface NMSVisitor {

    Object getNMSBlock(Block block);

    BoundingBox2 getEntityHitbox(Entity entity);
    
    BoundingBox2 getBlockBoundingBox(Block block);

    /**
     * Returns an array, so one block can yield several boxes for the given BoxType.
     */
    BoundingBox2[] getBlockShape(Block block, BoxType boxType);

    boolean isOnGround(Entity entity);

    void setOnGround(Entity entity, boolean ground);

    float getFrictionFactor(Block block);

    float getMovementSpeedAttributeValue(LivingEntity player);

    boolean isHandRaised(Player entity);

    void cleanUsingItems(Player player);

    boolean isSlowdownItem(ItemStack itemStack);

    int getItemConsumeRequireTicks(ItemStack itemStack);

    float getBlockDamage(Player player, Block block);

    boolean isChunkLoaded(World world, int chunkX, int chunkZ);

    /**
     * The effect's level (its amplifier plus one), 0 without it.
     */
    default int getPotionEffectLevel(Player player, PotionEffectType type) {
        PotionEffect effect = player.getPotionEffect(type);
        return effect == null ? 0 : effect.getAmplifier() + 1;
    }
    
}
