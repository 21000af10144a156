/*
 * Implements NMSVisitor for the 1.12 server by casting Bukkit objects to their CraftBukkit types
 * and working on the NMS handles behind them: potion levels, hitboxes, block shapes, friction,
 * movement speed, item use and block damage. getBlockShape and getNMSBlock look blocks up only in
 * chunks that are already loaded, while getBlockBoundingBox and getBlockDamage go through
 * World.getType. A single companion-level ready flag, read at the start of several methods,
 * selects between branches in getPotionEffectLevel, getBlockShape, getNMSBlock and getMaterial.
 * The instance init fills a shared id-indexed Material array by reflection, which getMaterial then
 * reads.
 */
package me.quanebex.matrix.nms.versions.v1_12_r1

import java.lang.reflect.Field
import matrix.NameMapper
import me.quanebex.matrix.BoundingBox
import me.quanebex.matrix.CollisionType
import me.quanebex.matrix.Matrix
import me.quanebex.matrix.compatibility.VersionCompatible
import me.quanebex.matrix.nms.NMSVisitor
import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics
import net.minecraft.server.v1_12_R1.AxisAlignedBB
import net.minecraft.server.v1_12_R1.BlockPosition
import net.minecraft.server.v1_12_R1.Blocks
import net.minecraft.server.v1_12_R1.Chunk
import net.minecraft.server.v1_12_R1.ChunkProviderServer
import net.minecraft.server.v1_12_R1.EntityLiving
import net.minecraft.server.v1_12_R1.EntityPlayer
import net.minecraft.server.v1_12_R1.EnumAnimation
import net.minecraft.server.v1_12_R1.IBlockAccess
import net.minecraft.server.v1_12_R1.IBlockData
import net.minecraft.server.v1_12_R1.MobEffect
import net.minecraft.server.v1_12_R1.MobEffectList
import net.minecraft.server.v1_12_R1.World
import net.minecraft.server.v1_12_R1.WorldServer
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

/**
 * NMS Function Set
 */
@VersionCompatible()
class NMS_V1_12_R1 : NMSVisitor {
    /**
     * On either reflection failure only a log line is written and materialsById keeps its previous
     * value.
     */
    init {
        // Init A Fast MaterialAccessor
        try {
            // Unsafe Reflection
            val byIdField: Field = Material::class.java.getDeclaredField(NameMapper.mapFieldName(Material::class.java,"byId"))

            // Set Accessible
            byIdField.isAccessible = true
            // get(null) is used because the field is static.
            val tempField = byIdField.get(null) as Array<Material?>
            materialsById = tempField
        } catch (e: NoSuchFieldException) {
            Matrix.log("Failed to init fast chunk accessor!")
        } catch (e: IllegalAccessException) {
            Matrix.log("Failed to init fast chunk accessor!")
        }
    }

    override fun cleanUsingItems(player: Player) {
        val entityPlayer: EntityPlayer = (player as CraftPlayer).handle

        entityPlayer.clearActiveItem()
    }

    override fun getPotionEffectLevel(player: Player, type: PotionEffectType): Int {
        val craftLivingEntity: CraftLivingEntity = player as CraftLivingEntity
        val nmsEntity: EntityLiving = craftLivingEntity.handle
        val mobEffect: MobEffect? = nmsEntity.getEffect(MobEffectList.fromId(type.id))
        // Amplifier is zero-based, so amplifier 0 returns level 1. A missing effect maps to 0 only
        // while the ready flag is not set; otherwise it reaches the !!.
        return if (isUninitialized() && mobEffect == null) {
            0
        } else mobEffect!!.amplifier + 1
    }

    override fun getEntityHitbox(entity: Entity): BoundingBox {
        val craftEntity: CraftEntity = entity as CraftEntity
        val entityNMS: net.minecraft.server.v1_12_R1.Entity = craftEntity.handle
        val axisAlignedBB: AxisAlignedBB? = entityNMS.boundingBox

        // Falls back to a box built from the entity's location when the NMS entity has no bounding
        // box.
        return if (axisAlignedBB == null) {
            BoundingBox.fromLocation(entity.getLocation())
        } else BoundingBox(axisAlignedBB.a, axisAlignedBB.b, axisAlignedBB.c, axisAlignedBB.d, axisAlignedBB.e, axisAlignedBB.f)
    }

