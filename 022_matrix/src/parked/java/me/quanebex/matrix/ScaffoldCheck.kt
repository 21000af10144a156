/*
 * Flags a player who stacks blocks straight up beneath themselves too quickly. onPlace drops
 * events for flying, levitation, jump boost and a BlockUtil2.x location test. It only passes a
 * placement to checkPlaceDelay when the block sits one above the previous placement, rests on the
 * block below it, and the player stands close and just above it. checkPlaceDelay keeps a window of
 * gaps between such placements and, once five are held, compares LocationUtil2.d of them with a
 * limit, flagging and maybe cancelling. Config keys and flag text come from a lazily decoded
 * companion string table.
 */
package me.quanebex.matrix

import org.bukkit.block.Block
import org.bukkit.entity.Player
import org.bukkit.event.block.BlockPlaceEvent
import org.bukkit.potion.PotionEffectType
import java.util.ArrayDeque
import java.util.Queue
import kotlin.math.pow
import kotlin.math.sqrt

class ScaffoldCheck(playerData: PlayerData2) : CheckBase(playerData) {
    init {
        checkType = CheckType.SCAFFOLD
    }

    companion object {
        /**
         * These settings live in the companion, so every ScaffoldCheck instance shares them and
         * the latest loadConfig call sets them for all.
         */
        private var maxViolations = 0
        private var alertLevel = 0
        private var cancelEnabled = false

        /**
         * Replaced wholesale by setAccessToken (null allowed) and returned as is by
         * getAccessToken.
         */
        private var keyState: IntArray? = IntArray(4)

        /**
         * Holds 255 entries, so indexes 0 to 254 are covered; decryptString uses 226 when the
         * first char's low byte is 255.
         */
        private val KEY_TABLE = intArrayOf(
            79, 38, 98, 205, 112, 243, 166, 186, 116, 59, 129, 105, 114, 150, 155, 216,
            22, 45, 231, 28, 36, 206, 249, 76, 27, 73, 149, 178, 193, 204, 147, 89,
            88, 173, 242, 21, 220, 137, 5, 107, 199, 139, 124, 241, 82, 244, 49, 11,
            18, 119, 168, 109, 215, 148, 157, 194, 3, 127, 81, 185, 131, 120, 62, 121,
            218, 130, 75, 43, 229, 210, 37, 163, 142, 1, 247, 78, 20, 95, 156, 47,
            12, 165, 93, 196, 4, 42, 25, 23, 101, 66, 192, 175, 238, 202, 123, 169,
            236, 252, 68, 159, 179, 60, 176, 113, 46, 72, 57, 181, 13, 135, 104, 151,
            128, 84, 200, 99, 214, 237, 167, 144, 145, 224, 233, 0, 19, 83, 189, 164,
            64, 108, 198, 235, 70, 221, 207, 174, 187, 6, 9, 35, 26, 44, 225, 250,
            67, 122, 246, 208, 141, 232, 96, 53, 172, 77, 140, 32, 87, 209, 239, 146,
            74, 118, 153, 177, 97, 203, 2, 102, 182, 85, 191, 69, 126, 115, 31, 33,
            212, 217, 29, 161, 254, 143, 7, 154, 92, 50, 170, 39, 132, 10, 158, 15,
            8, 248, 201, 100, 86, 223, 162, 65, 103, 41, 152, 17, 211, 230, 55, 133,
            227, 138, 136, 134, 54, 111, 213, 91, 253, 71, 183, 94, 30, 117, 24, 245,
            40, 188, 228, 106, 14, 251, 160, 56, 52, 48, 90, 255, 240, 61, 58, 125,
            171, 16, 234, 222, 110, 180, 63, 197, 190, 80, 184, 219, 51, 34, 195
        )

        fun setAccessToken(token: IntArray?) {
            keyState = token
        }

        private val encryptedStrings: Array<String?>
        private val decryptedStrings: Array<String?>

        // Splits the two length-prefixed blobs into chunks and removes their first XOR layer
        init {
            val strings = arrayOfNulls<String>(9)
            var count = 0
            var blob = ""
            var blobLength = blob.length
            // The first chunk's length is preset; each later length is the char just before its
            // chunk, which the offset++ at the loop top then steps over.
            var chunkLength = '$'.code
            var seed = 3
            var secondBlob = false
            var offset = -1
            while (true) {
                offset++
                strings[count++] = decodeChunk(blob.substring(offset, offset + chunkLength), seed)
                offset += chunkLength
                if (offset < blobLength) {
                    chunkLength = blob[offset].code
                    continue
                }
                if (secondBlob) {
                    break
                }
                secondBlob = true
                blob = ""
                blobLength = blob.length
                chunkLength = 7
                offset = -1
                seed = 42
            }
            encryptedStrings = strings
            decryptedStrings = arrayOfNulls(9)
        }

        /**
         * The key repeats every seven positions, so index 7 uses the same value as index 0.
         */
        private fun chunkKey(index: Int): Int {
            return when (index % 7) {
                0 -> 28
                1 -> 46
                2 -> 77
                3 -> 103
                4 -> 56
                5 -> 108
                else -> 89
            }
        }

        private fun decodeChunk(chunk: String, seed: Int): String {
            val chars = chunk.toCharArray()
            var index = 0
            do {
                // XOR with seed xor the position key, for example 3 xor 28 = 31 at index 0 of the
                // first blob; the same XOR undoes itself.
                chars[index] = (chars[index].code xor (seed xor chunkKey(index))).toChar()
                index++
            } while (index < chars.size)
            return String(chars).intern()
        }

        fun getAccessToken(): IntArray? {
            return keyState
        }

        private fun wrapException(e: RuntimeException): RuntimeException {
            return e
        }

        // Decodes and caches one entry of the string table
        private fun decryptString(stringIndex: Int, keySeed: Int): String {
            // Maps call codes onto array slots, for example 23444 xor 23441 = 5; the codes used in
            // this class, 23440 to 23449, land on slots 0 to 8 of the nine-entry tables.
            val obfuscatedIndex = (stringIndex xor 23441) and 65535
            if (decryptedStrings[obfuscatedIndex] == null) {
                val toCharArray = encryptedStrings[obfuscatedIndex]!!.toCharArray()
                val intValue: Int
                var intValue2 = toCharArray[0].code and 255
                if (intValue2 < 255) {
                    intValue = KEY_TABLE[intValue2]
                } else {
                    intValue = 226
                }
                // Two running keys start from the low and high bytes of keySeed, each minus the
                // table value and wrapped into 0 to 255; even positions use the first, odd
                // positions the second.
                intValue2 = (keySeed and 255) - intValue
                if (intValue2 < 0) {
                    intValue2 += 256
                }
                var intValue3 = ((keySeed and 65535) ushr 8) - intValue
                if (intValue3 < 0) {
                    intValue3 += 256
                }
                for (i3 in toCharArray.indices) {
                    if (i3 % 2 == 0) {
                        toCharArray[i3] = (toCharArray[i3].code xor intValue2).toChar()
                        // Each key is rotated right by three bits within the byte, XORed with the
                        // char just decoded, and masked to 8 bits, so every output depends on the
                        // chars before it.
                        intValue2 = ((intValue2 ushr 3) or (intValue2 shl 5)) xor toCharArray[i3].code and 255
                    } else {
                        toCharArray[i3] = (toCharArray[i3].code xor intValue3).toChar()
                        intValue3 = ((intValue3 ushr 3) or (intValue3 shl 5)) xor toCharArray[i3].code and 255
                    }
                }
                decryptedStrings[obfuscatedIndex] = String(toCharArray).intern()
            }
            // After the first call the slot is cached, so a later keySeed for the same code has no
            // effect.
            return decryptedStrings[obfuscatedIndex]!!
        }
    }

