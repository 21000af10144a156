/*
 * Watches for players who do not take upward knockback the server sent them. onPacketReceive
 * stores each entity-velocity packet aimed at the player's own entity with an upward part above
 * 0.1 as a timed sample, holding at most ten. onMove drops samples that the player's vertical
 * movement matches. For samples older than a second, it asks isExempt whether nothing explains the
 * missed motion, and it flags when two such misses come within two seconds. Respawn clears all
 * pending samples. The enabled flag and alert level live in the companion, so loadConfig sets them
 * for every instance at once.
 */
package me.quanebex.matrix

import com.comphenix.protocol.PacketType
import com.comphenix.protocol.events.PacketContainer
import com.comphenix.protocol.events.PacketEvent
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.abs
import org.bukkit.Location
import org.bukkit.World
import org.bukkit.entity.Player
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.event.player.PlayerRespawnEvent
import org.bukkit.potion.PotionEffectType

open class VelocityCheck2(playerData: PlayerData?) : FlagCheck(playerData) {
    /**
     * onMove removes samples while its for-loop walks this list. A CopyOnWriteArrayList lets that
     * loop keep iterating over a snapshot instead of throwing ConcurrentModificationException.
     */
    private val recentVelocities = CopyOnWriteArrayList<VelocitySample>()
    /**
     * Holds the time of the previous unexplained miss. A flag needs a second miss within 2000 ms
     * of it, so a lone miss only arms the check.
     */
    private var lastAlertTime = 0L

    init {
        setCheckType(CheckType.VELOCITY)
    }

    override fun loadConfig() {
        // The alert level doubles as the on switch: a configured value of 0 or below disables the
        // check, and the default of 1 applies when the key is absent.
        alertLevel = config.getInt(decodeString(24634, -10021), 1)
        enabled = alertLevel > 0
    }

    /**
     * Returns false on every path, whether or not a sample was recorded.
     */
    override fun onPacketReceive(packetType: PacketType, packetContainer: PacketContainer, packetEvent: PacketEvent): Boolean {
        if (packetType != PacketType.Play.Server.ENTITY_VELOCITY) return false
        val id = packetContainer.integers.read(0) as Int
        val player = packetEvent.player ?: return false
        if (id != player.entityId) return false
        // Velocity components arrive as integers in units of 1/8000 block per tick, and index 2 is
        // the Y part. For example, a raw 3200 gives 0.4, which passes the 0.1 threshold below.
        val verticalVelocity = (packetContainer.integers.read(2) as Int) / 8000.0
        if (verticalVelocity <= 0.1) return false
        if (!enabled) return false
        // Once ten samples are pending, new ones are dropped rather than replacing older ones.
        if (recentVelocities.size >= 10) return false
        recentVelocities.add(VelocitySample(verticalVelocity, System.currentTimeMillis()))
        return false
    }

    override fun onRespawn(playerRespawnEvent: PlayerRespawnEvent) {
        recentVelocities.clear()
    }

    override fun onMove(playerMoveEvent: PlayerMoveEvent, from: Location, to: Location) {
        if (recentVelocities.size > 0) {
            // The vertical displacement of this single move, compared with each pending sample's
            // vertical velocity.
            val yDiff = to.y - from.y
            for (sample in recentVelocities) {
                // Only samples older than 1000 ms are judged, and each is removed whether or not
                // it leads to a flag. Younger samples wait for a move that matches them.
                if (System.currentTimeMillis() - sample.time > 1000L) {
                    if (isExempt(from, playerMoveEvent.player)) {
                        if (System.currentTimeMillis() - lastAlertTime < 2000L) {
                            flag(decodeString(24632, 15249), decodeString(24633, 17687) + sample.verticalVelocity, alertLevel)
                        }
                        lastAlertTime = System.currentTimeMillis()
                    }
                    recentVelocities.remove(sample)
                }
            }
            // samples matched by the observed vertical motion were taken
            recentVelocities.removeIf { abs(yDiff - it.verticalVelocity) < 0.01 }
        }
    }

