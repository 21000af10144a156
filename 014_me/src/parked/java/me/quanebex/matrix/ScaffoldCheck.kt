/*
 * Detects towering upward too fast. On each block placement it remembers the last placed block and
 * the player's height. When a block goes straight on top of the previous one from close by,
 * checkSpeed records the time since the last such placement. Once five delays are queued, their
 * average is compared with a minimum delay, which is lowered when a sideways placement happened in
 * the last 500 ms, and a faster average flags the player. Config values live in the companion
 * object, so loadConfig sets them for every instance, and text is resolved through DECRYPT.
 */
package me.quanebex.matrix

import java.util.ArrayDeque
import java.util.Queue
import kotlin.math.pow
import kotlin.math.sqrt
import org.bukkit.block.Block
import org.bukkit.entity.Player
import org.bukkit.event.block.BlockPlaceEvent
import org.bukkit.potion.PotionEffectType

class ScaffoldCheck(playerData: PlayerData) : AbstractCheck(playerData) {
    /**
     * Coordinates of the last placement that got past the exemption checks; lastY + 1 is what the
     * next block must reach to count as towering.
     */
    private var lastX = 0
    private var lastY = 0
    private var lastZ = 0
    private var lastPlayerY = 0.0

    /**
     * Only checkSpeed updates this, so the first measured delay runs from construction and later
     * ones from the previous checked placement.
     */
    private var lastTime = TimeUtil.currentTime()
    private var lastSameLevelTime = 0L
    /**
     * Sliding window of recent placement delays in milliseconds; it holds four entries between
     * calls once it has filled.
     */
    private val delays: Queue<Long> = ArrayDeque()

    init {
        setCheckType(CheckType.SCAFFOLD)
    }

    override fun loadConfig() {
        // These are companion fields, so every ScaffoldCheck instance shares the values written
        // here.
        flagThreshold = configSection.getInt(DECRYPT(0x47D8,-6605), 10)
        enabled = configSection.getBoolean(DECRYPT(0x47D4,-965), true)
        logLevel = configSection.getInt(DECRYPT(0x47D9,31198))
    }

    override fun onPlace(event: BlockPlaceEvent) {
        if (event.isCancelled || !enabled) {
            return
        }
        val placed = event.blockPlaced
        val player = event.player
        if (player.isFlying) {
            return  //Dont check flying players.
        }
        // Levitation is only queried when VersionUtil reports 12 or higher.
        val levitation = VersionUtil.getVersion() >= 12 && player.hasPotionEffect(PotionEffectType.LEVITATION)
        if (levitation || BlockUtil.isExemptLocation(player.location)) {
            return
        }
        if (player.hasPotionEffect(PotionEffectType.JUMP)) {
            return
        }

        val against = event.blockAgainst
        // Only straight towering: one block above the last one, placed against the block right below it
        if (placed.y == lastY + 1) {
            if (placed.x == lastX && placed.z == lastZ && against.x == placed.x && against.z == placed.z && against.y == placed.y - 1) {
                val distance = computeDistances(player, placed)
                if (distance.first < 1.13 && distance.second < 1.36) {
                    val pLoc = player.location
                    // The player's feet must be above the block's bottom and at most two blocks
                    // over it. For a block at y = 64, pLoc.y must lie in (64, 66].
                    if (pLoc.y > placed.y && pLoc.y <= placed.y + 2) {
                        if (pLoc.y != lastPlayerY) //player height changed since the last placement
                            checkSpeed(event, placed, against, distance)
                    }
                }
            }
        }
        // A placement against a block at the same height is sideways, as in bridging. Its time
        // later lowers the speed limit in checkSpeed.
        if (placed.y == against.y) {
            lastSameLevelTime = TimeUtil.currentTime()
        }
        // Early returns above skip this update, so exempt placements leave the last position as it
        // was.
        lastX = placed.x
        lastY = placed.y
        lastZ = placed.z
        lastPlayerY = player.location.y
    }

