/*
 * Keeps a short-lived set of block positions, keyed by world name and integer coordinates, which
 * callers fill through the add methods and query through the contains methods. A repeating task,
 * started when the object is built, drops each entry about 1500 ms after it was added.
 */
package me.quanebex.matrix

import com.comphenix.protocol.PacketType
import com.comphenix.protocol.events.PacketContainer
import java.util.Objects
import org.bukkit.Location
import org.bukkit.World
import org.bukkit.block.Block
import org.bukkit.scheduler.BukkitRunnable

/**
 * 方块追踪器，在一段时间（1500ms）之内追踪添加的方块
 */
class BlockTrackerTask : BukkitRunnable() {

    init {
        // After a 20-tick delay, run fires every 2 ticks, so an entry can outlive 1500 ms by up to
        // one period.
        runTaskTimer(Matrix.getInstance(), 20L, 2L)
    }

    companion object {
        private const val nullWorldMessage = ""
    }

    // 时间戳不参与 equals/hashCode
    private data class BlockKey(val world: String, val x: Int, val y: Int, val z: Int) {
        /**
         * HashSet.add keeps the stored key on a match, so re-adding a tracked position does not
         * extend its lifetime.
         */
        val timestamp = TimeUtil.now()
    }

    private val trackedBlocks = HashSet<BlockKey>()

    override fun run() {
        trackedBlocks.removeIf {
            TimeUtil.now() - it.timestamp > 1500L
        }
    }

    fun handlePacket(packetContainer: PacketContainer, type: PacketType, world: World) {
    }

    fun containsBlock(block: Block?): Boolean {
        return block != null && trackedBlocks.contains(BlockKey(block.world.name, block.x, block.y, block.z))
    }

    fun containsLocation(location: Location?): Boolean {
        // A location whose world is null throws here rather than returning false.
        return location != null && trackedBlocks.contains(BlockKey(location.world!!.name, location.blockX, location.blockY, location.blockZ))
    }

    fun addBlockAt(world: World, x: Int, y: Int, z: Int) {
        trackedBlocks.add(BlockKey(world.name, x, y, z))
    }

    fun addLocation(location: Location) {
        trackedBlocks.add(BlockKey(Objects.requireNonNull(location.world, nullWorldMessage).name, location.blockX, location.blockY, location.blockZ))
    }

    fun addBlock(block: Block) {
        trackedBlocks.add(BlockKey(block.world.name, block.x, block.y, block.z))
    }
}
