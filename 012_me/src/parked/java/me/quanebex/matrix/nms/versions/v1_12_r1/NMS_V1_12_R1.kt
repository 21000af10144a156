/*
 * Answers NMSVisitor queries for the v1_12_R1 server by casting Bukkit objects to their
 * CraftBukkit types and reading the server handles underneath. Block queries read only chunks that
 * are already loaded, and return empty arrays or AIR instead of loading a chunk. Boxes from the
 * server are copied field by field into AxisAlignedBox, so callers never handle server classes.
 * Building an instance fills the shared material table that getMaterial reads, so an instance must
 * exist before getMaterial is called.
 */
package me.quanebex.matrix.nms.versions.v1_12_r1

import matrix.MemberNameResolver
import me.quanebex.matrix.ActionType
import me.quanebex.matrix.AxisAlignedBox
import me.quanebex.matrix.Matrix
import me.quanebex.matrix.compatibility.Compatible
import me.quanebex.matrix.nms.NMSVisitor
import net.minecraft.server.v1_12_R1.AxisAlignedBB
import net.minecraft.server.v1_12_R1.BlockPosition
import net.minecraft.server.v1_12_R1.EnumAnimation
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

@Compatible
class NMS_V1_12_R1 : NMSVisitor {
    companion object {
        /**
         * Shared by all instances; stays null until the init block succeeds.
         */
        private var materialsById: Array<Material>? = null

        @JvmStatic
        @Deprecated("")
        fun getMaterial(id: Int) =
            if (materialsById!!.size > id && id >= 0) {
                materialsById?.get(id)
            } else {
                null
            }
    }

    init {
        // Reads Material's internal id lookup table via reflection
        try {
            // The field name goes through MemberNameResolver.mapField before lookup, and the field
            // is static, which is why get(null) is used.
            val field = Material::class.java.getDeclaredField(MemberNameResolver.mapField(Material::class.java, "byId"))
            field.isAccessible = true
            materialsById = field.get(null) as Array<Material>
        } catch (e: NoSuchFieldException) {
            // Either failure only logs a message and leaves materialsById null.
            Matrix.log("Failed to init fast chunk accessor!")
        } catch (e: IllegalAccessException) {
            Matrix.log("Failed to init fast chunk accessor!")
        }
    }

    override fun cleanUsingItems(player: Player) {
        val nmsPlayer = (player as CraftPlayer).handle
        nmsPlayer.clearActiveItem()
    }

    override fun getPotionEffectLevel(player: Player, type: PotionEffectType): Int {
        val nmsPlayer = (player as CraftLivingEntity).handle
        val effect = nmsPlayer.getEffect(MobEffectList.fromId(type.id))
        // The amplifier is shifted up by one, so amplifier 0 reports level 1 and no active effect
        // reports 0.
        return if (effect == null) 0 else (effect.amplifier + 1)
    }

    override fun getEntityHitbox(entity: Entity): AxisAlignedBox {
        val nmsEntity = (entity as CraftEntity).handle
        // When the handle has no bounding box, a box built from the entity's location is returned
        // instead.
        val nmsBox = nmsEntity.boundingBox ?: return AxisAlignedBox.fromLocation(entity.getLocation())
        return AxisAlignedBox(
            nmsBox.a,
            nmsBox.b,
            nmsBox.c,
            nmsBox.d,
            nmsBox.e,
            nmsBox.f
        )
    }

