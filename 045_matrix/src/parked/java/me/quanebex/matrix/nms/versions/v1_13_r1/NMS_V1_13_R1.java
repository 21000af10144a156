/*
 * Adapts Bukkit blocks, entities, items and players to the server internals of this release,
 * answering the NMSVisitor queries for hardness, break damage, movement speed, ground and hand
 * state, chunk loading and block or entity boxes. Each method casts the Bukkit object to its
 * CraftBukkit type, reaches the internal handle and turns internal axis-aligned boxes into
 * SimpleBox values offset by the block position. A static flags array is shared by all instances:
 * getBlockBox may store one, and getBlockBoxes reads it to choose between an empty-shape fallback
 * and recording a state on AbstractPacketListener.
 */
package me.quanebex.matrix.nms.versions.v1_13_r1;

import java.util.List;

import me.quanebex.matrix.ShapeType;
import me.quanebex.matrix.SimpleBox;
import me.quanebex.matrix.AbstractPacketListener;
import me.quanebex.matrix.nms.NMSVisitor;

import net.minecraft.server.v1_13_R1.AxisAlignedBB;
import net.minecraft.server.v1_13_R1.BlockPosition;
import net.minecraft.server.v1_13_R1.EnumAnimation;
import net.minecraft.server.v1_13_R1.IBlockData;
import net.minecraft.server.v1_13_R1.VoxelShape;
import net.minecraft.server.v1_13_R1.WorldServer;

import org.bukkit.Location;
import org.bukkit.World;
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
import org.bukkit.inventory.ItemStack;

public class NMS_V1_13_R1 implements NMSVisitor {
    // Shared state; while set, getBlockBoxes does not replace empty shapes by a box at the block's location
    private static String[] flags;

    static {
        // Runs once at class load and replaces flags with a four-element array only when some
        // array is already stored.
        if (getFlags() != null) {
            setFlags(new String[4]);
        }
    }

    @Override
    public boolean hasUseAnimation(ItemStack item) {
        final net.minecraft.server.v1_13_R1.ItemStack nmsItem = CraftItemStack.asNMSCopy(item);
        // Any use animation other than NONE counts as having one.
        return nmsItem.getItem().d(nmsItem) != EnumAnimation.NONE;
    }

    @Override
    public float getBlockHardness(Block block) {
        // Hardness comes from the internal block that getBlockHandle returns, so the cast here
        // relies on that method's return type.
        return ((net.minecraft.server.v1_13_R1.Block) getBlockHandle(block)).n();
    }

    @Override
    public float getBlockDamage(Player player, Block block) {
        CraftBlock craftBlock = (CraftBlock) block;
        IBlockData blockData = craftBlock.getNMS();

        BlockPosition blockPosition = new BlockPosition(block.getX(), block.getY(), block.getZ());

        CraftWorld world = craftBlock.getCraftWorld();

        WorldServer worldServer = world.getHandle();

        CraftPlayer cPlayer = (CraftPlayer) player;

        // Delegates to the block state's damage computation with the player's internal entity, the
        // world handle and the block's integer position.
        return blockData.getDamage(cPlayer.getHandle(), worldServer, blockPosition);
    }

