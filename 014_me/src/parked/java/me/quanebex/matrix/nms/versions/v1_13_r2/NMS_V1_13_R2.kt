/*
 * Implements the NMSVisitor operations for the v1_13_R2 server by casting Bukkit objects to their
 * CraftBukkit classes and using the server objects they wrap. Block data is looked up in the world
 * at a BlockPosition built from the block's coordinates, and shapes come from getShape or
 * getCollisionShape. getBlockBoundingBox instead reads Bukkit's own Block.boundingBox. No state is
 * shared between methods, and each cast throws ClassCastException when given a non-CraftBukkit
 * object.
 */
package me.quanebex.matrix.nms.versions.v1_13_r2

import me.quanebex.matrix.BoundingBox2
import me.quanebex.matrix.ShapeType
import me.quanebex.matrix.nms.NMSVisitor

import net.minecraft.server.v1_13_R2.BlockPosition
import net.minecraft.server.v1_13_R2.EnumAnimation

import org.bukkit.attribute.Attribute
import org.bukkit.block.Block
import org.bukkit.craftbukkit.v1_13_R2.CraftWorld
import org.bukkit.craftbukkit.v1_13_R2.block.CraftBlock
import org.bukkit.craftbukkit.v1_13_R2.entity.CraftEntity
import org.bukkit.craftbukkit.v1_13_R2.entity.CraftPlayer
import org.bukkit.craftbukkit.v1_13_R2.inventory.CraftItemStack
import org.bukkit.entity.Entity
import org.bukkit.entity.LivingEntity
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack

class NMS_V1_13_R2: NMSVisitor {
    override fun cleanUsingItems(player: Player) {
        val entityPlayer = (player as CraftPlayer).handle
        entityPlayer.clearActiveItem()
    }

    override fun isSlowdownItem(itemStack: ItemStack): Boolean {
        val stack = CraftItemStack.asNMSCopy(itemStack)
        return stack.item.d(stack) != EnumAnimation.NONE
    }

    override fun getBlockDamage(player: Player, block: Block): Float {
        val world = (block.world as CraftWorld).handle
        val blockPosition = BlockPosition(block.x, block.y, block.z)
        // Block data is read from the world at this position, so it reflects whatever state the
        // world holds there now.
        val blockData = world.getType(blockPosition)
        return blockData.getDamage((player as CraftPlayer).handle, world, blockPosition)
    }

    override fun isChunkLoaded(world: org.bukkit.World, chunkX: Int, chunkZ: Int): Boolean {
        val craftWorld = world as CraftWorld
        // The chunk coordinates are passed unchanged to the world's chunk provider.
        return craftWorld.handle.chunkProvider.isLoaded(chunkX, chunkZ)
    }

    override fun getItemConsumeRequireTicks(itemStack: ItemStack): Int {
        val stack = CraftItemStack.asNMSCopy(itemStack)
        // The count comes from stack.item.c on the server copy of the stack.
        return stack.item.c(stack)
    }

    override fun getEntityHitbox(entity: Entity): BoundingBox2 {
        val craftEntity = entity as CraftEntity
        val handle = craftEntity.handle
        val bb = handle.boundingBox
        // Copies the min and max corners of the entity's current box into a BoundingBox2.
        return BoundingBox2(bb.minX, bb.minY, bb.minZ, bb.maxX, bb.maxY,
                bb.maxZ)
    }

    override fun getBlockShape(block: Block, boxType: ShapeType): Array<BoundingBox2> {
        val world = (block.world as CraftWorld).handle
        val blockPosition = BlockPosition(block.x, block.y, block.z)
        val blockData = world.getType(blockPosition)
        // ShapeType.INTERACT uses getShape, and every other type uses getCollisionShape.
        val vs = if (boxType == ShapeType.INTERACT) {
            blockData.getShape(world, blockPosition)
        } else {
            blockData.getCollisionShape(world, blockPosition)
        }
        // There is no fallback box here: if vs.d() yields no boxes, the method returns an empty
        // array.
        val aabbList = vs.d()
        val bbList = arrayOfNulls<BoundingBox2>(aabbList.size)
        var i = 0
        for (aabb in aabbList) {
            // Each relative box is offset by the block's coordinates; for example, minX 0 and maxX
            // 1 at block x = -5 give -5 to -4.
            bbList[i++] = BoundingBox2(
                    block.getX() + aabb.minX, block.getY() + aabb.minY,
                    block.getZ() + aabb.minZ, block.getX() + aabb.maxX,
                    block.getY() + aabb.maxY, block.getZ() + aabb.maxZ
            )
        }
        return bbList.filterNotNull().toTypedArray()
    }

    override fun getBlockBoundingBox(block: Block): BoundingBox2 {
        // Reads the Bukkit block's bounding box and copies its six bounds into a BoundingBox2
        // unchanged.
        val bb = block.boundingBox
        return BoundingBox2(bb.minX, bb.minY, bb.minZ, bb.maxX,
                bb.maxY, bb.maxZ)
    }

    override fun getNMSBlock(block: Block): Any {
        val craftBlock = block as CraftBlock
        return craftBlock.nms.block
    }

    override fun isHandRaised(player: Player) = player.isHandRaised

    override fun isOnGround(entity: Entity): Boolean = (entity as CraftEntity).handle.onGround

    override fun setOnGround(entity: Entity, ground: Boolean) {
        val craftEntity = entity as CraftEntity
        craftEntity.handle.onGround = ground
    }

    override fun getFrictionFactor(block: Block): Float {
        val nmsBlock = getNMSBlock(block) as net.minecraft.server.v1_13_R2.Block
        // The cast must name the Block class of this server package to match what getNMSBlock
        // returns.
        return nmsBlock.n()
    }

    override fun getMovementSpeedAttributeValue(entity: LivingEntity) =
            entity.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).value.toFloat()
}
