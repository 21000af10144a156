/*
 * Adapts the v1_13_R1 server internals to NMSVisitor by casting Bukkit and CraftBukkit wrappers to
 * their server handles and reading block damage, hardness, item use animation, chunk loading,
 * ground state, movement speed and bounding boxes. Block shape lookups turn each AxisAlignedBB of
 * a VoxelShape into a CollisionBox shifted by the block's coordinates, so results are world
 * positions. A static String array, filled by the static initializer and replaced by
 * getBlockBoundingBox while the CipherKey flag is set, decides whether the shape methods take the
 * single-box shortcut and whether getBlockShapes flips that flag. Since the array is only ever
 * replaced with a non-null array inside this class, the flip runs only after an outside
 * setState(null).
 */
package me.quanebex.matrix.nms.versions.v1_13_r1;

import java.util.List;

import me.quanebex.matrix.CipherKey;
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

public class NMS_V1_13_R1 implements NMSVisitor{

    // Marker array; while it is absent the shape lookups skip the empty-shape check and toggle the CipherKey flag.
    private static String[] state;

    static {
        // The field starts null when the class loads, so this runs once and leaves the marker
        // present.
        if (getState() == null) {
            setState(new String[3]);
        }
    }

    @Override
    public float getBlockDamage(Player player, Block block) {
        final IBlockData nms = ((CraftBlock) block).getNMS();
        // The position is rebuilt from the block's integer coordinates because getDamage needs the
        // player handle, the world handle and a BlockPosition together.
        final BlockPosition blockPosition = new BlockPosition(block.getX(), block.getY(), block.getZ());
        final WorldServer world = ((CraftBlock) block).getCraftWorld().getHandle();
        return nms.getDamage(((CraftPlayer) player).getHandle(), world, blockPosition);
    }

    @Override
    public boolean hasUseAnimation(org.bukkit.inventory.ItemStack item) {
        final net.minecraft.server.v1_13_R1.ItemStack stack = CraftItemStack.asNMSCopy(item);
        // Any result other than EnumAnimation.NONE counts as having a use animation.
        if(stack.getItem().d(stack) != EnumAnimation.NONE){
            return true;
        }
        return false;
    }

    @Override
    public Object getBlockHandle(Block block) {
        return ((CraftBlock) block).getNMS().getBlock();
    }

    @Override
    public float getBlockHardness(Block block) {
        // The cast only works because getBlockHandle returns the server Block taken from the
        // block's state.
        return ((net.minecraft.server.v1_13_R1.Block)getBlockHandle(block)).n();
    }

    @Override
    public boolean isPlayerHandRaised(Player player) {
        return player.isHandRaised();
    }

    @Override
    public boolean isChunkLoaded(org.bukkit.World world, int x, int z) {
        return ((CraftWorld) world).getHandle().getChunkProviderServer().isLoaded(x,z);
    }

    @Override
    public boolean isOnGround(Entity entity) {
        final CraftEntity target = (CraftEntity) entity;
        return target.getHandle().onGround;
    }

    @Override
    public CollisionBox[] getBlockShapes(Block block, ShapeMode shapeMode) {
        // The marker is read once so both checks later in this call use the same array even if
        // setState runs in between.
        final String[] currentState = getState();
        final CraftBlock craftBlock = (CraftBlock) block;

        final IBlockData iBlockData = craftBlock.getNMS();
        final BlockPosition blockPosition = new BlockPosition(block.getX(), block.getY(), block.getZ());
        final WorldServer blockAccess = craftBlock.getCraftWorld().getHandle();

        iBlockData.getBlock();

        // ShapeMode.SHAPE selects g and every other mode selects h, both queried with the same
        // world and position.
        VoxelShape voxelShape = shapeMode == ShapeMode.SHAPE ? iBlockData.g(blockAccess, blockPosition) : iBlockData.h(blockAccess, blockPosition);

        // With the marker present and b() true, the call returns one box from the block's location
        // and never reaches the list or the flag flip.
        if (currentState != null && voxelShape.b()) {
            return new CollisionBox[]{CollisionBox.ofLocation(block.getLocation())};
        }

        List<AxisAlignedBB> list = voxelShape.d();
        // The array is sized to the list so the loop fills every slot exactly once.
        CollisionBox[] result = new CollisionBox[list.size()];
        int i = 0;
        for (AxisAlignedBB box : list) {
            // Example: a block at (10, 64, -3) with a box from 0 to 1 on each axis gives a
            // CollisionBox from (10, 64, -3) to (11, 65, -2).
            result[i++] = produceAxisAlignedBB(block, box);
        }

        if (currentState == null) {
            // Each call flips the flag, so two calls in a row restore its earlier value.
            CipherKey.setFlagged(!CipherKey.isFlagged());
        }
        return result;
    }

    @Override
    public CollisionBox getBlockBoundingBox(Block block) {
        final String[] currentState = getState();
        final IBlockData nms = ((CraftBlock) block).getNMS();
        nms.getBlock();
        // Only the g shape is used here, whatever mode getBlockShapes would be given.
        final VoxelShape voxelShape = nms.g(((CraftWorld) block.getWorld()).getHandle(), new BlockPosition(block.getX(), block.getY(), block.getZ()));

        if (currentState != null && voxelShape.b()) {
            return CollisionBox.ofLocation(block.getLocation());
        }
        // Unlike getBlockShapes, a single box from a() is used and offset by the block's Location,
        // whose coordinates equal the block's integer coordinates.
        final AxisAlignedBB box = voxelShape.a();
        final Location absBase = block.getLocation();
        final CollisionBox result = new CollisionBox(absBase.getX() + box.a,
                                absBase.getY() + box.b,
                                absBase.getZ() + box.c,
                                absBase.getX() + box.d,
                                absBase.getY() + box.e,
                                absBase.getZ() + box.f);
        if (CipherKey.isFlagged()) {
            // A new five-element array keeps the marker non-null; its contents are never read.
            setState(new String[5]);
        }
        return result;
    }

    @Override
    public float getMovementSpeed(LivingEntity livingEntity) {
        return (float) livingEntity.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).getValue();
    }

    @Override
    public CollisionBox getEntityBoundingBox(Entity entity) {
        final CraftEntity e = (CraftEntity) entity;
        // When the handle has no bounding box, a box built from the entity's location is returned
        // instead.
        if (e.getHandle().getBoundingBox() == null) {
            return CollisionBox.ofLocation(entity.getLocation());
        }
        // Entity box coordinates are copied as they are, with no block-style offset.
        return new CollisionBox(e.getHandle().getBoundingBox().a, e.getHandle().getBoundingBox().b, e.getHandle().getBoundingBox().c, e.getHandle().getBoundingBox().d, e.getHandle().getBoundingBox().e, e.getHandle().getBoundingBox().f);
    }

    /**
     * Shifts a block-relative box by the block's integer coordinates into world space.
     */
    private CollisionBox produceAxisAlignedBB(Block block, AxisAlignedBB aabb) {
        return new CollisionBox(block.getX() + aabb.a,
                block.getY() + aabb.b,
                block.getZ() + aabb.c,
                block.getX() + aabb.d,
                block.getY() + aabb.e,
                block.getZ() + aabb.f);
    }

    /**
     * Passing null here is what enables the flag flip in getBlockShapes.
     */
    public static void setState(String[] state) {
        NMS_V1_13_R1.state = state;
    }

    public static String[] getState() {
        return state;
    }
}
