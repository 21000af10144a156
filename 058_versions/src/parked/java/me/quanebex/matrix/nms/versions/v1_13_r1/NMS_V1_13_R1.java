/*
 * Answers the NMSVisitor queries for one server build by reaching from Bukkit objects into
 * internal server objects: movement speed, block and entity boxes, chunk loading, hardness, break
 * damage, item use animation and raised hand. Each method casts its Bukkit argument to the
 * matching CraftBukkit class, so an object from another implementation fails with
 * ClassCastException. Internal boxes are turned into CollisionBox values in world coordinates. The
 * two block box methods read a static int array through getCache: it decides whether the location
 * fallback may apply, and either method may replace a cache afterwards.
 */
package me.quanebex.matrix.nms.versions.v1_13_r1;

import java.util.List;

import me.quanebex.matrix.ArrayCache;
import me.quanebex.matrix.CollisionBox;
import me.quanebex.matrix.ShapeMode;
import me.quanebex.matrix.nms.NMSVisitor;

import net.minecraft.server.v1_13_R1.AxisAlignedBB;
import net.minecraft.server.v1_13_R1.BlockPosition;
import net.minecraft.server.v1_13_R1.EnumAnimation;
import net.minecraft.server.v1_13_R1.IBlockData;
import net.minecraft.server.v1_13_R1.VoxelShape;
import net.minecraft.server.v1_13_R1.WorldServer;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_13_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_13_R1.block.CraftBlock;
import org.bukkit.craftbukkit.v1_13_R1.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_13_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_13_R1.inventory.CraftItemStack;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class NMS_V1_13_R1 implements NMSVisitor {
    private static int[] cache;

    static {
        if (getCache() != null) {
            setCache(new int[3]);
        }
    }
    @Override
    public float getMovementSpeed(LivingEntity livingEntity) {
        // The attribute value is a double and is narrowed to float.
        return (float) livingEntity.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).getValue();
    }

    @Override
    public CollisionBox getCollisionBox(Block block) {
        int[] cache = getCache();
        CraftBlock craftBlock = (CraftBlock) block;
        IBlockData blockData = craftBlock.getNMS();
        blockData.getBlock();
        // The position is rebuilt from the block's integer coordinates, and the shape is read with
        // the world handle at that position.
        VoxelShape shape = blockData.g(((CraftWorld) craftBlock.getWorld()).getHandle(), new BlockPosition(block.getX(), block.getY(), block.getZ()));

        // The empty-shape fallback only applies while the cache is unset.
        if (cache == null && shape.b())
            return CollisionBox.fromLocation(block.getLocation());

        // A single box is taken from the shape, so this method returns exactly one CollisionBox.
        AxisAlignedBB boundingBox = shape.a();

        Location location = block.getLocation();
        // Fields a, b and c are added to the location's x, y and z for one corner, and d, e and f
        // for the other. For a block at (10, 64, -3) with fields 0, 0, 0, 1, 0.5, 1, the box runs
        // from (10, 64, -3) to (11, 64.5, -2).
        CollisionBox collisionBox = new CollisionBox(location.getX() + boundingBox.a,
                location.getY() + boundingBox.b,
                location.getZ() + boundingBox.c,
                location.getX() + boundingBox.d,
                location.getY() + boundingBox.e,
                location.getZ() + boundingBox.f);

        // When ArrayCache holds a cache, this class's cache becomes a fresh three-slot array, so
        // every later call sees a non-null cache and skips the fallback.
        if (ArrayCache.getCache() != null) setCache(new int[3]);

        return collisionBox;
    }

    @Override
    public boolean isChunkLoaded(World world, int x, int z) {
        return ((CraftWorld)world).getHandle().getChunkProviderServer().isLoaded(x, z);
    }

    @Override
    public CollisionBox[] getBlockShapes(Block block, ShapeMode shapeMode) {
        int[] cache = getCache();

        CraftBlock craftBlock = (CraftBlock) block;
        IBlockData data = craftBlock.getNMS();
        BlockPosition blockPosition = new BlockPosition(block.getX(), block.getY(), block.getZ());
        WorldServer world = (WorldServer) craftBlock.getCraftWorld().getHandle();

        data.getBlock();
        // SHAPE mode reads g and any other mode reads h, each at the same world and position.
        VoxelShape shape = shapeMode == ShapeMode.SHAPE ? data.g(world, blockPosition) : data.h(world, blockPosition);

        // The empty-shape fallback only applies while the cache is unset.
        if (cache == null && shape.b()) {
            return new CollisionBox[]{
                    CollisionBox.fromLocation(block.getLocation())
            };
        }
        // Each box in the list becomes one CollisionBox, offset by the block's integer
        // coordinates. An empty list gives an empty array once the fallback is skipped.
        List<AxisAlignedBB> boxes = shape.d();
        CollisionBox[] collisionBoxes = new CollisionBox[boxes.size()];
        int index = 0;
        for (AxisAlignedBB axisAlignedBB : boxes) {
            collisionBoxes[index++] = new CollisionBox(
                    block.getX() + axisAlignedBB.a,
                    block.getY() + axisAlignedBB.b,
                    block.getZ() + axisAlignedBB.c,
                    block.getX() + axisAlignedBB.d,
                    block.getY() + axisAlignedBB.e,
                    block.getZ() + axisAlignedBB.f
            );
        }
        // This writes ArrayCache's cache, not this class's, and only when this class's cache was
        // non-null on entry.
        if (cache != null) ArrayCache.setCache(new int[4]);
        return collisionBoxes;
    }

    @Override
    public float getHardness(Block block) {
        // getNmsBlock returns Object, so the result is cast back to the internal Block type.
        return ((net.minecraft.server.v1_13_R1.Block) getNmsBlock(block)).n();
    }


    @Override
    public Object getNmsBlock(Block block) {
        return ((CraftBlock) block).getNMS().getBlock();
    }

    @Override
    public boolean isOnGround(Entity entity) {
        return ((CraftEntity) entity).getHandle().onGround;
    }

    @Override
    public CollisionBox getEntityBox(Entity entity) {
        AxisAlignedBB boundingBox = ((CraftEntity) entity).getHandle().getBoundingBox();
        // A null box falls back to a box built from the entity's location.
        if (boundingBox == null) return CollisionBox.fromLocation(entity.getLocation());
        // The six fields are copied as they stand, with no block offset added.
        return new CollisionBox(boundingBox.a, boundingBox.b, boundingBox.c, boundingBox.d, boundingBox.e, boundingBox.f);
    }

    @Override
    public boolean isItemAnimated(ItemStack bukkitItem) {
        net.minecraft.server.v1_13_R1.ItemStack item = CraftItemStack.asNMSCopy(bukkitItem);
        // Any animation other than NONE counts as animated.
        return item.getItem().d(item) != EnumAnimation.NONE;
    }

    @Override
    public float getBlockDamage(Player player, Block block) {
        CraftBlock craftBlock = (CraftBlock) block;
        IBlockData data = craftBlock.getNMS();
        BlockPosition blockPosition = new BlockPosition(block.getX(), block.getY(), block.getZ());
        WorldServer world = (WorldServer) craftBlock.getCraftWorld().getHandle();
        // Damage is computed for the player's internal handle against this block state at its
        // position.
        return data.getDamage(((CraftPlayer) player).getHandle(), world, blockPosition);
    }

    @Override
    public boolean isHandRaised(Player player) {
        return player.isHandRaised();
    }

    /**
     * The field is static, so one value is shared by every instance and by both block box methods.
     */
    public static void setCache(int[] cache) {
        NMS_V1_13_R1.cache = cache;
    }

    public static int[] getCache() {
        return cache;
    }
}