    /**
     * Chunk coordinates are block coordinates shifted right by 4: x = -1 gives chunk -1, x = 17
     * gives chunk 1. A block in an unloaded chunk has no shape.
     */
    override fun getBlockShape(block: Block, boxType: CollisionType): Array<BoundingBox> {
        val nmsWorld: WorldServer = (block.world as CraftWorld).handle
        val chunkProviderServer: ChunkProviderServer = nmsWorld.chunkProviderServer

        // This snapshot of the shared flag decides which collision type each branch below matches.
        val ready = isReady()

        // Find the Chunk by location
        val chunk: Chunk = chunkProviderServer.getChunkIfLoaded(block.x shr 4, block.z shr 4)
            ?: return arrayOf()

        // Find the BlockPos of the block
        val blockPos = BlockPosition(block.x, block.y, block.z)

        // Find the IBlockData by BlockPos
        val blockData: IBlockData = chunk.getBlockData(blockPos)

        // Find the NMS Block by IBlockData
        val nmsBlock: net.minecraft.server.v1_12_R1.Block = blockData.block

        // While not ready, an INTERACT request is answered from the block's selection box. That
        // box is shifted by the block coordinates with move before it is returned.
        if (!ready) {
            if (boxType == CollisionType.INTERACT) {
                // Interactive AABB
                if (nmsBlock.a(blockData, false)) {
                    val bounds: AxisAlignedBB = blockData.e(nmsWorld, blockPos)

                    val box = BoundingBox(bounds.a, bounds.b, bounds.c, bounds.d, bounds.e, bounds.f)

                    box.move(block.x.toDouble(), block.y.toDouble(), block.z.toDouble())

                    return arrayOf(box)
                }
                return arrayOf()
            }
        }
        // Collision AABB; once ready, the interact type is matched here instead
        if (boxType == (if (ready) CollisionType.INTERACT else CollisionType.COLLISION)) {
            val aabbList: ArrayList<AxisAlignedBB> = ArrayList()

            // The query box covers only the block's own position. The boxes collected into
            // aabbList are copied as they are, with no move, unlike the INTERACT path.
            val entityAABB: AxisAlignedBB = AxisAlignedBB(blockPos)

            nmsBlock.a(blockData, nmsWorld, blockPos, entityAABB, aabbList, null, true)

            val bounds: Array<BoundingBox?> = arrayOfNulls(aabbList.size)

            for (i in aabbList.indices) {
                val bound: AxisAlignedBB = aabbList[i]

                // With ready set, this returns on the first pass before any slot is written, so
                // the array holds only nulls, one per collected box.
                if (ready) {
                    return bounds as Array<BoundingBox>
                }

                val box = BoundingBox(bound.a, bound.b, bound.c, bound.d, bound.e, bound.f)

                bounds[i] = box
            }

            // Slot i holds collected box i; an empty list gives an empty array.
            return bounds as Array<BoundingBox>
        }
        return arrayOf()
    }

    override fun getBlockBoundingBox(block: Block): BoundingBox {
        val blockNMS: World = (block.world as CraftWorld).handle
        val clicked = BlockPosition(block.x, block.y, block.z)
        val clickedBlockData: IBlockData = blockNMS.getType(clicked)
        // Reads the block through World.getType, not through getChunkIfLoaded as getBlockShape
        // does.
        val clickedBox: AxisAlignedBB = clickedBlockData.e(blockNMS as IBlockAccess, clicked).a(clicked) ?: return BoundingBox.fromLocation(block.getLocation())

        return BoundingBox(clickedBox.a, clickedBox.b, clickedBox.c, clickedBox.d, clickedBox.e, clickedBox.f)
    }

