/*
 * Samples a player's yaw and pitch changes and counts their attacks. Every 47 ticks it analyses
 * the window, but only if more than two attacks landed. Rotation packets feed two delta queues
 * through onRotation, onEntityAttack bumps hitCount, and onTick drives the window and then clears
 * both queues and counters. A window is flagged when the average, standard deviation and kurtosis
 * on both axes all fall under their limits. The last three window results are kept, and two flags
 * among them trigger a server-wide warning. All chat text comes from a packed table that the
 * companion decodes on first use and caches per index.
 */
package me.quanebex.matrix

import com.comphenix.protocol.PacketType
import org.bukkit.Bukkit
import org.bukkit.ChatColor

/**
 * Killaura check
 *
 *
 * Flags players whose rotation deltas have a low average, standard deviation
 * and kurtosis on both the yaw and the pitch axis.
 */
class KillAuraCheck2(playerData: PlayerData?) : AbstractCheck(playerData) {
    /**
     * Previous yaw and pitch start at 0 and are never reset at window ends, so the first delta is
     * measured from 0 and later deltas span window boundaries.
     */
    var lastYaw = 0f
    var lastPitch = 0f
    var tickCount = 0
    var hitCount = 0
    /**
     * Per-axis delta windows, filled by onRotation and emptied by onTick.
     */
    private val yawDeltas: BoundedQueue<Float> = BoundedQueue<Float>(ALLOW_SAMPLES)
    private val pitchDeltas: BoundedQueue<Float> = BoundedQueue<Float>(ALLOW_SAMPLES)
    /**
     * Results of the last three analysed windows, true when that window was flagged.
     */
    private val recentFlags: BoundedQueue<Boolean> = BoundedQueue<Boolean>(3)

    init {
        checkType = CheckType.KILLAURA
    }

    override fun onTick() {
        // Because of the post-increment, calls return while the old value is 0 to 45, so analysis
        // runs on the 47th call after each reset.
        if (tickCount++ <= SAMPLE_TIMES) return
        // Needs at least three attacks and a non-empty yaw queue, since the statistics below need
        // samples to work on.
        if (hitCount > MIN_HITTED && yawDeltas.any()) {
            analyzeRotations()
        }
        // Counters and queues are cleared whether or not the window was analysed, so each window
        // stands alone.
        hitCount = 0
        tickCount = 0
        yawDeltas.reset()
        pitchDeltas.reset()
    }

    override fun onEntityAttack(entityId: Int) {
        hitCount++
    }

    override fun onRotation(packetType: PacketType?, yaw: Float, pitch: Float) {
        val ydiff: Float = StatsUtil.angleDelta(yaw, lastYaw)
        val pdiff = Math.abs(pitch - lastPitch)
        lastYaw = yaw
        lastPitch = pitch
        // Both queues get one entry per rotation packet and are reset together, so they always
        // hold the same number of samples.
        yawDeltas.enqueue(ydiff)
        pitchDeltas.enqueue(pdiff)
    }

