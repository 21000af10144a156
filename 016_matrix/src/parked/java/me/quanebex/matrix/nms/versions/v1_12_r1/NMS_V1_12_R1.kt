/*
 * Implements NMSVisitor for the 1_12_R1 server by casting Bukkit objects to their CraftBukkit
 * classes and working on the underlying server objects. The constructor reads the Material id
 * table by reflection into a companion field shared by all instances, which getMaterial indexes.
 * If that reflection fails, the field stays unset and getMaterial throws on its non-null
 * assertion. Block lookups read only chunks that are already loaded and give an empty array or AIR
 * otherwise. Server boxes are copied into BoundingBox through their six coordinate fields.
 */
package me.quanebex.matrix.nms.versions.v1_12_r1

import me.quanebex.matrix.BoundingBox
import me.quanebex.matrix.BoxType
import me.quanebex.matrix.Matrix
import me.quanebex.matrix.ReflectionHelper
import me.quanebex.matrix.compatibility.NmsVersion
import me.quanebex.matrix.nms.NMSVisitor

import net.minecraft.server.v1_12_R1.AxisAlignedBB
import net.minecraft.server.v1_12_R1.BlockPosition
import net.minecraft.server.v1_12_R1.Chunk
import net.minecraft.server.v1_12_R1.EnumAnimation
import net.minecraft.server.v1_12_R1.IBlockAccess
import net.minecraft.server.v1_12_R1.MobEffectList

import org.bukkit.Material
import org.bukkit.attribute.Attribute
import org.bukkit.block.Block
import org.bukkit.craftbukkit.v1_12_R1.CraftWorld
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftEntity
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftLivingEntity
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack
import org.bukkit.entity.Entity
import org.bukkit.entity.LivingEntity
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.bukkit.potion.PotionEffectType

@NmsVersion
class NMS_V1_12_R1 : NMSVisitor {

    companion object {
        /**
         * Shared by every instance, and each construction overwrites it with the reflected table.
         */
        private var materialsById: Array<Material>? = null

        /**
         * Out-of-range ids give null rather than throwing: with a table of size 10, ids 0 to 9
         * resolve, while -1 and 10 return null.
         */
        @JvmStatic
        @Deprecated("")
        fun getMaterial(id: Int): Material? =
            id.takeIf { it < materialsById!!.size && it >= 0 }?.let { materialsById!![it] }
    }

    init {
        try {
            // The field name is passed through ReflectionHelper.mapName instead of being used
            // literally.
            val field = Material::class.java.getDeclaredField(ReflectionHelper.mapName(Material::class.java, "byId"))
            field.isAccessible = true
            @Suppress("UNCHECKED_CAST")
            materialsById = field.get(null) as Array<Material>
        } catch (e: NoSuchFieldException) {
            Matrix.log("Failed to init fast chunk accessor!")
        } catch (e: IllegalAccessException) {
            Matrix.log("Failed to init fast chunk accessor!")
        }
    }

    override fun cleanUsingItems(player: Player) {
        player as CraftPlayer
        val entityPlayer = player.handle
        entityPlayer.clearActiveItem()
    }

    override fun getPotionEffectLevel(player: Player, type: PotionEffectType): Int {
        player as CraftLivingEntity
        val livingEntity = player.handle
        // A missing effect gives level 0.
        val effect = livingEntity.getEffect(MobEffectList.fromId(type.id)) ?: return 0
        // The amplifier counts from zero, so amplifier 0 is reported as level 1.
        return effect.amplifier + 1
    }

    override fun getEntityHitbox(entity: Entity): BoundingBox {
        entity as CraftEntity
        val nmsEntity = entity.handle
        // If the entity has no bounding box, a box built from its location is returned.
        val hitbox = nmsEntity.boundingBox ?: return BoundingBox.fromLocation(entity.getLocation())
        return BoundingBox(
            hitbox.a,
            hitbox.b,
            hitbox.c,
            hitbox.d,
            hitbox.e,
            hitbox.f
        )
    }

