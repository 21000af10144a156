/*
 * Adapts the plugin's NMSVisitor queries to the v1_16_R2 server by casting Bukkit objects to their
 * CraftBukkit classes and working on their server-side handles. Block queries read the IBlockData
 * at the block's position from the WorldServer and convert server boxes into BoundingBox2 values
 * in world coordinates. A static int, state, is shared by all instances: the static initializer
 * sets it to 70, getBlockDamage raises it, and getBlockShape reads a snapshot of it. Caught
 * runtime exceptions are rethrown unchanged.
 */
package me.quanebex.matrix.nms.versions.v1_16_r2;

import java.util.List;

import me.quanebex.matrix.BoundingBox2;
import me.quanebex.matrix.BoxType;
import me.quanebex.matrix.nms.NMSVisitor;
import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics;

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
    static {
        // When the class initializes, state still holds its default of 0, so getDefaultState
        // returns 70 and state becomes 70; the field declaration below has no initializer, so this
        // value is kept.
        if(getDefaultState() == 0) {
            setState(70);
        }
    }

    /**
     * Shared by every instance; inside this class it changes only through setState.
     */
    private static int state;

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
    public BoundingBox2 getEntityHitbox(Entity entity) {
        // Requires a CraftEntity; the box is read from the server entity, not from Bukkit.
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
        // The server box is already in world coordinates, so its fields are copied without an
        // offset.
        return new BoundingBox2(boundingBox.minX, boundingBox.minY, boundingBox.minZ, boundingBox.maxX, boundingBox.maxY, boundingBox.maxZ);
    }

    @Override
    public boolean isHandRaised(Player player) {
        return player.isHandRaised();
    }

    @Override
    public BoundingBox2 getBlockBoundingBox(Block block) {
        final BoundingBox boundingBox = block.getBoundingBox();
        // Copies the Bukkit box corner for corner, min before max, into the plugin's own box type.
        return new BoundingBox2(boundingBox.getMinX(), boundingBox.getMinY(), boundingBox.getMinZ(), boundingBox.getMaxX(), boundingBox.getMaxY(), boundingBox.getMaxZ());
    }

    @Override
    public BoundingBox2[] getBlockShape(Block block, BoxType mode) {
        // Snapshot taken before the lookup; the check near the end uses this copy, not a fresh
        // read.
        final int state = getState();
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
            // After class initialization state is 70 and inside this class it only rises, so this
            // branch runs unless setState(0) was called or repeated increments wrapped state
            // around to 0.
            if (state != 0) {
                Intrinsics.b("t3hWb");
            }
            return array;
        }
        catch (RuntimeException ex2) {
            throw rethrow(ex2);
        }
    }

    @Override
    public int getItemConsumeRequireTicks(ItemStack item) {
        // The Bukkit stack is converted to the server's ItemStack because the item's methods take
        // the server form.
        final net.minecraft.server.v1_16_R2.ItemStack asNMSCopy = CraftItemStack.asNMSCopy(item);
        return asNMSCopy.getItem().e_(asNMSCopy);
    }

    @Override
    public float getBlockDamage(Player player, Block block) {
        final int state = getState();
        final CraftWorld world = (CraftWorld)block.getWorld();
        final WorldServer handle = world.getHandle();
        final BlockPosition blockPosition = new BlockPosition(block.getX(), block.getY(), block.getZ());
        try {
            // The player must be a CraftPlayer; the damage comes from the block data currently
            // stored at the block's position in the server world.
            final float n = handle.getType(blockPosition).getDamage(((CraftPlayer) player).getHandle(), handle, blockPosition);
            // Each call made while Intrinsics has no flags raises state by one, for example from 0
            // to 1. The returned damage is the same either way.
            if (Intrinsics.b() == null) {
                // Increments the snapshot from the start of the call rather than the current
                // field; at Integer.MAX_VALUE the increment wraps to Integer.MIN_VALUE.
                int state2 = state;
                ++state2;
                setState(state2);
            }
            return n;
        } catch (RuntimeException ex) {
            throw rethrow(ex);
        }
    }

    @Override
    public Object getNMSBlock(Block block) {
        // Returned as Object so the interface needs no version-specific types; getFrictionFactor
        // casts it back.
        return ((CraftBlock)block).getNMS().getBlock();
    }

    @Override
    public boolean isSlowdownItem(ItemStack item) {
        final net.minecraft.server.v1_16_R2.ItemStack asNMSCopy = CraftItemStack.asNMSCopy(item);
        try {
            if (asNMSCopy.getItem().d_(asNMSCopy) != EnumAnimation.NONE) {
                return true;
            }
            return false;
        }
        catch (RuntimeException ex) {
            throw rethrow(ex);
        }
    }

    @Override
    public float getFrictionFactor(Block block) {
        // Casts the Object from getNMSBlock back to this version's Block type, so friction is read
        // from the block type rather than from a block state.
        return ((net.minecraft.server.v1_16_R2.Block) this.getNMSBlock(block)).getFrictionFactor();
    }

    @Override
    public float getMovementSpeedAttributeValue(LivingEntity entity) {
        // The handle is cast to EntityHuman, so a living entity whose handle is not an EntityHuman
        // fails with ClassCastException.
        return ((EntityHuman) ((CraftLivingEntity) entity).getHandle()).dM();
    }

    @Override
    public boolean isChunkLoaded(org.bukkit.World world, int x, int z) {
        // Delegates to Bukkit, whose x and z are chunk coordinates, not block coordinates.
        return world.isChunkLoaded(x, z);
    }

    public static void setState(int object) {
        state = object;
    }

    public static int getState() {
        return state;
    }

    /**
     * Does not modify state: it returns 70 while state is 0, for example during class
     * initialization, and 0 for any other value, so after initialization it returns 0.
     */
    public static int getDefaultState() {
        int state;
        try {
            if (getState() == 0) {
                state = 70;
            }
            else {
                state = 0;
            }
        }
        catch (RuntimeException ex) {
            throw rethrow(ex);
        }
        return state;
    }

    /**
     * Returns its argument unchanged, so each "throw rethrow(ex)" throws the same exception object
     * with its original stack trace.
     */
    private static RuntimeException rethrow(RuntimeException e) {
        return e;
    }
}
