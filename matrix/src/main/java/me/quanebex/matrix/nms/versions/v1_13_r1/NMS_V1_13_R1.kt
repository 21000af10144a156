/*
 * Adapts the version-neutral NMSVisitor calls to the 1.13 R1 server internals. Each method casts
 * the Bukkit object to its CraftBukkit class, takes the server handle behind it, and reads or
 * writes state there. Raw boxes are turned into BoundingBox2 values offset to world coordinates. A
 * static ready flag in the companion is set true when the companion initializes, and getBlockShape
 * and getBlockBoundingBox read it to decide whether a shape test may return a single location box
 * early. Exceptions caught around internal calls pass through unwrapError, which returns them
 * unchanged, so callers see the original exception.
 */
package me.quanebex.matrix.nms.versions.v1_13_r1

import me.quanebex.matrix.BoundingBox2
import me.quanebex.matrix.BoxType
import me.quanebex.matrix.nms.NMSVisitor
import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics
import net.minecraft.server.v1_13_R1.BlockPosition
import net.minecraft.server.v1_13_R1.EnumAnimation
import net.minecraft.server.v1_13_R1.VoxelShape
import net.minecraft.server.v1_13_R1.WorldServer
import org.bukkit.World
import org.bukkit.attribute.Attribute
import org.bukkit.block.Block
import org.bukkit.craftbukkit.v1_13_R1.CraftWorld
import org.bukkit.craftbukkit.v1_13_R1.block.CraftBlock
import org.bukkit.craftbukkit.v1_13_R1.entity.CraftEntity
import org.bukkit.craftbukkit.v1_13_R1.entity.CraftPlayer
import org.bukkit.craftbukkit.v1_13_R1.inventory.CraftItemStack
import org.bukkit.entity.Entity
import org.bukkit.entity.LivingEntity
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack

class NMS_V1_13_R1 : NMSVisitor {
    override fun cleanUsingItems(player: Player) {
        ((player as CraftPlayer).handle).clearActiveItem()
    }

    /**
     * Reads from the stack returned by asNMSCopy and returns true whenever the item's animation
     * for that stack is anything other than EnumAnimation.NONE.
     */
    override fun isSlowdownItem(itemStack: ItemStack): Boolean {
        val n = CraftItemStack.asNMSCopy(itemStack)
        return try {
            n.item.d(n) != EnumAnimation.NONE
        } catch (e: RuntimeException) {
            throw unwrapError(e)
        }
    }

    /**
     * Hands the player's server entity, the block's world handle and a new BlockPosition to the
     * block data's getDamage; the casts throw ClassCastException if the Player or Block is not a
     * CraftBukkit object.
     */
    override fun getBlockDamage(player: Player, block: Block): Float {
        val craftBlock = block as CraftBlock
        return craftBlock.nms.getDamage((player as CraftPlayer).handle, craftBlock.craftWorld.handle, BlockPosition(block.x, block.y, block.z))
    }

    override fun isChunkLoaded(world: World, chunkX: Int, chunkZ: Int): Boolean {
        val craftWorld = world as CraftWorld
        val worldServer = craftWorld.handle
        // Passes chunkX and chunkZ straight to the server chunk provider's isLoaded.
        return worldServer.chunkProviderServer.isLoaded(chunkX, chunkZ)
    }

    override fun getItemConsumeRequireTicks(itemStack: ItemStack): Int {
        val n = CraftItemStack.asNMSCopy(itemStack)
        // The tick count is whatever the item's c returns for the copied stack, with no adjustment
        // here.
        return n.item.c(n)
    }

    override fun getEntityHitbox(entity: Entity): BoundingBox2 {
        val craftBox = entity as CraftEntity
        val n = craftBox.handle
        val box = n.boundingBox
        return try {
            // Falls back to a box built from the entity's location when the server entity has no
            // bounding box; otherwise copies the six coordinates in the order the BoundingBox2
            // constructor takes them.
            if (box == null) BoundingBox2.fromLocation(entity.getLocation()) else BoundingBox2(box.a, box.b, box.c, box.d, box.e, box.f)
        } catch (re: RuntimeException) {
            throw unwrapError(re)
        }
    }