    // True when nothing explains the player not taking the received velocity.
    private fun isExempt(location: Location, player: Player): Boolean {
        if (player.isDead) return false
        if (player.hasPotionEffect(PotionEffectType.JUMP)) return false
        if (player.fallDistance > 3.0f) return false
        if (player.isFlying) return false
        if (player.isInsideVehicle) return false
        if (player.isSleeping) return false
        // The ground test uses the move's start position, since only a grounded player can be
        // expected to rise by the full velocity.
        if (!BlockUtil.isOnGround(location)) return false
        if (BlockUtil.isInLiquid(player)) return false
        if (BlockUtil.isOnClimbable(player)) return false
        if (BlockUtil.isInWeb(player)) return false
        // An exemption stamped on the shared PlayerData within the last second also excuses the
        // miss.
        if (System.currentTimeMillis() - this.playerData!!.lastExemptTime <= 1000L) return false
        // Version guards make the gliding and levitation calls run only on minor version 9 and
        // later, and the swimming and riptide calls only on 13 and later.
        if (ServerVersion.getMinorVersion() >= 9 && (player.isGliding || player.hasPotionEffect(PotionEffectType.LEVITATION))) return false
        if (ServerVersion.getMinorVersion() >= 13) {
            if (player.isSwimming) return false
            if (player.isRiptiding) return false
        }
        // A solid collision box near the player could have blocked the rise, so any hit excuses
        // the miss.
        if (!isPathClear(player.location, 1.0)) return false
        // Any walk speed outside 0.18 to 0.22, around the default 0.2, returns false.
        val walkSpeedDiff = abs(player.walkSpeed - 0.2f)
        if (walkSpeedDiff > 0.02f) return false
        if (player.maximumNoDamageTicks < 10) return false
        if (isNearWorldBorder(player.world, location)) return false
        // Below minor version 9 the horizontal speed limit is skipped entirely.
        if (ServerVersion.getMinorVersion() < 9) return true
        val maxHorizontalSpeed = getMaxAllowedHSpeed(player)
        if (NearbyPlayers.getHorizontalSpeed(player) > maxHorizontalSpeed) return false
        return true
    }

    /**
     * Measures the distance to the border edge line on each axis, whether the player is inside or
     * outside it. With the centre at x 0 and size 200, the half-size is 100, so x=97 gives
     * |97-100| = 3, which is under 5 and returns true.
     */
    private fun isNearWorldBorder(world: World, location: Location): Boolean {
        val worldBorder = world.worldBorder
        val borderCenter = worldBorder.center
        val borderHalfSize = worldBorder.size / 2.0
        var distance = abs(abs(location.x - borderCenter.x) - borderHalfSize)
        if (distance < 5.0) return true
        distance = abs(abs(location.z - borderCenter.z) - borderHalfSize)
        return distance < 5.0
    }

    /**
     * Starts at 0.135 and adds 0.0265 per Speed level. Speed II (amplifier 1) gives 0.135 + 0.053
     * = 0.188.
     */
    private fun getMaxAllowedHSpeed(player: Player): Double {
        var maxHorizontalSpeed = 0.135
        if (player.hasPotionEffect(PotionEffectType.SPEED)) {
            maxHorizontalSpeed += 0.0265 * (player.getPotionEffect(PotionEffectType.SPEED)!!.amplifier + 1)
        }
        return maxHorizontalSpeed
    }

