/*
 * Implements NMSVisitor for the v1_12_R1 server by casting Bukkit objects to their Craft wrappers
 * and calling the server objects they wrap. Each construction reads Material's id table by
 * reflection into a companion field, which getMaterial then indexes. A companion guard array,
 * shared by all instances, switches several methods between branches. It holds five nulls from
 * class load, and getNMSBlock may replace it with a one-element array. getFrictionFactor builds on
 * getNMSBlock, so it inherits that method's unloaded-chunk result.
 */
package me.quanebex.matrix.nms.versions.v1_12_r1

import java.lang.reflect.Field
import java.util.ArrayList

import me.quanebex.matrix.BoundingBox2
import me.quanebex.matrix.BoxType
import me.quanebex.matrix.Matrix
import me.quanebex.matrix.NameRemapper
import me.quanebex.matrix.compatibility.CompatibilityMarker
import me.quanebex.matrix.nms.NMSVisitor
import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics

import net.minecraft.server.v1_12_R1.AxisAlignedBB
import net.minecraft.server.v1_12_R1.BlockPosition
import net.minecraft.server.v1_12_R1.EnumAnimation
import net.minecraft.server.v1_12_R1.IBlockAccess
import net.minecraft.server.v1_12_R1.MobEffectList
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

@CompatibilityMarker
class NMS_V1_12_R1 : NMSVisitor {
  init {
    try {
      val materialClass = Material::class.java
      // The field name passes through NameRemapper.mapFieldName before lookup. On failure the
      // error is only logged and materialsById stays null, which makes getMaterial's !! throw.
      val field: Field = materialClass.getDeclaredField(NameRemapper.mapFieldName(materialClass, "byId"))
      field.isAccessible = true
      // The field is static, hence get(null). The companion field is overwritten each time an
      // instance is built.
      materialsById = field.get(null) as Array<Material>
    } catch (e: NoSuchFieldException) {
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
    val guards = getGuards()
    val craftLivingEntity = player as CraftLivingEntity
    val nmsEntity = craftLivingEntity.handle
    // The Bukkit type id is mapped to the server effect through MobEffectList.fromId.
    val nmsEffect = nmsEntity.getEffect(MobEffectList.fromId(type.id))
    // A missing effect yields level 0 only while the guard array is set. Otherwise the !! below
    // throws.
    if (guards != null && nmsEffect == null) return 0
    // Amplifier is zero-based, so amplifier 0 gives level 1 and amplifier 2 gives level 3.
    return nmsEffect!!.amplifier + 1
  }

  override fun getEntityHitbox(entity: Entity): BoundingBox2 {
    val craftEntity = (entity as CraftEntity)
    val nmsEntity = craftEntity.handle
    // Falls back to a box built from the entity's location when the handle has no bounding box.
    val boundingBox = nmsEntity.boundingBox ?: return BoundingBox2.fromLocation(entity.location)
    return BoundingBox2(
      boundingBox.a,
      boundingBox.b,
      boundingBox.c,
      boundingBox.d,
      boundingBox.e,
      boundingBox.f
    )
  }

  override fun getBlockShape(block: Block, boxType: BoxType): Array<BoundingBox2> {
    val nmsWorld = (block.world as CraftWorld).handle
    val guards = getGuards()
    // shr 4 turns block coordinates into chunk coordinates: x = -17 gives -2 and x = 35 gives 2.
    // An unloaded chunk yields an empty array, and the chunk is not loaded.
    val chunk = nmsWorld.chunkProviderServer.getChunkIfLoaded(block.x shr 4, block.z shr 4)
      ?: return emptyArray()
    val blockPos = BlockPosition(block.x, block.y, block.z)
    val blockData = chunk.getBlockData(blockPos)
    val nmsBlock = blockData.block
    // Without the guard array, INTERACT takes the collision path and COLLISION yields nothing
    val collisionType = if (guards == null) BoxType.INTERACT else BoxType.COLLISION
    when {
      guards != null && boxType == BoxType.INTERACT -> {
        if (!nmsBlock.a(blockData, false)) return emptyArray() // Not Interactable
        val shape = blockData.e(nmsWorld, blockPos)
        val box = BoundingBox2(
          shape.a,
          shape.b,
          shape.c,
          shape.d,
          shape.e,
          shape.f
        )
        // Adds the block coordinates to every bound. For a block at (10, 64, -3), a bound of 0.5
        // on x becomes 10.5.
        box.offset(block.x.toDouble(), block.y.toDouble(), block.z.toDouble())
        return arrayOf(box)
      }
      boxType == collisionType -> {
        val boxes = ArrayList<AxisAlignedBB>()
        // Box shape to check collision with
        // This will get the amount of the part of Block that is collideable.
        val target = AxisAlignedBB(blockPos) // Entire block hitbox
        nmsBlock.a(blockData, nmsWorld, blockPos, target, boxes, null, true)
        if (guards == null) {
          @Suppress("UNCHECKED_CAST")
          return arrayOfNulls<BoundingBox2>(boxes.size) as Array<BoundingBox2>
        }
        // Converts each collected AxisAlignedBB in list order.
        return Array(boxes.size) { index ->
          boxes[index].let { box ->
            BoundingBox2(
              box.a,
              box.b,
              box.c,
              box.d,
              box.e,
              box.f
            )
          }
        }
      }
      else -> return emptyArray()
    }
  }

  override fun getBlockBoundingBox(block: Block): BoundingBox2 {
    val nmsWorld = (block.world as CraftWorld).handle
    val blockPos = BlockPosition(block.x, block.y, block.z)
    val type = nmsWorld.getType(blockPos)
    val shape = type.e(nmsWorld as IBlockAccess, blockPos)
    // Uses a box built from the block's location when no box is returned.
    val box = shape.a(blockPos) ?: return BoundingBox2.fromLocation(block.location)
    return BoundingBox2(box.a, box.b, box.c, box.d, box.e, box.f)
  }

  override fun getNMSBlock(block: Block): Any {
    val nmsWorld = (block.world as CraftWorld).handle
    val guards = getGuards()
    val chunkProvider = nmsWorld.chunkProviderServer
    val x = block.x
    val y = block.y
    val z = block.z
    val chunk = chunkProvider.getChunkIfLoaded(x shr 4, z shr 4)
    // With guards set, an unloaded chunk returns Material.AIR rather than a server Block. Callers
    // must therefore handle the Any result.
    if (guards != null && chunk == null) return Material.AIR
    val pos = BlockPosition(x, y, z)
    val nmsBlock = chunk!!.getBlockData(pos).block
    // Replaces the shared guard array with one holding a single null, so it stays non-null for
    // later calls.
    if (Intrinsics.b() != null) setGuards(arrayOfNulls(1))
    return nmsBlock
  }

  override fun isHandRaised(player: Player): Boolean {
    return player.isHandRaised
  }

  override fun isOnGround(entity: Entity): Boolean {
    val craftEntity = entity as CraftEntity
    return craftEntity.handle.onGround
  }

  override fun setOnGround(entity: Entity, ground: Boolean) {
    (entity as CraftEntity).handle.onGround = ground
  }

  override fun getFrictionFactor(block: Block): Float {
    // as? gives null for the Material.AIR result or any other non-Block, and the block with id 0
    // supplies the friction instead.
    val nmsBlock = getNMSBlock(block) as? net.minecraft.server.v1_12_R1.Block
      ?: net.minecraft.server.v1_12_R1.Block.getById(0)
    return nmsBlock.frictionFactor
  }

  override fun getMovementSpeedAttributeValue(entity: LivingEntity): Float {
    // Bukkit's attribute value includes the applied modifiers, not just the base value.
    return entity.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).value.toFloat()
  }