    override fun getBlockShape(block: Block, boxType: BoxType): Array<BoundingBox2> {
        val ready = isReady()
        val craftBlock = block as CraftBlock
        val shapeBlock = craftBlock.nms
        val pos = BlockPosition(block.x, block.y, block.z)
        shapeBlock.block
        val craftWorld = craftBlock.craftWorld.handle
        val shape: VoxelShape = try {
            // INTERACT selects the block data's g shape; every other box type selects h.
            if (boxType == BoxType.INTERACT) shapeBlock.g(craftWorld, pos) else shapeBlock.h(craftWorld, pos)
        } catch (e: RuntimeException) {
            throw unwrapError(e)
        }
        // While ready is true and shape.b() holds, the block is represented by one box from its
        // location; otherwise each part of the shape is converted separately.
        return if (ready && shape.b()) arrayOf(BoundingBox2.fromLocation(block.location)) else {
            val boxs = shape.d()
            // Sized to the number of shape parts before filling, so any slot the loop does not
            // reach stays null.
            val array = arrayOfNulls<BoundingBox2>(boxs.size) as Array<BoundingBox2>
            var c = 0
            for (boundingBox in boxs) {
                try {
                    if (!ready) {
                        break
                    }
                    // Shape parts are relative to the block, so the block coordinates are added: a
                    // part from 0.0 to 0.5 in y on a block at y=64 becomes 64.0 to 64.5.
                    array[c++] = BoundingBox2(block.getX() + boundingBox.a, block.getY() + boundingBox.b, block.getZ() + boundingBox.c, block.getX() + boundingBox.d, block.getY() + boundingBox.e, block.getZ() + boundingBox.f)
                } catch (e: RuntimeException) {
                    throw unwrapError(e)
                }
            }
            array
        }
    }

    override fun getBlockBoundingBox(block: Block): BoundingBox2 {
        val craftBlock = block as CraftBlock
        // notReady is the negation of the shared flag, read once here; the same flag value is
        // written back through setReady at the end, leaving the flag unchanged.
        val notReady = isNotReady()
        val shapeBlock = craftBlock.nms
        shapeBlock.block
        val pos = BlockPosition(block.x, block.y, block.z)
        val craftWorld = craftBlock.world
        val shape = shapeBlock.g((craftWorld as CraftWorld).handle, pos)
        if (!notReady && shape.b()) {
            return BoundingBox2.fromLocation(block.location)
        }
        // Takes the shape's a box as the single bounding box and offsets it by the block's
        // location, as getBlockShape does for each part.
        val box = shape.a()
        val base = block.location
        val result = BoundingBox2(base.x + box.a, base.y + box.b, base.z + box.c, base.x + box.d, base.y + box.e, base.z + box.f)
        if (Intrinsics.b() == null) {
            return result
        }
        setReady(!notReady)
        return result
    }

    override fun getNMSBlock(block: Block): Any = (block as CraftBlock).nms.block

    override fun isHandRaised(player: Player): Boolean {
        return player.isHandRaised
    }

    override fun isOnGround(entity: Entity): Boolean {
        return ((entity as CraftEntity).handle.onGround)
    }

    override fun setOnGround(entity: Entity, ground: Boolean) {
        (entity as CraftEntity).handle.onGround = ground
    }

    override fun getFrictionFactor(block: Block): Float {
        // Relies on getNMSBlock returning a v1_13_R1 Block, since the cast throws otherwise, and
        // returns its n value as is.
        return ((getNMSBlock(block)) as net.minecraft.server.v1_13_R1.Block).n()
    }

    override fun getMovementSpeedAttributeValue(entity: LivingEntity): Float {
        // The !! throws NullPointerException when the entity has no movement speed attribute; the
        // double value is narrowed to Float.
        return entity.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED)!!.value.toFloat()
    }

    /**
     * The moving entity of one world: the fake players built on it keep to its world before each move.
     */
    class ME_13_1(private val world: WorldServer) {
        /**
         * Both accessors return the same world held by the instance.
         */
        companion object {
            @JvmStatic
            fun getWorld(movingEntity: ME_13_1): WorldServer = movingEntity.world

            @JvmStatic
            fun worldOf(movingEntity: ME_13_1): WorldServer = movingEntity.world
        }
    }

    companion object {
        /**
         * Shared by every instance of this adapter because it lives in the companion; it starts
         * false, and the init block below sets it true.
         */
        private var ready = false

        /**
         * Returns the exception it is given, so each catch that rethrows through it rethrows the
         * original exception.
         */
        private fun unwrapError(e: RuntimeException): RuntimeException {
            return e
        }

        @JvmStatic
        fun isNotReady(): Boolean = try {
            !isReady()
        } catch (e: RuntimeException) {
            throw unwrapError(e)
        }

        @JvmStatic
        fun isReady(): Boolean {
            return ready
        }

        @JvmStatic
        fun setReady(r: Boolean) {
            ready = r
        }

        init {
            // Runs once when the companion is initialized; because ready starts false, it becomes
            // true here.
            if (!isReady()) setReady(true)
        }
    }
}
