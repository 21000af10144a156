/*
 * Adapts Bukkit objects to server internals for the 1.16 R1 build, implementing NMSVisitor by
 * casting each Bukkit argument to its CraftBukkit class and reading values from the underlying
 * handle. Methods that call into internals route runtime failures through unwrap, which hands back
 * the same exception, so the original is rethrown. A static array, reached through getCache and
 * setCache, is shared by all instances. getBlockDamage installs a four-slot array there whenever
 * AbstractPacketListener's own cache is null, and getBlockShapes calls
 * AbstractPacketListener.setTag only while that array is non-null. Arguments that are not
 * CraftBukkit-backed make the casts throw ClassCastException.
 */
package me.quanebex.matrix.nms.versions.v1_16_r1;

import java.util.List;

import me.quanebex.matrix.ShapeType;
import me.quanebex.matrix.SimpleBox;
import me.quanebex.matrix.AbstractPacketListener;
import me.quanebex.matrix.nms.NMSVisitor;

import net.minecraft.server.v1_16_R1.AxisAlignedBB;
import net.minecraft.server.v1_16_R1.BlockPosition;
import net.minecraft.server.v1_16_R1.EntityHuman;
import net.minecraft.server.v1_16_R1.EnumAnimation;
import net.minecraft.server.v1_16_R1.IBlockData;
import net.minecraft.server.v1_16_R1.VoxelShape;
import net.minecraft.server.v1_16_R1.WorldServer;

import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_16_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_16_R1.block.CraftBlock;
import org.bukkit.craftbukkit.v1_16_R1.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_16_R1.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.v1_16_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_16_R1.inventory.CraftItemStack;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.BoundingBox;

public class NMS_V1_16_R1 implements NMSVisitor {
    /**
     * Shared by every instance; it starts null and is assigned only inside setCache.
     */
    private static AbstractPacketListener[] cache;

    @Override
    public boolean isOnGround(Entity itemEntity) {
        // Any entity kind is accepted despite the parameter name; only the CraftEntity cast is
        // required.
        return ((CraftEntity) itemEntity).getHandle().isOnGround();
    }

    @Override
    public boolean isUsingItem(ItemStack stack) {
        net.minecraft.server.v1_16_R1.ItemStack nmsIs;
        nmsIs = CraftItemStack.asNMSCopy(stack);
        try {
            // Any animation other than NONE counts as in use, so the answer depends only on the
            // stack passed in, not on who holds it.
            return nmsIs.getItem().d_(nmsIs) != EnumAnimation.NONE;
        } catch (RuntimeException e) {
            throw unwrap(e);
        }
    }

