/*
 * Flags a player who keeps placing blocks straight up under themselves faster than a time limit,
 * and can cancel those placements. onPlace filters each placement event, remembers the last placed
 * block's coordinates and the player's Y, and hands qualifying pillar placements to
 * checkBuildSpeed, which keeps a queue of delays between them and compares their average with a
 * limit. computeDistances supplies the block-centre distances that onPlace tests. Configuration
 * values and the string table live in the companion object, so they are shared by every instance,
 * while the position, time and delay state belongs to one instance.
 */
package me.quanebex.matrix

import java.util.ArrayDeque
import java.util.ArrayList
import java.util.Queue
import kotlin.math.pow
import kotlin.math.sqrt
import org.bukkit.block.Block
import org.bukkit.entity.Player
import org.bukkit.event.block.BlockPlaceEvent
import org.bukkit.potion.PotionEffectType

/**
 * Each instance holds the state for the PlayerData it is built with, so placements from different
 * players never mix in the delay queue.
 */
class ScaffoldCheck(playerData: PlayerData?) : AbstractCheck(playerData) {

    init {
        checkType = CheckType.SCAFFOLD
    }

    /**
     * Coordinates of the last placed block; a placement counts as a pillar step only when it is
     * exactly one block above these, so the first placement after construction is compared against
     * the origin.
     */
    private var lastX = 0
    private var lastY = 0
    private var lastZ = 0
    /**
     * Player Y at the last placement; an unchanged Y skips the speed check.
     */
    private var lastPlayerY = 0.0

    // Last block place time
    private var lastPlaceTime: Long = TimeUtil.now()

    // Last time a block was placed at the same height as the block against
    private var lastGroundTime: Long = 0

    // Delays queue
    private val delays: Queue<Long> = ArrayDeque<Long>()

    /**
     * Writes the shared companion fields, so loading from any instance changes alertLevel,
     * threshold and cancelEnabled for all of them.
     */
    override fun loadConfig() {
        alertLevel = config.getInt(decrypt(-27533, 10781), 10)
        cancelEnabled = config.getBoolean(decrypt(-27531, 9174), true)
        threshold = config.getInt(decrypt(-27534, 27455))
    }

    /**
     * Flying, levitation (on minor version 12 or later), jump boost and exempt locations return
     * before the last-position fields are updated, so such placements leave the pillar reference
     * point unchanged.
     */
    override fun onPlace(event: BlockPlaceEvent) {
        // Ignore when event cancelled or check disabled
        if (event.isCancelled || !cancelEnabled) return
        // Get Player and Block
        val blockPlaced = event.blockPlaced
        val player = event.player

        // If player is flying, passed
        if (player.isFlying) return

        // If server version is at least 12, ignore levitation
        if(ServerVersion2.minorVersion() >= 12 && player.hasPotionEffect(PotionEffectType.LEVITATION)) return

        // Exempted location, ignore
        if (Directions.isExempt(player.location)) return

        // Ignore jump boost
        if (player.hasPotionEffect(PotionEffectType.JUMP)) return

        // Get block against
        val blockAgainst = event.blockAgainst

        // Only check a block placed right above the last placed block
        if (blockPlaced.y == lastY + 1 && blockPlaced.x == lastX && blockPlaced.z == lastZ) {
            // Block x == Against block x && Block z == against block z
            if (blockAgainst.x == blockPlaced.x && blockAgainst.z == blockPlaced.z) {
                // Block y == Against block y + 1
                if (blockAgainst.y == blockPlaced.y - 1) {
                    // Get 3D and 2D distance
                    val distances = computeDistances(player, blockPlaced)

                    // If 3D distance < 1.13 and 2D distance < 1.36
                    if (distances.a < 1.13 && distances.b < 1.36) {
                        // Get player location
                        val pLoc = player.location
                        // Player's Y > block placed y and player's Y <= block placed y + 2
                        if(pLoc.y > blockPlaced.y && pLoc.y <= blockPlaced.y + 2) {
                            // Player's Y must differ from the last recorded player Y
                            if(pLoc.y != lastPlayerY) {
                                // Reached only when the block went onto the top face of the
                                // previous block, its centre is within 1.13 blocks in 3D and 1.36
                                // horizontally of the player's feet, and the player's feet are
                                // above the block's Y but no more than 2 above it. For example,
                                // feet at the block's centre column and 1 block up give distances
                                // of 0.5 and 0.0, which pass.
                                checkBuildSpeed(event, blockPlaced, blockAgainst, distances)
                            }
                        }
                    }
                }

            }
        }

        // Record same-height placement time
        if (blockPlaced.y == blockAgainst.y) {
            // A placement beside a block at the same height stamps this time, which
            // checkBuildSpeed uses to tighten its limit.
            lastGroundTime = TimeUtil.now()
        }

        // Update last position
        lastX = blockPlaced.x
        // These updates run for every placement that got past the early returns, whether or not it
        // was checked.
        lastY = blockPlaced.y
        lastZ = blockPlaced.z
        lastPlayerY = player.location.y
    }

