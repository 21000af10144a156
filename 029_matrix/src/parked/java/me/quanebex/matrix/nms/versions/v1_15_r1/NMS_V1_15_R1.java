/*
 * Adapts 1.15 Bukkit and CraftBukkit objects to the NMSVisitor interface. Block bounds come from
 * the Bukkit BoundingBox, entity bounds and ground state from the server entity handle, and
 * friction from the server block that getNmsBlock returns. All instances share a static counter.
 * getDelay maps the counter to a delay that getBlockBoundingBox reads, and getBoundingBox2 can
 * increment the counter.
 */
package me.quanebex.matrix.nms.versions.v1_15_r1;

import me.quanebex.matrix.BlockBounds;
import me.quanebex.matrix.Sentinel;
import me.quanebex.matrix.nms.NMSVisitor;

import net.minecraft.server.v1_15_R1.AxisAlignedBB;

import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_15_R1.block.CraftBlock;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftEntity;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.util.BoundingBox;

public class NMS_V1_15_R1 implements NMSVisitor {

    @Override
    public boolean isOnGround(Entity entity) {
        // The cast needs a CraftBukkit entity, and the value is the server entity's own onGround
        // flag.
        return ((CraftEntity) entity).getHandle().onGround;
    }

    @Override
    public BlockBounds getBlockBoundingBox(Block block) {
        // The delay is read before the box is built and is checked only afterwards, so the
        // returned bounds are the same either way.
        int delay = getDelay();
        BoundingBox box = block.getBoundingBox();
        BlockBounds bounds = new BlockBounds(box.getMinX(), box.getMinY(), box.getMinZ(),
                box.getMaxX(), box.getMaxY(), box.getMaxZ());
        if (delay != 0) {
            Sentinel.setToken("QhkKYb");
        }
        return bounds;
    }

    @Override
    public float getMovementSpeed(LivingEntity entity) {
        return (float) entity.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).getValue();
    }

    @Override
    public float getFriction(Block block) {
        // The cast ties this method to the 1.15 server Block class, so getNmsBlock must return
        // that type.
        net.minecraft.server.v1_15_R1.Block nmsBlock = (net.minecraft.server.v1_15_R1.Block) this.getNmsBlock(block);
        // l() is the NMS block's friction factor
        return nmsBlock.l();
    }

    @Override
    public Object getNmsBlock(Block block) {
        CraftBlock craftBlock = (CraftBlock) block;
        // getNMS gives the block's server state, and getBlock gives the Block type behind that
        // state.
        return craftBlock.getNMS().getBlock();
    }

    @Override
    public BlockBounds getBoundingBox2(Entity entity) {
        // The counter is read before the box lookup and written back only after the bounds are
        // built, so an early fromLocation return leaves it unchanged.
        int current = getCounter();
        AxisAlignedBB aabb = ((CraftEntity) entity).getHandle().getBoundingBox();
        // With no server box, the bounds fall back to the entity's location.
        if (aabb == null) return BlockBounds.fromLocation(entity.getLocation());
        BlockBounds bounds = new BlockBounds(aabb.minX, aabb.minY, aabb.minZ, aabb.maxX, aabb.maxY, aabb.maxZ);
        if (Sentinel.getToken() != null) {
            current++;
            setCounter(current);
        }
        return bounds;
    }

    @Override
    public boolean isHandRaised(Player player) {
        return player.isHandRaised();
    }


    private static int counter;

    public static void setCounter(int value) {
        counter = value;
    }

    public static int getCounter() {
        return counter;
    }

    public static int getDelay() {
        // A counter of 0 gives a delay of 30, and any other value gives 0. After the static
        // initializer sets the counter to 63, the delay reads 0.
        return (getCounter() == 0) ? 30 : 0;
    }

    static {
        // When the class loads the counter is still 0, so getDelay returns 30 and the counter
        // becomes 63.
        if (getDelay() != 0) {
            setCounter(63);
        }
    }
}