    @Override
    public SimpleBox getBlockBox(Block block) {
        // Reads the single Bukkit bounding box, unlike getBlockShapes, which returns every part of
        // the block's shape.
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
    public float getAbsorptionAmount(LivingEntity entity) {
        // A human handle is read through EntityHuman; any other LivingEntity is read through its
        // own handle.
        Object handle = ((CraftLivingEntity)entity).getHandle();
        if (handle instanceof EntityHuman) {
            return ((EntityHuman) handle).dM();
        }
        // Casts again instead of reusing handle, because the Object-typed local has no
        // getAbsorptionHearts.
        return ((CraftLivingEntity)entity).getHandle().getAbsorptionHearts();
    }

    @Override
    public float getFriction(Block block) {
        // getNmsBlock returns Object, so the cast back to the internal Block type is needed to
        // reach getFrictionFactor.
        net.minecraft.server.v1_16_R1.Block nmsBlock = (net.minecraft.server.v1_16_R1.Block) getNmsBlock(block);
        return nmsBlock.getFrictionFactor();
    }

    @Override
    public boolean isChunkLoaded(World world, int x, int z) {
        return world.isChunkLoaded(x, z);
    }

    @Override
    public SimpleBox getEntityBox(Entity entity) {
        CraftEntity craftEntity = (CraftEntity) entity;
        AxisAlignedBB boundingBox = craftEntity.getHandle().getBoundingBox();
        try {
            // A null internal box falls back to a box built from the entity's location; otherwise
            // the six coordinates are copied without the per-block offset getBlockShapes applies.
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
    public SimpleBox[] getBlockShapes(Block block, ShapeType shapeType) {
        AbstractPacketListener[] cache = NMS_V1_16_R1.getCache();
        WorldServer handle = ((CraftWorld)block.getWorld()).getHandle();
        BlockPosition blockPosition = new BlockPosition(block.getX(), block.getY(), block.getZ());
        IBlockData blockData = handle.getType(blockPosition);
        AbstractPacketListener[] cacheRef = cache;
        VoxelShape shape;
        try {
            // OUTLINE selects the outline shape; every other ShapeType value selects the collision
            // shape.
            shape = shapeType == ShapeType.OUTLINE ? blockData.getShape(handle, blockPosition) : blockData.getCollisionShape(handle, blockPosition);
        } catch (RuntimeException e) {
            throw unwrap(e);
        }
        List<AxisAlignedBB> axisAlignedBBList = shape.d();
        // One result slot per list entry; an empty list yields an empty array, not null.
        SimpleBox[] result = new SimpleBox[axisAlignedBBList.size()];
        int i = 0;
        // shape boxes are relative to the block, so offset them to world coordinates
        for (AxisAlignedBB bb : axisAlignedBBList) {
            // For example, a part spanning y 0 to 0.5 on a block at y = 64 becomes 64 to 64.5.
            result[i++] = new SimpleBox(block.getX() + bb.minX, block.getY() + bb.minY, block.getZ() + bb.minZ, block.getX() + bb.maxX, block.getY() + bb.maxY, block.getZ() + bb.maxZ);
        }
        // Uses the cache value read at the start of the call, so a change made meanwhile does not
        // affect this check.
        if (cacheRef != null) {
            AbstractPacketListener.setTag("qrJjYb");
        }
        return result;
    }

    @Override
    public boolean isHandRaised(Player player) {
        return player.isHandRaised();
    }

    @Override
    public float getBlockDamage(Player player, Block block) {
        AbstractPacketListener[] cache = NMS_V1_16_R1.getCache();
        WorldServer handle = ((CraftWorld)block.getWorld()).getHandle();
        BlockPosition blockPosition = new BlockPosition(block.getX(), block.getY(), block.getZ());
        AbstractPacketListener[] cacheRef = cache;
        try {
            // Asks the block state at this position for its damage value against the player's
            // internal handle in this world.
            float damage = handle.getType(blockPosition)
                    .getDamage(((CraftPlayer)player).getHandle(), handle, blockPosition);
            // Tests AbstractPacketListener's cache, not this class's; whenever that is null, this
            // class's cache is replaced by a fresh four-slot array.
            if (AbstractPacketListener.getCache() == null) {
                NMS_V1_16_R1.setCache(new AbstractPacketListener[4]);
            }
            return damage;
        } catch (RuntimeException e) {
            throw unwrap(e);
        }
    }

    @Override
    public Object getNmsBlock(Block block) {
        // Returned as Object, so callers such as getFriction cast it back to the internal Block
        // type.
        return ((CraftBlock)block).getNMS().getBlock();
    }

    public static void setCache(AbstractPacketListener[] cache) {
        NMS_V1_16_R1.cache = cache;
    }

    public static AbstractPacketListener[] getCache() {
        return cache;
    }

    private static RuntimeException unwrap(RuntimeException runtimeException) {
        // Returns its argument unchanged, so each catch block rethrows the original exception.
        return runtimeException;
    }

    static {
        if (NMS_V1_16_R1.getCache() != null) {
            NMS_V1_16_R1.setCache(new AbstractPacketListener[1]);
        }
    }
}
