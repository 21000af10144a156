/*
 * Implements the NMSVisitor operations against the 1.12 server internals by casting Bukkit objects
 * to their CraftBukkit classes and working on the underlying server handles. getBlockShape and
 * getNMSBlock go through the world's chunk provider and read only chunks that are already loaded,
 * returning an empty array or Material.AIR otherwise. Server bounding boxes are copied field by
 * field, in order, into BoundingBox2. The constructor fills a material table shared through the
 * companion object, which getMaterial then reads.
 */
package me.quanebex.matrix.nms.versions.v1_12_r1

import matrix.NameRemapper
import me.quanebex.matrix.BoundingBox2
import me.quanebex.matrix.Matrix
import me.quanebex.matrix.ShapeType
import me.quanebex.matrix.compatibility.CompatibleWith
import me.quanebex.matrix.nms.NMSVisitor
import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics
import net.minecraft.server.v1_12_R1.AxisAlignedBB
import net.minecraft.server.v1_12_R1.BlockPosition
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

@CompatibleWith
open class NMS_V1_12_R1 : NMSVisitor {
    init {
        try {
            // The field name goes through NameRemapper.remapField before lookup, and get(null)
            // reads it as a static field; on failure the error is logged and materialsById keeps
            // its previous value, null on first construction.
            val e = Material::class.java.getDeclaredField(NameRemapper.remapField(Material::class.java, "byId"))
            e.isAccessible = true
            materialsById = e.get(null) as Array<Material>
        } catch (e: NoSuchFieldException) {
            Matrix.log("Failed to init fast chunk accessor!")
        } catch (e: IllegalAccessException) {
            Matrix.log("Failed to init fast chunk accessor!")
        }
    }

    override fun cleanUsingItems(player: Player) {
        (player as CraftPlayer).handle.clearActiveItem()
    }

    /**
     * The amplifier is zero-based, so an effect with amplifier 1 is reported as level 2.
     */
    override fun getPotionEffectLevel(player: Player, type: PotionEffectType): Int {
        val entityLiving = (player as CraftLivingEntity).handle
        val mobEffect = entityLiving.getEffect(MobEffectList.fromId(type.id))
        return if (stringCache != null || mobEffect != null) mobEffect!!.amplifier + 1 else 0
    }

    /**
     * Falls back to a box built from the entity's location when the server entity has no bounding
     * box.
     */
    override fun getEntityHitbox(entity: Entity): BoundingBox2 {
        val entityNMS = (entity as CraftEntity).handle
        val boundingBox = entityNMS.boundingBox
        return boundingBox?.let { BoundingBox2(it.a, it.b, it.c, it.d, it.e, it.f) }
            ?: BoundingBox2.fromLocation(entity.location)
    }

    /**
     * Returns an empty array when the block's chunk is not loaded, and for any shape type other
     * than the ones handled below.
     */
    override fun getBlockShape(block: Block, boxType: ShapeType): Array<BoundingBox2> {
        val worldNMS = (block.world as CraftWorld).handle
        val flag = stringCache
        val chunkNMS = worldNMS.chunkProviderServer.getChunkIfLoaded(block.x shr 4, block.z shr 4)
            ?: return emptyArray()
        val blockPosition = BlockPosition(block.x, block.y, block.z)
        val iBlockData = chunkNMS.getBlockData(blockPosition)
        val block1 = iBlockData.block
        if (flag == null && boxType == ShapeType.INTERACT) {
            // When a(iBlockData, false) returns false the block contributes no interaction box at
            // all.
            return if (!block1.a(iBlockData, false)) {
                // Pass through
                emptyArray()
            } else {
                val bb = iBlockData.e(worldNMS, blockPosition)
                val box = BoundingBox2(bb.a, bb.b, bb.c, bb.d, bb.e, bb.f)
                // The shape from e(...) is block-local, so it is shifted into world space: a 0..1
                // box at block (10, 64, -3) becomes x 10..11, y 64..65, z -3..-2.
                box.shift(block.x.toDouble(), block.y.toDouble(), block.z.toDouble())
                arrayOf(box)
            }
        } else if (boxType == (if (flag != null) ShapeType.INTERACT else ShapeType.COLLISION)) {
            val bbs = ArrayList<AxisAlignedBB>()
            // The query cube spans exactly this block's cell; the boxes the block adds to bbs are
            // copied as they are, with no shift like the one in the INTERACT branch.
            val cube = AxisAlignedBB(blockPosition)
            block1.a(iBlockData, worldNMS, blockPosition, cube, bbs, null, true)
            if (flag != null) {
                // Slots are left unfilled
                @Suppress("UNCHECKED_CAST")
                return arrayOfNulls<BoundingBox2>(bbs.size) as Array<BoundingBox2>
            }
            // One BoundingBox2 per collected box, in the same order; a block that adds nothing
            // yields an empty array.
            return Array(bbs.size) {
                BoundingBox2(
                    bbs[it].a,
                    bbs[it].b,
                    bbs[it].c,
                    bbs[it].d,
                    bbs[it].e,
                    bbs[it].f
                )
            }
        }
        return emptyArray()
    }


