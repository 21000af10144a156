/*
 * Adapts 1.8 server classes to NMSVisitor. It covers entity and block boxes, collision and
 * selection shapes, reading and writing ground state, hand use, walk speed, item use animations
 * and durations, block breaking and chunk loading. Most methods cast the Bukkit object to its
 * CraftBukkit class, take the server handle, and turn any AxisAlignedBB into a BoundingBox2 in the
 * same min-then-max order. A static holders array, filled by the static initializer, decides
 * whether getBlockBoundingBox gives air its shortcut. The nested ME_1_8_R3 class only wraps a
 * WorldServer.
 */
package me.quanebex.matrix.nms.versions.v1_8_r3;

import java.util.ArrayList;
import java.util.List;

import me.quanebex.matrix.BoundingBox2;
import me.quanebex.matrix.BoxType;
import me.quanebex.matrix.nms.NMSVisitor;
import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics;

import net.minecraft.server.v1_8_R3.AxisAlignedBB;
import net.minecraft.server.v1_8_R3.BlockPosition;
import net.minecraft.server.v1_8_R3.EntityHuman;
import net.minecraft.server.v1_8_R3.EnumAnimation;
import net.minecraft.server.v1_8_R3.IBlockData;
import net.minecraft.server.v1_8_R3.WorldServer;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_8_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack;
import org.bukkit.craftbukkit.v1_8_R3.util.CraftMagicNumbers;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class NMS_V1_8_R3 implements NMSVisitor {
    @Override
    public float getFrictionFactor(Block block) {
        // Reads the public frictionFactor field straight from the server block that getNMSBlock
        // returns.
        return ((net.minecraft.server.v1_8_R3.Block) getNMSBlock(block)).frictionFactor;
    }

    @Override
    public boolean isHandRaised(Player player) {
        return ((EntityHuman) ((CraftEntity) player).getHandle()).bS();
    }

    @Override
    public Object getNMSBlock(Block block) {
        // CraftMagicNumbers maps the Bukkit block's type to its shared server Block. The result is
        // typed Object, and callers cast it back.
        return CraftMagicNumbers.getBlock(block);
    }

    @Override
    public BoundingBox2 getEntityHitbox(Entity entity) {
        // The cast needs a CraftBukkit entity, and the handle's box is already in world
        // coordinates.
        AxisAlignedBB aabb = ((CraftEntity) entity).getHandle().getBoundingBox();
        // A null server box falls back to the entity's location.
        if (aabb == null) return BoundingBox2.fromLocation(entity.getLocation());
        // Fields a, b, c are the minimum x, y, z and d, e, f the maximum, matching the BoundingBox2
        // argument order.
        BoundingBox2 bounds = new BoundingBox2(aabb.a, aabb.b, aabb.c, aabb.d, aabb.e, aabb.f);
        if (Intrinsics.b() != null) {
            setHolders(new Intrinsics[1]);
        }
        return bounds;
    }

    @Override
    public boolean isOnGround(Entity entity) {
        return ((CraftEntity) entity).getHandle().onGround;
    }

    @Override
    public BoundingBox2 getBlockBoundingBox(Block block) {
        Intrinsics[] current = getHolders();
        CraftWorld world;
        net.minecraft.server.v1_8_R3.Block nmsBlock;
        BlockPosition pos;
        IBlockData data;
        AxisAlignedBB aabb;
        // air is reported as a full block-sized cube
        if (current != null && block.getType() == Material.AIR) {
            double x = block.getX(), y = block.getY(), z = block.getZ();
            return new BoundingBox2(x, y, z, x + 1, y + 1, z + 1);
        }
        world = (CraftWorld) block.getWorld();
        nmsBlock = CraftMagicNumbers.getBlock(block);
        pos = new BlockPosition(block.getX(), block.getY(), block.getZ());
        // The current block state is read from the world at this position and passed to the box
        // query with the same world and position.
        data = world.getHandle().getType(pos);
        aabb = nmsBlock.a(world.getHandle(), pos, data);
        // A null box from the server block falls back to the block's location.
        if (aabb == null) return BoundingBox2.fromLocation(block.getLocation());
        BoundingBox2 bounds = new BoundingBox2(aabb.a, aabb.b, aabb.c, aabb.d, aabb.e, aabb.f);
        if (current == null) {
            Intrinsics.b("GN2mic");
        }
        return bounds;
    }

    @Override
    public float getMovementSpeedAttributeValue(LivingEntity entity) {
        // Casting to the human handle means only entities backed by a server human are accepted.
        // The speed comes from the server entity, not from a Bukkit attribute.
        return ((EntityHuman) ((CraftEntity) entity).getHandle()).bI();
    }

    @Override
    public void cleanUsingItems(Player player) {
        ((CraftPlayer) player).getHandle().bV();
    }

    @Override
    public void setOnGround(Entity entity, boolean ground) {
        ((CraftEntity) entity).getHandle().onGround = ground;
    }

    @Override
    public BoundingBox2[] getBlockShape(Block block, BoxType boxType) {
        CraftWorld world = (CraftWorld) block.getWorld();
        net.minecraft.server.v1_8_R3.Block nmsBlock = CraftMagicNumbers.getBlock(block);
        BlockPosition pos = new BlockPosition(block.getX(), block.getY(), block.getZ());
        // Collects boxes from either branch. The returned array keeps their order and is empty
        // when the block gives none.
        List<AxisAlignedBB> boxes = new ArrayList<>();
        if (boxType == BoxType.INTERACT) {
            // The outline the player's cursor selects, already in world coordinates
            AxisAlignedBB selected = nmsBlock.b(world.getHandle(), pos);
            if (selected != null) boxes.add(selected);
        } else {
            // The collision boxes that overlap the whole block
            AxisAlignedBB whole = new AxisAlignedBB(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1);
            // The unit cube is the mask, so every collision box this block adds inside its own
            // cell goes into boxes. The final null is the entity argument.
            nmsBlock.a(world.getHandle(), pos, world.getHandle().getType(pos), whole, boxes, null);
        }
        BoundingBox2[] result = new BoundingBox2[boxes.size()];
        for (int i = 0; i < result.length; i++) {
            AxisAlignedBB aabb = boxes.get(i);
            result[i] = new BoundingBox2(aabb.a, aabb.b, aabb.c, aabb.d, aabb.e, aabb.f);
        }
        return result;
    }

    @Override
    public boolean isSlowdownItem(ItemStack itemStack) {
        // asNMSCopy turns the Bukkit stack into a server stack, and the item's use animation is
        // then read for that stack.
        net.minecraft.server.v1_8_R3.ItemStack nmsStack = CraftItemStack.asNMSCopy(itemStack);
        // Air has no server stack here
        return nmsStack != null && nmsStack.getItem().e(nmsStack) != EnumAnimation.NONE;
    }

    @Override
    public int getItemConsumeRequireTicks(ItemStack itemStack) {
        net.minecraft.server.v1_8_R3.ItemStack nmsStack = CraftItemStack.asNMSCopy(itemStack);
        // Air gives 0 ticks. Any other stack returns the item's own use duration for that stack.
        return nmsStack == null ? 0 : nmsStack.getItem().d(nmsStack);
    }

    @Override
    public float getBlockDamage(Player player, Block block) {
        CraftWorld world = (CraftWorld) block.getWorld();
        BlockPosition pos = new BlockPosition(block.getX(), block.getY(), block.getZ());
        // Passes the player handle, world handle and position to the server block's own breaking
        // calculation.
        return CraftMagicNumbers.getBlock(block).getDamage(((CraftPlayer) player).getHandle(), world.getHandle(), pos);
    }

    @Override
    public boolean isChunkLoaded(World world, int chunkX, int chunkZ) {
        // chunkX and chunkZ are chunk coordinates, so a block at x = 100 lies in chunk 6, since
        // 100 >> 4 is 6.
        return ((CraftWorld) world).getHandle().chunkProviderServer.isChunkLoaded(chunkX, chunkZ);
    }

    /**
     * The moving entity of one world: the fake players built on it keep to its world before each move.
     */
    public static class ME_1_8_R3 {
        /**
         * Set once in the constructor, and the static accessors all return this same instance.
         */
        private final WorldServer world;

        public ME_1_8_R3(WorldServer world) {
            this.world = world;
        }

        public static WorldServer getWorld(ME_1_8_R3 movingEntity) {
            return movingEntity.world;
        }

        public static WorldServer getWorldServer(ME_1_8_R3 movingEntity) {
            return movingEntity.world;
        }

        public static WorldServer worldOf(ME_1_8_R3 movingEntity) {
            return movingEntity.world;
        }
    }

    private static Intrinsics[] holders;

    static {
        // holders has no initializer, so it is null when the class loads. This replaces it with a
        // four-slot array, which turns on the air shortcut in getBlockBoundingBox.
        if (getHolders() == null) {
            setHolders(new Intrinsics[4]);
        }
    }

    /**
     * Any caller can replace the array. Passing null turns off the air shortcut in
     * getBlockBoundingBox.
     */
    public static void setHolders(Intrinsics[] holders) {
        NMS_V1_8_R3.holders = holders;
    }

    public static Intrinsics[] getHolders() {
        return holders;
    }
}
