/*
 * Adapts NMSVisitor calls to the 1.13 R2 server internals, casting Bukkit objects to CraftBukkit
 * types and reading the NMS data behind them. Block damage and block shapes look up the block
 * state from the world at the block's position. The plain bounding box comes straight from the
 * Bukkit API. A companion counter is set during class initialisation, read by getBlockShape before
 * it converts boxes, and can be rewritten by getBlockDamage.
 */
package me.quanebex.matrix.nms.versions.v1_13_r2

import me.quanebex.matrix.BoundingBox2
import me.quanebex.matrix.ShapeType
import me.quanebex.matrix.nms.NMSVisitor
import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics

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

/**
 * Every cast targets an R2 CraftBukkit class, so objects from another implementation throw
 * ClassCastException.
 */
class NMS_V1_13_R2: NMSVisitor{
    override fun cleanUsingItems(player: Player) {
        (player as CraftPlayer).handle.clearActiveItem()
    }

    override fun isSlowdownItem(itemStack: ItemStack): Boolean {
        val craftItemStack = CraftItemStack.asNMSCopy(itemStack)
        // Any use animation except NONE marks the item as one that slows its user.
        return craftItemStack.item.d(craftItemStack) != EnumAnimation.NONE
    }

    override fun isHandRaised(player: Player): Boolean = player.isHandRaised

    override fun getBlockDamage(player: Player, block: Block): Float {
        // With the counter at 115 after init, the marker read here is 0.
        var marker = getCounterMarker()
        val world = (block.world as CraftWorld).handle
        val position = BlockPosition(block.x, block.y, block.z)
        // The state is read from the world at this position rather than from the Bukkit block, so
        // it reflects what the world currently holds there.
        val iBlockData = world.getType(position)
        val damage = iBlockData.getDamage((player as CraftPlayer).handle, world, position)
        // When Intrinsics.b() is true, the counter becomes the marker plus one, for example 0 + 1
        // = 1, rather than the old count plus one.
        if (Intrinsics.b()) {
            marker++
            setCallCounter(marker)
        }
        return damage
    }

    override fun getNMSBlock(block: Block): Any {
        block as CraftBlock
        return block.nms.block
    }

    override fun setOnGround(entity: Entity, ground: Boolean) {
        (entity as CraftEntity).handle.onGround = ground
    }

    override fun isOnGround(entity: Entity): Boolean {
        return (entity as CraftEntity).handle.onGround
    }

    override fun isChunkLoaded(world: org.bukkit.World, chunkX: Int, chunkZ: Int): Boolean {
        world as CraftWorld
        val worldServer = world.handle
        // The coordinates go to the chunk provider unchanged.
        return worldServer.chunkProvider.isLoaded(chunkX, chunkZ)
    }

    override fun getItemConsumeRequireTicks(itemStack: ItemStack): Int {
        val craftItemStack = CraftItemStack.asNMSCopy(itemStack)
        return craftItemStack.item.c(craftItemStack)
    }

    override fun getEntityHitbox(entity: Entity): BoundingBox2 {
        val craftEntity = entity as CraftEntity
        val entity0 = craftEntity.handle
        val box = entity0.boundingBox
        // Copies the NMS box's min and max corners into a BoundingBox2 without any offset.
        return BoundingBox2(box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ)
    }

    override fun getBlockShape(block: Block, boxType: ShapeType): Array<BoundingBox2> {
        val world = (block.world as CraftWorld).handle
        // Read once before the loop. A non-zero value, such as the 115 left by the companion init,
        // lets each box be converted.
        var counter = getCallCounter()
        val position = BlockPosition(block.x, block.y, block.z)
        val iBlockData = world.getType(position)
        // INTERACT uses getShape, and every other shape type uses the collision shape.
        val box = if(boxType == ShapeType.INTERACT) {
            iBlockData.getShape(world, position)
        }else{
            iBlockData.getCollisionShape(world, position)
        }

        box.d().apply {
            val array = arrayOfNulls<BoundingBox2>(this.size)
            var index = 0

            // Boxes are relative to the block. For example, a box with minY 0 and maxY 0.5 on a
            // block at y=64 becomes 64 to 64.5.
            for (aabb in this) {
                if(counter != 0) {
                    array[index++] = BoundingBox2(
                            block.x + aabb.minX,
                            block.y + aabb.minY,
                            block.z + aabb.minZ,
                            block.x + aabb.maxX,
                            block.y + aabb.maxY,
                            block.z + aabb.maxZ
                    )
                }else{
                    return array as Array<BoundingBox2>
                }
            }
            return array as Array<BoundingBox2>
        }
    }

    override fun getBlockBoundingBox(block: Block): BoundingBox2 {
        // Bukkit's Block.boundingBox is already in world coordinates, so no offset is added, and
        // the inner return exits the method directly.
        return block.boundingBox.run {
            return BoundingBox2(minX, minY, minZ, maxX, maxY, maxZ)
        }
    }

    override fun getFrictionFactor(block: Block): Float {
        // Reuses getNMSBlock, then casts the result to the R2 NMS Block to read n().
        val nmsBlock = getNMSBlock(block) as net.minecraft.server.v1_13_R2.Block
        return nmsBlock.n()
    }

    override fun getMovementSpeedAttributeValue(entity: LivingEntity): Float {
        // The !! throws when the entity lacks the attribute, and the double is narrowed to Float.
        return entity.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED)!!.value.toFloat()
    }

    companion object {
        private var count = 0

        /**
         * The count starts at 0, so the marker is 67 and the counter is set to 115 before any
         * instance method runs.
         */
        init {
            if (getCounterMarker() != 0) {
                setCallCounter(115)
            }
        }

        @JvmStatic
        fun setCallCounter(count: Int){
            NMS_V1_13_R2.count = count
        }

        @JvmStatic
        fun getCallCounter(): Int = count

        // 67 while the counter is still zero, otherwise 0
        @JvmStatic
        fun getCounterMarker(): Int {
            val counter = getCallCounter()
            return if (counter == 0) 67 else 0
        }
    }
}