    /**
     * Uses getType on the world rather than getChunkIfLoaded, so unlike getBlockShape it does not
     * check whether the chunk is loaded; a null shape falls back to a box at the block's location.
     */
    override fun getBlockBoundingBox(block: Block): BoundingBox2 {
        val blockNMS = (block.world as CraftWorld).handle
        val blockPosition = BlockPosition(block.x, block.y, block.z)

        val iBlockData = blockNMS.getType(blockPosition)
        val aabb = iBlockData.e(blockNMS as IBlockAccess, blockPosition).a(blockPosition)
            ?: return BoundingBox2.fromLocation(block.location)

        return BoundingBox2(aabb.a, aabb.b, aabb.c, aabb.d, aabb.e, aabb.f)
    }

    /**
     * Chunk coordinates are block coordinates shifted right by 4, i.e. divided by 16 rounding
     * down: x = -1 gives chunk -1 and x = 31 gives chunk 1. The result is either a server Block or
     * the Bukkit Material.AIR, so callers must handle both types.
     */
    override fun getNMSBlock(block: Block): Any {
        val chunkProviderServer = (block.world as CraftWorld).handle.chunkProviderServer
        val x = block.x
        val y = block.y
        val z = block.z
        val chunkNMS = chunkProviderServer.getChunkIfLoaded(block.x shr 4, block.z shr 4)
        if (stringCache == null && chunkNMS == null) return Material.AIR
        val block1 = chunkNMS!!.getBlockData(BlockPosition(x, y, z)).block
        if (Intrinsics.b() != 0) {
            stringCache = arrayOfNulls(3)
        }
        return block1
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
        // When getNMSBlock returns Material.AIR the safe cast yields null and the server AIR
        // block's friction is used instead.
        val nmsBlock = getNMSBlock(block) as? net.minecraft.server.v1_12_R1.Block
            ?: net.minecraft.server.v1_12_R1.Blocks.AIR
        return nmsBlock.frictionFactor
    }

    override fun getMovementSpeedAttributeValue(entity: LivingEntity): Float {
        return entity.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).value.toFloat()
    }

    override fun isSlowdownItem(itemStack: ItemStack): Boolean {
        val nmsStack = CraftItemStack.asNMSCopy(itemStack)
        // True for every item whose f(...) result is anything other than NONE; asNMSCopy works on
        // a copy, so the passed stack is not changed.
        return nmsStack.item.f(nmsStack) !== EnumAnimation.NONE
    }

    override fun getBlockDamage(player: Player, block: Block): Float {
        val blockNMS = (block.world as CraftWorld).handle
        val blockPosition = BlockPosition(block.x, block.y, block.z)
        val iBlockData = blockNMS.getType(blockPosition)
        // Delegates to the block state's a(...) with the player's server entity, the world and the
        // position; the block is looked up with getType as in getBlockBoundingBox.
        return iBlockData.a((player as CraftPlayer).handle, blockNMS, blockPosition)
    }

    /**
     * Takes chunk coordinates, not block coordinates, so callers pass block x and z shifted right
     * by 4.
     */
    override fun isChunkLoaded(world: org.bukkit.World, chunkX: Int, chunkZ: Int): Boolean {
        return (world as CraftWorld).handle.chunkProviderServer.isLoaded(chunkX, chunkZ)
    }

    override fun getItemConsumeRequireTicks(itemStack: ItemStack): Int {
        val nmsStack = CraftItemStack.asNMSCopy(itemStack)
        return nmsStack.item.e(nmsStack)
    }

    companion object {
        /**
         * Written by each NMS_V1_12_R1 constructor and read by getMaterial; stays null until a
         * constructor's reflective read succeeds.
         */
        private var materialsById: Array<Material>? = null
        @JvmStatic
        var stringCache: Array<String?>? = null

        init {
            if (stringCache != null) {
                stringCache = arrayOfNulls(1)
            }
        }

        @JvmStatic
        @Deprecated("")
        fun getMaterial(id: Int): Material? {
            val flag = stringCache
            // With stringCache null, any id at or past the array size gives null, a negative id
            // gives null through the length check below, and any other id indexes the table: with
            // 400 materials, id 1 returns an entry while 400 and -2 return null; the !! throws if
            // the table was never filled.
            if (flag == null && materialsById!!.size <= id) return null
            val length = if (flag != null) materialsById!!.size else id
            return if (length >= 0) materialsById!![id] else null
        }
    }
}
