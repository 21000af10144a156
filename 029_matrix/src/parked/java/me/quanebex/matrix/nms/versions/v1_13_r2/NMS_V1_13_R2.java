/*
 * Implements NMSVisitor against the 1.13 R2 server. Block bounds come straight from the Bukkit
 * Block.getBoundingBox API, so no world handle or shape lookup is needed. Friction, ground state
 * and entity boxes still go through CraftBukkit casts to the server objects. Entity boxes here
 * expose named min and max fields that are copied directly into BlockBounds.
 */
package me.quanebex.matrix.nms.versions.v1_13_r2;

import me.quanebex.matrix.BlockBounds;
import me.quanebex.matrix.nms.NMSVisitor;

import net.minecraft.server.v1_13_R2.AxisAlignedBB;

import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_13_R2.block.CraftBlock;
import org.bukkit.craftbukkit.v1_13_R2.entity.CraftEntity;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.util.BoundingBox;

public class NMS_V1_13_R2 implements NMSVisitor
{
    @Override
    public Object getNmsBlock(Block block)
    {
        return ((CraftBlock) block).getNMS().getBlock();
    }
    
    @Override
    public BlockBounds getBlockBoundingBox(Block basicBlock)
    {
        // The Bukkit box is already in world coordinates, so its min and max corners map onto
        // BlockBounds with no offset.
        BoundingBox boundingBox = basicBlock.getBoundingBox();
        
        return new BlockBounds(
            boundingBox.getMinX(),
            boundingBox.getMinY(),
            boundingBox.getMinZ(),
            boundingBox.getMaxX(),
            boundingBox.getMaxY(),
            boundingBox.getMaxZ()
        );
    }
    
    @Override
    public float getFriction(Block block)
    {
        // Casts the result of getNmsBlock to the 1.13 R2 block class, so it only works with blocks
        // from this server version.
        return ((net.minecraft.server.v1_13_R2.Block) getNmsBlock(block)).n();
    }
    
    @Override
    public float getMovementSpeed(LivingEntity player)
    {
        return (float) player.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).getValue();
    }
    
    @Override
    public boolean isHandRaised(Player player)
    {
        return player.isHandRaised();
    }
    
    @Override
    public boolean isOnGround(Entity entity)
    {
        return ((CraftEntity) entity).getHandle().onGround;
    }
    
    @Override
    public BlockBounds getBoundingBox2(Entity entity)
    {
        // The box belongs to the server entity behind the CraftEntity, so the cast requires a
        // CraftBukkit entity.
        AxisAlignedBB boundingBox = ((CraftEntity) entity).getHandle().getBoundingBox();
        
        return new BlockBounds(
            boundingBox.minX,
            boundingBox.minY,
            boundingBox.minZ,
            boundingBox.maxX,
            boundingBox.maxY,
            boundingBox.maxZ
        );
    }
}
