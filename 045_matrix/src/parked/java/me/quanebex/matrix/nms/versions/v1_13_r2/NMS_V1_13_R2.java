/*
 * Answers the same NMSVisitor queries for this later revision, mostly reading the block state from
 * the world handle at the block's position and using Bukkit's own BoundingBox for getBlockBox. A
 * static stateCode, shared by all instances, feeds resolveState, which maps 0 to 118 and any other
 * value to 0. getBlockDamage increments that resolved value and stores it back while
 * AbstractPacketListener has no state, and getBlockBoxes records a state string when the resolved
 * value is 0, so the order of these calls changes what each one does.
 */
package me.quanebex.matrix.nms.versions.v1_13_r2;

import java.util.List;

import me.quanebex.matrix.ShapeType;
import me.quanebex.matrix.SimpleBox;
import me.quanebex.matrix.AbstractPacketListener;
import me.quanebex.matrix.nms.NMSVisitor;

import net.minecraft.server.v1_13_R2.AxisAlignedBB;
import net.minecraft.server.v1_13_R2.BlockPosition;
import net.minecraft.server.v1_13_R2.EnumAnimation;
import net.minecraft.server.v1_13_R2.IBlockData;
import net.minecraft.server.v1_13_R2.VoxelShape;
import net.minecraft.server.v1_13_R2.World;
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

public class NMS_V1_13_R2 implements NMSVisitor {
    @Override
    public SimpleBox getEntityBoundingBox(Entity entity) {
        net.minecraft.server.v1_13_R2.AxisAlignedBB bb = ((CraftEntity) entity).getHandle().getBoundingBox();
        // The entity box is in world coordinates, so its min and max fields are copied unchanged.
        return new SimpleBox(bb.minX, bb.minY, bb.minZ, bb.maxX, bb.maxY, bb.maxZ);
    }

    @Override
    public boolean isPlayerHandRaised(Player player) {
        return player.isHandRaised();
    }

    @Override
    public SimpleBox[] getBlockBoxes(Block block, ShapeType shapeType) {
        // Resolved before the shape lookup; only this snapshot decides below whether a state is
        // recorded.
        int state = resolveState();
        WorldServer worldServer = ((CraftWorld) block.getWorld()).getHandle();
        BlockPosition blockPosition = new BlockPosition(block.getX(), block.getY(), block.getZ());
        // The block state is read from the world at the position, not from the CraftBlock.
        IBlockData blockData = ((World) worldServer).getType(blockPosition);

        // OUTLINE selects the outline shape, any other type the collision shape.
        VoxelShape voxelShape = shapeType == ShapeType.OUTLINE ? blockData.getShape(worldServer, blockPosition) : blockData.getCollisionShape(worldServer, blockPosition);

        // No empty-shape fallback here: an empty shape gives a zero-length array.
        final List<AxisAlignedBB> boxes = voxelShape.d();
        final SimpleBox[] simpleBoxes = new SimpleBox[boxes.size()];
        int i = 0;
        for (AxisAlignedBB v : boxes) {
            // Boxes are relative to the block corner; e.g. block (2, 70, 5) with box 0..1, 0..0.5,
            // 0..1 gives (2, 70, 5) to (3, 70.5, 6).
            simpleBoxes[i++] = new SimpleBox(block.getX() + v.minX, block.getY() + v.minY, block.getZ() + v.minZ, block.getX() + v.maxX, block.getY() + v.maxY, block.getZ() + v.maxZ);
        }
        if (state == 0) {
            // Reached only when stateCode was non-zero at the start of the call.
            AbstractPacketListener.setState("Jw0jo");
        }
        return simpleBoxes;
    }

    @Override
    public boolean isChunkLoaded(org.bukkit.World world, int x, int z) {
        return ((CraftWorld) world).getHandle().getChunkProvider().isLoaded(x, z);
    }

    @Override
    public Object getBlockHandle(Block block) {
        return ((CraftBlock) block).getNMS().getBlock();
    }

    @Override
    public SimpleBox getBlockBox(Block block) {
        org.bukkit.util.BoundingBox bb = block.getBoundingBox();
        // Bukkit's block bounding box is used directly, already in world coordinates.
        return new SimpleBox(bb.getMinX(), bb.getMinY(), bb.getMinZ(), bb.getMaxX(), bb.getMaxY(), bb.getMaxZ());
    }

    @Override
    public float getBlockHardness(Block block) {
        return ((net.minecraft.server.v1_13_R2.Block) getBlockHandle(block)).n();
    }

    @Override
    public boolean hasUseAnimation(ItemStack itemStack) {
        final net.minecraft.server.v1_13_R2.ItemStack nmsItem = CraftItemStack.asNMSCopy(itemStack);
        return nmsItem.getItem().d(nmsItem) != EnumAnimation.NONE;
    }

    @Override
    public float getMovementSpeed(LivingEntity livingEntity) {
        return (float) livingEntity.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).getValue();
    }

    @Override
    public boolean isOnGround(Entity entity) {
        return ((CraftEntity) entity).getHandle().onGround;
    }

    @Override
    public float getBlockDamage(Player player, Block block) {
        int state = resolveState();
        WorldServer worldServer = ((CraftWorld) block.getWorld()).getHandle();
        BlockPosition blockPosition = new BlockPosition(block.getX(), block.getY(), block.getZ());
        IBlockData blockData = ((World) worldServer).getType(blockPosition);
        CraftPlayer cPlayer = (CraftPlayer) player;
        // The damage is computed before stateCode changes, so the update below never affects this
        // call's result.
        float damage = blockData.getDamage(cPlayer.getHandle(), worldServer, blockPosition);
        // Trace: stateCode 0 resolves to 118 and 119 is stored; the next call resolves 119 to 0
        // and stores 1.
        if (AbstractPacketListener.getState() == null) {
            state++;
            setStateCode(state);
        }
        return damage;
    }

    /**
     * Shared by all instances; starts at 0.
     */
    private static int stateCode;

    public static void setStateCode(int stateCode) {
        NMS_V1_13_R2.stateCode = stateCode;
    }

    public static int getStateCode() {
        return stateCode;
    }

    public static int resolveState() {
        int state = getStateCode();
        // The catch passes the exception to unwrap, which returns it unchanged, so it propagates
        // as it was thrown.
        try {
            if (state == 0)
                return 118;
            else return 0;
        } catch (RuntimeException e) {
            throw unwrap(e);
        }
    }

    private static RuntimeException unwrap(RuntimeException e) {
        return e;
    }

    static {
        // Sets 37 only when resolveState gives 0, that is when stateCode is already non-zero at
        // class load.
        if(resolveState() == 0){
            setStateCode(37);
        }
    }

}
