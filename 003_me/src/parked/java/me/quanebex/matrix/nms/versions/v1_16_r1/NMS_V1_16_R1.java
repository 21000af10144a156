/*
 * Adapts Bukkit blocks, entities, players and items to the 1.16 R1 server classes, and returns the
 * plugin's CollisionBox values or plain numbers and flags. The block shape and block damage
 * lookups turn the Bukkit block's coordinates into a BlockPosition and query the server world's
 * block state at that position. A static int-array cache is set to a one-element array when the
 * class loads. getShapeBoxes and getBlockDamage read the cache before their lookup and make
 * CipherKey calls after it, and getBlockDamage may replace the cache with a four-element array.
 */
package me.quanebex.matrix.nms.versions.v1_16_r1;

import java.util.List;

import me.quanebex.matrix.CipherKey;
import me.quanebex.matrix.CollisionBox;
import me.quanebex.matrix.ShapeMode;
import me.quanebex.matrix.nms.NMSVisitor;

import net.minecraft.server.v1_16_R1.AxisAlignedBB;
import net.minecraft.server.v1_16_R1.BlockPosition;
import net.minecraft.server.v1_16_R1.EntityHuman;
import net.minecraft.server.v1_16_R1.EnumAnimation;
import net.minecraft.server.v1_16_R1.IBlockData;
import net.minecraft.server.v1_16_R1.VoxelShape;
import net.minecraft.server.v1_16_R1.WorldServer;

import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_16_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_16_R1.block.CraftBlock;
import org.bukkit.craftbukkit.v1_16_R1.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_16_R1.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.v1_16_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_16_R1.inventory.CraftItemStack;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.BoundingBox;

public class NMS_V1_16_R1 implements NMSVisitor {
    // Shared state consulted by the CipherKey toggles below
    private static int[] cache = null;

    static {
        // Runs once at class load. The field starts null, so this installs a one-element array,
        // and the null check in getShapeBoxes passes only if something later calls setCache(null).
        if (getCache() == null) setCache(new int[1]);
    }

    @Override
    public CollisionBox getBlockBox(Block block) {
        // The Bukkit bounding box is already in world coordinates, so no block offset is added
        // here, unlike in getShapeBoxes.
        BoundingBox boundingBox = block.getBoundingBox();
        return new CollisionBox(boundingBox.getMinX(), boundingBox.getMinY(), boundingBox.getMinZ(),
                boundingBox.getMaxX(), boundingBox.getMaxY(), boundingBox.getMaxZ());
    }

    @Override
    public CollisionBox[] getShapeBoxes(Block block, ShapeMode shapeMode) {
        // Snapshot taken before the lookup; the check after the loop tests this local copy, not
        // the field.
        int[] cache = getCache();

        org.bukkit.World world = block.getWorld();
        WorldServer nmsWorld = ((CraftWorld)world).getHandle();
        BlockPosition position = new BlockPosition(block.getX(),block.getY(), block.getZ());

        IBlockData data = nmsWorld.getType(position);

        // SHAPE selects the outline shape, and any other mode, including null, falls through to
        // the collision shape.
        VoxelShape shape  = shapeMode == ShapeMode.SHAPE ? data.getShape(nmsWorld, position) : data.getCollisionShape(nmsWorld, position);

        // The loop treats each box as block-local and adds the block's integer coordinates. For
        // example, a piece spanning 0 to 0.5 in Y at block Y 64 becomes 64 to 64.5. An empty list
        // yields a zero-length array.
        List<AxisAlignedBB> list = shape.d();
        CollisionBox[] boxes = new CollisionBox[list.size()];

        int i = 0;
        for (AxisAlignedBB box : list) {
            boxes[i++] = new CollisionBox(block.getX() + box.minX, block.getY() + box.minY, block.getZ() + box.minZ,
                    block.getX() + box.maxX, block.getY() + box.maxY, block.getZ() + box.maxZ);
        }

        // Runs only when the snapshot is null, and sets CipherKey's ready state to the inverse of
        // its validity.
        if(cache == null) CipherKey.setReady(!CipherKey.isValid());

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
        net.minecraft.server.v1_16_R1.Block nmsBlock = (net.minecraft.server.v1_16_R1.Block) getNMSBlock(block);
        return nmsBlock.getFrictionFactor();
    }

    @Override
    public float getBlockDamage(Player player, Block block) {
        int[] cache = getCache();

        CraftWorld world = (CraftWorld) block.getWorld();
        WorldServer nmsWorld = world.getHandle();
        BlockPosition blockPosition = new BlockPosition(block.getX(), block.getY(), block.getZ());
        // The damage comes from the server block state at this position, evaluated for this
        // player's server handle.
        float damage = nmsWorld.getType(blockPosition).getDamage(((CraftPlayer) player).getHandle(), nmsWorld, blockPosition);

        // When CipherKey reports invalid, the cache is replaced with a four-element array. It
        // stays non-null, so getShapeBoxes still skips its toggle.
        if(!CipherKey.isValid()) setCache(new int[4]);
        return damage;
    }

    @Override
    public boolean isHandRaised(Player player) {
        return player.isHandRaised();
    }

    @Override
    public boolean hasUseAnimation(ItemStack item) {
        net.minecraft.server.v1_16_R1.ItemStack nms = CraftItemStack.asNMSCopy(item);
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
     * Public, so other code can replace the array that getShapeBoxes and getBlockDamage read, or
     * set it to null.
     */
    public static void setCache(int[] cache) {
        NMS_V1_16_R1.cache = cache;
    }

    public static int[] getCache() {
        return cache;
    }
}