    /**
     * Scans whole block coordinates from two below each box minimum up to one above its maximum.
     * For each non-passable block, it tests the block's collision boxes against the box and
     * returns false on the first overlap.
     */
    private fun isPathClear(location: Location, distance: Double): Boolean {
        val end = BoundingBox(location.toVector(), distance + 0.5, 2.1)
        // Throws if the location carries no world.
        val world = location.world!!
        var x = end.minX.toInt() - 2
        while (x <= end.maxX + 1.0) {
            var y = end.minY.toInt() - 2
            while (y <= end.maxY + 1.0) {
                var z = end.minZ.toInt() - 2
                while (z <= end.maxZ + 1.0) {
                    val block = world.getBlockAt(x, y, z)
                    if (!MaterialUtil.isPassable(block.type)) {
                        for (cube in BlockShapes.getBoundingBoxes(block, CollisionType.COLLISION)) {
                            if (cube.intersects(end)) return false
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

    /**
     * Equality compares the velocity with Double.compareTo, so NaN equals NaN and 0.0 differs from
     * -0.0. hashCode folds the same two fields. Because remove(sample) in onMove drops the first
     * equal element, samples with the same value and timestamp are interchangeable.
     */
    private class VelocitySample(val verticalVelocity: Double, val time: Long) {
        override fun equals(other: Any?): Boolean {
            if (other === this) return true
            if (other !is VelocitySample) return false
            if (!other.canEqual(this)) return false
            if (verticalVelocity.compareTo(other.verticalVelocity) != 0) return false
            return time == other.time
        }

        protected fun canEqual(other: Any?): Boolean {
            return other is VelocitySample
        }

        override fun hashCode(): Int {
            var result = 1
            val verticalBits = verticalVelocity.toBits()
            result = result * 59 + ((verticalBits ushr 32) xor verticalBits).toInt()
            result = result * 59 + ((time ushr 32) xor time).toInt()
            return result
        }
    }

    companion object {
        private var enabled = false
        private var alertLevel = 0

        // substitution table of the string cipher
        private val DECODE_TABLE = intArrayOf(
            11,
            7,
            112,
            1,
            86,
            199,
            236,
            107,
            148,
            216,
            186,
            18,
            250,
            173,
            88,
            116,
            151,
            76,
            78,
            229,
            197,
            117,
            95,
            220,
            3,
            147,
            4,
            185,
            38,
            209,
            247,
            56,
            100,
            73,
            106,
            108,
            115,
            58,
            158,
            232,
            37,
            121,
            243,
            57,
            61,
            252,
            251,
            79,
            55,
            188,
            15,
            164,
            131,
            224,
            63,
            150,
            206,
            152,
            205,
            9,
            6,
            214,
            8,
            123,
            244,
            153,
            171,
            41,
            94,
            169,
            167,
            238,
            168,
            24,
            27,
            160,
            242,
            145,
            119,
            222,
            235,
            92,
            146,
            42,
            233,
            109,
            231,
            255,
            64,
            102,
            25,
            184,
            120,
            127,
            87,
            219,
            60,
            22,
            254,
            240,
            111,
            192,
            196,
            172,
            16,
            103,
            71,
            248,
            144,
            43,
            143,
            237,
            166,
            69,
            98,
            81,
            179,
            212,
            157,
            124,
            72,
            68,
            133,
            65,
            52,
            53,
            47,
            70,
            198,
            130,
            36,
            132,
            139,
            20,
            29,
            207,
            208,
            118,
            183,
            2,
            162,
            249,
            194,
            13,
            226,
            45,
            21,
            136,
            210,
            74,
            10,
            91,
            228,
            129,
            253,
            48,
            17,
            246,
            149,
            230,
            180,
            101,
            39,
            104,
            191,
            82,
            97,
            177,
            200,
            138,
            93,
            218,
            154,
            51,
            182,
            110,
            135,
            114,
            142,
            30,
            137,
            0,
            105,
            35,
            49,
            161,
            221,
            156,
            141,
            66,
            140,
            187,
            181,
            96,
            44,
            178,
            80,
            202,
            19,
            174,
            46,
            83,
            215,
            203,
            223,
            211,
            62,
            113,
            134,
            189,
            165,
            241,
            227,
            54,
            40,
            84,
            32,
            190,
            67,
            85,
            128,
            12,
            122,
            176,
            213,
            234,
            23,
            50,
            175,
            217,
            89,
            245,
            239,
            77,
            59,
            33,
            99,
            90,
            195,
            14,
            155,
            26,
            193,
            34,
            204,
            28,
            163,
            159,
            125,
            201,
            31,
            126,
            170,
            75,
            5,
            225
        )

        // per-position XOR key of the first decoding stage
        private val SHIFTS = intArrayOf(
            0x42,
            0x1C,
            0x5A,
            0x2D,
            0x3C,
            0x77,
            0x36
        )

        /**
         * Built once when the class initialises, with one entry per string index used by
         * decodeString.
         */
        private val encodedStrings: Array<String?> = loadEncodedStrings()
        /**
         * Each entry is filled on its first request and reused afterwards, so each index is
         * decoded once.
         */
        private val decodedStrings: Array<String?> = arrayOfNulls(3)

        private fun loadEncodedStrings(): Array<String?> {
            val strings = arrayOfNulls<String>(3)
            val length = "".length
            var j = 0
            var ch = 7.toChar()
            var i = -1
            while (true) {
                i++
                val chars = "".substring(i, i + ch.code).toCharArray()
                var k = 0
                do {
                    // This stage XORs each character with 42 combined with the key entry for its
                    // position, and the key repeats every seven characters.
                    chars[k] = (chars[k].code xor (42 xor SHIFTS[k % SHIFTS.size])).toChar()
                    k++
                } while (k < chars.size)
                strings[j++] = String(chars).intern()
                i += ch.code
                if (i >= length) break
                ch = "".get(i)
            }
            return strings
        }

        private fun decodeString(id: Int, seed: Int): String {
            // Maps the id to an array slot: the ids 24632, 24633 and 24634 used in this class give
            // slots 0, 1 and 2.
            val index = (id xor 0x6038) and 0xFFFF
            if (decodedStrings[index] == null) {
                val chars = encodedStrings[index]!!.toCharArray()
                // The low byte of the first character picks a table entry. That entry is
                // subtracted from the seed's low byte to get the even-position key and from its
                // second byte to get the odd-position key, each wrapped into 0..255.
                val tableKey = DECODE_TABLE[chars[0].code and 255]
                var evenKey = (seed and 255) - tableKey
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((seed and 0xFFFF) ushr 8) - tableKey
                if (oddKey < 0) {
                    oddKey += 256
                }
                var i = 0
                while (i < chars.size) {
                    val ch = chars[i]
                    if (i % 2 == 0) {
                        chars[i] = (ch.code xor evenKey).toChar()
                        // After each character, its key rotates right by three bits within eight
                        // bits and is XORed with the decoded character. Each key therefore depends
                        // on earlier output, and even and odd positions keep separate chains.
                        evenKey = ((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code
                        evenKey = evenKey and 255
                    } else {
                        chars[i] = (ch.code xor oddKey).toChar()
                        oddKey = ((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code
                        oddKey = oddKey and 255
                    }
                    i++
                }
                // Interning means every later call for this index returns the same String
                // instance.
                decodedStrings[index] = String(chars).intern()
            }
            return decodedStrings[index]!!
        }
    }
}
