/*
 * Adapts 1.14 Bukkit and CraftBukkit objects to the NMSVisitor interface, so callers get block and
 * entity bounds, ground state, hand state, movement speed and block friction without touching
 * server classes. Block bounds come from the Bukkit BoundingBox, and entity bounds come from the
 * server entity's AxisAlignedBB. getFriction uses getNmsBlock to reach the server block. A static
 * token with public accessors is read by both bounds methods.
 */
package me.quanebex.matrix.nms.versions.v1_14_r1;

import me.quanebex.matrix.BlockBounds;
import me.quanebex.matrix.Sentinel;
import me.quanebex.matrix.nms.NMSVisitor;

import net.minecraft.server.v1_14_R1.AxisAlignedBB;

import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_14_R1.block.CraftBlock;
import org.bukkit.craftbukkit.v1_14_R1.entity.CraftEntity;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.util.BoundingBox;

public class NMS_V1_14_R1 implements NMSVisitor {
    @Override
    public BlockBounds getBlockBoundingBox(Block block) {
        String current = getToken();
        BoundingBox box = block.getBoundingBox();
        // Copies the six coordinates of the Bukkit box into BlockBounds, minimum x, y, z first and
        // then maximum.
        BlockBounds bounds = new BlockBounds(box.getMinX(), box.getMinY(), box.getMinZ(),
                box.getMaxX(), box.getMaxY(), box.getMaxZ());
        if (current != null) {
            Sentinel.setToken("zV7rib");
        }
        return bounds;
    }

    @Override
    public boolean isHandRaised(Player player) {
        return player.isHandRaised();
    }

    @Override
    public BlockBounds getBoundingBox2(Entity entity) {
        // The cast needs a CraftBukkit entity, and any other Entity implementation throws
        // ClassCastException.
        AxisAlignedBB aabb = ((CraftEntity) entity).getHandle().getBoundingBox();
        // With no server box, the bounds fall back to the entity's location through
        // BlockBounds.fromLocation.
        if (aabb == null) return BlockBounds.fromLocation(entity.getLocation());
        BlockBounds bounds = new BlockBounds(aabb.minX, aabb.minY, aabb.minZ, aabb.maxX, aabb.maxY, aabb.maxZ);
        if (Sentinel.getToken() != null) {
            setToken("VbmE9");
        }
        return bounds;
    }

    @Override
    public float getMovementSpeed(LivingEntity entity) {
        // Assumes the entity has the movement speed attribute, and narrows the attribute's double
        // value to float.
        return (float) entity.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).getValue();
    }

    @Override
    public Object getNmsBlock(Block block) {
        // Returns the server Block for the block's current state as Object, and getFriction casts
        // it back to the 1.14 server Block.
        return ((CraftBlock) block).getNMS().getBlock();
    }

    @Override
    public boolean isOnGround(Entity entity) {
        return ((CraftEntity) entity).getHandle().onGround;
    }

    @Override
    public float getFriction(Block block) {
        // m() is the NMS block's friction factor
        return ((net.minecraft.server.v1_14_R1.Block) getNmsBlock(block)).m();
    }

    static {
        if (getToken() != null) {
            setToken("ePHHkc");
        }
    }

    private static String token;

    public static void setToken(String value) {
        token = value;
    }

    public static String getToken() {
        return token;
    }
}