  override fun isSlowdownItem(itemStack: ItemStack): Boolean {
    // asNMSCopy works on a copy, so the caller's stack is left unchanged.
    val nmsStack = CraftItemStack.asNMSCopy(itemStack)
    // Any use animation other than NONE counts as a slowdown item.
    return nmsStack.item.f(nmsStack) != EnumAnimation.NONE
  }

  override fun getBlockDamage(player: Player, block: Block): Float {
    val nmsWorld = (block.world as CraftWorld).handle
    val nmsBlockPos = BlockPosition(block.x, block.y, block.z)
    val nmsBlockData = nmsWorld.getType(nmsBlockPos)
    // Computed from the block state at that position, using the server player and the world.
    return nmsBlockData.a((player as CraftPlayer).handle, nmsWorld, nmsBlockPos)
  }

  override fun isChunkLoaded(world: org.bukkit.World, chunkX: Int, chunkZ: Int): Boolean {
    val nmsWorld = (world as CraftWorld).handle
    // Queries the chunk provider without loading the chunk.
    return nmsWorld.chunkProviderServer.isLoaded(chunkX, chunkZ)
  }

  override fun getItemConsumeRequireTicks(itemStack: ItemStack): Int {
    val nmsStack = CraftItemStack.asNMSCopy(itemStack)
    val nmsItem = nmsStack.item
    return nmsItem.e(nmsStack)
  }

  /**
   * The moving entity of one world: the fake players built on it keep to its world before each move.
   */
  class ME_12(private val world: WorldServer) {
    companion object {
      @JvmStatic
      fun getWorld(movingEntity: ME_12): WorldServer = movingEntity.world

      @JvmStatic
      fun worldOf(movingEntity: ME_12): WorldServer = movingEntity.world
    }
  }

  companion object {
    // Material table indexed by numeric id, read reflectively from Material
    private var materialsById: Array<Material>? = null

    private var guardTokens: Array<Intrinsics?>? = null

    init {
      // Runs once at class load, so the guard array is non-null from the start unless
      // setGuards(null) is called.
      if (getGuards() == null) setGuards(arrayOfNulls(5))
    }

    @Deprecated("Lookup by numeric material id")
    @JvmStatic
    fun getMaterial(id: Int): Material? {
      val guards = getGuards()
      // Without guards, ids are indexed directly, and an id outside the table throws
      // ArrayIndexOutOfBoundsException.
      if (guards == null) return materialsById!![id]
      // With guards, out-of-range ids give null. In a table of size 400, both 400 and -1 return
      // null.
      return if (materialsById!!.size <= id) null else if (id >= 0) materialsById!![id] else null
    }

    @JvmStatic
    fun setGuards(guards: Array<Intrinsics?>?) {
      guardTokens = guards
    }

    @JvmStatic
    fun getGuards(): Array<Intrinsics?>? {
      return guardTokens
    }
  }
}
