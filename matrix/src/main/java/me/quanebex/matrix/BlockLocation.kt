/*
 * Wraps a block-aligned copy of a Location. of floors the coordinates to the block, and offset
 * steps one block toward a face. Material, passability and Block lookups go through
 * PlayerEnvironment and MaterialUtil.
 */
package me.quanebex.matrix

import java.util.Objects

import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.block.Block
import org.bukkit.block.BlockFace

@Deprecated("deprecated")
class BlockLocation private constructor(location: Location) {
    /**
     * 方块坐标
     */
    val location: Location

    /**
     * Cloned so that later changes to the caller's Location do not move this one.
     */
    init {
        this.location = location.clone()
    }

    /**
     * 返回一个新的 [BlockLocation],表示当前方块朝着特定方向的位置
     * @param face 方向
     * @return 新的方块坐标
     */
    fun offset(face: BlockFace): BlockLocation {
        // Clones again so this instance is left unchanged; for example, block (5, 64, 5) offset
        // NORTH gives (5, 64, 4).
        return BlockLocation(location.clone()
            .add(face.modX.toDouble(), face.modY.toDouble(), face.modZ.toDouble()))
    }

    fun getType(): Material {
        return PlayerEnvironment.getLocationMaterial(location)
    }

    val isPassable: Boolean
        get() = MaterialUtil.isPassable(getType())

    /**
     * requireNonNull throws a NullPointerException when the location has no world.
     */
    val block: Block
        get() = PlayerEnvironment.getBlockAt(Objects.requireNonNull(location.world), location.blockX, location.blockY, location.blockZ)

    companion object {
        @JvmStatic
        fun of(location: Location): BlockLocation {
            // blockX and the other block coordinates floor their values, so (3.7, 64.2, -0.5)
            // becomes (3, 64, -1).
            return BlockLocation(Location(location.world, location.blockX.toDouble(), location.blockY.toDouble(), location.blockZ.toDouble()))
        }
    }
}
