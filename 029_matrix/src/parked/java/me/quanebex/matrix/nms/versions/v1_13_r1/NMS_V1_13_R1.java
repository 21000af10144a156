/*
 * Implements NMSVisitor against the 1.13 R1 server internals, where a block's collision comes from
 * a VoxelShape rather than a single box. Block bounds use a box taken from that shape, shifted by
 * the block's coordinates. Entity bounds, ground state, friction and movement speed are read from
 * CraftBukkit handles, as in the other adapters. When shape.b() is true or the entity box is null,
 * the result is BlockBounds.fromLocation.
 */
package me.quanebex.matrix.nms.versions.v1_13_r1;

import me.quanebex.matrix.BlockBounds;
import me.quanebex.matrix.nms.NMSVisitor;

import net.minecraft.server.v1_13_R1.AxisAlignedBB;
import net.minecraft.server.v1_13_R1.BlockPosition;
import net.minecraft.server.v1_13_R1.IBlockData;
import net.minecraft.server.v1_13_R1.VoxelShape;
import net.minecraft.server.v1_13_R1.WorldServer;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_13_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_13_R1.block.CraftBlock;
import org.bukkit.craftbukkit.v1_13_R1.entity.CraftEntity;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class NMS_V1_13_R1 implements NMSVisitor {
	
    @Override
    public Object getNmsBlock(Block block) {
        // Goes from the CraftBlock's block data to its block type; getFriction relies on this
        // returning the 1.13 R1 block class.
        return ((CraftBlock) block).getNMS().getBlock();
    }

    @Override
    public BlockBounds getBlockBoundingBox(Block basicBlock) {

        CraftBlock craftBlock = (CraftBlock) basicBlock;

        IBlockData blockData = craftBlock.getNMS();
        blockData.getBlock();
        CraftWorld world = (CraftWorld) craftBlock.getWorld();
        WorldServer handle = world.getHandle();
        BlockPosition position = new BlockPosition(basicBlock.getX(), basicBlock.getY(), basicBlock.getZ());

        // The shape depends on the world and position as well as the block data, so the world
        // handle and a BlockPosition are built first.
        VoxelShape shape = blockData.g(handle, position);

        // When b() reports true, no box is read from the shape and the location-based fallback is
        // returned.
        if (shape.b()) {
            return BlockBounds.fromLocation(basicBlock.getLocation());
        }

        AxisAlignedBB bb = shape.a();

        // The shape is relative to the block, so offset it by the block's location
        Location blockLocation = basicBlock.getLocation();

        // Block (10, 64, -3) with a, b, c = 0, 0, 0 and d, e, f = 1, 0.5, 1 gives (10, 64, -3) to
        // (11, 64.5, -2).
        return new BlockBounds(
                blockLocation.getX() + bb.a,
                blockLocation.getY() + bb.b,
                blockLocation.getZ() + bb.c,
                blockLocation.getX() + bb.d,
                blockLocation.getY() + bb.e,
                blockLocation.getZ() + bb.f
        );
    }

    @Override
    public BlockBounds getBoundingBox2(Entity entity) {
        // Unlike block shapes, the entity box is copied as returned, with no offset added.
        AxisAlignedBB boundingBox = ((CraftEntity) entity).getHandle().getBoundingBox();

        if (boundingBox == null) {
            return BlockBounds.fromLocation(entity.getLocation());
        }

        return new BlockBounds(
                boundingBox.a,
                boundingBox.b,
                boundingBox.c,
                boundingBox.d,
                boundingBox.e,
                boundingBox.f
        );
    }

    @Override
    public boolean isOnGround(Entity entity) {
        return ((CraftEntity) entity).getHandle().onGround;
    }

    @Override
    public float getFriction(Block block) {
        return ((net.minecraft.server.v1_13_R1.Block) getNmsBlock(block)).n();
    }

    @Override
    public float getMovementSpeed(LivingEntity player) {
        return (float) player.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).getValue();
    }
    
    @Override
    public boolean isHandRaised(Player player) {
        return player.isHandRaised();
    }
}