    override fun getNMSBlock(block: Block): Any {
        // Get the coordinates of the block
        val nmsWorld: WorldServer = (block.world as CraftWorld).handle
        val chunkProviderServer: ChunkProviderServer = nmsWorld.chunkProviderServer

        // Inverse of the shared ready flag at call time. It is used both for the unloaded-chunk
        // check and for the write-back below.
        val uninitialized = !isReady()

        val x: Int = block.x
        val y: Int = block.y
        val z: Int = block.z

        // Find the Chunk by location
        val chunk: Chunk? = chunkProviderServer.getChunkIfLoaded(x shr 4, z shr 4)

        // If the chunk is not loaded
        if (uninitialized && chunk == null) return Material.AIR
        // Find the BlockPos of the block
        val blockPos = BlockPosition(x, y, z)

        // Find the IBlockData by BlockPos
        val blockData: IBlockData = chunk!!.getBlockData(blockPos)

        val nmsBlock: net.minecraft.server.v1_12_R1.Block = blockData.block

        // When this returns early, the ready flag is left as it is.
        if (Intrinsics.b() != null) return nmsBlock

        // Stores back the same value that was read into uninitialized at the start, so this call
        // leaves the flag as it found it.
        setReady(uninitialized.not())

        return nmsBlock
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
        // Any result that is not an NMS Block, such as Material.AIR for an unloaded chunk, falls
        // back to the friction of Blocks.AIR.
        return (getNMSBlock(block) as? net.minecraft.server.v1_12_R1.Block ?: Blocks.AIR).frictionFactor
    }

    override fun getMovementSpeedAttributeValue(entity: LivingEntity): Float {
        // Requires the entity to have the movement-speed attribute, otherwise the !! throws.
        return entity.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED)!!.value.toFloat()
    }

    override fun isSlowdownItem(itemStack: ItemStack?): Boolean {
        val stack = CraftItemStack.asNMSCopy(itemStack)
        // Any use animation other than NONE counts as a slowdown item.
        return stack.item.f(stack) != EnumAnimation.NONE
    }

    /**
     * Delegates to the block state's damage calculation for this player, world and position.
     */
    override fun getBlockDamage(player: Player, block: Block): Float {
        // Get the coordinates of the block
        val nmsWorld: World = (block.world as CraftWorld).handle

        val x: Int = block.x
        val y: Int = block.y
        val z: Int = block.z

        // Find the BlockPos of the block
        val blockPos = BlockPosition(x, y, z)

        // Find the Block by BlockPos
        val blockData: IBlockData = nmsWorld.getType(blockPos)

        // Get block damage
        return blockData.a((player as CraftPlayer).handle, nmsWorld, blockPos)
    }

    /**
     * Takes chunk coordinates, which are block coordinates shifted right by 4, not block
     * coordinates.
     */
    override fun isChunkLoaded(world: org.bukkit.World, chunkX: Int, chunkZ: Int): Boolean {
        val worldServer: WorldServer = (world as CraftWorld).handle

        return worldServer.chunkProviderServer.isLoaded(chunkX, chunkZ)
    }

    override fun getItemConsumeRequireTicks(itemStack: ItemStack?): Int {
        val nmsItem = CraftItemStack.asNMSCopy(itemStack)
        return nmsItem.item.e(nmsItem)
    }

    companion object {
        /**
         * Shared by every instance; filled by the instance init and read by getMaterial.
         */
        private var materialsById: Array<Material?>? = null

        /**
         * One flag for the whole class, so setReady from any caller affects every instance.
         */
        private var ready: Boolean = false

        /**
         * ready is still false here, so isUninitialized() is true and this branch is skipped; the
         * flag stays false after class load.
         */
        init {
            if (!isUninitialized()) {
                setReady(true)
            }
        }

        @Deprecated("")
        @JvmStatic
        fun getMaterial(id: Int): Material? {
            val ready = isReady()

            val index = id

            var length = materialsById!!.size

            // While not ready, ids at or past the array size give null, and length takes the id so
            // negative ids also give null. With size 10: id 12 gives null, id -1 gives null, id 3
            // gives element 3. Once ready, length stays the array size and the id is used as the
            // index directly.
            if (!ready) {
                if (length <= id) return null
                length = index
            }

            // Check index invalid
            return if (length >= 0) materialsById!![index] else null
        }

        @JvmStatic
        fun setReady(ready: Boolean) {
            this.ready = ready
        }

        @JvmStatic
        fun isReady(): Boolean {
            return ready
        }

        @JvmStatic
        fun isUninitialized(): Boolean {
            return !isReady()
        }

    }
}
