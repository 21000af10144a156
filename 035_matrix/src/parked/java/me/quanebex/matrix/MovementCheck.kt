/*
 * Watches each player's moves for passing through solid blocks and pulls the player back when it
 * finds one. onMove first skips states it does not judge: vehicles, gliding, riptide, swimming,
 * non-standing poses, spectators, ladders, jumps over 16 blocks, and a 4-second grace period. It
 * then asks the collision helper for a clipped block and flags unless client-side blocks are near.
 * Calls share three pieces of state: lastSafeLocation, the lastSafeMillis lockout window and
 * teleportVector. Config values and messages come through decode from a static table built when
 * the class loads.
 */
package me.quanebex.matrix

import java.util.Locale
import org.bukkit.GameMode
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.block.BlockFace
import org.bukkit.entity.Player
import org.bukkit.entity.Pose
import org.bukkit.event.block.Action
import org.bukkit.event.player.PlayerChangedWorldEvent
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.event.player.PlayerRespawnEvent
import org.bukkit.event.player.PlayerTeleportEvent
import org.bukkit.util.Vector

open class MovementCheck(playerData: PlayerData) : Check(playerData) {

    /**
     * Set at construction, so the first 4000 ms after the check is created are skipped just like
     * after a respawn.
     */
    private var lastResetMillis: Long = System.currentTimeMillis()
    private var lastSafeLocation: Location? = null
    private var lastSafeMillis: Long = 0L
    /**
     * True only while onMove calls itself for one small simulated step. It stops that inner call
     * from simulating again and is appended to the flag text.
     */
    private var resimulating = false
    /**
     * Holds the latest teleport target. The first move whose destination equals it exactly is
     * skipped, and then the field is cleared.
     */
    private var teleportVector: Vector? = null

    init {
        setCheckType(CheckPhase.PHASE)
    }

    override fun loadConfig() {
        // 说明: 从配置文件读取该检测器的参数。
        threshold = checkConfig.getLong(decode(-111, -18860), 500L)
        violations = checkConfig.getInt(decode(-109, 14429), 5)
        cancelSpawnerFly = checkConfig.getBoolean(decode(-110, -26205), true)
    }