    private fun analyzeRotations() {
        val yRotationAverage = yawDeltas.average()
        val yRotationStdev = StatsUtil.standardDeviation(yawDeltas)
        val yRotationKurtosis = StatsUtil.kurtosis(yawDeltas)
        // The ranges appear only in the flag message and take no part in the decision.
        val yRotationRange =
            yawDeltas.maxOf { it } - yawDeltas.minOf { it }
        val pRotationAverage = pitchDeltas.average()
        val pRotationStdev = StatsUtil.standardDeviation(pitchDeltas)
        val pRotationKurtosis = StatsUtil.kurtosis(pitchDeltas)
        val pRotationRange =
            pitchDeltas.maxOf { it } - pitchDeltas.minOf { it }
        // All six statistics must be below their limits, so the constants act as upper bounds.
        // Example: yaw average 4, stdev 3, kurtosis 2 with pitch average 1, stdev 0.5, kurtosis 1
        // flags, while a pitch stdev of 12 alone clears the window.
        val hit = ((yRotationAverage < MIN_ALLOW_AVERAGE
                && yRotationStdev < MIN_ALLOW_STDEV
                && yRotationKurtosis < ALLOW_KURTOSIS)
                && (pRotationAverage < MIN_ALLOW_AVERAGE
                && pRotationStdev < MIN_ALLOW_STDEV
                && pRotationKurtosis < ALLOW_KURTOSIS))
        if (hit) {
            recentFlags.enqueue(true)
            Bukkit.broadcastMessage(decryptString(2023, -26085) + yRotationRange + decryptString(2019, 31860) + pRotationRange)
        } else {
            recentFlags.enqueue(false)
        }
        // Judged only once three results are held. Two flagged windows among the three trigger the
        // warning, and the history is then cleared so the next warning needs a fresh set of three.
        if (recentFlags.isFull()) {
            val totalhit: Int = recentFlags.count({ x -> x!! })
            if (totalhit >= MIN_FLAG) {
                Bukkit.broadcastMessage(ChatColor.RED.toString() + decryptString(2022, -16296) + player.getName() + decryptString(2020, -4682))
                recentFlags.reset()
            }
        }
        // The six statistics are broadcast after every analysed window, flagged or not.
        Bukkit.broadcastMessage(
            decryptString(2021, -26283) + NumberFormatter.format(yRotationAverage)
                    + decryptString(2018, -10164) + NumberFormatter.format(yRotationStdev)
                    + decryptString(2016, -1879) + NumberFormatter.format(yRotationKurtosis)
                    + decryptString(2017, 24240) + NumberFormatter.format(pRotationAverage)
                    + decryptString(2016, -1879) + NumberFormatter.format(pRotationStdev)
                    + decryptString(2016, -1879) + NumberFormatter.format(pRotationKurtosis)
        )
    }

