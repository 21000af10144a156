/*
 * Flags a player whose ground movement shortly after a damage event speeds up in a direction that
 * is not lined up with where they look. onDamageByEntity opens a 15-tick window, and onTick counts
 * it down. onMove works only inside that window: it predicts how much of each step carries into
 * the next from drag and block friction, then measures the angle of the added movement against the
 * look direction. Angles off the 45-degree grid, on plain ground with no other entity or solid
 * block close by, raise a counter that flags the player and may set them back once it reaches 10.
 * The companion holds the cached string table used for config keys and messages, plus the config
 * values shared by every instance.
 */
package me.quanebex.matrix

import org.bukkit.Location
import org.bukkit.entity.Player
import org.bukkit.event.entity.EntityDamageByEntityEvent
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.util.Vector

open class KillAuraCheck2(playerData: PlayerData2) :
    CheckBase(playerData) {

    /**
     * Ticks left in the window after a damage event; 0 means the window is closed and moves are
     * ignored.
     */
    private var hitTicks = 0
    /**
     * Horizontal motion predicted to carry into the next move (the last move's delta times drag);
     * null until the first move inside a window sets it.
     */
    private var previousMotion: Vector? = null
    /**
     * Suspicion counter: +1 per suspicious move, -2 per clean judged move, kept within 0..10
     * below.
     */
    private var violations = 0

    init {
        checkType = CheckType.KILLAURA
    }

    override fun loadConfig() {
        // The fallback defaults are enabled, a delay of 3 and setback on.
        enabled = config.getBoolean(decrypt(-23282, 16903), true)
        punishDelay = config.getInt(decrypt(-23288, 19936), 3)
        setbackEnabled = config.getBoolean(decrypt(-23286, 10687), true)
    }

    override fun onDamageByEntity(event: EntityDamageByEntityEvent) {
        if (!enabled) return
        // Clearing only when the window was closed lets a chain of hits keep the current
        // prediction; each hit restarts the count at 15.
        if (hitTicks == 0) previousMotion = null
        hitTicks = 0xf
    }

    override fun onTick() {
        if (hitTicks <= 0) return
        // When the count reaches 0 the stale prediction is dropped, so the next window starts
        // fresh.
        hitTicks--
        if (hitTicks == 0) previousMotion = null
    }

    override fun onMove(event: PlayerMoveEvent, from: Location, to: Location) {
        if (hitTicks <= 0) return
        val player = event.player
        // Flying moves, and gliding moves on minor version 9 or later, are skipped without
        // updating the prediction.
        if (player.isFlying) return
        if (ServerVersion.getMinorVersion() >= 9 && player.isGliding) return

        val world = from.world
        val nms = Matrix.getInstance().nmsManager.visitor
        // Friction comes from the block directly below the from position.
        val friction = nms.getFrictionFactor(
            world.getBlockAt(
                LocationUtil2.blockCoordinate(from.x),
                LocationUtil2.blockCoordinate(from.y) - 1,
                LocationUtil2.blockCoordinate(from.z)
            )
        )
        val yaw = to.yaw
        var drag = 0.91f
        // In the air only the 0.91 drag applies; on the ground it is multiplied by the friction
        // factor.
        if (PlayerUtil.isOnGround(player)) {
            drag *= friction
        }
        val dx = to.x - from.x
        val dz = to.z - from.z
        // Example: a friction factor of 0.6 gives drag 0.546, so a step with dx 0.2 predicts
        // 0.1092 carried over.
        val motion = Vector(dx * drag, 0.0, dz * drag)
        val prev = previousMotion
        // The first move in a window only seeds the prediction.
        if (prev == null) {
            previousMotion = motion
            return
        }
        // Actual movement minus the predicted carry-over, i.e. the part the player added on this
        // move.
        val deltaMotion = Vector(dx - prev.x, 0.0, dz - prev.z)
        // Only level, on-ground moves at an integer Y are judged, and only when the added part is
        // nonzero and within 90 degrees of the prior motion; every other move just refreshes the
        // prediction.
        if (!PlayerUtil.isOnGround(player) || to.y != from.y || deltaMotion.length() <= 0.0 || deltaMotion.dot(prev) <= 0.0 || to.y % 1.0 != 0.0) {
            previousMotion = motion
            return
        }
        // Angle in degrees between the added movement and the look direction flattened by setY(0).
        val angleDeg = Math.toDegrees(
            deltaMotion.angle(to.direction.setY(0)).toDouble()
        )
        val mod = angleDeg % 45.0
        // A move is clean within 5 degrees of a multiple of 45. For example, 60 gives mod 15,
        // which is 30 from 45, so it is suspicious; 88 gives mod 43, only 2 from 45, so it is
        // clean.
        var flag = mod > 5.0 && Math.abs(mod - 45.0) > 5.0
        flag = flag && BlockUtil2.isNormalGround(from)
        if (flag) {
            // Also requires that no other entity is near and, per collidesWithSolid's result, that
            // no solid collision box is around the player.
            flag = !hasNearbyEntity(player, from) && collidesWithSolid(from, 0.1)
            if (flag) {
                violations++
                if (violations >= 10) {
                    // Because the counter is held at 10, every further suspicious move flags
                    // again.
                    flag(decrypt(-23285, -19223), decrypt(-23287, -23766), punishDelay)
                    violations = 10
                    // The setback returns the player to from, only when setback is enabled and
                    // from is judged safe to teleport to.
                    if (setbackEnabled && BlockUtil.isSafeToTeleport(from)) {
                        event.setTo(from)
                    }
                }
            } else {
                violations = Math.max(0, violations - 2)
            }
        } else {
            violations = Math.max(0, violations - 2)
        }
        // Every judged move ends by storing its prediction for the next move.
        previousMotion = motion
    }

    private fun hasNearbyEntity(player: Player, location: Location): Boolean {
        // Searches 1.25 horizontally and 2 vertically around location; the first entity other than
        // the player returns true.
        location.world.getNearbyEntities(location, 1.25, 2.0, 1.25).forEach {
            if (it.entityId == player.entityId) return@forEach
            return true
        }
        return false
    }

    // true when no solid block's collision box intersects the expanded player box
    private fun collidesWithSolid(location: Location, radius: Double): Boolean {
        // The box has half-width radius + 0.4 (0.5 for the 0.1 passed from onMove) and height
        // 1.81, built at location.
        val box = BoundingBox(
            location.toVector(),
            radius + 0.4f.toDouble(),
            1.81f.toDouble()
        )
        val world = location.world
        // The scan covers integer coordinates from each minimum minus 2 up to each maximum plus 1,
        // a wider area than the box itself.
        var x = box.minX().toInt() - 2
        while (x.toDouble() <= box.maxX() + 1.0) {
            var y = box.minY().toInt() - 2
            while (y.toDouble() <= box.maxY() + 1.0) {
                var z = box.minZ().toInt() - 2
                while (z.toDouble() <= box.maxZ() + 1.0) {
                    val block = world.getBlockAt(x, y, z)
                    val typ = block.type
                    // Passable materials are skipped; for other blocks, the first collision shape
                    // that meets the box ends the scan with false.
                    if (!MaterialUtil.isPassable(typ)) {
                        for (shape in BlockShapes.getBoxes(block, ShapeType.COLLISION)) {
                            if (shape.intersects(box)) return false
                        }
                    }
                    z++
                }
                y++
            }
            x++
        }
        return true
    }

    companion object {
        /**
         * Five slots each, indexed by the id that decrypt derives; the second array is filled
         * lazily.
         */
        private val encryptedStrings: Array<String?> = arrayOfNulls(5)
        private val decryptedStrings: Array<String?> = arrayOfNulls(5)


        /**
         * Amount subtracted from both key bytes, chosen by the low byte of a string's first char.
         */
        private val SHIFTS: IntArray = intArrayOf(
            0xe, 0xfd, 0x1b, 0xfc, 0x75, 0xf1, 0xe2, 0xdd, 0x1e, 0x24,
            0x66, 0x6d, 0xb, 0x80, 0x21, 0x8, 0x43, 0x4e, 0x52, 0x89,
            0xb3, 0x34, 0x85, 0xe7, 0x73, 0xa5, 0x15, 0x33, 0x63, 0xad,
            0xa1, 0xca, 0xd5, 0xc4, 0xe5, 0xd, 0x69, 0xff, 0x8f, 0x3b,
            0x5c, 0xa, 0x41, 0xc5, 0x95, 0x84, 0x4b, 0xe8, 0x58, 0xef,
            0x59, 0x6e, 0xde, 0x1c, 0x8b, 0x49, 0x4, 0x1, 0x5d, 0xdb,
            0x78, 0xdf, 0x7c, 0xf8, 0xb6, 0x3d, 0xc8, 0x3f, 0x20, 0xea,
            0x46, 0xb7, 0x81, 0x2e, 0xd0, 0x40, 0x9e, 0x56, 0x55, 0xd7,
            0x8a, 0x51, 0x90, 0xa0, 0x67, 0x37, 0xf2, 0x30, 0xd4, 0xa3,
            0x61, 0xda, 0x31, 0x3a, 0xa7, 0x1f, 0xbd, 0x48, 0xe1, 0xc,
            0xb2, 0xab, 0x57, 0x5e, 0x2, 0xf4, 0xf6, 0x9b, 0xbc, 0x14,
            0xfa, 0xf9, 0xc2, 0x2f, 0x68, 0x9d, 0x50, 0xd6, 0x16, 0x6b,
            0xc9, 0xe3, 0xf5, 0x26, 0xa8, 0xc3, 0x2d, 0xf0, 0xed, 0x92,
            0xa9, 0x7f, 0x0, 0xa6, 0xbf, 0x25, 0x94, 0x22, 0xb4, 0x18,
            0xd9, 0xaa, 0x12, 0xf3, 0x70, 0x2a, 0x9, 0x65, 0xb0, 0x86,
            0x9a, 0x9f, 0x13, 0xf7, 0x71, 0x83, 0x8d, 0xb1, 0x64, 0xf,
            0x53, 0x74, 0xe6, 0x8c, 0x5a, 0x54, 0x4c, 0xae, 0xbb, 0x79,
            0x2b, 0x47, 0x6c, 0xcb, 0x29, 0x10, 0x17, 0x9c, 0x7b, 0xac,
            0x3, 0x60, 0xee, 0x99, 0x82, 0x76, 0x23, 0xd8, 0x35, 0xfb,
            0xb9, 0xfe, 0x7, 0x97, 0xd1, 0x6a, 0x45, 0xec, 0x3e, 0x6,
            0x32, 0x3c, 0xb8, 0x8e, 0x6f, 0x91, 0x42, 0x4f, 0xe9, 0x4d,
            0xce, 0x4a, 0x38, 0xb5, 0x93, 0xcf, 0xba, 0x11, 0x5, 0xe4,
            0x28, 0x44, 0x62, 0x5f, 0x96, 0xc6, 0x1a, 0x88, 0xcd, 0x7e,
            0x36, 0xa2, 0xeb, 0x2c, 0x27, 0xc1, 0xc7, 0x72, 0x77, 0xd3,
            0xc0, 0xa4, 0x87, 0x7d, 0xdc, 0x19, 0x39, 0xaf, 0xe0, 0xcc,
            0x98, 0x7a, 0xbe, 0x5b, 0x1d
        )

        /**
         * Cycled by character position (n % 7) and xored with the current block's seed.
         */
        private val SEGMENT_MASKS: IntArray = intArrayOf(0x7f, 0x57, 0x4f, 0x2f, 0x65, 0x4a, 0x51)

        init {
            // two packed blocks of length-prefixed, xor-masked segments
            var count = 0
            var packed = ""
            var length = packed.length
            var segmentLength = 0x1a
            var offset = -1
            var seed = 0x7d
            var lastBlock = false
            while (true) {
                offset++
                val chars = packed.substring(offset, offset + segmentLength).toCharArray()
                var n = 0
                do {
                    chars[n] = (chars[n].code xor (seed xor SEGMENT_MASKS[n % 7])).toChar()
                    n++
                } while (n < chars.size)
                encryptedStrings[count++] = String(chars).intern()
                offset += segmentLength
                if (offset < length) {
                    segmentLength = packed[offset].code
                    continue
                }
                if (lastBlock) break
                packed = ""
                length = packed.length
                segmentLength = 0x2b
                offset = -1
                seed = 0xd
                lastBlock = true
            }
        }

        private fun decrypt(id: Int, keySeed: Int): String {
            @Suppress("NAME_SHADOWING") var id = id
            // Worked ids: -23286→0, -23285→1, -23288→2, -23287→3, -23282→4, so the five calls in
            // this class cover every slot.
            id = id xor -0x5af6
            id = id and 0xFFFF
            if (decryptedStrings[id] == null) {
                val data = encryptedStrings[id]!!.toCharArray()
                // decrypt data
                val selector = data[0].code and 0xff
                // Selectors beyond the end of SHIFTS use 0xd2.
                val shift = if (selector < SHIFTS.size) SHIFTS[selector] else 0xd2
                // Low byte of keySeed minus shift, wrapped into 0..255; key2 below does the same
                // with bits 8–15.
                var index = (keySeed and 0xff) - shift
                if (index < 0) {
                    index += 0x100
                }
                var key2 = keySeed
                key2 = key2 ushr 8
                key2 = key2 and 0xff
                key2 = key2 - shift
                if (key2 < 0) {
                    key2 += 0x100
                }
                var key = index
                // Even positions use key and odd positions use key2. After each char, its key is
                // rotated right by 3 within a byte and xored with the char's new value, so each
                // output depends on every earlier char of the same parity.
                for (idx in data.indices) {
                    if (idx % 2 == 0) {
                        data[idx] = (data[idx].code xor key).toChar()
                        val left = key shl 5
                        key = key ushr 3
                        key = key or left
                        key = key xor data[idx].code
                        key = key and 0xff
                    } else {
                        data[idx] = (data[idx].code xor key2).toChar()
                        val right = key2 ushr 3
                        key2 = key2 shl 5
                        key2 = key2 or right
                        key2 = key2 xor data[idx].code
                        key2 = key2 and 0xff
                    }
                }
                // Later calls with the same id return this cached result.
                decryptedStrings[id] = String(data).intern()
            }
            // return decrypted string
            return decryptedStrings[id]!!
        }

        /**
         * These live in the companion, so loadConfig on any instance sets them for all instances.
         */
        private var enabled: Boolean = false
        private var punishDelay: Int = 0
        private var setbackEnabled: Boolean = false
    }
}
