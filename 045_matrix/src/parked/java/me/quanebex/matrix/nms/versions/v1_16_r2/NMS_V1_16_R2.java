/*
 * Adapts Bukkit objects to server internals for the 1.16 R2 build, implementing NMSVisitor by
 * casting arguments to CraftBukkit classes and querying their handles. Calls into internals pass
 * runtime failures through unwrap, which returns the same exception to be rethrown. A static
 * String array, shared by all instances through getCache and setCache, links two methods:
 * getBlockDamage stores a two-slot array whenever AbstractPacketListener's cache is null, and
 * getBlockShapes then calls AbstractPacketListener.setTag only while this array is non-null.
 * Non-CraftBukkit arguments make the casts throw ClassCastException.
 */
package me.quanebex.matrix.nms.versions.v1_16_r2;

import java.util.List;

import me.quanebex.matrix.ShapeType;
import me.quanebex.matrix.SimpleBox;
import me.quanebex.matrix.AbstractPacketListener;
import me.quanebex.matrix.nms.NMSVisitor;

import net.minecraft.server.v1_16_R2.AxisAlignedBB;
import net.minecraft.server.v1_16_R2.BlockPosition;
import net.minecraft.server.v1_16_R2.EntityHuman;
import net.minecraft.server.v1_16_R2.EnumAnimation;
import net.minecraft.server.v1_16_R2.IBlockData;
import net.minecraft.server.v1_16_R2.VoxelShape;
import net.minecraft.server.v1_16_R2.WorldServer;

import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_16_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_16_R2.block.CraftBlock;
import org.bukkit.craftbukkit.v1_16_R2.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_16_R2.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.v1_16_R2.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_16_R2.inventory.CraftItemStack;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.BoundingBox;

public class NMS_V1_16_R2 implements NMSVisitor {
    /**
     * Starts null and is assigned only through setCache; every instance sees the same array.
     */
    private static String[] cache;

    @Override
    public float getAbsorptionAmount(LivingEntity entity) {
        // A human handle is read through EntityHuman; any other LivingEntity is read through its
        // own handle.
        Object handle = ((CraftLivingEntity)entity).getHandle();
        if (handle instanceof EntityHuman) {
            return ((EntityHuman) handle).dM();
        }
        // Casts once more because the Object-typed handle local cannot call getAbsorptionHearts.
        return ((CraftLivingEntity)entity).getHandle().getAbsorptionHearts();
    }

    @Override
    public boolean isOnGround(Entity itemEntity) {
        return ((CraftEntity) itemEntity).getHandle().isOnGround();
    }

    @Override
    public float getFriction(Block block) {
        // The Object from getNmsBlock must be cast to the internal Block before getFrictionFactor
        // can be called.
        net.minecraft.server.v1_16_R2.Block nmsBlock = (net.minecraft.server.v1_16_R2.Block) getNmsBlock(block);
        return nmsBlock.getFrictionFactor();
    }

    @Override
    public float getBlockDamage(Player player, Block block) {
        String[] cache = NMS_V1_16_R2.getCache();
        WorldServer handle = ((CraftWorld)block.getWorld()).getHandle();
        BlockPosition blockPosition = new BlockPosition(block.getX(), block.getY(), block.getZ());
        String[] cacheRef = cache;
        try {
            // The damage comes from the block state at this position, evaluated for the player's
            // internal handle in this world.
            float damage = handle.getType(blockPosition)
                    .getDamage(((CraftPlayer)player).getHandle(), handle, blockPosition);
            // Checks AbstractPacketListener's cache rather than this class's; each call that finds
            // it null stores a new two-slot array here.
            if (AbstractPacketListener.getCache() == null) {
                NMS_V1_16_R2.setCache(new String[2]);
            }
            return damage;
        } catch (RuntimeException e) {
            throw unwrap(e);
        }
    }

    @Override
    public boolean isHandRaised(Player player) {
        return player.isHandRaised();
    }

    @Override
    public boolean isChunkLoaded(org.bukkit.World world, int x, int z) {
        // x and z go straight to Bukkit's World.isChunkLoaded, so they are chunk coordinates, not
        // block coordinates.
        return world.isChunkLoaded(x, z);
    }