    /**
     * Block coordinates of the last placement that got past onPlace's early returns, whether or
     * not it was checked.
     */
    private var lastX = 0
    private var lastY = 0
    private var lastZ = 0
    private var lastPlayerY = 0.0
    /**
     * Set at construction, so the first measured delay includes time since the check was created.
     */
    private var lastPlaceTime = TimeUtil.c()
    /**
     * Refreshed on any placement level with the block it rests on, and read by checkPlaceDelay to
     * lower the limit.
     */
    private var lastAlertTime = 0L
    private val placeDelays: Queue<Long> = ArrayDeque()

    override fun loadConfig() {
        maxViolations = config.getInt(decryptString(23444, -9461), 10)
        cancelEnabled = config.getBoolean(decryptString(23445, 27872), true)
        alertLevel = config.getInt(decryptString(23449, -16181))
    }

    override fun onPlace(event: BlockPlaceEvent) {
        if (event.isCancelled()) return
        if (!cancelEnabled) return

        val placed = event.blockPlaced
        val player = event.player
        if (player.isFlying()) return
        if (ServerVersion.a() >= 12 && player.hasPotionEffect(PotionEffectType.LEVITATION)) return
        if (BlockUtil2.x(player.location)) return
        if (player.hasPotionEffect(PotionEffectType.JUMP)) return

        val against = event.blockAgainst
        // Requires a vertical stack: same column, one block higher than last time, placed on top
        // of the block directly beneath.
        if (placed.y == lastY + 1 && placed.x == lastX && placed.z == lastZ && against.x == placed.x && against.z == placed.z && against.y == placed.y - 1) {
            val distance = calculateDistances(player, placed)
            // first is the 3D distance and second the horizontal distance to the block centre; a
            // player centred one block above gives 0.5 and 0.
            if (distance.second < 1.13 && distance.first < 1.36) {
                val playerY = player.location.y
                // Feet must be above the new block's bottom, at most two blocks up, and at a
                // different height than at the previous placement.
                if (playerY > placed.y && playerY <= (placed.y + 2) && playerY != lastPlayerY) {
                    checkPlaceDelay(event, placed, against, distance)
                }
            }
        }

        if (placed.y == against.y) {
            lastAlertTime = TimeUtil.c()
        }

        lastX = placed.x
        lastY = placed.y
        lastZ = placed.z
        lastPlayerY = player.location.y
    }

