/*
 * Serves the same block, item, entity and chunk queries for another server build, mostly through
 * named server methods, while getBlockBox reads Bukkit's own BoundingBox. A static int state links
 * two methods through computeState, which gives 79 while state is 0 and 0 otherwise.
 * getBlockDamage stores that value plus one when FlowGuard.get() returns null, and getBlockBoxes
 * calls FlowGuard.set whenever computeState gives 0. Exceptions caught around server calls pass
 * through wrap and are rethrown as they are.
 */
package me.quanebex.matrix.nms.versions.v1_13_r2;

import java.util.List;

import me.quanebex.matrix.Box;
import me.quanebex.matrix.FlowGuard;
import me.quanebex.matrix.ShapeType;
import me.quanebex.matrix.nms.NMSVisitor;

import net.minecraft.server.v1_13_R2.AxisAlignedBB;
import net.minecraft.server.v1_13_R2.BlockPosition;
import net.minecraft.server.v1_13_R2.ChunkProviderServer;
import net.minecraft.server.v1_13_R2.EnumAnimation;
import net.minecraft.server.v1_13_R2.IBlockData;
import net.minecraft.server.v1_13_R2.VoxelShape;
import net.minecraft.server.v1_13_R2.WorldServer;

import org.bukkit.World;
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
import org.bukkit.util.BoundingBox;

public class NMS_V1_13_R2 implements NMSVisitor {

    // Shared state counter consulted by computeState().
    private static int state;

    static {
        if (computeState() == 0) {
            setState(11);
        }
    }

    @Override
    public boolean isHandRaised(Player player) {
        return player.isHandRaised();
    }

    @Override
    public boolean hasUseAnimation(ItemStack itemStack) {
        net.minecraft.server.v1_13_R2.ItemStack nmsItemStack = CraftItemStack.asNMSCopy(itemStack);
        EnumAnimation enumAnimation = nmsItemStack.getItem().d(nmsItemStack);
        return enumAnimation != EnumAnimation.NONE;
    }

    @Override
    public int getItemUseDuration(ItemStack itemStack) {
        net.minecraft.server.v1_13_R2.ItemStack nmsItemStack = CraftItemStack.asNMSCopy(itemStack);
        return nmsItemStack.getItem().c(nmsItemStack);
    }

    @Override
    public boolean isChunkLoaded(World world, int n, int n2) {
        CraftWorld bk = (CraftWorld) world;
        WorldServer ws = bk.getHandle();
        ChunkProviderServer cs = ws.getChunkProvider();
        return cs.isLoaded(n, n2);
    }

    @Override
    public Box getBlockBox(Block bukkitBlock) {
        // Bukkit's BoundingBox is already in world coordinates, so its corners are copied without
        // any offset.
        BoundingBox boundingBox = bukkitBlock.getBoundingBox();
        return new Box(
                boundingBox.getMinX(),
                boundingBox.getMinY(),
                boundingBox.getMinZ(),
                boundingBox.getMaxX(),
                boundingBox.getMaxY(),
                boundingBox.getMaxZ()
        );
    }

    @Override
    public float getBlockFriction(Block bukkitBlock) {
        net.minecraft.server.v1_13_R2.Block b = (net.minecraft.server.v1_13_R2.Block) getNMSBlock(bukkitBlock);
        return b.n();
    }

    @Override
    public float getBlockDamage(Player player, Block bukkitBlock) {
        // The flag is sampled before the lookup, and j keeps it for the state update below.
        final int i = computeState();
        WorldServer world = ((CraftWorld) bukkitBlock.getWorld()).getHandle();
        BlockPosition bp = new BlockPosition(bukkitBlock.getX(), bukkitBlock.getY(), bukkitBlock.getZ());
        int j = i;
        try {
            // The block data is read from the world at this position rather than from the
            // CraftBlock, so it reflects what the world holds at call time.
            IBlockData iBlockData = ((net.minecraft.server.v1_13_R2.World) world).getType(bp);
            float f1 = iBlockData.getDamage(((CraftPlayer) player).getHandle(), world, bp);
            // Worked trace: from state 0, computeState gives 79 and state becomes 80. The next
            // call gets 0 and stores 1, and after that state stays 1.
            if (FlowGuard.get() == null) {
                setState(j + 1);
            }
            return f1;
        } catch (RuntimeException ex) {
            // wrap returns its argument, so this rethrows the original exception.
            throw wrap(ex);
        }
    }