    override fun onMove(event: PlayerMoveEvent, from: Location, to: Location) {
        val player = event.player

        val world = event.from.world

        if (player.isInsideVehicle) return
        // The version comparison comes first, so the property on the right is only read when the
        // && lets it through.
        if (ServerVersion2.version() >= 9 && player.isGliding) return
        if (ServerVersion2.version() >= 13 && player.isRiptiding) return
        if (ServerVersion2.version() >= 13 && player.isSwimming) return
        if (ServerVersion2.version() >= 14 && player.pose != Pose.STANDING && player.pose != Pose.SNEAKING) return
        if (player.gameMode === GameMode.SPECTATOR) return
        // Grace period: any move within 4000 ms of lastResetMillis is ignored. That time is set at
        // creation, respawn, world change or a teleport longer than 20 blocks.
        if (System.currentTimeMillis() - lastResetMillis < 4000) return
        if (BlockUtil.isIgnored(from)) return
        if (from.block.type == Material.LADDER) return
        if (to.block.type == Material.LADDER) return

        if (LocationUtil.distance(from, to) > 16) return

        // While the lockout is active the player is held at from. With the default of 500 ms, a
        // move 300 ms after lockout is reverted, while one at 600 ms is judged normally.
        if ((System.currentTimeMillis() - lastSafeMillis) < threshold) {
            event.to = from
            return
        }

        //承接瞬移事件产生数据
        if (teleportVector != null) {
            // Equality is exact, so a move landing anywhere else leaves teleportVector set until a
            // later match or a new teleport.
            if (teleportVector!!.equals(event.to!!.toVector())) {
                teleportVector = null
                return
            }
        }

        // 潜行中的大幅移动按小步重新模拟一次，模拟中被拉回则回弹
        val distance = LocationUtil.moveDistance(from, to)
        if (!resimulating) {
            // Applies only to moves longer than 0.4 made while sneaking with a movement speed
            // attribute below 0.14.
            if (distance > 0.4 &&
                Matrix.getInstance().nmsManager.visitor.getMovementSpeedAttributeValue(player) < 0.14 &&
                player.isSneaking) {
                // Builds a step of length 0.05 in the direction of the move. For example, from
                // (0,64,0) to (0.6,64,0) gives a step of (0.05,0,0) and newTo of (0.05,64,0).
                val step = to.toVector().subtract(from.toVector()).normalize().multiply(0.05)
                val newTo = Location(from.world, from.x, from.y, from.z).add(step)
                val newEvent = PlayerMoveEvent(player, from, newTo)
                // The flag is set around the direct recursive call, so the inner call skips this
                // block. newEvent is passed straight in and is not fired to other listeners.
                resimulating = true
                onMove(newEvent, event.from, newTo)
                resimulating = false
                // The inner call signals a pullback by replacing newEvent.to, either through the
                // lockout branch or through correctFallPosition. The real move is then reverted
                // and a new lockout starts.
                if (newEvent.to != newTo) {
                    event.to = from
                    lastSafeMillis = System.currentTimeMillis()
                    return
                }
            }
        }

        val movement = to.toVector().subtract(from.toVector())
        val collisions = CollisionUtil.a(player, from.toVector(), to.toVector(), world, playerData)

        val box = collisions.clipBlock()
        val collideVertical = collisions.hasVerticalCollision()

        if (collideVertical) {
            // verticalCollision is only ever set to true here; nothing in this class clears it.
            playerData.movementData.verticalCollision = true
        }

        var clipping = if (box.isPresent) true else false

        if (clipping) {
            // 附近存在客户端方块时不视为穿墙
            clipping = !hasNearbySolidBlock(player, to)
        }

        if (clipping) {
            // The flag weight depends on horizontal distance: 0.35 gives 4, while 0.2 gives 2.
            flag(
                decode(-106, 30916),
                decode(-107, -8544) + box.get().type.name.lowercase(Locale.getDefault()) +
                    decode(-108, 9495) + StringFormat.formatVector(movement) +
                    decode(-103, -28625) + StringFormat.formatLocation(to) +
                    decode(-105, 2975) + DoubleFormat.format(distance) +
                    decode(-112, 18462) + resimulating,
                if (distance > 0.3) 4 else 2
            )

            // The move is pulled back if any of these hold: rising by at least 0.4, dropping
            // faster than 0.08, distance above 0.4, fall distance above 4, running inside a
            // simulation, or violationLevel above the configured limit. Otherwise the move is
            // flagged but allowed.
            if (movement.y >= 0.4 || movement.y < -0.08 || distance > 0.4 ||
                player.fallDistance > 4.0f || resimulating || violationLevel > violations) {
                correctFallPosition(event, player, lastSafeLocation)
            }

            if (resimulating && BlockUtil.isObstructed(from)) {
                lastSafeMillis = System.currentTimeMillis()
            }

            // Above violation level 10, every clipping move restarts the lockout window.
            if (violationLevel > 10) {
                lastSafeMillis = System.currentTimeMillis()
            }
        }

        if (!clipping) {
            // Inside a simulation this stores the simulated point newTo, not the real destination.
            lastSafeLocation = to.clone()
        }

    }

    override fun onInteractBlock(event: PlayerInteractEvent) {
        // When enabled, right-clicking a block with an ender pearl is cancelled. Clicks in air and
        // other items pass untouched.
        if (!cancelSpawnerFly) return

        if (event.clickedBlock == null) return
        if (event.action != Action.RIGHT_CLICK_BLOCK) return

        val item = event.item ?: return

        if (item.type == Material.ENDER_PEARL) {
            event.isCancelled = true
        }
    }

    /**
     * to is always lastSafeLocation. A fall above 3 blocks uses movementData.lastSafe instead, and
     * leaves the move alone if that is null. A null to sends the player back to from. A location
     * without a world, or in a different world, leaves the move unchanged.
     */
    private fun correctFallPosition(event: PlayerMoveEvent, player: Player, to: Location?) {
        if (player.fallDistance > 3.0f) {
            val safe = playerData.movementData.lastSafe ?: return
            event.to = safe
        } else {
            if (to == null) {
                event.to = event.from
            } else {
                val world = to.world
                if (world == null) {
                    return
                } else if (world == player.world) {
                    event.to = to
                }
            }
        }
    }