    override fun getBlockShape(block: Block, boxType: BoxType): Array<BoundingBox> {
        val nmsWorld = (block.world as CraftWorld).handle
        // shr 4 turns a block coordinate into a chunk coordinate: x = 37 gives chunk 2, and x = -1
        // gives chunk -1. An unloaded chunk gives an empty array.
        val nmsChunk = nmsWorld.chunkProviderServer.getChunkIfLoaded(block.x shr 4, block.z shr 4) ?: return emptyArray()
        val blockPosition = BlockPosition(block.x, block.y, block.z)
        val blockData = nmsChunk.getBlockData(blockPosition)
        val nmsBlock = blockData.block

        if (boxType == BoxType.INTERACT) {
            val box = nmsBlock.b(blockData, nmsWorld, blockPosition)
            val boundingBox = BoundingBox(
                box.a,
                box.b,
                box.c,
                box.d,
                box.e,
                box.f
            )
            // The box is shifted by the block's world coordinates before it is returned.
            boundingBox.offset(block.x, block.y, block.z)
            return arrayOf(boundingBox)
        }

        if (boxType == BoxType.COLLISION) {
            val boxes = arrayListOf<AxisAlignedBB>()
            // A full-block box at the position is the query area; matching collision boxes are
            // added to the boxes list.
            val cube = AxisAlignedBB(blockPosition)

            // getCollisionBoxes
            nmsBlock.a(blockData, nmsWorld, blockPosition, cube, boxes, null, true) //collision

            return Array(boxes.size) { i ->
                val box = boxes[i]
                BoundingBox(
                    box.a,
                    box.b,
                    box.c,
                    box.d,
                    box.e,
                    box.f
                )
            }
        }
        // Any box type other than INTERACT or COLLISION gives no boxes.
        return emptyArray()
    }

    override fun getBlockBoundingBox(block: Block): BoundingBox {
        val nmsWorld = (block.world as CraftWorld).handle
        val blockPosition = BlockPosition(block.x, block.y, block.z)
        val state = nmsWorld.getType(blockPosition)
        // If the box lookup yields null, a box built from the block's location is used.
        return state.e(nmsWorld as IBlockAccess, blockPosition).a(blockPosition)?.let {
            BoundingBox(
                it.a,
                it.b,
                it.c,
                it.d,
                it.e,
                it.f
            )
        } ?: BoundingBox.fromLocation(block.location)
    }

    override fun getNMSBlock(block: Block): Any {
        val nmsWorld = (block.world as CraftWorld).handle
        val nmsChunk: Chunk =
            nmsWorld.chunkProviderServer.getChunkIfLoaded(block.x shr 4, block.z shr 4) ?: return Material.AIR
        return nmsChunk.getBlockData(BlockPosition(block.x, block.y, block.z)).block
    }

    override fun isHandRaised(player: Player) = player.isHandRaised

    override fun isOnGround(entity: Entity) = (entity as CraftEntity).handle.onGround

    override fun setOnGround(entity: Entity, ground: Boolean) {
        (entity as CraftEntity).handle.onGround = ground
    }

    /**
     * A block in an unloaded chunk, for which the lookup returns the AIR material, has the friction
     * of air.
     */
    override fun getFrictionFactor(block: Block): Float = ((getNMSBlock(block) as? net.minecraft.server.v1_12_R1.Block)
        ?: net.minecraft.server.v1_12_R1.Blocks.AIR).frictionFactor

    /**
     * Throws if the entity has no movement speed attribute.
     */
    override fun getMovementSpeedAttributeValue(entity: LivingEntity): Float = entity.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED)!!.value.toFloat()

    override fun isSlowdownItem(itemStack: ItemStack): Boolean {
        val nmsStack = CraftItemStack.asNMSCopy(itemStack)
        // Any use animation other than NONE counts as a slowdown item.
        return nmsStack.item.f(nmsStack) != EnumAnimation.NONE
    }

    override fun getBlockDamage(player: Player, block: Block): Float {
        val world = (block.world as CraftWorld).handle
        val blockPosition = BlockPosition(block.x, block.y, block.z)
        // The player's handle and the world are passed to the block state's damage method at this
        // position.
        return world.getType(blockPosition).a((player as CraftPlayer).handle, world, blockPosition)
    }

    override fun isChunkLoaded(world: org.bukkit.World, chunkX: Int, chunkZ: Int): Boolean {
        return (world as CraftWorld).handle.chunkProviderServer.isLoaded(chunkX, chunkZ)
    }

    override fun getItemConsumeRequireTicks(itemStack: ItemStack): Int {
        val nmsStack = CraftItemStack.asNMSCopy(itemStack)
        // Returns the value the server item reports for this stack through its e method.
        return nmsStack.item.e(nmsStack)
    }
}