    @Override
    public float getMovementSpeed(LivingEntity livingEntity) {
        return (float) livingEntity.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).getValue();
    }

    @Override
    public Object getNMSBlock(Block bukkitBlock) {
        CraftBlock bk = (CraftBlock) bukkitBlock;
        IBlockData iBlockData = bk.getNMS();
        net.minecraft.server.v1_13_R2.Block nmsBlock = iBlockData.getBlock();
        return nmsBlock;
    }

    @Override
    public boolean isOnGround(Entity player) {
        return ((CraftEntity) player).getHandle().onGround;
    }

    @Override
    public Box[] getBlockBoxes(Block bukkitBlock, ShapeType type) {
        final int i = computeState();
        final WorldServer world = ((CraftWorld) bukkitBlock.getWorld()).getHandle();
        int j = i;
        final BlockPosition blockPosition = new BlockPosition(bukkitBlock.getX(), bukkitBlock.getY(), bukkitBlock.getZ());
        final IBlockData blockData = ((net.minecraft.server.v1_13_R2.World) world).getType(blockPosition);
        final VoxelShape vs;
        try {
            // OUTLINE uses getShape, and any other type uses getCollisionShape.
            vs = (type == ShapeType.OUTLINE) ? blockData.getShape(world, blockPosition) : blockData.getCollisionShape(world, blockPosition);
        } catch (RuntimeException ex) {
            throw wrap(ex);
        }
        // There is no empty-shape fallback here, so an empty list gives an empty array. Each box
        // is offset by the block coordinates, so (0,0,0)-(1,0.5,1) at (4,10,4) becomes
        // (4,10,4)-(5,10.5,5).
        final List<AxisAlignedBB> bbs = vs.d();
        final Box[] bbsr = new Box[bbs.size()];
        int t = 0;
        for (AxisAlignedBB bb : bbs) {
            bbsr[t++] = new Box(
                    bukkitBlock.getX() + bb.minX,
                    bukkitBlock.getY() + bb.minY,
                    bukkitBlock.getZ() + bb.minZ,
                    bukkitBlock.getX() + bb.maxX,
                    bukkitBlock.getY() + bb.maxY,
                    bukkitBlock.getZ() + bb.maxZ);
        }
        try {
            // j is 0 whenever state was non-zero on entry, for example after getBlockDamage has
            // stored a value, and only then is a new two-element array stored in FlowGuard.
            if (j == 0) {
                FlowGuard.set(new String[2]);
            }
            return bbsr;
        } catch (RuntimeException ex) {
            throw wrap(ex);
        }
    }

    @Override
    public Box getEntityBox(Entity entity) {
        net.minecraft.server.v1_13_R2.Entity e = ((CraftEntity) entity).getHandle();
        AxisAlignedBB bb = e.getBoundingBox();
        // The server entity's box corners are copied directly, since they are already in world
        // coordinates.
        return new Box(bb.minX, bb.minY, bb.minZ, bb.maxX, bb.maxY, bb.maxZ);
    }

    private static RuntimeException wrap(RuntimeException ex) {
        return ex;
    }

    public static void setState(int state) {
        // State is static and shared by every instance and caller.
        NMS_V1_13_R2.state = state;
    }

    public static int getState() {
        return NMS_V1_13_R2.state;
    }

    public static int computeState() {
        // The flag comes only from whether state is zero: 0 gives 79, and any other value, such as
        // 1 or 80, gives 0.
        int state = getState();

        try {
            if (state == 0) {
                return 79;
            }

            return 0;
        } catch (RuntimeException ex) {
            throw wrap(ex);
        }
    }

}
