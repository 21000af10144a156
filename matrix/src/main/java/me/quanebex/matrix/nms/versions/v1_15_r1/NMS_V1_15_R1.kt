/*
 * Adapts Bukkit players, blocks, entities, items and worlds to the 1.15 server internals by
 * casting each argument to its CraftBukkit class and reading or writing the handle, using
 * BoundingBox2 and BoxType for shapes. The companion's stateFlag is shared by all instances and is
 * set true when the companion initialises, because it starts false. getBlockShape reads the flag
 * once on entry and fills boxes only while it is true. getBlockDamage may write its entry value
 * back after the server call, so a change made during that call is undone.
 */
package me.quanebex.matrix.nms.versions.v1_15_r1

import me.quanebex.matrix.BoundingBox2
import me.quanebex.matrix.BoxType
import me.quanebex.matrix.nms.NMSVisitor
import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics

import net.minecraft.server.v1_15_R1.BlockPosition
import net.minecraft.server.v1_15_R1.EnumAnimation
import net.minecraft.server.v1_15_R1.VoxelShape

import org.bukkit.block.Block
import org.bukkit.craftbukkit.v1_15_R1.CraftWorld
import org.bukkit.craftbukkit.v1_15_R1.block.CraftBlock
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftEntity
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer
import org.bukkit.craftbukkit.v1_15_R1.inventory.CraftItemStack
import org.bukkit.entity.Entity
import org.bukkit.entity.LivingEntity
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack

class NMS_V1_15_R1 : NMSVisitor {
    override fun cleanUsingItems(player: Player) {
        (player as CraftPlayer).handle.clearActiveItem()
    }

    override fun isSlowdownItem(itemStack: ItemStack): Boolean {
        // The caller's stack is copied before its use animation is checked; anything but NONE
        // counts.
        val nmsItemStack = CraftItemStack.asNMSCopy(itemStack)
        return nmsItemStack.item.e_(nmsItemStack) != EnumAnimation.NONE
    }

    override fun getBlockDamage(player: Player, block: Block): Float {
        // Read before getDamage so the write-back restores the flag as it was on entry, since
        // !flagUnset is that entry value.
        val flagUnset = isStateFlagUnset()
        val world = (block.world as CraftWorld).handle
        val blockPosition = BlockPosition(block.x, block.y, block.z)
        val blockData = world.getType(blockPosition)
        return (blockData.getDamage((player as CraftPlayer).handle, world, blockPosition)).also {
            // Here the write-back happens when Intrinsics.b() is set, the opposite test from the
            // v1_14 adapter.
            if (Intrinsics.b() != null)
                setStateFlag(!flagUnset)
        }
    }

    override fun isChunkLoaded(world: org.bukkit.World, chunkX: Int, chunkZ: Int): Boolean {
        val nmsWorld = (world as CraftWorld).handle
        return nmsWorld.chunkProvider.isLoaded(chunkX, chunkZ)
    }

    override fun getItemConsumeRequireTicks(itemStack: ItemStack): Int {
        // Works on a copy from asNMSCopy, so the caller's stack is never changed.
        val nmsItemStack = CraftItemStack.asNMSCopy(itemStack)
        return nmsItemStack.item.f_(nmsItemStack)
    }

    override fun getEntityHitbox(entity: Entity): BoundingBox2 {
        val nmsEntity = (entity as CraftEntity).handle
        val nmsAABB = nmsEntity.boundingBox
        // A null server box falls back to a box built from the entity's location.
        return nmsAABB?.run {
            BoundingBox2(minX, minY, minZ, maxX, maxY, maxZ)
        } ?: BoundingBox2.fromLocation(entity.location)

    }

    override fun getBlockShape(block: Block, boxType: BoxType): Array<BoundingBox2> {
        val world = (block.world as CraftWorld).handle
        // Read once, so the loop either fills every box or returns on its first pass.
        val flagUnset = isStateFlagUnset()
        val blockPosition = BlockPosition(block.x, block.y, block.z)
        val blockData = world.getType(blockPosition)
        val boundingBox: VoxelShape
        // INTERACT picks the full shape and every other BoxType the collision shape; a shape with
        // no boxes gives an empty array without the flag being checked.
        boundingBox = if (boxType == BoxType.INTERACT)
            blockData.getShape(world, blockPosition)
        else
            blockData.getCollisionShape(world, blockPosition)
        val boundingAabb = boundingBox.d()
        // Zero boxes fill the array first, so an early return hands back one zero box per shape
        // box.
        val isNormalBoundingBoxArray = Array(boundingAabb.size) {
            BoundingBox2(0.0, 0.0, 0.0, 0.0, 0.0, 0.0)
        }
        var i = 0
        for (bx in boundingAabb) {
            if (flagUnset)
                return isNormalBoundingBoxArray
            // Moves the block-relative box into world coordinates: box (0.25,0,0.25)-(0.75,1,0.75)
            // at block (-5,70,12) becomes (-4.75,70,12.25)-(-4.25,71,12.75).
            isNormalBoundingBoxArray[i++] = BoundingBox2(
                    block.x + bx.minX, block.y + bx.minY, block.z + bx.minZ,
                    block.x + bx.maxX, block.y + bx.maxY, block.z + bx.maxZ
            )
        }
        return isNormalBoundingBoxArray
    }

    override fun getBlockBoundingBox(block: Block): BoundingBox2 {
        // No offset is added here, unlike getBlockShape; the Bukkit box is copied as is.
        return block.boundingBox.run {
            BoundingBox2(minX, minY, minZ, maxX, maxY, maxZ)
        }
    }

    override fun getNMSBlock(block: Block): Any {
        return (block as CraftBlock).nms.block
    }

    override fun isHandRaised(player: Player): Boolean {
        return player.isHandRaised
    }

    override fun isOnGround(entity: Entity): Boolean {
        return (entity as CraftEntity).handle.onGround
    }

    override fun setOnGround(entity: Entity, ground: Boolean) {
        (entity as CraftEntity).handle.onGround = ground
    }

    override fun getFrictionFactor(block: Block): Float {
        // Relies on getNMSBlock returning the 1.15 server Block; the cast throws otherwise.
        return (getNMSBlock(block) as net.minecraft.server.v1_15_R1.Block).l()
    }

    override fun getMovementSpeedAttributeValue(entity: LivingEntity): Float {
        // The !! throws NullPointerException when the entity lacks a movement-speed attribute.
        return entity.getAttribute(org.bukkit.attribute.Attribute.GENERIC_MOVEMENT_SPEED)!!.value.toFloat()
    }

    companion object {
        private var stateFlag: Boolean = false

        init {
            // stateFlag starts false, so this branch always runs and leaves the flag true once the
            // companion is initialised.
            if (isStateFlagUnset()) {
                setStateFlag(true)
            }
        }

        @JvmStatic
        fun setStateFlag(flag: Boolean) {
            stateFlag = flag
        }

        @JvmStatic
        fun getStateFlag(): Boolean {
            return stateFlag
        }

        @JvmStatic
        fun isStateFlagUnset(): Boolean {
            return !stateFlag
        }
    }
}
