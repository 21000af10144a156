/*
 * Adapts the plugin's NMSVisitor calls to the 1.13 R1 server internals by casting Bukkit objects
 * to their CraftBukkit classes and reading the NMS handles behind them. Item queries work on NMS
 * copies of the stack, while entity and block queries read live handles. Block shapes are turned
 * from block-local boxes into world-space BoundingBox2 values. The companion's cache array is
 * filled during class initialisation, and both shape lookups consult it before taking their
 * empty-shape shortcut.
 */
package me.quanebex.matrix.nms.versions.v1_13_r1

import me.quanebex.matrix.BoundingBox2
import me.quanebex.matrix.ShapeType
import me.quanebex.matrix.nms.NMSVisitor
import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics

import net.minecraft.server.v1_13_R1.BlockPosition
import net.minecraft.server.v1_13_R1.EnumAnimation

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

/**
 * Each method casts its Bukkit argument to an R1 CraftBukkit class, so an object from another
 * server implementation throws ClassCastException.
 */
@Suppress("deprecation")
class NMS_V1_13_R1: NMSVisitor{
    override fun cleanUsingItems(player: Player) {
        (player as CraftPlayer).handle.clearActiveItem()
    }

    override fun isSlowdownItem(itemStack: ItemStack): Boolean {
        // asNMSCopy turns the Bukkit stack into an NMS stack, and the query below runs on that
        // copy.
        val craftItemStack = CraftItemStack.asNMSCopy(itemStack)
        // Any use animation other than NONE counts as an item that slows its holder while in use.
        return craftItemStack.item.d(craftItemStack) != EnumAnimation.NONE
    }

    override fun isHandRaised(player: Player): Boolean = player.isHandRaised

    override fun getBlockDamage(player: Player, block: Block): Float {
        val craftBlock = block as CraftBlock
        val iBlockData = craftBlock.nms
        // The position is built from the Bukkit block's coordinates, so the damage is computed for
        // that exact place in the block's world.
        val blockPosition = BlockPosition(block.x, block.y, block.z)
        val handle = craftBlock.craftWorld.handle
        // Returns the break damage that the NMS block state computes from the player's handle, the
        // world handle and the position.
        return iBlockData.getDamage((player as CraftPlayer).handle, handle, blockPosition)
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

    override fun isChunkLoaded(world: World, chunkX: Int, chunkZ: Int): Boolean {
        world as CraftWorld
        val worldServer = world.handle
        // The coordinates are handed to the server chunk provider unchanged.
        return worldServer.chunkProviderServer.isLoaded(chunkX, chunkZ)
    }

    override fun getItemConsumeRequireTicks(itemStack: ItemStack): Int {
        val craftItemStack = CraftItemStack.asNMSCopy(itemStack)
        return craftItemStack.item.c(craftItemStack)
    }

    override fun getEntityHitbox(entity: Entity): BoundingBox2 {
        val craftEntity = entity as CraftEntity
        val entity0 = craftEntity.handle
        val box = entity0.boundingBox
        // A null NMS box falls back to a box built from the entity's location.
        return if(box != null) {
            // Fields a to f are copied in order into BoundingBox2's six coordinates.
            BoundingBox2(box.a, box.b, box.c, box.d, box.e, box.f)
        }else{
            BoundingBox2.fromLocation(entity.getLocation())
        }
    }

    override fun getBlockShape(block: Block, boxType: ShapeType): Array<BoundingBox2> {
        val stringCache = getStringCache()
        block as CraftBlock
        val iBlockData = block.nms
        val blockPosition = BlockPosition(block.x, block.y, block.z)
        val handle = block.craftWorld.handle
        val iBlockData0 = iBlockData.block
        // INTERACT reads the shape from g(), and every other shape type reads it from h().
        val box = if(boxType == ShapeType.INTERACT) {
            iBlockData.g(handle, blockPosition)
        }else{
            iBlockData.h(handle, blockPosition)
        }
        // An empty shape falls back to a box at the block's location
        if(stringCache != null && box.b()){
            return arrayOf(BoundingBox2.fromLocation(block.getLocation()))
        }

        box.d().apply {
            val array = arrayOfNulls<BoundingBox2>(this.size)
            var index = 0

            // Shape boxes are block-local, so each one is shifted by the block's coordinates. For
            // example, a box from 0.25 to 0.75 on x, for a block at x=10, becomes 10.25 to 10.75.
            for (aabb in this) {
                if(stringCache != null) {
                    array[index++] = BoundingBox2(
                        block.x + aabb.a,
                        block.y + aabb.b,
                        block.z + aabb.c,
                        block.x + aabb.d,
                        block.y + aabb.e,
                        block.z + aabb.f
                    )
                }else{
                    return array as Array<BoundingBox2>
                }
            }
            // The array is sized to the box list, so once every box is written no entry is null.
            return array as Array<BoundingBox2>
        }
    }

    override fun getBlockBoundingBox(block: Block): BoundingBox2 {
        block as CraftBlock
        val stringCache = getStringCache()
        val iBlockData = block.nms
        val block0 = iBlockData.block
        val craftWorld1 = block.world as CraftWorld
        // g() gives the same shape that getBlockShape uses for INTERACT.
        val box = iBlockData.g(craftWorld1.handle, BlockPosition(block.x, block.y, block.z))
        if(stringCache != null && box.b()){
            return BoundingBox2.fromLocation(block.location)
        }
        // Only the single box returned by a() is used, shifted by the block location's
        // coordinates.
        val aabb = box.a()
        val location1 = block.location
        return BoundingBox2(location1.x + aabb.a, location1.y + aabb.b, location1.z + aabb.c, location1.x + aabb.d, location1.y + aabb.e, location1.z + aabb.f).also {
            // When Intrinsics.b() is true, the cache is replaced with a fresh one-element array,
            // which keeps it non-null for the next lookup.
            if(Intrinsics.b()) {
                setStringCache(arrayOfNulls(1))
            }
        }
    }

    override fun getFrictionFactor(block: Block): Float {
        // Goes through getNMSBlock so the cast applies to the NMS block rather than its state, and
        // n() supplies the returned factor.
        val nmsBlock = getNMSBlock(block) as net.minecraft.server.v1_13_R1.Block
        return nmsBlock.n()
    }

    override fun getMovementSpeedAttributeValue(entity: LivingEntity): Float {
        // The !! throws if the entity has no movement speed attribute, and the double value is
        // narrowed to Float.
        return entity.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED)!!.value.toFloat()
    }

    companion object {
        // Only ever checked for null by the shape lookups
        private var array: Array<String?>? = null

        /**
         * Runs once when the class is first used and leaves the cache as a one-element array of
         * nulls, which is what makes the shape shortcuts reachable.
         */
        init {
            if(getStringCache() == null){
                setStringCache( arrayOfNulls(1))
            }
        }

        @JvmStatic
        fun setStringCache(value: Array<String?>?){
            array = value
        }

        @JvmStatic
        fun getStringCache(): Array<String?>? {
            return array
        }
    }
}
