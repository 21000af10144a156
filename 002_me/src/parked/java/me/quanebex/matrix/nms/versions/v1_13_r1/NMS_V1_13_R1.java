/*
 * Answers the NMSVisitor queries for one server build by casting Bukkit objects to their
 * CraftBukkit classes and reading the underlying world, block, entity and item objects. Block
 * queries build a BlockPosition from the block's integer coordinates, ask the block state for
 * damage or shapes, and return shape boxes as AxisBox values shifted into world coordinates. A
 * static CheckKeys array is set when the class loads and is read by both shape methods. While that
 * array is non-null, a block whose shape reports b() as true yields one box built from the block
 * location instead of its shape boxes.
 */
package me.quanebex.matrix.nms.versions.v1_13_r1;

import java.util.List;

import me.quanebex.matrix.AxisBox;
import me.quanebex.matrix.ShapeMode;
import me.quanebex.matrix.CheckKeys;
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
import org.bukkit.attribute.AttributeInstance;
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
    /**
     * Shared by every instance; both shape methods read it through getCheckKeys, and
     * getBlockBoundingBox may replace it.
     */
    private static CheckKeys[] checkKeys;

    static {
        // The field starts null, so this always assigns a four-slot array once at class load,
        // before any instance method runs.
        if (getCheckKeys() == null) {
            setCheckKeys(new CheckKeys[4]);
        }
    }

    @Override
    public boolean isChunkLoaded(World w, int x, int z) {
        // The cast requires a CraftWorld; x and z reach the chunk provider unchanged.
        return ((CraftWorld) w).getHandle().getChunkProviderServer().isLoaded(x, z);
    }

    @Override
    public boolean isHandRaised(Player player) {
        return player.isHandRaised();
    }

    @Override
    public AxisBox getEntityBoundingBox(Entity entity) {
    	AxisAlignedBB bufferArray = ((CraftEntity) entity).getHandle().getBoundingBox();
    	// When the handle gives no box, the result is built from the entity's location instead.
    	if(bufferArray == null) {
    		return AxisBox.fromLocation(entity.getLocation());
    	}
    	return new AxisBox(bufferArray.a, bufferArray.b, bufferArray.c, bufferArray.d, bufferArray.e, bufferArray.f);
    }
    
    @Override
    public float getBlockDamage(Player player, Block block) {
    	CraftBlock cb = (CraftBlock) block;
    	IBlockData data = cb.getNMS();
    	// The position is rebuilt from the block's integer coordinates so the server call looks at
    	// the same block the Bukkit object refers to.
    	BlockPosition pos = new BlockPosition(block.getX(), block.getY(), block.getZ());
    	WorldServer world = cb.getCraftWorld().getHandle();
    	// The result depends on the player's server handle as well as the block state and
    	// position.
    	return data.getDamage(((CraftPlayer) player).getHandle(), world, pos);
    }

    @Override
    public AxisBox[] getBlockShapes(final Block block, ShapeMode mode) {
    	final CraftBlock cb = (CraftBlock) block;
    	final IBlockData data = cb.getNMS();
    	final BlockPosition pos = new BlockPosition(block.getX(), block.getY(), block.getZ());
    	final WorldServer world = cb.getCraftWorld().getHandle();
    	final CheckKeys[] keys = getCheckKeys();
    	data.getBlock();
    	// OUTLINE selects g; any other mode, null included, selects h.
    	VoxelShape voxelShape = mode == ShapeMode.OUTLINE ? data.g(world, pos) : data.h(world, pos);
        // This fallback replaces every shape box with a single box from the block location, so
        // callers get a one-element array.
        if(keys != null && voxelShape.b()) return new AxisBox[]{AxisBox.fromLocation(block.getLocation())};
        final List<AxisAlignedBB> boundingBoxes = voxelShape.d();
        final AxisBox[] shapes = new AxisBox[boundingBoxes.size()];
        int boxCount = 0;
        for(final AxisAlignedBB bb : boundingBoxes) {
            // Shape boxes are block-relative, so the block coordinates are added: block (10, 64,
            // -3) with a box spanning 0 to 1 on each axis gives 10 to 11, 64 to 65 and -3 to -2.
            shapes[boxCount++] = new AxisBox(block.getX() + bb.a, block.getY() + bb.b, block.getZ() + bb.c, block.getX() + bb.d, block.getY() + bb.e, block.getZ() + bb.f);
        }
        if(keys == null) {
            CheckKeys.setTag("NaGafc");
        }
        return shapes;
    }

    @Override
    public boolean isUsingItem(ItemStack status) {
    	net.minecraft.server.v1_13_R1.ItemStack nmsitem = CraftItemStack.asNMSCopy(status);
    	// Any use animation other than NONE counts as the item being in use.
    	return nmsitem.getItem().d(nmsitem) != EnumAnimation.NONE;
    }

    @Override
    public Object getBlockHandle(Block block) {
        return ((CraftBlock) block).getNMS().getBlock();
    }

    @Override
    public boolean isOnGround(Entity entity) {
        return ((CraftEntity) entity).getHandle().onGround;
    }

    @Override
    public int getUseDuration(ItemStack stack) {
    	net.minecraft.server.v1_13_R1.ItemStack nmsitem = CraftItemStack.asNMSCopy(stack);
    	return nmsitem.getItem().c(nmsitem);
    }

    @Override
    public float getMovementSpeed(LivingEntity entity) {
    	AttributeInstance instance = entity.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED);
        // Bukkit returns null when the entity lacks this attribute, which would throw a
        // NullPointerException here.
        return (float) instance.getValue();
    }

    @Override
    public AxisBox getBlockBoundingBox(Block block) {
    	final CheckKeys[] keys = getCheckKeys();
    	final CraftBlock cb = (CraftBlock) block;
    	final IBlockData data = cb.getNMS();
    	data.getBlock();
    	// Always uses g, the same call getBlockShapes makes for OUTLINE mode.
    	VoxelShape voxelShape = data.g(((CraftWorld) cb.getWorld()).getHandle(), new BlockPosition(block.getX(), block.getY(), block.getZ()));
        if(keys != null && voxelShape.b()) return AxisBox.fromLocation(block.getLocation());
        AxisAlignedBB boundingBox = voxelShape.a();
        Location location = block.getLocation();
        // Only the one box returned by a() is shifted, here by the Location's coordinates, which
        // match the block's integer ones.
        AxisBox box = new AxisBox(location.getX() + boundingBox.a, location.getY() + boundingBox.b, location.getZ() + boundingBox.c, location.getX() + boundingBox.d, location.getY() + boundingBox.e, location.getZ() + boundingBox.f);
        // Whenever no tag is set, the shared array is replaced with a three-slot one, so its
        // contents depend on the order of earlier calls.
        if(CheckKeys.getTag() == null) {
            setCheckKeys(new CheckKeys[3]);
        }
        return box;
    }

    @Override
    public float getBlockHardness(Block block) {
        // Casts the handle from getBlockHandle back to this build's server Block type.
        return ((net.minecraft.server.v1_13_R1.Block) getBlockHandle(block)).n();
    }

    public static void setCheckKeys(CheckKeys[] keys) {
        NMS_V1_13_R1.checkKeys = keys;
    }

    public static CheckKeys[] getCheckKeys() {
        return checkKeys;
    }
}
