/*
 * Adapts block, item, entity and chunk queries to the server internals of one build by casting
 * Bukkit objects to their CraftBukkit types and reading the underlying handles. Block shapes come
 * back as Box values in world coordinates, made by adding the block's coordinates to each local
 * bounding box. A static token string is shared by all instances. getBlockBox may set it when
 * FlowGuard.get() returns null, and once it is non-null getBlockBoxes no longer returns the
 * whole-block fallback and calls FlowGuard.set instead.
 */
package me.quanebex.matrix.nms.versions.v1_13_r1;

import java.util.List;

import me.quanebex.matrix.Box;
import me.quanebex.matrix.FlowGuard;
import me.quanebex.matrix.ShapeType;
import me.quanebex.matrix.nms.NMSVisitor;

import net.minecraft.server.v1_13_R1.AxisAlignedBB;
import net.minecraft.server.v1_13_R1.BlockPosition;
import net.minecraft.server.v1_13_R1.ChunkProviderServer;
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

/**
 * Every method casts its Bukkit arguments to CraftBukkit types, so any other implementation fails
 * with a ClassCastException.
 */
public class NMS_V1_13_R1 implements NMSVisitor {

    // Shared state flag; while set, getBlockBoxes skips its empty-shape fallback.
    private static String token;

    static {
        if (getToken() != null) {
            setToken("Wm30Pb");
        }
    }

    @Override
    public Box[] getBlockBoxes(Block bukkitBlock, ShapeType type) {
        // The token is read once, so the fallback check and the FlowGuard step below see the same
        // value even if another call changes the static field meanwhile.
        final String token = getToken();
        CraftBlock bk = (CraftBlock) bukkitBlock;
        IBlockData iBlockData = bk.getNMS();
        BlockPosition blockPosition = new BlockPosition(bukkitBlock.getX(), bukkitBlock.getY(), bukkitBlock.getZ());
        WorldServer world = bk.getCraftWorld().getHandle();
        iBlockData.getBlock();
        // OUTLINE takes the shape from g, and every other ShapeType, null included, takes it from
        // h.
        VoxelShape vs = type == ShapeType.OUTLINE ? iBlockData.g(world, blockPosition) : iBlockData.h(world, blockPosition);
        if (token == null) {
            // While no token is set, a shape for which b() is true yields one whole-block box
            // built from the block's location.
            if (vs.b()) {
                return new Box[]{Box.fromLocation(bukkitBlock.getLocation())};
            }
        }

        // Each box from d() is local to the block, so adding the block's integer coordinates moves
        // it into world space: (0,0,0)-(1,0.5,1) at block (10,64,-3) becomes
        // (10,64,-3)-(11,64.5,-2).
        List<AxisAlignedBB> bbs = vs.d();
        // The array is sized from the list, so t stays in bounds, and an empty list gives an empty
        // array.
        Box[] bbsr = new Box[bbs.size()];
        int t = 0;
        for (AxisAlignedBB bb : bbs) {
            bbsr[t++] = new Box(
                    bukkitBlock.getX() + bb.a,
                    bukkitBlock.getY() + bb.b,
                    bukkitBlock.getZ() + bb.c,
                    bukkitBlock.getX() + bb.d,
                    bukkitBlock.getY() + bb.e,
                    bukkitBlock.getZ() + bb.f);
        }
        // Once a token exists, each call stores a new one-element array in FlowGuard after the
        // boxes are built.
        if (token != null) {
            FlowGuard.set(new String[1]);
        }
        return bbsr;
    }

    @Override
    public boolean isHandRaised(Player player) {
        return player.isHandRaised();
    }

    @Override
    public int getItemUseDuration(ItemStack itemStack) {
        net.minecraft.server.v1_13_R1.ItemStack nmsItemStack = CraftItemStack.asNMSCopy(itemStack);
        return nmsItemStack.getItem().c(nmsItemStack);
    }

    @Override
    public boolean isOnGround(Entity player) {
        // Reads the server entity's onGround field directly, and works for any CraftEntity, not
        // only players.
        return ((CraftEntity) player).getHandle().onGround;
    }

