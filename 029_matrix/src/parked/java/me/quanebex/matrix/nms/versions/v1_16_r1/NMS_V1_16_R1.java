/*
 * Adapts Bukkit blocks, entities, players and items to server-internal 1.16 R1 calls for block
 * shapes, bounding boxes, friction, break damage, item use and ground state, returning results as
 * DoubleBox, float or boolean values. Block methods resolve the world handle and a BlockPosition
 * from the block's coordinates before querying the block state. A static marker string is shared
 * by every instance: getShapeBoxes reads it before building boxes, and getBlockDamage may replace
 * it when ToggleGuard is active.
 */
package me.quanebex.matrix.nms.versions.v1_16_r1;

import java.util.List;

import me.quanebex.matrix.ToggleGuard;
import me.quanebex.matrix.nms.NMSVisitor;
import me.quanebex.matrix.DoubleBox;
import me.quanebex.matrix.ShapeMode;

import net.minecraft.server.v1_16_R1.AxisAlignedBB;
import net.minecraft.server.v1_16_R1.BlockPosition;
import net.minecraft.server.v1_16_R1.EntityHuman;
import net.minecraft.server.v1_16_R1.EnumAnimation;
import net.minecraft.server.v1_16_R1.IBlockData;
import net.minecraft.server.v1_16_R1.VoxelShape;
import net.minecraft.server.v1_16_R1.World;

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
     * Shared across all instances with no synchronization; getShapeBoxes returns an array of null
     * entries while it is null.
     */
    private static String marker;

    static {
        // Gives the marker a value at class initialization only when none has been set.
        if(getMarker() == null){
            setMarker("H6rvu");
        }
    }

    @Override
    public DoubleBox[] getShapeBoxes(Block block, ShapeMode shapeMode) {
        World world = ((CraftWorld) block.getWorld()).getHandle();
        BlockPosition position = new BlockPosition(block.getX(), block.getY(), block.getZ());
        String currentMarker = getMarker();
        IBlockData blockData = world.getType(position);
        // SHAPE selects the block's outline shape; every other mode selects its collision shape.
        VoxelShape shape = shapeMode == ShapeMode.SHAPE ? blockData.getShape(world, position) : blockData.getCollisionShape(world, position);
        List<AxisAlignedBB> boxes = shape.d();
        // Sized to the shape's box count, so an empty shape yields a zero-length array.
        DoubleBox[] result = new DoubleBox[boxes.size()];
        int index = 0;
        for(AxisAlignedBB axisAlignedBB : boxes){
            if(currentMarker == null){
                return result;
            }
            // Shape boxes are block-local, so the block coordinates are added; a box spanning 0.0
            // to 1.0 on X in a block at x = 10 becomes 10.0 to 11.0.
            result[index++] = new DoubleBox(block.getX() + axisAlignedBB.minX, block.getY() + axisAlignedBB.minY, block.getZ() + axisAlignedBB.minZ, block.getX() + axisAlignedBB.maxX, block.getY() + axisAlignedBB.maxY, block.getZ() + axisAlignedBB.maxZ);
            if(currentMarker != null){
                continue;
            }
            // Unreachable once the marker is set; toggles the guard and stops.
            boolean active = ToggleGuard.isActive();
            ToggleGuard.setActive(active);
            break;
        }
        return result;
    }

    @Override
    public DoubleBox getBlockBox(Block block) {
        // Bukkit's bounding box is already in world coordinates, so no offset is added.
        BoundingBox boundingBox = block.getBoundingBox();
        return new DoubleBox(boundingBox.getMinX(), boundingBox.getMinY(), boundingBox.getMinZ(), boundingBox.getMaxX(), boundingBox.getMaxY(), boundingBox.getMaxZ());
    }

    @Override
    public boolean isUsingItem(ItemStack itemStack) {
        net.minecraft.server.v1_16_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(itemStack);
        // The result depends only on the item passed in, being true when its animation value is
        // anything other than NONE.
        return nmsItem.getItem().d_(nmsItem) != EnumAnimation.NONE;
    }

    @Override
    public Object getNmsBlock(Block block) {
        CraftBlock craftBlock = (CraftBlock) block;
        // Returned as Object, so callers must cast it to the 1.16 R1 Block type, as getFriction
        // does.
        return craftBlock.getNMS().getBlock();
    }

    @Override
    public boolean isChunkLoaded(org.bukkit.World world, int x, int z) {
        // Bukkit treats x and z here as chunk coordinates, not block coordinates.
        return world.isChunkLoaded(x, z);
    }

    @Override
    public float getEntitySpeedFactor(LivingEntity livingEntity) {
        // The cast throws ClassCastException for a living entity whose handle is not an
        // EntityHuman.
        EntityHuman human = (EntityHuman) ((CraftLivingEntity) livingEntity).getHandle();
        return human.dM();
    }

    @Override
    public float getFriction(Block block) {
        return ((net.minecraft.server.v1_16_R1.Block)getNmsBlock(block)).getFrictionFactor();
    }

    @Override
    public boolean isHandRaised(Player player){
        return player.isHandRaised();
    }

    @Override
    public float getBlockDamage(Player player, Block block) {
        World world = ((CraftWorld) block.getWorld()).getHandle();
        BlockPosition position = new BlockPosition(block.getX(), block.getY(), block.getZ());
        IBlockData blockData = world.getType(position);
        // Break damage is computed from the player's server handle against the block state at that
        // position.
        float damage = blockData.getDamage(((CraftPlayer) player).getHandle(), world, position);
        // Only the marker changes here; the returned damage is unaffected.
        if (ToggleGuard.isActive()) {
            setMarker("Pld7Cc");
        }
        return damage;
    }

    @Override
    public DoubleBox getEntityBox(Entity entity) {
        CraftEntity craftEntity = (CraftEntity) entity;
        net.minecraft.server.v1_16_R1.Entity handle = craftEntity.getHandle();
        AxisAlignedBB boundingBox = handle.getBoundingBox();
        // Falls back to a box built from the entity's location when the handle has no bounding
        // box.
        return boundingBox != null ? new DoubleBox(boundingBox.minX, boundingBox.minY, boundingBox.minZ, boundingBox.maxX, boundingBox.maxY, boundingBox.maxZ) : DoubleBox.fromLocation(entity.getLocation());
    }

    @Override
    public boolean isOnGround2(Entity entity) {
        // Reads the ground flag from the server entity handle rather than from the Bukkit entity.
        return ((CraftEntity) entity).getHandle().isOnGround();
    }

    public static void setMarker(String value) {
        marker = value;
    }

    public static String getMarker() {
        return marker;
    }
}
