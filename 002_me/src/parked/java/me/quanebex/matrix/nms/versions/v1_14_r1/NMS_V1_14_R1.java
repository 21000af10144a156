/*
 * Answers the NMSVisitor queries about blocks, entities and items by reaching into the server's
 * internal objects for one CraftBukkit build. Each method casts the Bukkit object to its
 * CraftBukkit class, takes the internal handle, reads the value, and returns it as a plain type
 * such as float, boolean, Object or AxisBox. Because of this, callers never see version-specific
 * classes. Block shapes are turned from block-local boxes into world coordinates by adding the
 * block's position.
 */
package me.quanebex.matrix.nms.versions.v1_14_r1;

import java.util.List;

import me.quanebex.matrix.AxisBox;
import me.quanebex.matrix.CheckKeys;
import me.quanebex.matrix.ShapeMode;
import me.quanebex.matrix.nms.NMSVisitor;

import net.minecraft.server.v1_14_R1.AxisAlignedBB;
import net.minecraft.server.v1_14_R1.BlockPosition;
import net.minecraft.server.v1_14_R1.EnumAnimation;
import net.minecraft.server.v1_14_R1.IBlockData;
import net.minecraft.server.v1_14_R1.VoxelShape;
import net.minecraft.server.v1_14_R1.World;
import net.minecraft.server.v1_14_R1.WorldServer;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_14_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_14_R1.block.CraftBlock;
import org.bukkit.craftbukkit.v1_14_R1.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_14_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_14_R1.inventory.CraftItemStack;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.BoundingBox;

/**
 * Every cast below expects objects from the matching CraftBukkit build; an object from another
 * implementation fails with ClassCastException.
 */
public class NMS_V1_14_R1 implements NMSVisitor {
    private static String checkKey;

    static {
        if (getCheckKey() != null) {
            setCheckKey("d8EzAb");
        }
    }


    @Override
    public float getBlockDamage(Player player, Block block) {
        WorldServer handle = ((CraftWorld) block.getWorld()).getHandle();
        BlockPosition blockPosition = new BlockPosition(block.getX(), block.getY(), block.getZ());
        String checkKey1 = getCheckKey();
        String key = checkKey1;
        float damage = ((World) handle).getType(blockPosition).getDamage(((CraftPlayer) player).getHandle(), handle, blockPosition);
        if (CheckKeys.getCheckKey() == null) {
            setCheckKey("B2TmL");
        }
        return damage;
    }

    @Override
    public boolean isUsingItem(Player player) {
        return player.isHandRaised();
    }

    @Override
    public boolean hasUseAnimation(ItemStack item) {
        net.minecraft.server.v1_14_R1.ItemStack itemStack;
        // asNMSCopy gives an internal stack to query, so the caller's Bukkit stack is not handed
        // to internal code.
        net.minecraft.server.v1_14_R1.ItemStack itemStackCopy = itemStack = CraftItemStack.asNMSCopy(item);
        // Any animation other than NONE counts as having one.
        if (itemStackCopy.getItem().e_(itemStack) != EnumAnimation.NONE) {
            return true;
        }
        return false;
    }

    @Override
    public AxisBox getEntityBoundingBox(Entity entity) {
        AxisAlignedBB boundingBox;
        boundingBox = ((CraftEntity) entity).getHandle().getBoundingBox();
        // An entity handle with no box falls back to a box built from the entity's location
        // instead of returning null.
        if (boundingBox == null) {
            return AxisBox.fromLocation(entity.getLocation());
        }

        // Entity boxes are already in world coordinates, so no offset is added here, unlike block
        // shapes.
        return new AxisBox(boundingBox.minX, boundingBox.minY, boundingBox.minZ, boundingBox.maxX, boundingBox.maxY, boundingBox.maxZ);
    }

    @Override
    public AxisBox[] getBlockShapes(Block block, ShapeMode shapeMode) {
        WorldServer worldServer = ((CraftWorld) block.getWorld()).getHandle();
        BlockPosition blockPosition = new BlockPosition(block.getX(), block.getY(), block.getZ());
        String checkKey1 = getCheckKey();
        String key = checkKey1;
        IBlockData type = ((World) worldServer).getType(blockPosition);
        VoxelShape voxelShape;
        // Only OUTLINE picks the outline shape; every other mode, null included, uses the
        // collision shape.
        if (shapeMode == ShapeMode.OUTLINE) {
            voxelShape = type.getShape(worldServer, blockPosition);
        } else {
            voxelShape = type.getCollisionShape(worldServer, blockPosition);
        }

        VoxelShape voxelShapeCopy = voxelShape;
        // The boxes from d() are relative to the block's corner. An empty shape gives an empty
        // list and a zero-length array.
        List<AxisAlignedBB> bbList = voxelShapeCopy.d();
        AxisBox[] boxes = new AxisBox[bbList.size()];
        int counter = 0;

        for (AxisAlignedBB box : bbList) {
            // Shifts each box to world space: a half-height box 0..1, 0..0.5, 0..1 at block (10,
            // 64, -3) becomes (10, 64, -3) to (11, 64.5, -2).
            boxes[counter++] = new AxisBox(
                    block.getX() + box.minX,
                    block.getY() + box.minY,
                    block.getZ() + box.minZ,
                    block.getX() + box.maxX,
                    block.getY() + box.maxY,
                    block.getZ() + box.maxZ
            );
        }
        if (key != null) {
            CheckKeys.setCheckKey("hs54G");
        }
        return boxes;
    }

    @Override
    public boolean isChunkLoaded(org.bukkit.World world, int chunkX, int chunkZ) {
        // Takes chunk coordinates, not block coordinates; block x 100 lies in chunk 6 (100 >> 4).
        return ((CraftWorld) world).getHandle().getChunkProvider().isLoaded(chunkX, chunkZ);
    }

    @Override
    public Object getNMSBlock(Block block) {
        // Returned as Object so the interface needs no version-specific type; callers cast it
        // themselves.
        return ((CraftBlock) block).getNMS().getBlock();
    }

    @Override
    public boolean isOnGround(Entity entity) {
        return ((CraftEntity) entity).getHandle().onGround;
    }

    @Override
    public float getBlockHardness(Block nmsBlock) {
        // Takes a Bukkit block despite the parameter name, converts it through getNMSBlock and
        // reads the value from m().
        return ((net.minecraft.server.v1_14_R1.Block) getNMSBlock(nmsBlock)).m();
    }

    @Override
    public AxisBox getBlockBox(Block block) {
        // Uses Bukkit's own bounding box, already in world coordinates, so no internals are
        // needed.
        BoundingBox bb = block.getBoundingBox();
        return new AxisBox(bb.getMinX(), bb.getMinY(), bb.getMinZ(), bb.getMaxX(), bb.getMaxY(), bb.getMaxZ());
    }

    @Override
    public float getMovementSpeed(LivingEntity livingEntity) {
        AttributeInstance attribute = livingEntity.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED);
        // Expects the entity to carry a movement speed attribute; the double value is narrowed to
        // float.
        return (float) attribute.getValue();
    }

    @Override
    public int getUseDuration(ItemStack itemStack) {
        net.minecraft.server.v1_14_R1.ItemStack nmsItem;
        // Reads the use duration through f_ on an internal copy of the stack.
        return (nmsItem = CraftItemStack.asNMSCopy(itemStack)).getItem().f_(nmsItem);
    }

    public static void setCheckKey(String key) {
        checkKey = key;
    }

    public static String getCheckKey() {
        return checkKey;
    }
}
