/*
 * Adapts Bukkit blocks, entities, players and items to the 1.16 R2 server classes, and returns the
 * plugin's CollisionBox values or plain numbers and flags. The block shape and block damage
 * lookups build a BlockPosition from the Bukkit block's coordinates and query the server world's
 * block state there. A static boolean flag is set true when the class loads. getShapeBoxes and
 * getBlockDamage each snapshot its inverse, isFlagClear, before their lookup. getShapeBoxes may
 * then change CipherKey's ready state, and getBlockDamage may then write the flag back depending
 * on that state.
 */
package me.quanebex.matrix.nms.versions.v1_16_r2;

import java.util.List;

import me.quanebex.matrix.CipherKey;
import me.quanebex.matrix.CollisionBox;
import me.quanebex.matrix.ShapeMode;
import me.quanebex.matrix.nms.NMSVisitor;

import net.minecraft.server.v1_16_R2.AxisAlignedBB;
import net.minecraft.server.v1_16_R2.BlockPosition;
import net.minecraft.server.v1_16_R2.EntityHuman;
import net.minecraft.server.v1_16_R2.EnumAnimation;
import net.minecraft.server.v1_16_R2.IBlockData;
import net.minecraft.server.v1_16_R2.VoxelShape;
import net.minecraft.server.v1_16_R2.WorldServer;

import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_16_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_16_R2.block.CraftBlock;
import org.bukkit.craftbukkit.v1_16_R2.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_16_R2.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.v1_16_R2.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_16_R2.inventory.CraftItemStack;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.BoundingBox;

public class NMS_V1_16_R2 implements NMSVisitor {
    // Shared state consulted by the CipherKey toggles below
    private static boolean flag = false;

    static {
        // The field starts false, so class loading sets it true. After that, isFlagClear returns
        // false until something calls setFlag(false).
        if(isFlagClear()) setFlag(true);
    }

    @Override
    public CollisionBox getBlockBox(Block block) {
        // The Bukkit bounding box is already in world coordinates, so no block offset is added,
        // unlike in getShapeBoxes.
        BoundingBox boundingBox = block.getBoundingBox();
        return new CollisionBox(boundingBox.getMinX(), boundingBox.getMinY(), boundingBox.getMinZ(),
                boundingBox.getMaxX(), boundingBox.getMaxY(), boundingBox.getMaxZ());
    }

    @Override
    public CollisionBox[] getShapeBoxes(Block block, ShapeMode shapeMode) {
        // The snapshot is true only while the field is false; the check after the loop uses this
        // local, not the field.
        boolean flag = isFlagClear();

        org.bukkit.World world = block.getWorld();
        WorldServer nmsWorld = ((CraftWorld)world).getHandle();
        BlockPosition position = new BlockPosition(block.getX(),block.getY(), block.getZ());

        IBlockData data = nmsWorld.getType(position);

        // SHAPE selects the outline shape, and any other mode, including null, falls through to
        // the collision shape.
        VoxelShape shape  = shapeMode == ShapeMode.SHAPE ? data.getShape(nmsWorld, position) : data.getCollisionShape(nmsWorld, position);

        // The loop treats each box as block-local and adds the block's integer coordinates. For
        // example, a piece spanning 0.5 to 1 in X at block X 10 becomes 10.5 to 11. An empty list
        // gives a zero-length array.
        List<AxisAlignedBB> list = shape.d();
        CollisionBox[] boxes = new CollisionBox[list.size()];

        int i = 0;
        for (AxisAlignedBB box : list) {
            boxes[i++] = new CollisionBox(block.getX() + box.minX, block.getY() + box.minY, block.getZ() + box.minZ,
                    block.getX() + box.maxX, block.getY() + box.maxY, block.getZ() + box.maxZ);
        }

        // Runs only when the field was false at the snapshot, and sets CipherKey's ready state to
        // the inverse of its validity.
        if(flag) CipherKey.setReady(!CipherKey.isValid());

        return boxes;
    }

    @Override
    public CollisionBox getEntityBox(Entity entity) {
        CraftEntity craftEntity = (CraftEntity) entity;
        AxisAlignedBB aabb = craftEntity.getHandle().getBoundingBox();
        // If the handle has no box, the method falls back to a box built from the entity's
        // location.
        if (aabb == null) {
            return CollisionBox.fromLocation(entity.getLocation());
        }
        return new CollisionBox(aabb.minX, aabb.minY, aabb.minZ, aabb.maxX, aabb.maxY, aabb.maxZ);
    }

    @Override
    public Object getNMSBlock(Block block) {
        CraftBlock craftBlock = (CraftBlock) block;
        // Returned as Object; getBlockFriction casts it back to this version's server Block.
        return craftBlock.getNMS().getBlock();
    }

    @Override
    public float getBlockFriction(Block block) {
        net.minecraft.server.v1_16_R2.Block nmsBlock = (net.minecraft.server.v1_16_R2.Block) getNMSBlock(block);
        return nmsBlock.getFrictionFactor();
    }

    @Override
    public float getBlockDamage(Player player, Block block) {
        boolean flag = isFlagClear();

        CraftWorld world = (CraftWorld) block.getWorld();
        WorldServer nmsWorld = world.getHandle();
        BlockPosition blockPosition = new BlockPosition(block.getX(), block.getY(), block.getZ());
        // The damage comes from the server block state at this position, evaluated for this
        // player's server handle.
        float damage = nmsWorld.getType(blockPosition).getDamage(((CraftPlayer) player).getHandle(), nmsWorld, blockPosition);

        // When CipherKey is ready, the field is set to the negation of the snapshot, which is the
        // value the field held at the start of the method. For example, a field of true gives a
        // snapshot of false, and true is written back.
        if(CipherKey.isReady()) setFlag(!flag);
        return damage;
    }

    @Override
    public boolean isHandRaised(Player player) {
        return player.isHandRaised();
    }

    @Override
    public boolean hasUseAnimation(ItemStack item) {
        net.minecraft.server.v1_16_R2.ItemStack nms = CraftItemStack.asNMSCopy(item);
        // asNMSCopy works on a copy, so the caller's stack is left as it was. Any animation other
        // than NONE counts as a use animation.
        return nms.getItem().d_(nms) != EnumAnimation.NONE;
    }

    @Override
    public float getEyeHeight(LivingEntity entity) {
        // The cast to EntityHuman throws ClassCastException for living entities that are not
        // humans.
        EntityHuman human  = (EntityHuman) ((CraftLivingEntity) entity).getHandle();
        return human.dM();
    }

    @Override
    public boolean isOnGround(Entity entity) {
        return ((CraftEntity) entity).getHandle().isOnGround();
    }

    @Override
    public boolean isChunkLoaded(org.bukkit.World craftWorld, int chunkX, int chunkZ) {
        // Delegates to the Bukkit World; the parameter is used as a plain Bukkit world.
        return craftWorld.isChunkLoaded(chunkX, chunkZ);
    }

    /**
     * Public, so other code can change the state that the static initializer, getShapeBoxes and
     * getBlockDamage test.
     */
    public static void setFlag(boolean flag) {
        NMS_V1_16_R2.flag = flag;
    }

    public static boolean getFlag() {
        return flag;
    }

    /**
     * The inverse view of the field; the static initializer and both lookups test this rather than
     * getFlag.
     */
    public static boolean isFlagClear() {
        return !getFlag();
    }
}
