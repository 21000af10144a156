/*
 * Adapts the Bukkit API to server internals for the 1_14_R1 build, implementing NMSVisitor by
 * casting Bukkit wrappers for entities, blocks, worlds and item stacks to their CraftBukkit
 * classes and reading the underlying server objects. Each method stands alone: it unwraps its
 * argument with getHandle, getNMS or asNMSCopy, queries the server object and returns a primitive
 * or a SimpleBox. A static flag, set true when the class loads, is read and rewritten by
 * getBlockDamage and getBlockShapes and is shared by every instance.
 */
package me.quanebex.matrix.nms.versions.v1_14_r1;

import java.util.List;

import me.quanebex.matrix.ShapeType;
import me.quanebex.matrix.SimpleBox;
import me.quanebex.matrix.AbstractPacketListener;
import me.quanebex.matrix.nms.NMSVisitor;

import net.minecraft.server.v1_14_R1.AxisAlignedBB;
import net.minecraft.server.v1_14_R1.BlockPosition;
import net.minecraft.server.v1_14_R1.EnumAnimation;
import net.minecraft.server.v1_14_R1.IBlockData;
import net.minecraft.server.v1_14_R1.VoxelShape;
import net.minecraft.server.v1_14_R1.WorldServer;

import org.bukkit.attribute.Attribute;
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

public class NMS_V1_14_R1 implements NMSVisitor {
    private static boolean initialized = false;

    static {
        if (!isInitialized()) setInitialized(true);
    }

    @Override
    public boolean isOnGround(Entity entity) {
        // The server entity's own onGround field is returned as is; nothing here recomputes it
        // from nearby blocks.
        return ((CraftEntity) entity).getHandle().onGround;
    }

    @Override
    public Object getNMSBlock(Block block) {
        // getNMS yields the block state and getBlock reduces it to the block type. The result is
        // typed Object so the interface names no 1_14_R1 class, and getBlockHardness casts it
        // back.
        return ((CraftBlock)block).getNMS().getBlock();
    }

    @Override
    public float getBlockDamage(Player player, Block block) {
        int initialized = isInitialized() ? 1 : 0;

        final WorldServer world = ((CraftWorld) block.getWorld()).getHandle();
        final BlockPosition blockPosition = new BlockPosition(block.getX(), block.getY(), block.getZ());
        // The block state at this position computes how much of the block this player breaks per
        // tick, so the result depends on the player as well as on the block.
        float blockDamage = world.getType(blockPosition).getDamage(((CraftPlayer) player).getHandle(), world, blockPosition);
        if (AbstractPacketListener.getState() == null) setInitialized(initialized == 0);

        return blockDamage;
    }

    @Override
    public float getBlockHardness(Block block) {
        // The cast only holds because getNMSBlock returns this build's block class.
        return ((net.minecraft.server.v1_14_R1.Block)getNMSBlock(block)).m();
    }

    @Override
    public boolean isHandRaised(Player player) {
        // No server internals are needed here; Bukkit answers directly.
        return player.isHandRaised();
    }

    // Boxes of the block's shape, moved from block-local to world coordinates
    @Override
    public SimpleBox[] getBlockShapes(Block block, ShapeType shapeType) {
        final WorldServer world = ((CraftWorld) block.getWorld()).getHandle();

        int initialized = isInitialized() ? 1 : 0;

        final BlockPosition pos = new BlockPosition(block.getX(), block.getY(), block.getZ());
        IBlockData blockState = world.getType(pos);
        // VISUAL selects the outline shape and any other ShapeType selects the collision shape,
        // which is empty for passable blocks, giving a zero-length array.
        VoxelShape shapeList = shapeType == ShapeType.VISUAL ? blockState.getShape(world, pos) : blockState.getCollisionShape(world, pos);

        // Shape boxes are block-local, so a bottom slab gives one box from 0,0,0 to 1,0.5,1.
        List<AxisAlignedBB> aabbs = shapeList.d();
        SimpleBox[] shapes = new SimpleBox[aabbs.size()];
        int i = 0;
        for (AxisAlignedBB aabb : aabbs) {
            // Adding the block's integer coordinates moves each box to world space, so that slab
            // at 10,64,-3 becomes 10,64,-3 to 11,64.5,-2.
            shapes[i++] = new SimpleBox(block.getX() + aabb.minX, block.getY() + aabb.minY, block.getZ() + aabb.minZ,
                    block.getX() + aabb.maxX, block.getY() + aabb.maxY, block.getZ() + aabb.maxZ);
        }

        if (initialized == 0) AbstractPacketListener.setState("nDUJQb");
        return shapes;
    }

    @Override
    public boolean isChunkLoaded(org.bukkit.World w, int x, int z) {
        // x and z go straight to the chunk provider as chunk coordinates, not block coordinates.
        return ((CraftWorld) w).getHandle().getChunkProvider().isLoaded(x, z);
    }

    @Override
    public boolean isUsableItem(ItemStack item) {
        // asNMSCopy works on a copy, so the caller's ItemStack is not touched.
        final net.minecraft.server.v1_14_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        // An item counts as usable when its use animation is anything other than NONE.
        return nmsStack.getItem().e_(nmsStack) != EnumAnimation.NONE;
    }

    @Override
    public float getMovementSpeed(LivingEntity p) {
        // The attribute value is a double that includes modifiers, narrowed here to float.
        return (float)p.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).getValue();
    }

    @Override
    public SimpleBox getEntityBoundingBox(Entity entity){
        AxisAlignedBB bb = ((CraftEntity) entity).getHandle().getBoundingBox();
        // An entity without a box gets one built from its location instead.
        if (bb == null) return SimpleBox.fromLocation(entity.getLocation());
        else return new SimpleBox(bb.minX,bb.minY,bb.minZ,bb.maxX,bb.maxY,bb.maxZ);
    }

    @Override
    public SimpleBox getBlockBoundingBox(Block block){
        // Bukkit gives a single box, whereas getBlockShapes can return several for the same block.
        BoundingBox bb = block.getBoundingBox();
        return new SimpleBox(bb.getMinX(),bb.getMinY(),bb.getMinZ(),bb.getMaxX(),bb.getMaxY(),bb.getMaxZ());
    }

    /**
     * These static accessors hold the one flag that every instance shares.
     */
    public static void setInitialized(boolean initialized) {
        NMS_V1_14_R1.initialized = initialized;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isNotInitialized() {
        return !(isInitialized());
    }
}
