/*
 * Implements NMSVisitor for the v1_14_R1 server by casting Bukkit objects to their CraftBukkit
 * classes and reading or changing the server objects underneath. Block methods rebuild a
 * BlockPosition from the block's coordinates and look up its state in the world handle; entity and
 * item methods go through the entity handle or a server ItemStack. Results come back as
 * BoundingBox2, Float, Int or Boolean, so callers see no server types, except getNMSBlock, which
 * returns Any. Every cast expects the CraftBukkit class and throws ClassCastException on any other
 * implementation.
 */
package me.quanebex.matrix.nms.versions.v1_14_r1

import me.quanebex.matrix.BoxType
import me.quanebex.matrix.nms.NMSVisitor
import me.quanebex.matrix.BoundingBox2

import net.minecraft.server.v1_14_R1.BlockPosition
import net.minecraft.server.v1_14_R1.EnumAnimation

import org.bukkit.attribute.Attribute
import org.bukkit.block.Block
import org.bukkit.craftbukkit.v1_14_R1.CraftWorld
import org.bukkit.craftbukkit.v1_14_R1.block.CraftBlock
import org.bukkit.craftbukkit.v1_14_R1.entity.CraftEntity
import org.bukkit.craftbukkit.v1_14_R1.entity.CraftPlayer
import org.bukkit.craftbukkit.v1_14_R1.inventory.CraftItemStack
import org.bukkit.entity.Entity
import org.bukkit.entity.LivingEntity
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack

class NMS_V1_14_R1: NMSVisitor {
    override fun cleanUsingItems(player: Player) {
        (player as CraftPlayer).handle.clearActiveItem()
    }

    override fun isSlowdownItem(itemStack: ItemStack): Boolean {
        val item = CraftItemStack.asNMSCopy(itemStack)
        // True whenever this call on the server item gives anything other than EnumAnimation.NONE.
        return item.item.e_(item) != EnumAnimation.NONE
    }

    override fun getBlockDamage(player: Player, block: Block): Float {
        val world = (block.world as CraftWorld).handle
        val blockPos = BlockPosition(block.x, block.y, block.z)
        val blockState = world.getType(blockPos)

        // The damage is worked out for this player's handle, so the same block can give different
        // values for different players.
        return blockState.getDamage((player as CraftPlayer).handle, world, blockPos)
    }

    override fun isChunkLoaded(world: org.bukkit.World, chunkX: Int, chunkZ: Int): Boolean {
        val nmsWorld = (world as CraftWorld).handle
        return nmsWorld.chunkProvider.isLoaded(chunkX, chunkZ)
    }

    override fun getItemConsumeRequireTicks(itemStack: ItemStack): Int {
        val item = CraftItemStack.asNMSCopy(itemStack)
        return item.item.f_(item)
    }

    override fun getEntityHitbox(entity: Entity): BoundingBox2? {
        entity as CraftEntity
        val nmsEntity = entity.handle
        // If the server entity has no bounding box, a box built from the entity's location by
        // BoundingBox2.fromLocation is returned instead.
        val aabb = nmsEntity.boundingBox ?: return BoundingBox2.fromLocation(entity.location)
        return BoundingBox2(aabb.minX, aabb.minY, aabb.minZ, aabb.maxX, aabb.maxY, aabb.maxZ)
    }

    override fun getBlockShape(block: Block, boxType: BoxType): Array<BoundingBox2> {
        val world = (block.world as CraftWorld).handle
        val blockPos = BlockPosition(block.x, block.y, block.z)
        val blockState = world.getType(blockPos)
        // Only INTERACT uses getShape; every other BoxType gets the collision shape.
        val shape = if (boxType == BoxType.INTERACT)
            blockState.getShape(world, blockPos)
        else
            blockState.getCollisionShape(world, blockPos)

        val aabbList = shape.d()
        // For a block at (10, 64, -3) and a full-cube box from 0 to 1, the loop gives x 10 to 11,
        // y 64 to 65, z -3 to -2.
        val result = arrayOfNulls<BoundingBox2>(aabbList.size)
        // Shape boxes are relative to the block, so shift them into world coordinates
        aabbList.forEachIndexed { index, aabb ->
            result[index] = BoundingBox2(
                block.x + aabb.minX, block.y + aabb.minY, block.z + aabb.minZ,
                block.x + aabb.maxX, block.y + aabb.maxY, block.z + aabb.maxZ
            )
        }
        // The cast holds because the loop fills every index; an empty shape returns an empty
        // array.
        @Suppress("UNCHECKED_CAST")
        return result as Array<BoundingBox2>
    }

    override fun getBlockBoundingBox(block: Block): BoundingBox2 {
        // Uses Bukkit's own block bounding box, already in world coordinates, so no shift is
        // needed.
        val bb = block.boundingBox
        return BoundingBox2(bb.minX, bb.minY, bb.minZ, bb.maxX, bb.maxY, bb.maxZ)
    }

    override fun getNMSBlock(block: Block): Any {
        return (block as CraftBlock).nms.block
    }

    override fun isHandRaised(player: Player): Boolean {
        // Plain Bukkit call, with no cast to a server class.
        return player.isHandRaised
    }

    override fun isOnGround(entity: Entity): Boolean {
        return (entity as CraftEntity).handle.onGround
    }

    /**
     * Writes the same server field that isOnGround reads.
     */
    override fun setOnGround(entity: Entity, ground: Boolean) {
        (entity as CraftEntity).handle.onGround = ground
    }

    override fun getFrictionFactor(block: Block): Float {
        // Reuses getNMSBlock and casts its Any result back to the server Block type.
        return (getNMSBlock(block) as net.minecraft.server.v1_14_R1.Block).m()
    }

    override fun getMovementSpeedAttributeValue(entity: LivingEntity): Float {
        // The !! throws NullPointerException if the entity has no movement speed attribute; the
        // Double value is narrowed to Float.
        return entity.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED)!!.value.toFloat()
    }
}
