/*
 * Answers the NMSVisitor queries for another server build, casting Bukkit arguments to CraftBukkit
 * classes to reach internal objects. getBlockDamage and getBlockShapes read the block state from
 * the world at the block's position rather than from the CraftBlock. Shape boxes are offset by the
 * block's integer coordinates into CollisionBox values. getCollisionBox instead uses Bukkit's own
 * bounding box. A static ArrayCache array is read at the start of getBlockShapes and may lead to
 * ArrayCache's cache being set afterwards; getBlockDamage may replace this class's array.
 */
package me.quanebex.matrix.nms.versions.v1_13_r2;

import java.util.List;

import me.quanebex.matrix.ArrayCache;
import me.quanebex.matrix.CollisionBox;
import me.quanebex.matrix.ShapeMode;
import me.quanebex.matrix.nms.NMSVisitor;

import net.minecraft.server.v1_13_R2.AxisAlignedBB;
import net.minecraft.server.v1_13_R2.BlockPosition;
import net.minecraft.server.v1_13_R2.EnumAnimation;
import net.minecraft.server.v1_13_R2.IBlockData;
import net.minecraft.server.v1_13_R2.VoxelShape;
import net.minecraft.server.v1_13_R2.WorldServer;

import org.bukkit.attribute.Attribute;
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
    private static ArrayCache[] cache;

    static {
        if ((cache = getCache()) != null) {
            cache = new ArrayCache[4];
        }
    }

    @Override
    public boolean isItemAnimated(ItemStack bukkitItem) {
        net.minecraft.server.v1_13_R2.ItemStack item = CraftItemStack.asNMSCopy(bukkitItem);
        return item.getItem().d(item) != EnumAnimation.NONE;
    }

    @Override
    public float getMovementSpeed(LivingEntity livingEntity) {
        return (float) livingEntity.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).getValue();
    }

    @Override
    public float getBlockDamage(Player player, Block block) {
        WorldServer world = ((CraftWorld) block.getWorld()).getHandle();
        BlockPosition blockPosition = new BlockPosition(block.getX(), block.getY(), block.getZ());

        // The state comes from the world at the position, so it matches whatever currently
        // occupies that spot.
        IBlockData blockData = world.getType(blockPosition);
        float f = blockData.getDamage(((CraftPlayer) player).getHandle(), world, blockPosition);

        // When ArrayCache holds a cache, this class's array is replaced with a fresh four-slot
        // one; the damage value is not affected.
        if (ArrayCache.getCache() != null) setCache(new ArrayCache[4]);

        return f;
    }

    @Override
    public CollisionBox[] getBlockShapes(Block block, ShapeMode shapeMode) {
        WorldServer world = ((CraftWorld) block.getWorld()).getHandle();
        BlockPosition blockPosition = new BlockPosition(block.getX(), block.getY(), block.getZ());

        ArrayCache[] cache = getCache();

        IBlockData blockData = world.getType(blockPosition);

        // SHAPE mode uses getShape and any other mode uses getCollisionShape.
        VoxelShape voxelShape = shapeMode == ShapeMode.SHAPE ? blockData.getShape(world, blockPosition) : blockData.getCollisionShape(world, blockPosition);

        // There is no empty-shape fallback here, so an empty list gives an empty array.
        List<AxisAlignedBB> boxes = voxelShape.d();
        CollisionBox[] collisionBoxes = new CollisionBox[boxes.size()];

        int index = 0;

        for (AxisAlignedBB axisAlignedBB : boxes) {
            // For a block at (5, 70, 8) and a box from (0, 0, 0) to (1, 0.5, 1), the result spans
            // (5, 70, 8) to (6, 70.5, 9).
            collisionBoxes[index++] = new CollisionBox(
                    block.getX() + axisAlignedBB.minX,
                    block.getY() + axisAlignedBB.minY,
                    block.getZ() + axisAlignedBB.minZ,
                    block.getX() + axisAlignedBB.maxX,
                    block.getY() + axisAlignedBB.maxY,
                    block.getZ() + axisAlignedBB.maxZ
            );
        }
        // The value read on entry decides this, and ArrayCache's cache is written, not this
        // class's.
        if (cache != null)
            ArrayCache.setCache(new int[2]);
        return collisionBoxes;
    }

    @Override
    public boolean isHandRaised(Player player) {
        return player.isHandRaised();
    }

    @Override
    public CollisionBox getEntityBox(Entity entity) {
        AxisAlignedBB boundingBox = ((CraftEntity) entity).getHandle().getBoundingBox();
        // The handle's box fields are copied as they stand, with no offset added.
        return new CollisionBox(
                boundingBox.minX,
                boundingBox.minY,
                boundingBox.minZ,
                boundingBox.maxX,
                boundingBox.maxY,
                boundingBox.maxZ
        );
    }

    @Override
    public float getHardness(Block block) {
        return ((net.minecraft.server.v1_13_R2.Block) getNmsBlock(block)).n();
    }

    @Override
    public CollisionBox getCollisionBox(Block block) {
        // Bukkit's block bounding box is used directly and needs no internal lookup.
        BoundingBox boundingBox = block.getBoundingBox();
        return new CollisionBox(
                boundingBox.getMinX(),
                boundingBox.getMinY(),
                boundingBox.getMinZ(),
                boundingBox.getMaxX(),
                boundingBox.getMaxY(),
                boundingBox.getMaxZ()
        );
    }

    @Override
    public Object getNmsBlock(Block block) {
        return ((CraftBlock) block).getNMS().getBlock();
    }

    @Override
    public boolean isChunkLoaded(org.bukkit.World world, int x, int z) {
        // x and z go straight to the chunk provider's isLoaded check.
        return ((CraftWorld) world).getHandle().getChunkProvider().isLoaded(x, z);
    }

    @Override
    public boolean isOnGround(Entity entity) {
        return ((CraftEntity) entity).getHandle().onGround;
    }

    /**
     * The field is static, so one array is shared by every instance.
     */
    public static void setCache(ArrayCache[] cache) {
        NMS_V1_13_R2.cache = cache;
    }

    public static ArrayCache[] getCache() {
        return cache;
    }
}
