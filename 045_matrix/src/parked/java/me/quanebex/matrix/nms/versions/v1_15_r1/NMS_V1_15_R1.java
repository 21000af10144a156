/*
 * Adapts the Bukkit API to server internals for the 1_15_R1 build, giving the same NMSVisitor
 * answers as the 1_14_R1 adapter through this build's classes. Every method casts its Bukkit
 * argument to the CraftBukkit class, unwraps the server object and converts the answer to a
 * primitive or a SimpleBox. A static String array, created with five slots when the class loads,
 * is shared by all instances. getBlockDamage may replace that array, and getBlockShapes reads it.
 */
package me.quanebex.matrix.nms.versions.v1_15_r1;

import java.util.List;

import me.quanebex.matrix.ShapeType;
import me.quanebex.matrix.SimpleBox;
import me.quanebex.matrix.AbstractPacketListener;
import me.quanebex.matrix.nms.NMSVisitor;

import net.minecraft.server.v1_15_R1.AxisAlignedBB;
import net.minecraft.server.v1_15_R1.BlockPosition;
import net.minecraft.server.v1_15_R1.EnumAnimation;
import net.minecraft.server.v1_15_R1.IBlockData;
import net.minecraft.server.v1_15_R1.VoxelShape;
import net.minecraft.server.v1_15_R1.WorldServer;

import org.bukkit.attribute.Attribute;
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

public class NMS_V1_15_R1 implements NMSVisitor {
    private static String[] strings;

    static {
        if (getStrings() == null) setStrings(new String[5]);
    }

    @Override
    public SimpleBox getEntityBoundingBox(Entity entity){
        AxisAlignedBB bb = ((CraftEntity) entity).getHandle().getBoundingBox();
        // If the server entity has no bounding box, a box derived from the entity's location is
        // returned.
        if (bb == null) return SimpleBox.fromLocation(entity.getLocation());
        else return new SimpleBox(bb.minX,bb.minY,bb.minZ,bb.maxX,bb.maxY,bb.maxZ);
    }

    @Override
    public boolean isOnGround(Entity entity) {
        // The flag comes from the server entity itself and is not derived from surrounding blocks
        // here.
        return ((CraftEntity) entity).getHandle().onGround;
    }

    @Override
    public Object getNMSBlock(Block block) {
        // Typing the result as Object keeps 1_15_R1 classes out of the interface; getBlockHardness
        // casts it back.
        return ((CraftBlock)block).getNMS().getBlock();
    }

    @Override
    public float getBlockDamage(Player player, Block block) {
        final WorldServer world = ((CraftWorld) block.getWorld()).getHandle();
        final String[] strings = getStrings();
        final BlockPosition blockPosition = new BlockPosition(block.getX(), block.getY(), block.getZ());
        final String[] savedStrings = strings;
        // The block state computes the per-tick break progress for this particular player at this
        // position, so two players can get different values for one block.
        float blockDamage = world.getType(blockPosition).getDamage(((CraftPlayer) player).getHandle(), world, blockPosition);
        if (AbstractPacketListener.getState() == null) setStrings(new String[2]);

        return blockDamage;
    }

    // Boxes of the block's shape, moved from block-local to world coordinates
    @Override
    public SimpleBox[] getBlockShapes(Block block, ShapeType shapeType) {
        final String[] strings = getStrings();
        final WorldServer world = ((CraftWorld) block.getWorld()).getHandle();

        final String[] savedStrings = strings;
        final BlockPosition pos = new BlockPosition(block.getX(), block.getY(), block.getZ());
        IBlockData blockState = world.getType(pos);

        // VISUAL gives the outline shape; every other ShapeType gives the collision shape, which
        // can be empty and then yields an empty array.
        VoxelShape shapeList = shapeType == ShapeType.VISUAL ? blockState.getShape(world, pos) : blockState.getCollisionShape(world, pos);

        // Boxes in the shape are relative to the block's corner, for example 0,0,0 to 1,0.5,1 for
        // a bottom slab.
        List<AxisAlignedBB> aabbs = shapeList.d();
        SimpleBox[] shapes = new SimpleBox[aabbs.size()];
        int i = 0;
        for (AxisAlignedBB aabb : aabbs) {
            // Each box is shifted by the block's integer coordinates, so a box from 0,0,0 to 1,1,1
            // at block 5,70,8 becomes 5,70,8 to 6,71,9.
            shapes[i++] = new SimpleBox(block.getX() + aabb.minX, block.getY() + aabb.minY, block.getZ() + aabb.minZ,
                    block.getX() + aabb.maxX, block.getY() + aabb.maxY, block.getZ() + aabb.maxZ);
        }

        if (savedStrings == null) AbstractPacketListener.setState("bVBvX");
        return shapes;
    }

    @Override
    public boolean isUsableItem(ItemStack item) {
        // The check runs on a server copy of the stack, leaving the caller's item as it was.
        final net.minecraft.server.v1_15_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        // Usable means the item has a use animation other than NONE.
        return nmsStack.getItem().e_(nmsStack) != EnumAnimation.NONE;
    }

    @Override
    public boolean isHandRaised(Player player) {
        // Bukkit already exposes this, so no cast is needed.
        return player.isHandRaised();
    }

    @Override
    public boolean isChunkLoaded(org.bukkit.World w, int x, int z) {
        // The provider expects chunk coordinates, so callers must pass chunk x and z rather than
        // block positions.
        return ((CraftWorld) w).getHandle().getChunkProvider().isLoaded(x, z);
    }

    @Override
    public SimpleBox getBlockBoundingBox(Block block){
        BoundingBox bb = block.getBoundingBox();
        // This is a single Bukkit box, unlike the list that getBlockShapes returns.
        return new SimpleBox(bb.getMinX(),bb.getMinY(),bb.getMinZ(),bb.getMaxX(),bb.getMaxY(),bb.getMaxZ());
    }

    @Override
    public float getBlockHardness(Block block) {
        // This depends on getNMSBlock returning the 1_15_R1 block class.
        return ((net.minecraft.server.v1_15_R1.Block)getNMSBlock(block)).l();
    }

    @Override
    public float getMovementSpeed(LivingEntity p) {
        // The double attribute value, with modifiers applied, is narrowed to float.
        return (float)p.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).getValue();
    }

    /**
     * These static accessors expose the one array shared across all instances.
     */
    public static void setStrings(String[] strings) {
        NMS_V1_15_R1.strings = strings;
    }

    public static String[] getStrings() {
        return strings;
    }
}
