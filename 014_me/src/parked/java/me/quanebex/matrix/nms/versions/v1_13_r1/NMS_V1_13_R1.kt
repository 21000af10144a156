/*
 * Implements the NMSVisitor operations for the v1_13_R1 server by casting Bukkit players,
 * entities, blocks, worlds and item stacks to their CraftBukkit classes, then reading or setting
 * values on the server objects they wrap. Block queries build a BlockPosition from the block's
 * integer coordinates and pass it with the world handle to the block's server data. Shape results
 * are shifted by the block's coordinates before being wrapped as BoundingBox2. The class holds no
 * state, so methods can be called in any order, but every cast throws ClassCastException for
 * objects that are not CraftBukkit implementations.
 */
package me.quanebex.matrix.nms.versions.v1_13_r1

import me.quanebex.matrix.BoundingBox2
import me.quanebex.matrix.ShapeType
import me.quanebex.matrix.nms.NMSVisitor

import net.minecraft.server.v1_13_R1.BlockPosition
import net.minecraft.server.v1_13_R1.EnumAnimation
import net.minecraft.server.v1_13_R1.VoxelShape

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

class NMS_V1_13_R1: NMSVisitor {
    override fun cleanUsingItems(player: Player) {
        val entityPlayer = (player as CraftPlayer).handle
        entityPlayer.clearActiveItem()
    }

    override fun isSlowdownItem(itemStack: ItemStack): Boolean {
        val stack = CraftItemStack.asNMSCopy(itemStack)
        // Any animation other than EnumAnimation.NONE counts as a slowdown item.
        return stack.item.d(stack) != EnumAnimation.NONE
    }

    override fun getBlockDamage(player: Player, block: Block): Float {
        val craftBlock = block as CraftBlock
        val blockData = craftBlock.nms
        // The server getDamage call takes the player handle, the world and this position rather
        // than a Bukkit block.
        val blockPosition = BlockPosition(block.x, block.y, block.z)
        val world = craftBlock.craftWorld.handle
        return blockData.getDamage((player as CraftPlayer).handle, world, blockPosition)
    }

    override fun isChunkLoaded(world: World, chunkX: Int, chunkZ: Int): Boolean {
        val craftWorld = world as CraftWorld
        return craftWorld.handle.chunkProviderServer.isLoaded(chunkX, chunkZ)
    }

    override fun getItemConsumeRequireTicks(itemStack: ItemStack): Int {
        val stack = CraftItemStack.asNMSCopy(itemStack)
        return stack.item.c(stack)
    }

    override fun getEntityHitbox(entity: Entity): BoundingBox2 {
        val craftEntity = entity as CraftEntity
        val handle = craftEntity.handle
        val bb = handle.boundingBox
        // Fall back to a box at the entity's location when it has no bounding box
        if (bb == null) return BoundingBox2.fromLocation(entity.getLocation())
        return BoundingBox2(bb.a, bb.b, bb.c, bb.d, bb.e, bb.f)
    }

    override fun getBlockShape(block: Block, boxType: ShapeType): Array<BoundingBox2> {
        val craftBlock = block as CraftBlock
        val blockData = craftBlock.nms
        val blockPosition = BlockPosition(block.x, block.y, block.z)
        val world = craftBlock.craftWorld.handle
        val vs: VoxelShape
        // ShapeType.INTERACT selects blockData.g, and every other ShapeType selects blockData.h.
        vs = if (boxType == ShapeType.INTERACT) {
            blockData.g(world, blockPosition)
        } else {
            blockData.h(world, blockPosition)
        }
        // When vs.b() is true, the result is one box built from the block's location instead of an
        // empty array.
        return if (vs.b()) arrayOf(BoundingBox2.fromLocation(block.getLocation())) else
            run {
                val aabbList = vs.d()
                // The array is sized to the list, and i fills it in iteration order, so every slot
                // is set before filtering.
                val bbList = arrayOfNulls<BoundingBox2>(aabbList.size)
                var i = 0
                for (aabb in aabbList) {
                    // Block x is added to a and d, y to b and e, and z to c and f; for example, a
                    // = 0.25 at block x 10 gives 10.25.
                    bbList[i++] = BoundingBox2(
                        block.getX() + aabb.a, block.getY() + aabb.b, block.getZ() + aabb.c,
                        block.getX() + aabb.d, block.getY() + aabb.e, block.getZ() + aabb.f
                    )
                }
                // filterNotNull converts Array<BoundingBox2?> into the non-null array type the
                // interface returns.
                bbList.filterNotNull().toTypedArray()
            }
    }

    override fun getBlockBoundingBox(block: Block): BoundingBox2 {
        val craftBlock = block as CraftBlock
        val iBlockData = craftBlock.nms
        val world = craftBlock.getWorld() as CraftWorld
        val blockPosition = BlockPosition(block.x, block.y, block.z)
        val minecraftWorld = world.handle
        // Uses the same g shape as the INTERACT branch of getBlockShape, but keeps only the single
        // box from vs.a().
        val vs = iBlockData.g(minecraftWorld, blockPosition)
        if (vs.b()) return BoundingBox2.fromLocation(block.getLocation())
        val bb = vs.a()
        val blockLoc = block.getLocation()
        return BoundingBox2(
            blockLoc.getX() + bb.a,
            blockLoc.getY() + bb.b,
            blockLoc.getZ() + bb.c,
            blockLoc.getX() + bb.d,
            blockLoc.getY() + bb.e,
            blockLoc.getZ() + bb.f
        )
    }

    override fun getNMSBlock(block: Block): Any {
        val craftBlock = block as CraftBlock
        // The return type is Any, so callers must cast to this server's Block class, as
        // getFrictionFactor does.
        return craftBlock.nms.block
    }

    /**
     * Uses the Bukkit API directly, so no cast is needed.
     */
    override fun isHandRaised(player: Player) = player.isHandRaised

    override fun isOnGround(entity: Entity): Boolean = (entity as CraftEntity).handle.onGround

    override fun setOnGround(entity: Entity, ground: Boolean) {
        val craftEntity = entity as CraftEntity
        // Writes the server entity's onGround field directly.
        craftEntity.handle.onGround = ground
    }

    override fun getFrictionFactor(block: Block): Float {
        val nmsBlock = getNMSBlock(block) as net.minecraft.server.v1_13_R1.Block
        // The cast matches the Block class of this server package and throws if getNMSBlock
        // returns anything else.
        return nmsBlock.n()
    }

    /**
     * Reads the attribute's current value as a Double and narrows it to Float.
     */
    override fun getMovementSpeedAttributeValue(entity: LivingEntity) =
        entity.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).value.toFloat()
}
