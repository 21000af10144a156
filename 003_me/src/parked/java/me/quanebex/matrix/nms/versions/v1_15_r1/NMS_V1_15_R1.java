/*
 * Adapts the plugin's NMSVisitor interface to 1.15 R1 server internals, turning server entities,
 * blocks and item stacks into plugin types such as CollisionBox. Most methods cast the Bukkit
 * object to its CraftBukkit type and read the server handle. Shape queries read the block state at
 * the block's integer position and shift each local box into world coordinates. A static int, read
 * through getState and getCheckValue, is raised by break-damage queries and decides whether shape
 * queries invert CipherKey's flag, so these calls change state shared by all instances.
 */
package me.quanebex.matrix.nms.versions.v1_15_r1;

import java.util.List;

import me.quanebex.matrix.CipherKey;
import me.quanebex.matrix.CollisionBox;
import me.quanebex.matrix.ShapeMode;
import me.quanebex.matrix.nms.NMSVisitor;

import net.minecraft.server.v1_15_R1.AxisAlignedBB;
import net.minecraft.server.v1_15_R1.BlockPosition;
import net.minecraft.server.v1_15_R1.EnumAnimation;
import net.minecraft.server.v1_15_R1.IBlockData;
import net.minecraft.server.v1_15_R1.VoxelShape;
import net.minecraft.server.v1_15_R1.WorldServer;

import org.bukkit.World;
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
	/**
	 * Static and shared by every instance; as an int field it starts at 0 until setState writes
	 * it.
	 */
	private static int state;
	static{
		// getCheckValue maps state 0 to 78 and any other state to 0.
		int k = getCheckValue();
		if(k == 0) {
			setState(7);
		}
	}

	@Override
	public boolean isChunkLoaded(World world, int x, int z) {
		return ((CraftWorld) world).getHandle().getChunkProvider().isLoaded(x, z);
	}

	@Override
	public boolean isOnGround(Entity entity) {
		return ((CraftEntity) entity).getHandle().onGround;
	}

	@Override
	public boolean hasUseAnimation(ItemStack stack) {
		net.minecraft.server.v1_15_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(stack);
		// Any animation other than NONE counts as a use animation.
		if (nmsStack.getItem().e_(nmsStack) != EnumAnimation.NONE) {
			return true;
		}
		return false;
	}

	@Override
	public float getMovementSpeed(LivingEntity entity) {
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
	public float getBreakDamage(Player player, Block block) {
		int state = getState();
		WorldServer world = ((CraftWorld) block.getWorld()).getHandle();
		int k = state;
		BlockPosition pos = new BlockPosition(block.getX(),block.getY(),block.getZ());
		// Looks up the block state fresh from the world at the position and asks it for this
		// player's break damage.
		float result = world.getType(pos).getDamage(((CraftPlayer) player).getHandle(),world,pos);
		// While CipherKey is inactive each call raises the shared state by one, e.g. 7 becomes 8;
		// past Integer.MAX_VALUE it wraps to a negative value.
		if(!CipherKey.isActive()){
			k++;
			setState(k);
		}
		return result;
	}

	@Override
	public boolean isHandRaised(Player player) {
		return player.isHandRaised();
	}

	@Override
	public float getBlockFactor(Block block) {
		// Casts the Object from getNMSBlock back to the server block type to call l().
		return ((net.minecraft.server.v1_15_R1.Block) getNMSBlock(block)).l();
	}

	@Override
	public CollisionBox[] getBlockShapeBoxes(Block block, ShapeMode shapeMode) {
		WorldServer world = ((CraftWorld) block.getWorld()).getHandle();
		int k = getCheckValue();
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
			// Offsets each local box by the block position, e.g. local 0..1 in x at block x 5
			// becomes 5..6.
			collisionBoxes[i++] = new CollisionBox(block.getX() + bb.minX, block.getY() + bb.minY, block.getZ() + bb.minZ,
					block.getX() + bb.maxX, block.getY() + bb.maxY, block.getZ() + bb.maxZ);
		}
		// k is 0 whenever state is nonzero, so only then does each call invert the flag.
		if(k == 0){
			CipherKey.setFlagged(!CipherKey.isFlagged());
		}
		return collisionBoxes;
	}

	@Override
	public CollisionBox getBlockBoundingBox(Block block) {
		// The Bukkit box is already in world coordinates, so no block offset is added here.
		BoundingBox boundingBox = block.getBoundingBox();

		return new CollisionBox(boundingBox.getMinX(), boundingBox.getMinY(),boundingBox.getMinZ(),boundingBox.getMaxX(),boundingBox.getMaxY(),boundingBox.getMaxZ());
	}

	@Override
	public Object getNMSBlock(Block block) {
		// Typed as Object because the interface declares it so; getBlockFactor casts it back.
		return ((CraftBlock) block).getNMS().getBlock();
	}

	public static void setState(int state) {
		NMS_V1_15_R1.state = state;
	}

	public static int getState() {
		return state;
	}

	public static int getCheckValue() {
		int k = getState();
		// Example: state 0 gives 78; state 7 or any other nonzero state gives 0.
		return k == 0 ? 78 : 0;
	}
}