    /**
     * Only qualifying placements reach here, so lastPlaceTime and the queue measure the gap
     * between consecutive pillar steps; the first gap is measured from construction.
     */
    private fun checkBuildSpeed(event: BlockPlaceEvent, blockPlaced: Block, blockAgainst: Block, distances: Pair2<Double, Double>) {
        var illegalTimeRange = 0L
        val now: Long = TimeUtil.now()
        val delay: Long = now - lastPlaceTime
        lastPlaceTime = now
        // The queue grows by one per call and is trimmed only after it reaches SAMPLE_SIZE, so
        // each judgement averages the last five gaps, for example 250, 260, 240, 270 and 230 ms
        // giving 250.
        delays.add(delay)

        if (delays.size >= SAMPLE_SIZE) {
            // The average is taken over a list copied from the queue rather than over the queue
            // itself.
            val _delays: List<Long> = ArrayList(delays)
            val avg: Double = LocationUtil2.average(_delays)

            // Same-height placement within the last 500ms
            if(TimeUtil.now() - lastGroundTime <= 500) illegalTimeRange = 200

            // Get timeMax, default is 297ms
            val timeMax = 297 - illegalTimeRange

            // Average delay must not be below timeMax
            if (avg < timeMax) {
                // Flagging also requires ping below 160 and a TPS above 19; otherwise the sample
                // is only rotated.
                val ping: Int = playerData.getPing()
                if (ping < 160) {
                    if (TpsMonitor.getTps() > 19) {
                        // The message joins decrypted pieces with the latest delay, timeMax, the
                        // 2D and 3D distances, the average and whether the block type is a block.
                        // With a same-height placement in the last 500 ms the limit drops from 297
                        // to 97, so an average of 250 is flagged only without one.
                        flag(decrypt(-27535, -14815), decrypt(-27532, -9857) + delay + "" + timeMax + decrypt(-27525, -11044) + MathUtil.format(distances.b) + decrypt(-27530, 29245) + MathUtil.format(distances.a) + decrypt(-27536, 28882) + avg + decrypt(-27529, 23164) + blockPlaced.type.isBlock + "", threshold)
                        // Cancelling needs the violation count to reach alertLevel, default 10.
                        if (violationCount >= alertLevel) {
                            event.setBuild(false)
                            event.isCancelled = true
                        }
                    }
                }
            }
            // Drops the oldest gap, so the next call again has five entries once it adds its own.
            delays.poll()
        }
    }

    /**
     * Returns the 3D distance in the first slot and the horizontal distance in the second, both
     * from the player's feet to the block centre.
     */
    private fun computeDistances(player: Player, blockPlaced: Block): Pair2<Double, Double> {
        val location = player.location
        // Compute block center coordinates
        val blockX = blockPlaced.x + 0.5
        val blockY = blockPlaced.y + 0.5
        val blockZ = blockPlaced.z + 0.5

        // Compute diff coordinates
        val x3D = blockX - location.x
        val y3D = blockY - location.y
        val z3D = blockZ - location.z
        val distance3D: Double = sqrt(x3D.pow(2.0) + y3D.pow(2.0) + z3D.pow(2.0))
        // Ignores height, so a player directly above the block centre gets 0.0 whatever their Y.
        val distance2D: Double = sqrt(x3D.pow(2.0) + z3D.pow(2.0))
        return Pair2(distance3D, distance2D)
    }