    @Override
    public boolean isUsingItem(ItemStack stack) {
        net.minecraft.server.v1_16_R2.ItemStack nmsIs;
        nmsIs = CraftItemStack.asNMSCopy(stack);
        try {
            // True for any animation except NONE, judged from the stack alone.
            return nmsIs.getItem().d_(nmsIs) != EnumAnimation.NONE;
        } catch (RuntimeException e) {
            throw unwrap(e);
        }
    }

    @Override
    public SimpleBox getBlockBox(Block block) {
        // One box from Bukkit, in contrast to the per-part list getBlockShapes builds.
        BoundingBox boundingBox = block.getBoundingBox();
        return new SimpleBox(
                boundingBox.getMinX(),
                boundingBox.getMinY(),
                boundingBox.getMinZ(),
                boundingBox.getMaxX(),
                boundingBox.getMaxY(),
                boundingBox.getMaxZ()
        );
    }

    @Override
    public SimpleBox getEntityBox(Entity entity) {
        CraftEntity craftEntity = (CraftEntity) entity;
        AxisAlignedBB boundingBox = craftEntity.getHandle().getBoundingBox();
        try {
            // Without an internal box, the entity's location supplies the box; otherwise its six
            // bounds are copied with no block offset.
            return boundingBox == null
                    ? SimpleBox.fromLocation(
                    entity.getLocation())
                    : new SimpleBox(
                    boundingBox.minX,
                    boundingBox.minY,
                    boundingBox.minZ,
                    boundingBox.maxX,
                    boundingBox.maxY,
                    boundingBox.maxZ);
        } catch (RuntimeException e) {
            throw unwrap(e);
        }
    }

    @Override
    public Object getNmsBlock(Block block) {
        return ((CraftBlock)block).getNMS().getBlock();
    }

    @Override
    public SimpleBox[] getBlockShapes(Block block, ShapeType shapeType) {
        WorldServer handle = ((CraftWorld)block.getWorld()).getHandle();
        String[] cache = NMS_V1_16_R2.getCache();
        BlockPosition blockPosition = new BlockPosition(block.getX(), block.getY(), block.getZ());
        String[] cacheRef = cache;
        IBlockData blockData = handle.getType(blockPosition);
        VoxelShape shape;
        try {
            // Only OUTLINE picks the outline shape; any other ShapeType value gets the collision
            // shape.
            shape = shapeType == ShapeType.OUTLINE ? blockData.getShape(handle, blockPosition) : blockData.getCollisionShape(handle, blockPosition);
        } catch (RuntimeException e) {
            throw unwrap(e);
        }
        List<AxisAlignedBB> axisAlignedBBList = shape.d();
        // Sized to the list, so a shape with no parts returns a zero-length array.
        SimpleBox[] result = new SimpleBox[axisAlignedBBList.size()];
        int i = 0;
        // shape boxes are relative to the block, so offset them to world coordinates
        for (AxisAlignedBB bb : axisAlignedBBList) {
            // For example, a part from x 0.25 to 0.75 on a block at x = 10 becomes 10.25 to 10.75.
            result[i++] = new SimpleBox(block.getX() + bb.minX, block.getY() + bb.minY, block.getZ() + bb.minZ, block.getX() + bb.maxX, block.getY() + bb.maxY, block.getZ() + bb.maxZ);
        }
        // Decided by the cache value captured at the start of the call, not by its current value.
        if (cacheRef != null) {
            AbstractPacketListener.setTag("DtBt2");
        }
        return result;
    }

    public static void setCache(String[] cache) {
        NMS_V1_16_R2.cache = cache;
    }

    public static String[] getCache() {
        return cache;
    }

    /**
     * Gives back its argument as is, so callers rethrow the very exception they caught.
     */
    private static RuntimeException unwrap(RuntimeException runtimeException) {
        return runtimeException;
    }

    static {
        if (NMS_V1_16_R2.getCache() != null) {
            NMS_V1_16_R2.setCache(new String[1]);
        }
    }
}