    /**
     * Returns true when the block at location, the block below it, or any NEARBY_FACES neighbour
     * of either is a client block. The first match returns at once.
     */
    private fun hasNearbySolidBlock(player: Player, location: Location): Boolean {
        val clientBlockManager = Matrix.getInstance().clientBlockManager
        val block = location.block
        val belowBlock = block.getRelative(BlockFace.DOWN)

        if (clientBlockManager.isClientBlock(block)) return true
        if (clientBlockManager.isClientBlock(belowBlock)) return true

        for (face in BlockUtil.NEARBY_FACES) {
            if (clientBlockManager.isClientBlock(block.getRelative(face))) return true
            if (clientBlockManager.isClientBlock(belowBlock.getRelative(face))) return true
        }
        return false
    }

    override fun onRespawn(event: PlayerRespawnEvent) { //复活
        // Restarts only the grace period; lastSafeLocation is kept.
        lastResetMillis = System.currentTimeMillis()
    }

    override fun onSwitchWorld(event: PlayerChangedWorldEvent) { //切换世界
        // Clearing the location means a later correction returns to from rather than to a point in
        // the old world.
        lastSafeLocation = null
        lastResetMillis = System.currentTimeMillis()
    }

    override fun onTeleport(event: PlayerTeleportEvent) { //传送
        val to = event.to ?: return

        // Stored for every teleport, but only one longer than 20 blocks starts the grace period.
        // For example, a 25-block teleport gives 4 seconds of grace.
        teleportVector = event.to!!.toVector()

        if (LocationUtil.distance(event.from, to) > 20) {
            lastResetMillis = System.currentTimeMillis()
        }
    }