    companion object {
        /**
         * Lookup table of 256 entries indexed by the low byte of a string's first character in
         * decrypt.
         */
        private val SHIFT = intArrayOf(
            49, 34, 102, 144, 123, 134, 216, 109,
            85, 239, 137, 237, 172, 204, 47, 130,
            253, 25, 165, 41, 100, 96, 236, 131,
            129, 67, 79, 139, 61, 93, 14, 95,
            104, 54, 7, 5, 45, 149, 241, 86,
            3, 146, 18, 170, 208, 107, 147, 120,
            160, 167, 50, 210, 188, 87, 205, 77,
            184, 230, 39, 178, 245, 90, 153, 190,
            231, 164, 195, 65, 192, 55, 240, 221,
            219, 155, 103, 116, 0, 46, 101, 97,
            105, 242, 19, 157, 31, 194, 52, 126,
            136, 163, 187, 35, 16, 235, 1, 24,
            250, 223, 189, 233, 111, 44, 59, 159,
            94, 9, 255, 117, 113, 212, 171, 151,
            119, 175, 10, 11, 141, 200, 135, 29,
            42, 132, 197, 127, 114, 91, 115, 57,
            180, 201, 125, 234, 118, 145, 70, 112,
            37, 84, 22, 69, 89, 36, 43, 66,
            88, 176, 162, 181, 169, 247, 106, 213,
            122, 215, 243, 228, 140, 220, 8, 199,
            156, 191, 108, 143, 244, 6, 60, 20,
            32, 73, 148, 51, 23, 78, 75, 110,
            53, 82, 13, 17, 166, 71, 251, 177,
            248, 168, 26, 226, 202, 121, 92, 196,
            12, 138, 72, 128, 124, 246, 28, 21,
            214, 174, 30, 198, 152, 80, 63, 232,
            227, 133, 76, 186, 154, 150, 56, 15,
            81, 218, 252, 193, 142, 209, 224, 58,
            222, 33, 217, 40, 203, 4, 206, 2,
            238, 185, 249, 211, 48, 161, 225, 62,
            27, 179, 254, 64, 183, 99, 182, 98,
            173, 74, 68, 158, 83, 229, 38, 207
        )
        private var alertLevel = 0
        private var threshold = 0
        /**
         * Number of delays averaged per judgement.
         */
        private const val SAMPLE_SIZE = 5
        private var cancelEnabled = false
        private var encryptedStrings = arrayOfNulls<String>(9)
        /**
         * Cache filled lazily by decrypt, one slot per entry of encryptedStrings.
         */
        private var decryptedStrings = arrayOfNulls<String>(9)

        init {
            // Unpack the encrypted string table from two length-prefixed sources
            val strings = arrayOfNulls<String>(9)
            var count = 0
            var source = ""
            var length = source.length
            var chunkLength = '\t'.code
            var index = -1
            var key = 16
            var secondPart = false
            while (true) {
                index++
                val chars = source.substring(index, index + chunkLength).toCharArray()
                var j = 0
                // The first character is always decoded
                do {
                    val salt = when (j % 7) {
                        0 -> 18
                        1 -> 86
                        2 -> 70
                        3 -> 76
                        4 -> 69
                        5 -> 5
                        else -> 20
                    }
                    chars[j] = (chars[j].code xor (key xor salt)).toChar()
                    j++
                } while (j < chars.size)
                strings[count++] = String(chars).intern()
                index += chunkLength
                if (index < length) {
                    chunkLength = source[index].code
                    continue
                }
                if (secondPart) break
                source = ""
                length = source.length
                chunkLength = '$'.code
                index = -1
                key = 93
                secondPart = true
            }
            encryptedStrings = strings
        }

        /**
         * The id picks the slot and the key seeds two running values; the result is cached, so
         * later calls ignore a different key for the same id.
         */
        private fun decrypt(id: Int, key: Int): String {
            // Only the low 16 bits of the id after the xor are used as the array index.
            val i: Int = (id xor 0xffff9473.toInt()) and 0xffff
            if (decryptedStrings[i] == null) {
                val cs = encryptedStrings[i]!!.toCharArray()
                val derived = SHIFT[cs[0].code and 255]
                // Subtracting the table value can go negative, so 256 is added; for example key
                // 100 and table value 150 give m = 206.
                var m = (key and 255) - derived
                if (m < 0) m += 256
                var n = (key and 65535).ushr(8) - derived
                if (n < 0) n += 256
                // Even positions use m and odd positions use n, and each is rotated and mixed with
                // the character just produced, so every character depends on all earlier ones at
                // the same parity.
                for (j in cs.indices) {
                    if (j % 2 == 0) {
                        cs[j] = (cs[j].code xor m).toChar()
                        m = ((m shl 5 or m.ushr(3)) xor cs[j].code) and 255
                    } else {
                        cs[j] = (cs[j].code xor n).toChar()
                        n = ((n shl 5 or n.ushr(3)) xor cs[j].code) and 255
                    }
                }
                decryptedStrings[i] = String(cs).intern()
            }
            return decryptedStrings[i]!!
        }
    }
}
