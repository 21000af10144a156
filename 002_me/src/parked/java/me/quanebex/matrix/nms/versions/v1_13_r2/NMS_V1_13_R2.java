/*
 * Answers the same NMSVisitor queries for a second server build, mostly by casting Bukkit objects
 * to CraftBukkit classes and calling into the server's world, block, entity and item objects.
 * Damage and shape queries look up the block state in the world at a BlockPosition built from the
 * block's coordinates. The single bounding box comes straight from Bukkit's Block.getBoundingBox.
 * Shape boxes are shifted from block-relative to world coordinates before being returned. A static
 * CheckKeys array sits alongside; getBlockShapes and getBlockDamage update shared CheckKeys state
 * only after computing their results, so the returned values do not depend on it.
 */
package me.quanebex.matrix.nms.versions.v1_13_r2;

import java.util.List;

import me.quanebex.matrix.AxisBox;
import me.quanebex.matrix.ShapeMode;
import me.quanebex.matrix.CheckKeys;
import me.quanebex.matrix.nms.NMSVisitor;

import net.minecraft.server.v1_13_R2.AxisAlignedBB;
import net.minecraft.server.v1_13_R2.BlockPosition;
import net.minecraft.server.v1_13_R2.EnumAnimation;
import net.minecraft.server.v1_13_R2.IBlockData;
import net.minecraft.server.v1_13_R2.VoxelShape;
import net.minecraft.server.v1_13_R2.WorldServer;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_13_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_13_R2.block.CraftBlock;
import org.bukkit.craftbukkit.v1_13_R2.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_13_R2.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_13_R2.inventory.CraftItemStack;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.BoundingBox;

public class NMS_V1_13_R2 implements NMSVisitor {
    private static CheckKeys[] checkKeys;

    static {
        if (getCheckKeys() != null) {
            setCheckKeys(new CheckKeys[2]);
        }
    }

    @Override
    public AxisBox[] getBlockShapes(Block block, ShapeMode mode) {
        final CheckKeys[] keys = getCheckKeys();
        final WorldServer world = ((CraftWorld) block.getWorld()).getHandle();
        final BlockPosition pos = new BlockPosition(block.getX(), block.getY(), block.getZ());
        // The state is read from the world at pos, so it reflects what the world holds there at
        // call time.
        final IBlockData data = world.getType(pos);
        // OUTLINE selects the outline shape; every other mode, null included, selects the
        // collision shape.
        VoxelShape voxelShape = mode == ShapeMode.OUTLINE ? data.getShape(world, pos) : data.getCollisionShape(world, pos);
        final List<AxisAlignedBB> boundingBoxes = voxelShape.d();
        // This build has no single-box fallback, so an empty box list gives an empty array.
        final AxisBox[] shapes = new AxisBox[boundingBoxes.size()];
        int boxCount = 0;
        for(final AxisAlignedBB bb : boundingBoxes) {
            // Block (10, 64, -3) with a box from 0 to 1 on each axis becomes 10 to 11, 64 to 65
            // and -3 to -2.
            shapes[boxCount++] = new AxisBox(block.getX() + bb.minX, block.getY() + bb.minY, block.getZ() + bb.minZ, block.getX() + bb.maxX, block.getY() + bb.maxY, block.getZ() + bb.maxZ);
        }
        // The tag is set only after the array is filled, so the returned shapes are the same
        // either way.
        if(keys != null) {
            CheckKeys.setTag("NCPEhc");
        }
        return shapes;
    }

    @Override
    public int getUseDuration(ItemStack stack) {
    	net.minecraft.server.v1_13_R2.ItemStack nmsitem = CraftItemStack.asNMSCopy(stack);
    	return nmsitem.getItem().c(nmsitem);
    }

    @Override
    public boolean isHandRaised(Player player) {
        return player.isHandRaised();
    }

    @Override
    public float getMovementSpeed(LivingEntity entity) {
    	AttributeInstance instance = entity.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED);
        return (float) instance.getValue();
    }
    
    @Override
    public float getBlockDamage(Player player, Block block) {
    	WorldServer world = ((CraftWorld) block.getWorld()).getHandle();
    	BlockPosition pos = new BlockPosition(block.getX(), block.getY(), block.getZ());
    	// Damage depends on both the player's server handle and the block state at pos.
    	float damage = world.getType(pos).getDamage(((CraftPlayer) player).getHandle(), world, pos);
    	if(CheckKeys.getTag() == null) {
    		setCheckKeys(new CheckKeys[3]);
    	}
    	return damage;
    }
    
    @Override
    public boolean isUsingItem(ItemStack status) {
    	net.minecraft.server.v1_13_R2.ItemStack nmsitem = CraftItemStack.asNMSCopy(status);
    	// Any use animation other than NONE counts as the item being in use.
    	return nmsitem.getItem().d(nmsitem) != EnumAnimation.NONE;
    }

    @Override
    public boolean isChunkLoaded(org.bukkit.World w, int x, int z) {
        // The cast requires a CraftWorld; x and z reach the chunk provider unchanged.
        return ((CraftWorld) w).getHandle().getChunkProvider().isLoaded(x, z);
    }

    @Override
    public Object getBlockHandle(Block block) {
        return ((CraftBlock) block).getNMS().getBlock();
    }

    @Override
    public float getBlockHardness(Block block) {
        // Casts the handle from getBlockHandle back to this build's server Block type.
        return ((net.minecraft.server.v1_13_R2.Block) getBlockHandle(block)).n();
    }

    @Override
    public AxisBox getBlockBoundingBox(Block block) {
    	// Bukkit already reports world coordinates, so the values are copied across with no
    	// offset.
    	BoundingBox bb = block.getBoundingBox();
    	return new AxisBox(bb.getMinX(), bb.getMinY(), bb.getMinZ(), bb.getMaxX(), bb.getMaxY(), bb.getMaxZ());
    }

    @Override
    public boolean isOnGround(Entity entity) {
        return ((CraftEntity) entity).getHandle().onGround;
    }

    @Override
    public AxisBox getEntityBoundingBox(Entity entity) {
    	AxisAlignedBB bufferArray = ((CraftEntity) entity).getHandle().getBoundingBox();
    	// The fields are passed in the order AxisBox takes: minimum x, y and z, then maximum x, y
    	// and z.
    	return new AxisBox(bufferArray.minX, bufferArray.minY, bufferArray.minZ, bufferArray.maxX, bufferArray.maxY, bufferArray.maxZ);
    }

    public static void setCheckKeys(CheckKeys[] keys) {
        // Every instance sees the new array on its next getCheckKeys call.
        NMS_V1_13_R2.checkKeys = keys;
    }

    public static CheckKeys[] getCheckKeys() {
        return checkKeys;
    }
}