    private fun checkSpeed(event: BlockPlaceEvent, placed: Block, against: Block, distance: Pair2<Double, Double>) {
        val now = TimeUtil.currentTime()
        val delay = now - lastTime
        lastTime = now
        delays.add(delay)
        // The average is taken only once five delays exist. poll then drops the oldest, so each
        // later call averages the newest five.
        if (delays.size >= 5) {
            val values = ArrayList(delays)
            val average = MathUtil2.averageLong(values)
            var l = TimeUtil.currentTime() - lastSameLevelTime
            // For example, a sideways placement 300 ms ago gives l = 200 and minDelay = 97. With
            // none in the last 500 ms, minDelay stays 297, and an average of 250 ms would flag.
            l = if (l <= 500L) 200L else 0L
            val minDelay = 297L - l

            // The player is flagged only when ping is under 160 and the server TPS is above 19.
            if (average < minDelay && getPlayerData().getPing() < 160 && TpsUtil.getTps() > 19.0) {
                flag(
                    DECRYPT(0x47DC,7111),
                    DECRYPT(0x47DE,-19869) + delay + "" + minDelay + DECRYPT(0x47DF,-16550) + NumberUtil.roundDoubleToThousandths(distance.second) + DECRYPT(0x47DA,-28827) + NumberUtil.roundDoubleToThousandths(distance.first) + DECRYPT(0x47DD,11878) + average + DECRYPT(0x47DB,-14652) + placed.type.isBlock() + "",logLevel
                )
                // The placement is cancelled only once the inherited threshold has reached the
                // configured flagThreshold. Earlier flags just report.
                if (threshold >= flagThreshold) {
                    event.setBuild(false)
                    event.isCancelled = true
                }
            }
            delays.poll()
        }
    }

    // first: distance to the block centre, second: horizontal distance only
    private fun computeDistances(player: Player, placed: Block): Pair2<Double,Double> {
        val location = player.location
        // Offsets go to the block centre. A player standing centred on the block below, with feet
        // at placed.y + 1, gets diffY = -0.5, so the distances are 0.5 and 0.
        val blockX = placed.x + 0.5
        val blockY = placed.y + 0.5
        val blockZ = placed.z + 0.5
        val diffX = blockX - location.x
        val diffY = blockY - location.y
        val diffZ = blockZ - location.z
        return Pair2(sqrt(diffX.pow(2.0) + diffY.pow(2.0) + diffZ.pow(2.0)),sqrt(diffX.pow(2.0) + diffZ.pow(2.0)))
    }

