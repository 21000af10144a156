/*
 * Adapts the plugin's NMSVisitor queries to the v1_16_R1 server by casting Bukkit objects to their
 * CraftBukkit classes and working on the server-side handles they expose. Block queries build a
 * BlockPosition from the block's coordinates, read the IBlockData at that position from the
 * WorldServer, and convert server boxes into BoundingBox2 values in world coordinates. A static
 * int array, states, is shared by every instance: the static initializer fills it, getBlockDamage
 * may replace it, and getBlockShape checks it for null. Caught runtime exceptions pass through
 * rethrow and propagate unchanged.
 */
package me.quanebex.matrix.nms.versions.v1_16_r1;

import java.util.List;

import me.quanebex.matrix.BoundingBox2;
import me.quanebex.matrix.BoxType;
import me.quanebex.matrix.nms.NMSVisitor;
import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics;

import net.minecraft.server.v1_16_R1.AxisAlignedBB;
import net.minecraft.server.v1_16_R1.BlockPosition;
import net.minecraft.server.v1_16_R1.EntityHuman;
import net.minecraft.server.v1_16_R1.EnumAnimation;
import net.minecraft.server.v1_16_R1.IBlockData;
import net.minecraft.server.v1_16_R1.VoxelShape;
import net.minecraft.server.v1_16_R1.WorldServer;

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
    static {
        // Static initializers run in textual order and the states declaration below has no
        // initializer, so the five-element array set here is kept; adding an initializer to that
        // field would overwrite it.
        if(getStates() == null) setStates(new int[5]);
    }

    /**
     * Shared by all instances; it is non-null from class initialization unless setStates(null) is
     * called.
     */
    private static int[] states;

    @Override
    public float getMovementSpeedAttributeValue(LivingEntity entity) {
        // The handle is cast to EntityHuman, so a living entity whose handle is not an EntityHuman
        // fails with ClassCastException.
        return ((EntityHuman) ((CraftLivingEntity) entity).getHandle()).dM();
    }

    @Override
    public float getFrictionFactor(Block block) {
        // Casts the Object from getNMSBlock back to this version's Block type, so friction is read
        // from the block type rather than from a particular block state.
        return ((net.minecraft.server.v1_16_R1.Block) this.getNMSBlock(block)).getFrictionFactor();
    }

    @Override
    public boolean isHandRaised(Player player) {
        return player.isHandRaised();
    }

    @Override
    public float getBlockDamage(Player player, Block block) {
        CraftWorld world = ((CraftWorld) block.getWorld());
        int[] is = getStates();
        WorldServer worldHandle = world.getHandle();
        BlockPosition blockPosition = new BlockPosition(block.getX(), block.getY(), block.getZ());
        try {
            // The player must be a CraftPlayer; the damage comes from the block data currently
            // stored at the block's position in the server world.
            final float n = worldHandle.getType(blockPosition).getDamage(((CraftPlayer) player).getHandle(), worldHandle, blockPosition);
            // While Intrinsics has no flags, states is replaced with a four-element array. The
            // returned damage is the same either way.
            if (Intrinsics.b() == null) {
                setStates(new int[4]);
            }
            return n;
        } catch (RuntimeException ex) {
            throw rethrow(ex);
        }
    }

    @Override
    public BoundingBox2 getBlockBoundingBox(Block block) {
        final BoundingBox boundingBox = block.getBoundingBox();
        // Copies the Bukkit box corner for corner, min before max, into the plugin's own box type.
        return new BoundingBox2(boundingBox.getMinX(), boundingBox.getMinY(), boundingBox.getMinZ(), boundingBox.getMaxX(), boundingBox.getMaxY(), boundingBox.getMaxZ());
    }

    @Override
    public int getItemConsumeRequireTicks(ItemStack item) {
        // The Bukkit stack is converted to the server's ItemStack because the item's methods take
        // the server form.
        final net.minecraft.server.v1_16_R1.ItemStack asNMSCopy = CraftItemStack.asNMSCopy(item);
        return asNMSCopy.getItem().e_(asNMSCopy);
    }

    @Override
    public boolean isOnGround(Entity entity) {
        return ((CraftEntity)entity).getHandle().isOnGround();
    }

    @Override
    public void setOnGround(Entity entity, boolean ground) {
        ((CraftEntity) entity).getHandle().setOnGround(ground);
    }

    @Override
    public void cleanUsingItems(Player player) {
        ((CraftPlayer) player).getHandle().clearActiveItem();
    }

    @Override
    public boolean isChunkLoaded(org.bukkit.World world, int x, int z) {
        // Delegates to Bukkit, whose x and z are chunk coordinates, not block coordinates.
        return world.isChunkLoaded(x, z);
    }

    @Override
    public Object getNMSBlock(Block block) {
        // Returned as Object so the interface needs no version-specific types; getFrictionFactor
        // casts it back.
        return ((CraftBlock)block).getNMS().getBlock();
    }

    @Override
    public BoundingBox2 getEntityHitbox(Entity entity) {
        final AxisAlignedBB boundingBox = ((CraftEntity) entity).getHandle().getBoundingBox();
        try {
            if (boundingBox == null) {
                // With no server box available, a box is built from the entity's location instead.
                return BoundingBox2.fromLocation(entity.getLocation());
            }
        }
        catch (RuntimeException ex) {
            throw rethrow(ex);
        }
        return new BoundingBox2(boundingBox.minX, boundingBox.minY, boundingBox.minZ, boundingBox.maxX, boundingBox.maxY, boundingBox.maxZ);
    }

    @Override
    public boolean isSlowdownItem(ItemStack item) {
        final net.minecraft.server.v1_16_R1.ItemStack asNMSCopy = CraftItemStack.asNMSCopy(item);
        try {
            if (asNMSCopy.getItem().d_(asNMSCopy) != EnumAnimation.NONE) {
                return true;
            }
            return false;
        } catch (RuntimeException ex) {
            throw rethrow(ex);
        }
    }

    @Override
    public BoundingBox2[] getBlockShape(Block block, BoxType mode) {
        final int[] is = getStates();
        final CraftWorld world = (CraftWorld)block.getWorld();
        final WorldServer handle = world.getHandle();
        final BlockPosition blockPosition = new BlockPosition(block.getX(), block.getY(), block.getZ());
        // Read once and then used for whichever shape the mode selects.
        final IBlockData type = handle.getType(blockPosition);
        final VoxelShape voxelShape;
        try {
            // Only INTERACT selects the outline shape; any other mode, null included, selects the
            // collision shape.
            if (mode == BoxType.INTERACT) {
                voxelShape = type.getShape(handle, blockPosition);
            }
            else {
                voxelShape = type.getCollisionShape(handle, blockPosition);
            }
        }
        catch (RuntimeException ex) {
            throw rethrow(ex);
        }
        // Boxes of the shape are relative to the block, so offset them to world coordinates
        final List<AxisAlignedBB> d = voxelShape.d();
        // Sized to the shape's box count, so a shape with no boxes gives an empty array rather
        // than null.
        final BoundingBox2[] array = new BoundingBox2[d.size()];
        int n = 0;
        for (AxisAlignedBB axisAlignedBB : d) {
            // For example, a block at (10, 64, -3) with a local box from 0 to 1 on each axis
            // yields 10 to 11, 64 to 65 and -3 to -2.
            array[n++] = new BoundingBox2(block.getX() + axisAlignedBB.minX, block.getY() + axisAlignedBB.minY, block.getZ() + axisAlignedBB.minZ, block.getX() + axisAlignedBB.maxX, block.getY() + axisAlignedBB.maxY, block.getZ() + axisAlignedBB.maxZ);
        }
        try {
            // states is null here only if setStates(null) was called, because the static
            // initializer and getBlockDamage always store a non-null array.
            if (is == null) {
                Intrinsics.b("PHBk8");
            }
            return array;
        }
        catch (RuntimeException ex2) {
            throw rethrow(ex2);
        }
    }

    public static void setStates(int[] objects) {
        // Replaces the array seen by every instance; the argument is stored as given.
        states = objects;
    }

    public static int[] getStates() {
        return states;
    }

    private static RuntimeException rethrow(RuntimeException e) {
        // Returns its argument unchanged, so each "throw rethrow(ex)" throws the same exception
        // object with its original stack trace.
        return e;
    }
}
