/*
 * Bridges Bukkit objects to the server internals for one CraftBukkit build and implements every
 * NMSVisitor query on top of them. Each query casts its argument to the CraftBukkit class, pulls
 * the internal handle or block state, and converts the answer into a float, boolean, Object or
 * AxisBox. Block shapes come back as block-local boxes and are offset by the block's coordinates.
 * A static counter set in the static initializer is read and written by getBlockShapes and
 * getBlockDamage through static accessors.
 */
package me.quanebex.matrix.nms.versions.v1_15_r1;

import java.util.List;

import me.quanebex.matrix.AxisBox;
import me.quanebex.matrix.CheckKeys;
import me.quanebex.matrix.ShapeMode;
import me.quanebex.matrix.nms.NMSVisitor;

import net.minecraft.server.v1_15_R1.AxisAlignedBB;
import net.minecraft.server.v1_15_R1.BlockPosition;
import net.minecraft.server.v1_15_R1.EnumAnimation;
import net.minecraft.server.v1_15_R1.IBlockData;
import net.minecraft.server.v1_15_R1.VoxelShape;
import net.minecraft.server.v1_15_R1.World;
import net.minecraft.server.v1_15_R1.WorldServer;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_15_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_15_R1.block.CraftBlock;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_15_R1.inventory.CraftItemStack;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.BoundingBox;

/**
 * Casts throughout assume Bukkit objects created by the same CraftBukkit build.
 */
public class NMS_V1_15_R1 implements NMSVisitor {

    @Override
    public float getMovementSpeed(LivingEntity livingEntity) {
        // The entity must have a movement speed attribute; the value comes back as a double and is
        // cast to float.
        AttributeInstance attribute = livingEntity.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED);
        return (float) attribute.getValue();
    }

    @Override
    public boolean isUsingItem(Player player) {
        // Bukkit reports a raised hand while an item is being used.
        return player.isHandRaised();
    }

    @Override
    public Object getNMSBlock(Block block) {
        // Callers receive the internal block as Object and must cast it to this build's class.
        return ((CraftBlock) block).getNMS().getBlock();
    }

    @Override
    public boolean hasUseAnimation(ItemStack item) {
        net.minecraft.server.v1_15_R1.ItemStack itemStack;
        // The internal stack from asNMSCopy is used for the animation lookup through e_.
        net.minecraft.server.v1_15_R1.ItemStack itemStackCopy = itemStack = CraftItemStack.asNMSCopy(item);
        // Returns true for any animation except NONE.
        if (itemStackCopy.getItem().e_(itemStack) != EnumAnimation.NONE) {
            return true;
        }
        return false;
    }

    @Override
    public AxisBox getEntityBoundingBox(Entity entity) {
        AxisAlignedBB boundingBox;
        boundingBox = ((CraftEntity) entity).getHandle().getBoundingBox();
        // A missing handle box falls back to a box from the entity's location.
        if (boundingBox == null) {
            return AxisBox.fromLocation(entity.getLocation());
        }

        // Copies the corners unchanged, since entity boxes are already in world space.
        return new AxisBox(boundingBox.minX, boundingBox.minY, boundingBox.minZ, boundingBox.maxX, boundingBox.maxY, boundingBox.maxZ);
    }

    @Override
    public AxisBox[] getBlockShapes(Block block, ShapeMode shapeMode) {
        int checkCodeCopy = getCheckCode();
        WorldServer worldServer = ((CraftWorld) block.getWorld()).getHandle();
        BlockPosition blockPosition = new BlockPosition(block.getX(), block.getY(), block.getZ());
        IBlockData type = ((World) worldServer).getType(blockPosition);
        VoxelShape voxelShape;
        // OUTLINE takes the outline shape; any other value, null included, takes the collision
        // shape.
        if (shapeMode == ShapeMode.OUTLINE) {
            voxelShape = type.getShape(worldServer, blockPosition);
        } else {
            voxelShape = type.getCollisionShape(worldServer, blockPosition);
        }

        VoxelShape voxelShapeCopy = voxelShape;
        // d() lists the shape's boxes relative to the block corner. Air's collision shape lists
        // none, giving an empty array.
        List<AxisAlignedBB> bbList = voxelShapeCopy.d();
        AxisBox[] boxes = new AxisBox[bbList.size()];
        int counter = 0;

        for (AxisAlignedBB box : bbList) {
            // Offsets each box by the block position: a full cube at (0, 70, 5) becomes (0, 70, 5)
            // to (1, 71, 6).
            boxes[counter++] = new AxisBox(
                    block.getX() + box.minX,
                    block.getY() + box.minY,
                    block.getZ() + box.minZ,
                    block.getX() + box.maxX,
                    block.getY() + box.maxY,
                    block.getZ() + box.maxZ
            );
        }
        if (checkCodeCopy != 0) {
            CheckKeys.setCheckKey("rZ7wfb");
        }
        return boxes;
    }

    @Override
    public AxisBox getBlockBox(Block block) {
        // Uses Bukkit's block box directly; it is already in world coordinates.
        BoundingBox bb = block.getBoundingBox();
        return new AxisBox(bb.getMinX(), bb.getMinY(), bb.getMinZ(), bb.getMaxX(), bb.getMaxY(), bb.getMaxZ());
    }

    @Override
    public float getBlockHardness(Block nmsBlock) {
        // The parameter is a Bukkit block; it goes through getNMSBlock and the value comes from
        // l().
        return ((net.minecraft.server.v1_15_R1.Block) getNMSBlock(nmsBlock)).l();
    }

    @Override
    public int getUseDuration(ItemStack item) {
        net.minecraft.server.v1_15_R1.ItemStack itemStack;
        // The use duration comes from f_ on an internal copy of the stack.
        return (itemStack = CraftItemStack.asNMSCopy(item)).getItem().f_(itemStack);
    }

    @Override
    public boolean isChunkLoaded(org.bukkit.World world, int chunkX, int chunkZ) {
        // Expects chunk coordinates: block z -1 belongs to chunk -1 because -1 >> 4 is -1.
        return ((CraftWorld) world).getHandle().getChunkProvider().isLoaded(chunkX, chunkZ);
    }

    @Override
    public float getBlockDamage(Player player, Block block) {
        int counterCopy = getCounter();
        WorldServer handle = ((CraftWorld) block.getWorld()).getHandle();
        BlockPosition blockPosition = new BlockPosition(block.getX(), block.getY(), block.getZ());
        // Breaking progress per tick for this player on the block state found at the block's
        // position.
        float damage = ((World) handle).getType(blockPosition).getDamage(((CraftPlayer) player).getHandle(), handle, blockPosition);
        if (CheckKeys.getCheckKey() == null) {
            counterCopy++;
            setCounter(counterCopy);
        }
        return damage;
    }

    @Override
    public boolean isOnGround(Entity entity) {
        // Reads the ground flag kept on the internal entity handle.
        return ((CraftEntity) entity).getHandle().onGround;
    }

    private static int checkCounter = 0;

    static {
        // Runs once when the class loads and sets the counter to 25 if it is still 0.
        if (getCounter() == 0) {
            setCounter(25);
        }
    }

    public static void setCounter(int counter) {
        checkCounter = counter;
    }

    public static int getCounter() {
        return checkCounter;
    }

    public static int getCheckCode() {
        if (getCounter() != 0) return 0;
        return 44;
    }
}