    override fun getBlockShape(block: Block, boxType: ActionType): Array<AxisAlignedBox> {
        val nmsWorld = (block.world as CraftWorld).handle
        // shr 4 turns block coordinates into chunk coordinates; for example, x = -17 gives chunk
        // -2. An unloaded chunk yields no shapes.
        val chunk = nmsWorld.chunkProviderServer.getChunkIfLoaded(block.x shr 4, block.z shr 4)
            ?: return arrayOf()
        val pos = BlockPosition(block.x, block.y, block.z)
        val data = chunk.getBlockData(pos)
        val nmsBlock = data.block

        if (boxType == ActionType.INTERACT) {
            return if (nmsBlock.a(data, false)) {
                val bb = data.e(nmsWorld, pos)
                val box =
                    AxisAlignedBox(bb.a, bb.b, bb.c, bb.d, bb.e, bb.f)
                // Only the INTERACT box is shifted by the block's x, y and z; the COLLISION boxes
                // below are copied without an offset.
                box.offset(block.x.toDouble(), block.y.toDouble(), block.z.toDouble())
                arrayOf(box)
            } else {
                arrayOf()
            }
        } else if (boxType == ActionType.COLLISION) {
            val bbList: MutableList<AxisAlignedBB> = ArrayList()
            val sourceBox = AxisAlignedBB(pos)
            // The server call adds the collision boxes to bbList; the list can end up empty, which
            // gives an empty result.
            nmsBlock.a(data, nmsWorld, pos, sourceBox, bbList, null, true)

            val ret = arrayOfNulls<AxisAlignedBox>(bbList.size)
            for (index in bbList.indices) {
                val bb = bbList[index]
                ret[index] =
                    AxisAlignedBox(bb.a, bb.b, bb.c, bb.d, bb.e, bb.f)
            }

            // Every slot was filled in the loop, so filterNotNull here only changes the array to a
            // non-null element type.
            return ret.filterNotNull().toTypedArray()
        } else {
            // Any other ActionType gets an empty array.
            return arrayOf()
        }
    }

    override fun getBlockBoundingBox(block: Block): AxisAlignedBox {
        val world = (block.world as CraftWorld).handle
        val pos = BlockPosition(block.x, block.y, block.z)
        val data = world.getType(pos)

        // Falls back to a box built from the block's location when the server returns null.
        val nmsBox = data.e(world, pos).a(pos)
        ?: return AxisAlignedBox.fromLocation(block.getLocation())
        return AxisAlignedBox(
            nmsBox.a,
            nmsBox.b,
            nmsBox.c,
            nmsBox.d,
            nmsBox.e,
            nmsBox.f
        )
    }

    override fun getNMSBlock(block: Block): Any {
        val nmsWorld = (block.world as CraftWorld).handle
        val x = block.x
        val y = block.y
        val z = block.z

        val chunk = nmsWorld.chunkProviderServer.getChunkIfLoaded(block.x shr 4, block.z shr 4)
        // Returns Material.AIR, a Bukkit enum rather than a server block, so callers must check
        // the type of the result, as getFrictionFactor does.
        if (chunk == null)
            return Material.AIR

        val state = chunk.getBlockData(BlockPosition(x, y, z))
        return state.block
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
        // If getNMSBlock returned Material.AIR for an unloaded chunk, the as? cast gives null and
        // the friction of the server's AIR block is used.
        return ((getNMSBlock(block) as? net.minecraft.server.v1_12_R1.Block)
            ?: net.minecraft.server.v1_12_R1.Blocks.AIR).frictionFactor
    }

    override fun getMovementSpeedAttributeValue(entity: LivingEntity): Float {
        // The !! assumes that every LivingEntity passed in has a movement speed attribute.
        return entity.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED)!!.value.toFloat()
    }

    override fun isSlowdownItem(itemStack: ItemStack): Boolean {
        val nmsItem = CraftItemStack.asNMSCopy(itemStack)
        // Any item whose use animation is not NONE counts as a slowdown item.
        return nmsItem.item.f(nmsItem) != EnumAnimation.NONE
    }

    override fun getBlockDamage(player: Player, block: Block): Float {
        val world = (block.world as CraftWorld).handle
        val pos = BlockPosition(block.x, block.y, block.z)
        val type = world.getType(pos)
        // The player must be a CraftPlayer; the server's value is returned unchanged.
        return type.a((player as CraftPlayer).handle, world, pos)
    }

    override fun isChunkLoaded(world: org.bukkit.World, chunkX: Int, chunkZ: Int): Boolean {
        // Takes chunk coordinates, not block coordinates, so callers must shift block x and z
        // right by 4 first.
        return (world as CraftWorld).handle.chunkProviderServer.isLoaded(chunkX, chunkZ)
    }

    override fun getItemConsumeRequireTicks(itemStack: ItemStack): Int {
        val nmsStack = CraftItemStack.asNMSCopy(itemStack)
        val nmsItem = nmsStack.item
        return nmsItem.e(nmsStack)
    }
}
