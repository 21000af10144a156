package me.quanebex.matrix.nms.versions.v1_17_r1;

import java.util.List;

import me.quanebex.matrix.BoundingBox2;
import me.quanebex.matrix.BoxType;
import me.quanebex.matrix.nms.NMSVisitor;

import net.minecraft.core.BlockPosition;
import net.minecraft.server.level.WorldServer;
import net.minecraft.world.item.EnumAnimation;
import net.minecraft.world.level.block.state.IBlockData;
import net.minecraft.world.phys.AxisAlignedBB;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_17_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_17_R1.block.CraftBlock;
import org.bukkit.craftbukkit.v1_17_R1.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_17_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_17_R1.inventory.CraftItemStack;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.BoundingBox;

/**
 * Adapter for 1.17 R1 server internals, whose game classes left the versioned package. Every method
 * casts Bukkit objects to CraftBukkit types, so objects from any other implementation fail with
 * ClassCastException.
 */
public class NMS_V1_17_R1 implements NMSVisitor {
    @Override
    public void cleanUsingItems(Player player) {
        ((CraftPlayer) player).getHandle().clearActiveItem();
    }

    @Override
    public boolean isSlowdownItem(ItemStack itemStack) {
        net.minecraft.world.item.ItemStack nmsStack = CraftItemStack.asNMSCopy(itemStack);
        // Any use animation other than NONE counts as slowing the holder down.
        return nmsStack.getItem().d_(nmsStack) != EnumAnimation.NONE;
    }

    @Override
    public int getItemConsumeRequireTicks(ItemStack itemStack) {
        net.minecraft.world.item.ItemStack nmsStack = CraftItemStack.asNMSCopy(itemStack);
        return nmsStack.getItem().e_(nmsStack);
    }

    @Override
    public float getBlockDamage(Player player, Block block) {
        WorldServer world = ((CraftWorld) block.getWorld()).getHandle();
        BlockPosition position = new BlockPosition(block.getX(), block.getY(), block.getZ());
        return world.getType(position).getDamage(((CraftPlayer) player).getHandle(), world, position);
    }

    @Override
    public boolean isChunkLoaded(World world, int chunkX, int chunkZ) {
        return world.isChunkLoaded(chunkX, chunkZ);
    }

    @Override
    public BoundingBox2 getEntityHitbox(Entity entity) {
        AxisAlignedBB box = ((CraftEntity) entity).getHandle().getBoundingBox();
        // An entity without a server bounding box gets a box built from its location.
        if (box == null) {
            return BoundingBox2.fromLocation(entity.getLocation());
        }
        return new BoundingBox2(box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ);
    }

    @Override
    public BoundingBox2[] getBlockShape(Block block, BoxType boxType) {
        WorldServer world = ((CraftWorld) block.getWorld()).getHandle();
        BlockPosition position = new BlockPosition(block.getX(), block.getY(), block.getZ());
        IBlockData data = world.getType(position);
        // INTERACT uses the outline shape; every other box type uses the collision shape.
        VoxelShape shape = boxType == BoxType.INTERACT ? data.getShape(world, position) : data.getCollisionShape(world, position);
        // Boxes of the shape are relative to the block, so offset them to world coordinates
        List<AxisAlignedBB> boxes = shape.d();
        BoundingBox2[] result = new BoundingBox2[boxes.size()];
        for (int i = 0; i < result.length; i++) {
            AxisAlignedBB box = boxes.get(i);
            result[i] = new BoundingBox2(block.getX() + box.minX, block.getY() + box.minY, block.getZ() + box.minZ,
                    block.getX() + box.maxX, block.getY() + box.maxY, block.getZ() + box.maxZ);
        }
        return result;
    }

    @Override
    public BoundingBox2 getBlockBoundingBox(Block block) {
        BoundingBox box = block.getBoundingBox();
        return new BoundingBox2(box.getMinX(), box.getMinY(), box.getMinZ(), box.getMaxX(), box.getMaxY(), box.getMaxZ());
    }

    @Override
    public Object getNMSBlock(Block block) {
        return ((CraftBlock) block).getNMS().getBlock();
    }

    @Override
    public boolean isHandRaised(Player player) {
        return player.isHandRaised();
    }

    @Override
    public boolean isOnGround(Entity entity) {
        return ((CraftEntity) entity).getHandle().isOnGround();
    }

    @Override
    public void setOnGround(Entity entity, boolean ground) {
        ((CraftEntity) entity).getHandle().setOnGround(ground);
    }

    @Override
    public float getFrictionFactor(Block block) {
        return ((net.minecraft.world.level.block.Block) getNMSBlock(block)).getFrictionFactor();
    }

    @Override
    public float getMovementSpeedAttributeValue(LivingEntity entity) {
        return (float) entity.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).getValue();
    }
}