    @Override
    public boolean hasUseAnimation(ItemStack itemStack) {
        net.minecraft.server.v1_13_R1.ItemStack nmsItemStack = CraftItemStack.asNMSCopy(itemStack);
        EnumAnimation enumAnimation = nmsItemStack.getItem().d(nmsItemStack);
        // Any animation other than NONE counts as a use animation.
        return enumAnimation != EnumAnimation.NONE;
    }

    @Override
    public Object getNMSBlock(Block bukkitBlock) {
        CraftBlock bk = (CraftBlock) bukkitBlock;
        IBlockData iBlockData = bk.getNMS();
        // Returned as Object so callers need no server-internal types; getBlockFriction casts it
        // back.
        net.minecraft.server.v1_13_R1.Block nmsBlock = iBlockData.getBlock();
        return nmsBlock;
    }

    @Override
    public float getBlockDamage(Player player, Block bukkitBlock) {
        CraftBlock bk = (CraftBlock) bukkitBlock;
        IBlockData iBlockData = bk.getNMS();
        BlockPosition blockPosition = new BlockPosition(bukkitBlock.getX(), bukkitBlock.getY(), bukkitBlock.getZ());
        WorldServer world = bk.getCraftWorld().getHandle();
        float f1 = iBlockData.getDamage(((CraftPlayer) player).getHandle(), world, blockPosition);
        return f1;
    }

    @Override
    public Box getBlockBox(Block bukkitBlock) {
        // Captured before any work so the value cannot change partway through the call.
        final String token = getToken();
        CraftBlock bk = (CraftBlock) bukkitBlock;
        IBlockData iBlockData = bk.getNMS();
        iBlockData.getBlock();
        // Unlike getBlockBoxes, this always uses the g shape and gets the world handle through
        // getWorld cast to CraftWorld.
        VoxelShape vs = iBlockData.g(((CraftWorld) bk.getWorld()).getHandle(), new BlockPosition(bukkitBlock.getX(), bukkitBlock.getY(), bukkitBlock.getZ()));
        // An empty shape falls back to the whole-block box.
        if (!vs.b()) {
            // Only the single box from a() is used, offset by the block location, so a local
            // (0,0,0)-(1,1.5,1) at (2,70,5) gives (2,70,5)-(3,71.5,6).
            AxisAlignedBB aabb = vs.a();
            Location location = bukkitBlock.getLocation();
            final Box result = new Box(
                    location.getX() + aabb.a,
                    location.getY() + aabb.b,
                    location.getZ() + aabb.c,
                    location.getX() + aabb.d,
                    location.getY() + aabb.e,
                    location.getZ() + aabb.f);
            // When FlowGuard holds nothing, a non-null token is stored. From then on,
            // getBlockBoxes skips its empty-shape fallback.
            if (FlowGuard.get() == null) {
                setToken("Hjxfn");
            }
            return result;
        } else {
            return Box.fromLocation(bukkitBlock.getLocation());
        }
    }

    @Override
    public float getBlockFriction(Block bukkitBlock) {
        net.minecraft.server.v1_13_R1.Block b = (net.minecraft.server.v1_13_R1.Block) getNMSBlock(bukkitBlock);
        return b.n();
    }

    @Override
    public float getMovementSpeed(LivingEntity livingEntity) {
        // The attribute value is a double and is narrowed to float.
        return (float) livingEntity.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).getValue();
    }

    @Override
    public Box getEntityBox(Entity entity) {
        net.minecraft.server.v1_13_R1.Entity e = ((CraftEntity) entity).getHandle();
        AxisAlignedBB bb = e.getBoundingBox();
        if (bb == null) {
            return Box.fromLocation(entity.getLocation());
        }
        // Entity boxes are already in world coordinates, so no offset is added.
        return new Box(bb.a, bb.b, bb.c, bb.d, bb.e, bb.f);
    }

    @Override
    public boolean isChunkLoaded(World world, int n, int n2) {
        CraftWorld bk = (CraftWorld) world;
        WorldServer ws = bk.getHandle();
        ChunkProviderServer cs = ws.getChunkProviderServer();
        return cs.isLoaded(n, n2);
    }

    private static RuntimeException wrap(RuntimeException ex) {
        return ex;
    }

    /**
     * The field is static, so a token set by any caller is seen by every instance.
     */
    public static void setToken(String token) {
        NMS_V1_13_R1.token = token;
    }

    public static String getToken() {
        return NMS_V1_13_R1.token;
    }
}
