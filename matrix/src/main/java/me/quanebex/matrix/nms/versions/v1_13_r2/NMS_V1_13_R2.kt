/*
 * Adapts the NMSVisitor calls to the 1.13 R2 server internals, casting each Bukkit object to its
 * CraftBukkit class and reading the world, block data, entity or item behind it. Block data is
 * looked up from the world at a BlockPosition, and shapes, boxes and hitboxes are copied into
 * BoundingBox2 through their named min and max fields. getBlockShape and getBlockDamage read a
 * companion ready flag. Unlike the R1 adapter, this companion's init leaves the flag false, so
 * while nothing else sets it, getBlockShape converts every shape part.
 */
package me.quanebex.matrix.nms.versions.v1_13_r2

import me.quanebex.matrix.BoundingBox2
import me.quanebex.matrix.BoxType
import me.quanebex.matrix.nms.NMSVisitor
import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics
import net.minecraft.server.v1_13_R2.BlockPosition
import net.minecraft.server.v1_13_R2.EnumAnimation
import net.minecraft.server.v1_13_R2.IBlockAccess
import net.minecraft.server.v1_13_R2.VoxelShape
import net.minecraft.server.v1_13_R2.World
import net.minecraft.server.v1_13_R2.WorldServer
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

class NMS_V1_13_R2 : NMSVisitor {
    override fun cleanUsingItems(player: Player) {
        ((player as CraftPlayer).handle).clearActiveItem()
    }

    /**
     * Returns true whenever the item's animation for the stack returned by asNMSCopy is anything
     * other than EnumAnimation.NONE.
     */
    override fun isSlowdownItem(itemStack: ItemStack): Boolean {
        val n = CraftItemStack.asNMSCopy(itemStack)
        return try {
            n.item.d(n) != EnumAnimation.NONE
        } catch (e: RuntimeException) {
            throw unwrapError(e)
        }
    }

    override fun getBlockDamage(player: Player, block: Block): Float {
        // notReady is read once and written back through setReady before the last return, so the
        // shared flag keeps its value.
        val notReady = isNotReady()
        val craftWorld = block.world as CraftWorld
        val world = craftWorld.handle as World
        val bp = BlockPosition(block.x, block.y, block.z)
        // Reads the block data at this position from the world rather than from the CraftBlock,
        // then asks it for the damage value with the player's server entity.
        val id = world.getType(bp)
        val damage = id.getDamage((player as CraftPlayer).handle, world as IBlockAccess, bp)
        if (Intrinsics.b() == null) {
            return damage
        }
        setReady(!notReady)
        return damage
    }

    override fun isChunkLoaded(world: org.bukkit.World, chunkX: Int, chunkZ: Int): Boolean {
        val craftWorld = world as CraftWorld
        val worldServer = craftWorld.handle
        // Goes through chunkProvider here, where the R1 adapter uses chunkProviderServer.
        return worldServer.chunkProvider.isLoaded(chunkX, chunkZ)
    }

    override fun getItemConsumeRequireTicks(itemStack: ItemStack): Int {
        val n = CraftItemStack.asNMSCopy(itemStack)
        // The tick count is the item's c for the copied stack, returned as is.
        return n.item.c(n)
    }

    override fun getEntityHitbox(entity: Entity): BoundingBox2 {
        val craftBox = entity as CraftEntity
        val n = craftBox.handle
        val box = n.boundingBox
        // Copies the server entity's min fields, then its max fields, in the order the
        // BoundingBox2 constructor takes them.
        return BoundingBox2(box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ)
    }

    override fun getBlockShape(block: Block, boxType: BoxType): Array<BoundingBox2> {
        val notReady = isNotReady()
        val craftWorld = block.world as CraftWorld
        val world = craftWorld.handle as World
        val pos = BlockPosition(block.x, block.y, block.z)
        val id = world.getType(pos)
        val shape: VoxelShape = try {
            // INTERACT selects getShape; every other box type selects getCollisionShape.
            if (boxType == BoxType.INTERACT) id.getShape(world as IBlockAccess, pos) else id.getCollisionShape(world as IBlockAccess, pos)
        } catch (e: RuntimeException) {
            throw unwrapError(e)
        }
        val boxs = shape.d()
        // Sized to the number of shape parts, so any slot the loop does not reach stays null.
        val array = arrayOfNulls<BoundingBox2>(boxs.size) as Array<BoundingBox2>
        var c = 0
        for (boundingBox in boxs) {
            try {
                // The loop stops as soon as the shared flag is true; with ready still false from
                // its initial value, notReady is true and every part is converted.
                if (!notReady) {
                    break
                }
                // Each part is relative to the block: a part from 0.0 to 1.0 in x on a block at
                // x=-3 becomes -3.0 to -2.0.
                array[c++] = BoundingBox2(block.getX() + boundingBox.minX, block.getY() + boundingBox.minY, block.getZ() + boundingBox.minZ, block.getX() + boundingBox.maxX, block.getY() + boundingBox.maxY, block.getZ() + boundingBox.maxZ)
            } catch (e: RuntimeException) {
                throw unwrapError(e)
            }
        }
        return array
    }

    override fun getBlockBoundingBox(block: Block): BoundingBox2 {
        // Takes the box from the Bukkit Block API and copies its min and max corners without going
        // through server internals.
        val box = block.boundingBox
        return BoundingBox2(box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ)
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
        // Relies on getNMSBlock returning a v1_13_R2 Block, since the cast throws otherwise, and
        // returns its n value as is.
        return ((getNMSBlock(block)) as net.minecraft.server.v1_13_R2.Block).n()
    }

    override fun getMovementSpeedAttributeValue(entity: LivingEntity): Float {
        // The !! throws NullPointerException when the entity lacks the movement speed attribute;
        // the double value is narrowed to Float.
        return entity.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED)!!.value.toFloat()
    }

    /**
     * The moving entity of one world: the fake players built on it keep to its world before each move.
     */
    class ME_13_2(private val world: WorldServer) {
        /**
         * Both accessors return the same world held by the instance.
         */
        companion object {
            @JvmStatic
            fun getWorld(movingEntity: ME_13_2): WorldServer = movingEntity.world

            @JvmStatic
            fun worldOf(movingEntity: ME_13_2): WorldServer = movingEntity.world
        }
    }

    companion object {
        /**
         * Shared by every instance of this adapter because it lives in the companion; it starts
         * false.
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
            // Sets the flag only when it is already true, so on first initialization, with ready
            // false, nothing changes.
            if (isReady()) setReady(true)
        }
    }
}
