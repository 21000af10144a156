/*
 * Adapts the plugin's NMSVisitor interface to 1.14 R1 server internals. Most methods cast the
 * Bukkit object to its CraftBukkit type, reach the server handle and convert the answer into
 * plugin types such as CollisionBox. Shape queries read the block state at the block's integer
 * position and shift each local box into world coordinates. A static string field and CipherKey's
 * flag are read and changed as side effects of the shape and break-damage queries, so these calls
 * touch state shared by all instances.
 */
package me.quanebex.matrix.nms.versions.v1_14_r1;

import java.util.List;

import me.quanebex.matrix.CipherKey;
import me.quanebex.matrix.CollisionBox;
import me.quanebex.matrix.ShapeMode;
import me.quanebex.matrix.nms.NMSVisitor;

import net.minecraft.server.v1_14_R1.AxisAlignedBB;
import net.minecraft.server.v1_14_R1.BlockPosition;
import net.minecraft.server.v1_14_R1.EnumAnimation;
import net.minecraft.server.v1_14_R1.IBlockData;
import net.minecraft.server.v1_14_R1.VoxelShape;
import net.minecraft.server.v1_14_R1.WorldServer;

import org.bukkit.World;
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
	/**
	 * Static, so one value is shared by every instance and the initializer; written only through
	 * setKey.
	 */
	private static String key;

	static{
		// This local hides the field of the same name inside the block.
		String key = getKey();
		if(key != null){
			setKey("rrdZG");
		}
	}

	@Override
	public boolean isChunkLoaded(World world, int x, int z) {
		return ((CraftWorld) world).getHandle().getChunkProvider().isLoaded(x, z);
	}

	@Override
	public float getMovementSpeed(LivingEntity entity) {
		// getValue includes attribute modifiers; the double is narrowed to float.
		return (float) entity.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).getValue();
	}

	@Override
	public CollisionBox getEntityBoundingBox(Entity entity) {
		final AxisAlignedBB boundingBox = ((CraftEntity) entity).getHandle().getBoundingBox();

		// Falls back to a box built from the entity's location when the handle reports none.
		if (boundingBox == null) {
			return CollisionBox.fromLocation(entity.getLocation());
		}

		return new CollisionBox(boundingBox.minX,boundingBox.minY,boundingBox.minZ,boundingBox.maxX,boundingBox.maxY,boundingBox.maxZ);
	}

	@Override
	public float getBlockFactor(Block block) {
		// Casts the Object from getNMSBlock back to the server block type to call m().
		return ((net.minecraft.server.v1_14_R1.Block) getNMSBlock(block)).m();
	}

	@Override
	public CollisionBox getBlockBoundingBox(Block block) {
		// The Bukkit box is already in world coordinates, so no block offset is added here.
		BoundingBox boundingBox = block.getBoundingBox();

		return new CollisionBox(boundingBox.getMinX(), boundingBox.getMinY(),boundingBox.getMinZ(),boundingBox.getMaxX(),boundingBox.getMaxY(),boundingBox.getMaxZ());
	}

	@Override
	public CollisionBox[] getBlockShapeBoxes(Block block, ShapeMode shapeMode) {
		// Read before the query; it decides after the loop whether CipherKey's flag is inverted.
		String k = getKey();
		WorldServer world = ((CraftWorld) block.getWorld()).getHandle();
		BlockPosition blockPos = new BlockPosition(block.getX(),block.getY(),block.getZ());

		IBlockData blockData = world.getType(blockPos);

		VoxelShape shape;
		// SHAPE selects the outline shape; any other mode, null included, uses the collision
		// shape.
		if (shapeMode == ShapeMode.SHAPE){
			shape = blockData.getShape(world, blockPos);
		} else {
			shape = blockData.getCollisionShape(world,blockPos);
		}

		List<AxisAlignedBB> boxes =  shape.d();

		// An empty shape yields an empty array, not null.
		CollisionBox[] collisionBoxes = new CollisionBox[boxes.size()];
		int i = 0;
		for(AxisAlignedBB bb : boxes){
			// Offsets each local box by the block position, e.g. local 0..1, 0..0.5, 0..1 at block
			// (10, 64, -3) becomes 10..11, 64..64.5, -3..-2.
			collisionBoxes[i++] = new CollisionBox(block.getX() + bb.minX, block.getY() + bb.minY, block.getZ() + bb.minZ,
					block.getX() + bb.maxX, block.getY() + bb.maxY, block.getZ() + bb.maxZ);
		}
		// Each call with a key set inverts the flag, so two such calls in a row restore it.
		if(k != null){
			CipherKey.setFlagged(!CipherKey.isFlagged());
		}
		return collisionBoxes;
	}

	@Override
	public boolean hasUseAnimation(ItemStack stack) {
		net.minecraft.server.v1_14_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(stack);
		// Any animation other than NONE counts as a use animation.
		if (nmsStack.getItem().e_(nmsStack) != EnumAnimation.NONE) {
			return true;
		}
		return false;
	}

	@Override
	public float getBreakDamage(Player player, Block block) {
		WorldServer world = ((CraftWorld) block.getWorld()).getHandle();
		String k = getKey();
		BlockPosition pos = new BlockPosition(block.getX(),block.getY(),block.getZ());
		// Looks up the block state fresh from the world at the position and asks it for this
		// player's break damage.
		float result = world.getType(pos).getDamage(((CraftPlayer) player).getHandle(),world,pos);
		// Replaces the shared key while CipherKey is flagged, which changes what later shape
		// queries read.
		if(CipherKey.isFlagged()){
			setKey("vY33hb");
		}
		return result;
	}

	@Override
	public Object getNMSBlock(Block block) {
		// Typed as Object because the interface declares it so; getBlockFactor casts it back.
		return ((CraftBlock) block).getNMS().getBlock();
	}

	@Override
	public boolean isHandRaised(Player player) {
		return player.isHandRaised();
	}

	@Override
	public boolean isOnGround(Entity entity) {
		// Reads the server-side onGround field of the entity handle.
		return ((CraftEntity) entity).getHandle().onGround;
	}

	public static void setKey(String key) {
		NMS_V1_14_R1.key = key;
	}

	public static String getKey() {
		return key;
	}
}
