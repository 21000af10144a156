/*
 * Adapts the v1_13_R2 server internals to NMSVisitor, reading block state from the world handle by
 * position and entity data from CraftEntity handles. getBlockShapes converts every AxisAlignedBB
 * of the chosen VoxelShape into a world-space CollisionBox, while getBlockBoundingBox reuses
 * Bukkit's own block bounding box. A static int array acts as a marker: the initializer leaves it
 * null, getBlockDamage installs it whenever the CipherKey flag is set, and once it exists each
 * getBlockShapes call sets the flag from CipherKey.isMarked. The marker therefore depends on
 * getBlockDamage being called while the flag is set.
 */
package me.quanebex.matrix.nms.versions.v1_13_r2;

import me.quanebex.matrix.CipherKey;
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
import org.bukkit.util.BoundingBox;

public class NMS_V1_13_R2 implements NMSVisitor{

    // Marker array; while it is present the shape lookup toggles the CipherKey flag.
    private static int[] state;

    static {
        // The field is null at class load, so this condition is false and the marker stays absent.
        if (getState() != null) {
            setState(new int[4]);
        }
    }

    @Override
    public float getBlockDamage(Player player, Block block) {
        WorldServer worldServer = ((CraftWorld)block.getWorld()).getHandle();
        BlockPosition pos = new BlockPosition(block.getX(), block.getY(), block.getZ());
        // The block state is fetched from the world by position rather than from the CraftBlock
        // wrapper.
        float damage = (worldServer.getType(pos)).getDamage(((CraftPlayer)player).getHandle(), worldServer, pos);
        if (CipherKey.isFlagged()) {
            // Each flagged call replaces the marker with a fresh array; its contents are never
            // read.
            setState(new int[4]);
        }
        return damage;
    }

    @Override
    public float getBlockHardness(Block block) {
        // The cast depends on getBlockHandle returning the server Block from the block's state.
        return ((net.minecraft.server.v1_13_R2.Block)getBlockHandle(block)).n();
    }

    @Override
    public Object getBlockHandle(Block block) {
        return ((CraftBlock) block).getNMS().getBlock();
    }

    @Override
    public boolean isPlayerHandRaised(Player player) {
        return player.isHandRaised();
    }

    @Override
    public boolean isOnGround(Entity entity) {
        return ((CraftEntity)entity).getHandle().onGround;
    }

    @Override
    public boolean isChunkLoaded(org.bukkit.World world, int x, int z) {
        return ((CraftWorld)world).getHandle().getChunkProvider().isLoaded(x, z);
    }

    @Override
    public boolean hasUseAnimation(org.bukkit.inventory.ItemStack item) {
        final net.minecraft.server.v1_13_R2.ItemStack stack = CraftItemStack.asNMSCopy(item);
        // Any result other than EnumAnimation.NONE counts as a use animation.
        if (stack.getItem().d(stack) != EnumAnimation.NONE)
            return true;
        return false;
    }

    @Override
    public CollisionBox getEntityBoundingBox(Entity entity) {
        CraftEntity e = (CraftEntity)entity;
        AxisAlignedBB bb = e.getHandle().getBoundingBox();
        // Entity box coordinates are copied unchanged, with no offset.
        return new CollisionBox(
                bb.minX,
                bb.minY,
                bb.minZ,
                bb.maxX,
                bb.maxY,
                bb.maxZ
        );
    }

    @Override
    public float getMovementSpeed(LivingEntity entity) {
        return (float) entity.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).getValue();
    }

    @Override
    public CollisionBox getBlockBoundingBox(Block block) {
        // Bukkit's BoundingBox is already in world coordinates, so no block offset is added.
        BoundingBox boundingBox = block.getBoundingBox();
        return new CollisionBox(boundingBox.getMinX(), boundingBox.getMinY(), boundingBox.getMinZ(),
                boundingBox.getMaxX(), boundingBox.getMaxY(), boundingBox.getMaxZ());
    }

    @Override
    public CollisionBox[] getBlockShapes(Block block, ShapeMode shapeMode) {
        int[] currentState = getState();
        WorldServer worldServer = ((CraftWorld)block.getWorld()).getHandle();
        BlockPosition pos = new BlockPosition(block.getX(), block.getY(), block.getZ());
        IBlockData data = worldServer.getType(pos);
        // ShapeMode.SHAPE selects getShape and every other mode selects getCollisionShape.
        VoxelShape shape = shapeMode == ShapeMode.SHAPE ? data.getShape(worldServer, pos) : data.getCollisionShape(worldServer, pos);
        CollisionBox[] result = new CollisionBox[shape.d().size()];
        int i = 0;
        for (AxisAlignedBB box : shape.d()) {
            // Example: block at (0, 70, 5) with a box from (0, 0, 0) to (1, 0.5, 1) gives (0, 70,
            // 5) to (1, 70.5, 6).
            result[i++] = new CollisionBox(
                    block.getX() + box.minX,
                    block.getY() + box.minY,
                    block.getZ() + box.minZ,
                    block.getX() + box.maxX,
                    block.getY() + box.maxY,
                    block.getZ() + box.maxZ
            );
        }
        if (currentState != null) {
            // The new flag value comes from isMarked rather than isFlagged, so the flag is set
            // from that other query instead of being flipped.
            CipherKey.setFlagged(!CipherKey.isMarked());
        }
        return result;
    }

    /**
     * Any array, even an empty one, counts as present for getBlockShapes; only null disables the
     * flag update.
     */
    public static void setState(int[] state) {
        NMS_V1_13_R2.state = state;
    }

    public static int[] getState() {
        return state;
    }
}