    private fun checkPlaceDelay(
        event: BlockPlaceEvent,
        placed: Block,
        against: Block,
        distance: DistancePair<Double, Double>
    ) {
        val now = TimeUtil.c()
        // Measured only between placements that reach this method, not between all placements.
        val delay = now - lastPlaceTime
        lastPlaceTime = now
        placeDelays.add(delay)

        // The new delay is added before the size test and the oldest removed afterwards, so from
        // the fifth qualifying placement on, every call judges the latest five delays.
        if (placeDelays.size >= 5) {
            val delayList: List<Long> = ArrayList(placeDelays)
            val average = LocationUtil2.d(delayList)
            val timeSinceAlert = TimeUtil.c() - lastAlertTime
            // The limit is 297, or 97 if a level placement happened within 500 of now, for example
            // an average of 150 flags only when there was no recent level placement.
            val place = 297L - (if (timeSinceAlert <= 500L) 200L else 0L)
            if (average < place) {
                val playerScore = playerData.u()
                if (playerScore < 160) {
                    val tps = TpsMonitor.b()
                    if (tps > 19.0) {
                        flag(
                            decryptString(23443, -13685),
                            decryptString(23441, -7024) + delay + "" + place + decryptString(23447, 406) + MathUtil.a(distance.first) + decryptString(23440, 14425) + MathUtil.a(
                                distance.second
                            ) + decryptString(23446, -5644) + average + decryptString(23442, 25685) + placed.type.isBlock + "",
                            alertLevel
                        )
                        // Only once this check's threshold reaches the configured maximum is the
                        // placement undone; earlier flags just report.
                        if (this.threshold >= maxViolations) {
                            event.setBuild(false)
                            event.setCancelled(true)
                        }
                    }
                }
            }
            placeDelays.poll()
        }
    }

    private fun calculateDistances(player: Player, placed: Block): DistancePair<Double, Double> {
        val location = player.location
        // The +0.5 measures to the centre of the placed block rather than its corner.
        val x = placed.x + 0.5 - location.x
        val y = placed.y + 0.5 - location.y
        val z = placed.z + 0.5 - location.z
        val dist = sqrt(x.pow(2.0) + y.pow(2.0) + z.pow(2.0))
        val hDist = sqrt(x.pow(2.0) + z.pow(2.0))
        return DistancePair(dist, hDist)
    }
}
