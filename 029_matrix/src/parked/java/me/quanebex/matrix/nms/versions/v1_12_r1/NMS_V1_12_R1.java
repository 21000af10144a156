/*
 * Implements NMSVisitor against the 1.12 R1 server internals. Bukkit blocks and entities are cast
 * to their CraftBukkit types to reach the server objects. Their collision boxes, ground flag and
 * block friction are read from there, and the boxes are copied into BlockBounds values. Where no
 * box is available, the bounds come from BlockBounds.fromLocation.
 */
package me.quanebex.matrix.nms.versions.v1_12_r1;

import me.quanebex.matrix.BlockBounds;
import me.quanebex.matrix.nms.NMSVisitor;

import net.minecraft.server.v1_12_R1.AxisAlignedBB;
import net.minecraft.server.v1_12_R1.BlockPosition;
import net.minecraft.server.v1_12_R1.IBlockData;
import net.minecraft.server.v1_12_R1.WorldServer;

import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_12_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_12_R1.util.CraftMagicNumbers;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class NMS_V1_12_R1 implements NMSVisitor {

    @Override
    public Object getNmsBlock(Block block) {
        // Looks up the server-side block type through CraftMagicNumbers; getFriction casts this
        // result to the 1.12 R1 block class.
        return CraftMagicNumbers.getBlock(block);
    }

    @Override
    public BlockBounds getBlockBoundingBox(Block basicBlock) {
        CraftWorld world = (CraftWorld) basicBlock.getWorld();
        WorldServer handle = world.getHandle();
        BlockPosition position = new BlockPosition(basicBlock.getX(), basicBlock.getY(), basicBlock.getZ());
        IBlockData data = handle.getType(position);
        // The box is read from the block state at this world position, so it needs both the world
        // handle and a BlockPosition built from the block's integer coordinates.
        AxisAlignedBB bb = data.e(handle, position);

        // A null box takes the location-based fallback before a(position) is ever called on it.
        if (bb == null) {
            return BlockBounds.fromLocation(basicBlock.getLocation());
        }
        bb = bb.a(position);

        return new BlockBounds(
                bb.a,
                bb.b,
                bb.c,
                bb.d,
                bb.e,
                bb.f
        );
    }

    @Override
    public BlockBounds getBoundingBox2(Entity entity) {
        // The cast assumes a CraftBukkit entity, and the box comes from the server entity behind
        // it.
        AxisAlignedBB boundingBox = ((CraftEntity) entity).getHandle().getBoundingBox();

        if (boundingBox == null) {
            return BlockBounds.fromLocation(entity.getLocation());
        }

        return new BlockBounds(
                boundingBox.a,
                boundingBox.b,
                boundingBox.c,
                boundingBox.d,
                boundingBox.e,
                boundingBox.f
        );
    }

    @Override
    public boolean isOnGround(Entity entity) {
        // Reads the server entity's onGround field directly rather than going through the Bukkit
        // Entity API.
        return ((CraftEntity) entity).getHandle().onGround;
    }

    @Override
    public float getFriction(Block block) {
        return ((net.minecraft.server.v1_12_R1.Block) getNmsBlock(block)).frictionFactor;
    }

    @Override
    public float getMovementSpeed(LivingEntity player) {
        // Uses the attribute's current value, which includes its modifiers, narrowed from double
        // to float.
        return (float) player.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).getValue();
    }
    
    @Override
    public boolean isHandRaised(Player player) {
        return player.isHandRaised();
    }

}
