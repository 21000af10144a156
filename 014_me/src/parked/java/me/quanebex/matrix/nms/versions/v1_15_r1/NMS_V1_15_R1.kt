/*
 * Does the same work as the 1.14 R1 adapter, this time against the 1.15 R1 server and CraftBukkit
 * classes. Each call casts a Bukkit player, block, world, entity or item to its CraftBukkit class
 * and queries or changes the server-side handle. Block damage and shapes come from the block state
 * looked up at a BlockPosition. Shapes are then shifted into world coordinates. Casts are
 * unchecked, so objects from any other server version throw ClassCastException.
 */
package me.quanebex.matrix.nms.versions.v1_15_r1

import me.quanebex.matrix.BoundingBox2
import me.quanebex.matrix.ShapeType
import me.quanebex.matrix.nms.NMSVisitor
import net.minecraft.server.v1_15_R1.BlockPosition
import net.minecraft.server.v1_15_R1.EnumAnimation
import org.bukkit.World
import org.bukkit.attribute.Attribute
import org.bukkit.block.Block
import org.bukkit.craftbukkit.v1_15_R1.CraftWorld
import org.bukkit.craftbukkit.v1_15_R1.block.CraftBlock
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftEntity
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer
import org.bukkit.craftbukkit.v1_15_R1.inventory.CraftItemStack
import org.bukkit.entity.Entity
import org.bukkit.entity.LivingEntity
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.bukkit.util.BoundingBox

class NMS_V1_15_R1 : NMSVisitor{
    override fun cleanUsingItems(player: Player) = (player as CraftPlayer).handle.clearActiveItem()
    /**
     * Only an item with an animation other than EnumAnimation.NONE reports true here; NONE means
     * it does not slow its user.
     */
    override fun isSlowdownItem(itemStack: ItemStack) = CraftItemStack.asNMSCopy(itemStack).let {
        it.item.e_(it) != EnumAnimation.NONE
    }

    override fun getBlockDamage(player: Player, block: Block): Float {
        val world = (block.world as CraftWorld).handle

        // Block pos
        val pos = BlockPosition(block.x, block.y, block.z)

        // Block data
        val blockData = world.getType(pos)

        // Uses the block state at the block's position, together with the player's server handle
        // and world, to compute the damage.
        return blockData.getDamage((player as CraftPlayer).handle, world, pos)
    }

    // 检测区块是否被加载
    override fun isChunkLoaded(world: World, chunkX: Int, chunkZ: Int): Boolean {
        (world as CraftWorld).let {
            // Looks the chunk up through the server chunk provider using chunk indices; block z -1
            // maps to chunk -1, since -1 shr 4 is -1.
            return it.handle.chunkProvider.isLoaded(chunkX, chunkZ)
        }
    }

    override fun getItemConsumeRequireTicks(itemStack: ItemStack) = CraftItemStack.asNMSCopy(itemStack).let{
        it.item.f_(it)
    }

    /**
     * Friction is read from the 1.15 R1 Block that getNMSBlock returns.
     */
    override fun getFrictionFactor(block: Block) = (getNMSBlock(block) as net.minecraft.server.v1_15_R1.Block).l()
    /**
     * The attribute must exist on the entity, otherwise `!!` throws NullPointerException.
     */
    override fun getMovementSpeedAttributeValue(entity: LivingEntity) = entity.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED)!!.value.toFloat()
    override fun isHandRaised(player: Player) = player.isHandRaised
    override fun getNMSBlock(block: Block): Any = ((block as CraftBlock).nms.block)
    // 实体的碰撞箱
    override fun getEntityHitbox(entity: Entity): BoundingBox2 = (entity as CraftEntity).handle.boundingBox?.let {
        BoundingBox2(it.minX, it.minY, it.minZ, it.maxX, it.maxY, it.maxZ)
    }
        // 如果碰撞箱为null, 那么根据实体位置生成碰撞箱
        ?: BoundingBox2.fromLocation(entity.location)

    override fun isOnGround(entity: Entity) = (entity as CraftEntity).handle.onGround
    /**
     * Writes straight to the handle's flag, so isOnGround returns this value on its next read.
     */
    override fun setOnGround(entity: Entity, ground: Boolean) {
        (entity as CraftEntity).handle.onGround = ground
    }

    /**
     * Copies Bukkit's absolute block box into BoundingBox2 without any offset.
     */
    override fun getBlockBoundingBox(block: Block): BoundingBox2 = block.boundingBox.run{
        BoundingBox2(this.minX, this.minY, this.minZ, this.maxX, this.maxY, this.maxZ)
    }

    override fun getBlockShape(block: Block, boxType: ShapeType): Array<BoundingBox2?> {
        val world = (block.world as CraftWorld).handle

        // Block pos
        val pos = BlockPosition(block.x, block.y, block.z)

        // Block data
        val blockData = world.getType(pos)

        // 子碰撞箱
        return (if(boxType == ShapeType.INTERACT){
            // Any ShapeType other than INTERACT falls through to the collision shape.
            blockData.getShape(world, pos)
        }else{
            blockData.getCollisionShape(world, pos)
        }.d()).map {
            // Each relative box gets the block coordinates added; for a full cube at (-5, 70, 2),
            // 0..1 on each axis becomes (-5, 70, 2) to (-4, 71, 3).
            BoundingBox2(block.x + it.minX, block.y + it.minY, block.z + it.minZ, block.x + it.maxX, block.y + it.maxY, block.z + it.maxZ) // 调整相对地形和绝对地形坐标
        }.toTypedArray<BoundingBox2?>()
    }
}