    companion object {
        private var flagThreshold = 0
        private var logLevel = 0
        private var enabled = false

        private val table: IntArray = intArrayOf(232, 152, 195, 228, 51, 231, 167, 75, 101, 254, 236, 81, 109, 25, 240, 30, 120, 227, 224, 66, 50, 84, 218, 106, 171, 48, 193, 93, 77, 97, 249, 124, 162, 159, 207, 40, 185, 104, 125, 187, 12, 45, 234, 237, 88, 56, 202, 110, 13, 15, 113, 24, 116, 169, 217, 35, 102, 214, 65, 78, 148, 94, 119, 173, 95, 164, 175, 59, 198, 108, 181, 91, 244, 166, 70, 62, 41, 216, 80, 82, 157, 39, 46, 204, 105, 188, 47, 208, 135, 17, 72, 19, 7, 53, 86, 243, 20, 199, 230, 140, 21, 60, 196, 205, 100, 180, 52, 4, 222, 128, 98, 143, 10, 155, 156, 138, 22, 255, 147, 87, 239, 129, 210, 36, 58, 85, 149, 26, 247, 242, 6, 145, 184, 118, 233, 132, 200, 16, 31, 153, 134, 34, 111, 90, 99, 191, 49, 245, 71, 11, 117, 63, 3, 215, 226, 83, 64, 172, 248, 192, 163, 211, 194, 54, 235, 183, 112, 103, 44, 67, 158, 251, 18, 252, 23, 32, 0, 168, 250, 178, 174, 229, 141, 29, 154, 225, 209, 189, 253, 137, 42, 96, 220, 201, 123, 177, 186, 206, 107, 121, 133, 241, 5, 179, 114, 182, 246, 190, 8, 68, 79, 115, 1, 170, 2, 197, 28, 27, 221, 69, 89, 146, 203, 150, 9, 37, 127, 151, 139, 131, 219, 223, 238, 161, 126, 43, 122, 14, 165, 74, 142, 76, 92, 38, 130, 55, 57, 176, 213, 61, 144, 33, 73, 212, 136, 160)
        private val charMask: IntArray = intArrayOf(86, 20, 100, 77, 79, 29, 47)
        private val encodedStrings2: Array<String?> = arrayOfNulls(9)
        private val decodedStrings: Array<String?> = arrayOfNulls(9)

        // Unpacks the encoded strings; each packed segment is preceded by a char holding its length
        init {
            var count = 0
            // Each entry is a packed string, the length of its first segment and a key. Each
            // character at position p in a segment is XORed with key xor charMask[p % 7].
            for ((packed, firstLength, key) in listOf(Triple("", 7, 110), Triple("", 9, 106))) {
                var length = firstLength
                var index = -1
                while (true) {
                    index++
                    val chars = packed.substring(index, index + length).toCharArray()
                    for (p in chars.indices) {
                        chars[p] = (chars[p].code xor (key xor charMask[p % 7])).toChar()
                    }
                    encodedStrings2[count++] = String(chars).intern()
                    index += length
                    if (index >= packed.length) {
                        break
                    }
                    // After a segment, the next char gives the following segment's length, and the
                    // loop starts past it.
                    length = packed[index].code
                }
            }
        }
    }

    // Decodes an encoded string on first use and caches it
    private fun DECRYPT(i: Int, i2: Int): String {
        var i = i
        // The XOR with 0x47dc turns the argument into a slot from 0 to 8, which the call sites
        // use. For example, 0x47D8 maps to 4 and 0x47D4 to 8.
        i = i xor 0x47dc and 0xFFFF
        if (ScaffoldCheck.decodedStrings[i] == null) {
            val charArray: CharArray = ScaffoldCheck.encodedStrings2[i]!!.toCharArray()
            // The table entry for the first char's low byte is subtracted mod 256 from the low and
            // high bytes of i2, giving separate starting keys for even and odd positions.
            var i3 = ScaffoldCheck.table[charArray[0].code and 0xFF]
            var i4 = i2 and 0xFF
            var i5 = i4 - i3
            if (i5 < 0) {
                i5 += 256
            }
            var i6 = (i2 and 0xFFFF) ushr 8
            var i7 = i6 - i3
            if (i7 < 0) {
                i7 += 256
            }
            i4 = 0
            while (i4 < charArray.size) {
                val c = charArray[i4]
                if (i4 % 2 == 0) {
                    charArray[i4] = (c.code xor i5).toChar()
                    // Each decoded char feeds the key for the next char of the same parity: the
                    // 8-bit key is rotated right by 3 and XORed with it.
                    i6 = (i5 ushr 3 or (i5 shl 5) xor charArray[i4].code) and 0xFF
                    i5 = i6
                } else {
                    charArray[i4] = (c.code xor i7).toChar()
                    i6 = (i7 ushr 3 or (i7 shl 5) xor charArray[i4].code) and 0xFF
                    i7 = i6
                }
                i4++
            }
            // The result is cached, so later calls with the same slot return it without decoding
            // again.
            ScaffoldCheck.decodedStrings[i] = String(charArray).intern()
        }
        return ScaffoldCheck.decodedStrings[i]!!
    }
}