    companion object {
        /**
         * Number of ticks that must pass before the samples are analyzed
         */
        private const val SAMPLE_TIMES = 45

        /**
         * Number of rotation samples kept per axis
         */
        private const val ALLOW_SAMPLES = 40

        /**
         * Number of attacks in the sampling time that must be exceeded
         */
        private const val MIN_HITTED = 2

        /**
         * Minimum number of flags among the recent results to trigger a warning
         */
        private const val MIN_FLAG = 2

        /**
         * Minimum allowable average
         */
        private const val MIN_ALLOW_AVERAGE = 10.0

        /**
         * Minimum allowable standard deviation
         */
        private const val MIN_ALLOW_STDEV = 10.0

        /**
         * Minimum allowable standard Kurtosis
         */
        private const val ALLOW_KURTOSIS = 8.0

        /**
         * Keys mixed into each chunk of the packed message table
         */
        private val CHUNK_KEYS = intArrayOf(90, 87, 72, 92, 64, 99, 47)

        /**
         * Seed table indexed by the first character of an encrypted message
         */
        private val KEY_TABLE = intArrayOf(
            141, 151, 16, 73, 89, 144, 33, 29, 178, 39,
            107, 158, 254, 150, 251, 24, 130, 134, 164, 135,
            19, 117, 75, 160, 68, 204, 223, 222, 159, 172,
            69, 59, 88, 13, 192, 171, 110, 143, 137, 202,
            162, 57, 81, 100, 43, 131, 224, 129, 28, 15,
            211, 247, 142, 76, 186, 49, 235, 2, 55, 9,
            220, 123, 167, 83, 72, 200, 50, 181, 229, 36,
            125, 201, 219, 67, 122, 232, 3, 25, 71, 5,
            207, 241, 11, 139, 35, 246, 64, 116, 239, 103,
            148, 44, 136, 54, 46, 84, 106, 161, 119, 87,
            132, 237, 0, 77, 108, 213, 79, 231, 90, 4,
            221, 51, 58, 149, 22, 105, 128, 255, 111, 177,
            62, 12, 146, 126, 245, 127, 244, 140, 252, 95,
            165, 70, 226, 188, 115, 234, 225, 78, 121, 191,
            249, 98, 45, 242, 166, 205, 194, 61, 7, 236,
            47, 152, 53, 189, 180, 65, 91, 215, 18, 203,
            233, 198, 248, 195, 1, 38, 185, 40, 52, 34,
            197, 253, 183, 30, 214, 74, 93, 179, 99, 86,
            10, 216, 154, 124, 41, 63, 133, 209, 153, 94,
            176, 21, 85, 42, 32, 199, 217, 56, 238, 48,
            228, 250, 92, 157, 14, 168, 114, 212, 208, 173,
            31, 101, 66, 20, 6, 190, 243, 145, 240, 102,
            187, 210, 17, 113, 37, 193, 120, 155, 60, 96,
            23, 182, 138, 80, 147, 163, 174, 227, 82, 175,
            112, 118, 26, 109, 156, 27, 218, 104, 184, 97,
            196, 169, 206, 230, 8, 170
        )

        /**
         * Encoded messages by index and their decoded, cached counterparts; both hold eight slots.
         */
        private val encryptedStrings: Array<String?>
        private val decryptedStrings: Array<String?>

        init {
            // The table is packed in two segments of length-prefixed chunks
            val strings = arrayOfNulls<String>(8)
            var count = 0
            var packed = ""
            // Each chunk is preceded by one character whose code is the next chunk's length; the
            // first length and XOR key of each segment are set directly here and at the segment
            // switch.
            var chunkLength = '\b'.code
            var xorKey = 102
            var pos = -1
            var secondSegment = false
            while (true) {
                pos++
                val chars = packed.substring(pos, pos + chunkLength).toCharArray()
                var j = 0
                do {
                    // Each character is XORed with the segment key mixed with one of CHUNK_KEYS,
                    // cycling through the seven keys by position within the chunk.
                    chars[j] = (chars[j].code xor (xorKey xor CHUNK_KEYS[j % 7])).toChar()
                    j++
                } while (j < chars.size)
                strings[count++] = String(chars).intern()
                pos += chunkLength
                if (pos < packed.length) {
                    chunkLength = packed[pos].code
                    continue
                }
                // At the end of a segment, the state is reloaded for the second segment after the
                // first one, and the loop stops after the second.
                if (secondSegment) break
                packed = ""
                chunkLength = '\t'.code
                pos = -1
                xorKey = 117
                secondSegment = true
            }
            encryptedStrings = strings
            decryptedStrings = arrayOfNulls<String>(8)
        }

        /**
         * Decodes a message of the table once and caches it
         */
        private fun decryptString(id: Int, key: Int): String? {
            // Maps the id to a table slot; ids 2016 to 2023 land on slots 0 to 7, for example 2016
            // xor 0x7e1 = 1.
            val index = (id xor 0x7e1) and 0xffff
            if (decryptedStrings[index] == null) {
                val chars = encryptedStrings[index]!!.toCharArray()
                // The first encoded character picks a seed that is subtracted from each of the two
                // low bytes of key, wrapping mod 256. For example, key 0x1234 with seed 0x40 gives
                // evenKey 0x34 - 0x40 + 256 = 244 and oddKey 0x12 - 0x40 + 256 = 210.
                val seed = KEY_TABLE[chars[0].code and 0xff]
                var evenKey = (key and 0xff) - seed
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((key and 0xffff) ushr 8) - seed
                if (oddKey < 0) {
                    oddKey += 256
                }
                for (pos in chars.indices) {
                    if (pos % 2 == 0) {
                        chars[pos] = (chars[pos].code xor evenKey).toChar()
                        // After each character is decoded, its key rotates right by three bits
                        // within a byte and mixes in that decoded character. Each key therefore
                        // depends on all earlier characters of the same parity.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[pos].code) and 0xff
                    } else {
                        chars[pos] = (chars[pos].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[pos].code) and 0xff
                    }
                }
                // Cached per slot, so later calls with the same id return the stored string
                // without decoding again.
                decryptedStrings[index] = String(chars).intern()
            }
            return decryptedStrings[index]
        }
    }
}