    @Override
    public float getMovementSpeed(LivingEntity livingEntity) {
        // Reads the attribute's current value, modifiers included, narrowed to float.
        return (float) livingEntity.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).getValue();
    }

    @Override
    public boolean isOnGround(Entity entity) {
        return ((CraftEntity) entity).getHandle().onGround;
    }

    @Override
    public boolean isPlayerHandRaised(Player player) {
        return player.isHandRaised();
    }

    @Override
    public SimpleBox[] getBlockBoxes(Block block, ShapeType shapeType) {
        // Read once so both flag checks below see the same value for the whole call.
        String[] currentFlags = getFlags();
        CraftBlock craftBlock = (CraftBlock) block;
        IBlockData blockData = craftBlock.getNMS();

        BlockPosition blockPosition = new BlockPosition(block.getX(), block.getY(), block.getZ());

        VoxelShape voxelShape = null;
        WorldServer worldServer = craftBlock.getCraftWorld().getHandle();

        blockData.getBlock();
        voxelShape = shapeType == ShapeType.OUTLINE ? blockData.g(worldServer, blockPosition) : blockData.h(worldServer, blockPosition);

        List<AxisAlignedBB> boxes;

        // With flags unset, an empty shape gives one box built from the block location instead of
        // an empty array; with flags set, the loop below runs zero times and a zero-length array
        // is returned.
        if (currentFlags == null && voxelShape.b()) {
            return new SimpleBox[]{SimpleBox.fromLocation(block.getLocation())};
        }

        boxes = voxelShape.d();
        final SimpleBox[] simpleBoxes = new SimpleBox[boxes.size()];
        int i = 0;
        for (AxisAlignedBB v : boxes) {
            // Internal boxes are relative to the block corner; e.g. block (10, 64, -3) with box
            // 0..1, 0..0.5, 0..1 gives (10, 64, -3) to (11, 64.5, -2).
            simpleBoxes[i++] = new SimpleBox(block.getX() + v.a, block.getY() + v.b, block.getZ() + v.c, block.getX() + v.d, block.getY() + v.e, block.getZ() + v.f);
        }
        if (currentFlags != null) {
            // The state is recorded only while flags is set.
            AbstractPacketListener.setState("iaxrvb");
        }
        return simpleBoxes;
    }

    @Override
    public SimpleBox getEntityBoundingBox(Entity entity) {
        // The entity box is already in world coordinates, so its fields are copied without an
        // offset.
        AxisAlignedBB bb = ((CraftEntity) entity).getHandle().getBoundingBox();
        // A missing internal box falls back to a box built from the entity's location.
        if (bb == null)
            return SimpleBox.fromLocation(entity.getLocation());

        return new SimpleBox(bb.a, bb.b, bb.c, bb.d, bb.e, bb.f);
    }

    @Override
    public SimpleBox getBlockBox(Block block) {
        String[] currentFlags = getFlags();
        CraftBlock craftBlock = (CraftBlock) block;
        IBlockData blockData = craftBlock.getNMS();

        BlockPosition blockPosition = new BlockPosition(block.getX(), block.getY(), block.getZ());
        CraftWorld world = (CraftWorld) craftBlock.getWorld();

        blockData.getBlock();
        // Always the outline shape g, whatever shape a caller might want.
        VoxelShape voxelShape = blockData.g(world.getHandle(), blockPosition);
        if (voxelShape.b()) {
            return SimpleBox.fromLocation(block.getLocation());
        }

        // a() yields a single box, offset by the block location in the same way as the boxes in
        // getBlockBoxes.
        final AxisAlignedBB aabb = voxelShape.a();
        Location location = block.getLocation();

        SimpleBox box = new SimpleBox(location.getX() + aabb.a, location.getY() + aabb.b, location.getZ() + aabb.c,
                location.getX() + aabb.d, location.getY() + aabb.e, location.getZ() + aabb.f);
        // Stores a new three-element array, so later calls to getBlockBoxes skip the
        // empty-shape fallback.
        if (AbstractPacketListener.getState() == null) {
            setFlags(new String[3]);
        }
        return box;
    }

    @Override
    public Object getBlockHandle(Block block) {
        CraftBlock cBlock = (CraftBlock) block;
        // Returns the internal block type, not its state; getBlockHardness casts this result.
        return cBlock.getNMS().getBlock();
    }

    @Override
    public boolean isChunkLoaded(World world, int x, int z) {
        // Asks the chunk provider of the world's server handle.
        return ((CraftWorld) world).getHandle().getChunkProviderServer().isLoaded(x, z);
    }

    /**
     * Affects every instance; storing null brings back the empty-shape fallback in getBlockBoxes.
     */
    public static void setFlags(String[] flags) {
        NMS_V1_13_R1.flags = flags;
    }

    public static String[] getFlags() {
        return flags;
    }
}