    companion object {

        // ── 配置项 ───────────────────────────────────────────────────────────────
        // 说明: 触发回弹后持续将玩家拉回的时长（毫秒）。
        private var threshold: Long = 0L
        // 说明: 违规等级超过该值时将玩家回退到安全位置。
        private var violations: Int = 0
        // 说明: 是否取消对方块右键使用末影珍珠。
        private var cancelSpawnerFly: Boolean = false

        /**
         * Cycled by character index modulo 7 and combined with each segment's key when the table
         * is built.
         */
        private val charKeys = intArrayOf(38, 68, 62, 68, 24, 10, 30)
        private val stringTable: Array<String?>

        /**
         * Builds stringTable from two segments. Each segment's first entry length comes from
         * firstLengths, and after each entry the character at pos gives the next entry's length.
         */
        init {
            // 两段加密数据，每段由带长度前缀的条目组成
            val table = arrayOfNulls<String>(9)
            var count = 0
            val blobs = arrayOf("", "")
            val firstLengths = intArrayOf(11, 10)
            val keys = intArrayOf(51, 104)
            for (blob in blobs.indices) {
                val data = blobs[blob]
                var length = firstLengths[blob]
                var pos = 0
                while (true) {
                    val cs = data.substring(pos, pos + length).toCharArray()
                    for (j in cs.indices) {
                        // Each character is XORed with the segment key XORed with charKeys[j % 7],
                        // so the mask repeats every seven characters.
                        cs[j] = (cs[j].code xor (keys[blob] xor charKeys[j % 7])).toChar()
                    }
                    table[count++] = String(cs).intern()
                    pos += length
                    if (pos >= data.length) break
                    length = data[pos].code
                    pos++
                }
            }
            stringTable = table
        }

        private val stringCache = arrayOfNulls<String>(9)
        /**
         * Indexed by the low byte of an entry's first character to get the shift subtracted from
         * both seed bytes.
         */
        private val shiftTable = intArrayOf(
            0x03, 0x34, 0xb0, 0x83, 0xfb, 0x22, 0x42, 0x28,
            0x55, 0xad, 0xcf, 0x76, 0x79, 0x3b, 0xc3, 0x63,
            0x4f, 0x41, 0x05, 0x21, 0x51, 0x9b, 0x8c, 0x2a,
            0x5d, 0xed, 0x58, 0x62, 0x1b, 0x5f, 0x09, 0x56,
            0x5c, 0x95, 0xa5, 0x64, 0x17, 0xbf, 0xc7, 0x94,
            0x70, 0xfd, 0x04, 0x27, 0x68, 0x33, 0x9e, 0x8f,
            0x0d, 0xb2, 0x08, 0x3d, 0x18, 0xc0, 0x82, 0xd6,
            0x86, 0x2c, 0xba, 0xb6, 0x3c, 0xd1, 0xd3, 0x6e,
            0x1d, 0x31, 0x4b, 0xe7, 0xdf, 0x6d, 0x40, 0x10,
            0x93, 0x4a, 0xc8, 0x88, 0x14, 0xf1, 0x50, 0xc2,
            0x29, 0xd7, 0xfc, 0xc4, 0x44, 0x9a, 0x90, 0x85,
            0x0f, 0x7e, 0x6c, 0x01, 0xe2, 0x5e, 0x87, 0xeb,
            0x8d, 0x16, 0xf5, 0x3f, 0xb8, 0xc9, 0xa9, 0xbd,
            0x6b, 0x07, 0xf0, 0x49, 0xab, 0xdd, 0x59, 0xf6,
            0xd2, 0xfa, 0xc5, 0x47, 0x1f, 0x26, 0xf7, 0x71,
            0xf9, 0xf3, 0x13, 0x35, 0x30, 0x54, 0xac, 0xe4,
            0xa3, 0x6a, 0x0c, 0x92, 0xa7, 0x8e, 0x38, 0xee,
            0xc1, 0x12, 0xb1, 0x5b, 0x75, 0xf8, 0x80, 0x7b,
            0xdc, 0x2b, 0x4d, 0x7f, 0xa2, 0xaf, 0x0b, 0x52,
            0x3a, 0x69, 0xb4, 0x57, 0x4e, 0x24, 0x2f, 0x2e,
            0xd5, 0xf2, 0x36, 0xbb, 0x4c, 0x23, 0x96, 0xae,
            0xd4, 0xfe, 0x48, 0x6f, 0xf4, 0xe0, 0x89, 0xbc,
            0x99, 0x1e, 0xd9, 0x11, 0x20, 0x32, 0x73, 0x00,
            0xe6, 0x9d, 0x8a, 0xcb, 0xde, 0x0e, 0x81, 0x67,
            0xe3, 0x72, 0xda, 0x66, 0xe8, 0x61, 0xff, 0xec,
            0x06, 0x1c, 0x19, 0x7a, 0xe9, 0x0a, 0xc6, 0x74,
            0x77, 0x1a, 0x15, 0xcc, 0x7c, 0x65, 0x2d, 0x84,
            0x02, 0x91, 0x46, 0xa6, 0xef, 0xe1, 0x60, 0x3e,
            0x37, 0xce, 0xcd, 0xea, 0x7d, 0x9f, 0x45, 0x98,
            0xb9, 0xa4, 0xb7, 0x97, 0xa0, 0xb3, 0xd0, 0x8b,
            0x43, 0x53, 0xb5, 0xdb, 0x9c, 0xe5, 0x25, 0xa1,
            0xbe, 0x5a, 0xd8, 0x78, 0xaa, 0xca, 0x39, 0xa8
        )

        private fun decode(id: Int, seed: Int): String {
            // Maps id to a table slot. For example, -111 gives slot 0, -109 gives slot 2 and -110
            // gives slot 3.
            val index = (id xor -111) and 0xffff
            if (stringCache[index] == null) {
                val cs = stringTable[index]!!.toCharArray()
                val shift = shiftTable[cs[0].code and 0xff]
                // The even key comes from the seed's low byte and the odd key from its second
                // byte, each minus shift and wrapped into 0..255.
                var evenKey = (seed and 0xff) - shift
                if (evenKey < 0) evenKey += 256;
                var oddKey = ((seed and 0xffff) ushr 8) - shift
                if (oddKey < 0) oddKey += 256;
                var pos = 0
                while (pos < cs.size) {
                    val ch = cs[pos]
                    if (pos % 2 == 0) {
                        cs[pos] =
                            (ch.code xor evenKey).toChar()
                        // After each character is decoded, its key is rotated right by 3 within 8
                        // bits and XORed with the decoded character. Each result therefore depends
                        // on every earlier character of the same parity.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor
                                cs[pos].code) and 0xff
                    } else {
                        cs[pos] =
                            (ch.code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor
                                cs[pos].code) and 0xff
                    }
                    pos++
                }
                // Results are cached per slot, so later calls for the same id return the first
                // result whatever seed they pass.
                stringCache[index] = String(cs).intern()
            }
            return stringCache[index]!!
        }
    }
}
