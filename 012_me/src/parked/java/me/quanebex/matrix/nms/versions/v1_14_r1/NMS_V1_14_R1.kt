/*
 * Adapts Bukkit players, blocks, entities, items and worlds to the 1.14 server internals by
 * casting each argument to its CraftBukkit class and working on the underlying handle, so objects
 * from another implementation fail with ClassCastException. getBlockDamage and getBlockShape each
 * read the companion's shared stateFlag once on entry. getBlockShape fills its result only while
 * that flag is false, and getBlockDamage may write the entry value back after the server call. The
 * companion init leaves the flag false, because it sets true only when the flag is already true.
 */
package me.quanebex.matrix.nms.versions.v1_14_r1

import me.quanebex.matrix.ActionType
import me.quanebex.matrix.AxisAlignedBox
import me.quanebex.matrix.nms.NMSVisitor
import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics

import net.minecraft.server.v1_14_R1.BlockPosition
import net.minecraft.server.v1_14_R1.EnumAnimation
import net.minecraft.server.v1_14_R1.VoxelShape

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

class NMS_V1_14_R1 : NMSVisitor {
    override fun cleanUsingItems(player: Player) {
        (player as CraftPlayer).handle.clearActiveItem()
    }

    override fun isSlowdownItem(itemStack: ItemStack): Boolean {
        // asNMSCopy works on a copy, so the caller's stack is untouched; any use animation other
        // than NONE counts as slowing the player.
        val nmsItemStack = CraftItemStack.asNMSCopy(itemStack)
        return nmsItemStack.item.e_(nmsItemStack) != EnumAnimation.NONE
    }

    override fun getBlockDamage(player: Player, block: Block): Float {
        // Read before the server call so the write-back below restores the value seen on entry,
        // since !flagUnset equals stateFlag as read here.
        val flagUnset = isStateFlagUnset()
        val world = (block.world as CraftWorld).handle
        val blockPosition = BlockPosition(block.x, block.y, block.z)
        val blockData = world.getType(blockPosition)

        return blockData.getDamage((player as CraftPlayer).handle, world, blockPosition).also {
            if (!Intrinsics.c())
                setStateFlag(!flagUnset)
        }
    }

    override fun isChunkLoaded(world: org.bukkit.World, chunkX: Int, chunkZ: Int): Boolean {
        val nmsWorld = (world as CraftWorld).handle
        return nmsWorld.chunkProvider.isLoaded(chunkX, chunkZ)
    }

    override fun getItemConsumeRequireTicks(itemStack: ItemStack): Int {
        val nmsItemStack = CraftItemStack.asNMSCopy(itemStack)
        return nmsItemStack.item.f_(nmsItemStack)
    }

    override fun getEntityHitbox(entity: Entity): AxisAlignedBox {
        val nmsEntity = (entity as CraftEntity).handle
        val nmsAABB = nmsEntity.boundingBox
        // A null server box falls back to a box built from the entity's location instead of
        // throwing.
        return nmsAABB?.run {
            AxisAlignedBox(minX, minY, minZ, maxX, maxY, maxZ)
        } ?: AxisAlignedBox.fromLocation(entity.location)

    }

    override fun getBlockShape(block: Block, boxType: ActionType): Array<AxisAlignedBox> {
        val flagUnset = isStateFlagUnset()
        val world = (block.world as CraftWorld).handle
        val blockPosition = BlockPosition(block.x, block.y, block.z)
        val blockData = world.getType(blockPosition)
        val boundingBox: VoxelShape
        if (boxType == ActionType.INTERACT)
            boundingBox = blockData.getShape(world, blockPosition)
        else
            boundingBox = blockData.getCollisionShape(world, blockPosition)
        val boundingAabb = boundingBox.d()
        // Filled with all-zero boxes first, so an early return still yields one entry per shape
        // box.
        val isNormalBoundingBoxArray = Array(boundingAabb.size) {
            AxisAlignedBox(0.0, 0.0, 0.0, 0.0, 0.0, 0.0)
        }
        var i = 0
        for (bx in boundingAabb) {
            // flagUnset is read once, so either the first pass returns every entry zeroed or every
            // box is filled; with the flag set and a two-box shape the result is two zero boxes.
            if (!flagUnset)
                return isNormalBoundingBoxArray
            // Shifts each block-relative box by the block's integer coordinates: box
            // (0,0,0)-(1,0.5,1) at block (10,64,-3) becomes (10,64,-3)-(11,64.5,-2).
            isNormalBoundingBoxArray[i++] = AxisAlignedBox(
                    block.x + bx.minX, block.y + bx.minY, block.z + bx.minZ,
                    block.x + bx.maxX, block.y + bx.maxY, block.z + bx.maxZ
            )
        }
        return isNormalBoundingBoxArray
    }

    /**
     * Unlike getBlockShape, no block offset is added; the Bukkit box is copied field by field.
     */
    override fun getBlockBoundingBox(block: Block): AxisAlignedBox {
        return block.boundingBox.run {
            AxisAlignedBox(minX, minY, minZ, maxX, maxY, maxZ)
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
        // Relies on getNMSBlock returning the 1.14 server Block; the cast throws otherwise.
        return (getNMSBlock(block) as net.minecraft.server.v1_14_R1.Block).m()
    }

    override fun getMovementSpeedAttributeValue(entity: LivingEntity): Float {
        // The !! throws NullPointerException when the entity has no movement-speed attribute.
        return entity.getAttribute(org.bukkit.attribute.Attribute.GENERIC_MOVEMENT_SPEED)!!.value.toFloat()
    }

    companion object {
        private var stateFlag: Boolean = false

        init {
            if (getStateFlag()) {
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
