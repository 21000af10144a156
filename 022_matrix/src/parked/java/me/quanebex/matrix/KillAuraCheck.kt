/*
 * Flags a player when their view rotations in a window with attacks are small and steady. Rotation
 * packets feed yaw and pitch deltas into two queues and attacks raise a counter. Every 47th onTick
 * call, a window with at least three attacks goes to analyzeRotations. It computes mean, standard
 * deviation and kurtosis, records pass or fail in a three-slot history and broadcasts the numbers.
 * Queues and counters are cleared at the end of each window.
 */
package me.quanebex.matrix

import com.comphenix.protocol.PacketType
import org.bukkit.Bukkit
import org.bukkit.ChatColor
import kotlin.math.abs

class KillAuraCheck(playerData: PlayerData?): Check(playerData) {
    /**
     * Last rotation seen. It starts at 0, so the first delta is measured from 0.
     */
    var lastYaw = 0f
    var lastPitch = 0f

    /**
     * ticks counts onTick calls in the current window and attacks counts onAttack calls. Both are
     * reset when the window closes.
     */
    var ticks = 0
    var attacks = 0

    /**
     * Rotation deltas for one window, capacity 40 each. Both are filled together in onRotation.
     */
    private val yawDeltas = BoundedQueue<Float>(40)
    private val pitchDeltas = BoundedQueue<Float>(40)

    /**
     * One entry per analyzed window, true when every threshold held.
     */
    private val flags = BoundedQueue<Boolean>(3)

    init {
        checkType = CheckType.KILLAURA
    }

    override fun onTick() {
        // Returns while the pre-increment count is 0 to 45, so the 47th call is the first to fall
        // through.
        if(ticks++ <= 45)
            return

        // Requires three or more attacks. The non-empty check keeps maxOf and minOf from throwing
        // on an empty queue.
        if(attacks > 2 && yawDeltas.any()) {
            analyzeRotations()
        }

        attacks = 0
        ticks = 0
        yawDeltas.clear()
        pitchDeltas.clear()
    }

    private fun analyzeRotations() {
        val yawAverage = yawDeltas.average()
        val yawStd = MathUtil2.standardDeviation(yawDeltas)
        val yawKur = MathUtil2.kurtosis(yawDeltas)
        val yawDiff = yawDeltas.maxOf { it } - yawDeltas.minOf { it };

        val pitchAverage = pitchDeltas.average()
        val pitchStd = MathUtil2.standardDeviation(pitchDeltas)
        val pitchKur = MathUtil2.kurtosis(pitchDeltas)
        val pitchDiff = pitchDeltas.maxOf { it } - pitchDeltas.minOf { it };

        // All six limits must hold. For example, yaw and pitch each with average 3, std 2 and
        // kurtosis 5 add true, while any one value at its limit adds false.
        if(yawAverage < 10 && yawStd < 10 && yawKur < 8 && pitchAverage < 10 && pitchStd < 10 && pitchKur < 8) {
            flags.add(true)
            Bukkit.broadcastMessage(decryptString(-19988, -26425)+yawDiff+decryptString(-19989, -8414)+pitchDiff)
        } else
            flags.add(false)

        // Judged only once three windows are stored. Two passes raise the alert, and clearing
        // makes the next alert need new windows.
        if(flags.isFull()) {
            val count = flags.count {
                it
            }
            if(count >= 2) {
                Bukkit.broadcastMessage(ChatColor.RED.toString() + decryptString(-19990, -9260) + player.name + decryptString(-19986, -18023))
                flags.clear()
            }
        }
        Bukkit.broadcastMessage(
                decryptString(-19992, -17926) + NumberFormatter.format(yawAverage) + decryptString(-19991, -28373) + NumberFormatter.format(yawStd)+ decryptString(-19987, 14118)
                        + NumberFormatter.format(yawKur) + decryptString(-19985, 1037) + NumberFormatter.format(pitchAverage)+ decryptString(-19987, 14118) + NumberFormatter.format(pitchStd)+ decryptString(-19987, 14118) + NumberFormatter.format(pitchKur)
        )
    }

    override fun onAttack(entityId: Int) {
        attacks++
    }

    override fun onRotation(packetType: PacketType?, yaw: Float, pitch: Float) {
        val deltaYaw = MathUtil2.angleDifference(yaw, lastYaw)
        val deltaPitch = abs(pitch - lastPitch)

        // Stored after computing the deltas, so the next packet is measured against this one.
        lastYaw = yaw
        lastPitch = pitch

        yawDeltas.add(deltaYaw)
        pitchDeltas.add(deltaPitch)
    }

companion object {

    /**
     * Cycled by position in init: char j uses charKeys[j % 7], XORed with its block's k1.
     */
    private val charKeys = intArrayOf(72, 2, 123, 66, 70, 10, 9)

    private val byteTable = intArrayOf(
        152, 154, 0, 2, 30, 35, 175, 114, 202, 15, 241, 138, 108, 33, 28, 211,
        244, 65, 184, 106, 31, 72, 22, 231, 188, 120, 153, 37, 80, 50, 48, 88,
        200, 218, 129, 171, 83, 94, 26, 81, 217, 74, 55, 110, 11, 47, 75, 144,
        42, 117, 43, 3, 21, 181, 245, 236, 54, 17, 243, 97, 198, 113, 78, 216,
        159, 190, 233, 156, 220, 70, 246, 169, 158, 13, 92, 16, 252, 95, 44, 141,
        187, 143, 242, 176, 248, 185, 5, 163, 57, 118, 103, 133, 29, 38, 59, 62,
        225, 240, 46, 6, 149, 249, 228, 8, 207, 23, 45, 67, 36, 24, 172, 111,
        85, 130, 251, 160, 238, 41, 148, 219, 157, 210, 87, 162, 235, 195, 196, 247,
        109, 229, 90, 136, 204, 234, 174, 194, 93, 82, 180, 178, 127, 145, 222, 18,
        86, 214, 73, 104, 91, 232, 84, 155, 126, 166, 98, 14, 132, 32, 66, 58,
        165, 19, 179, 124, 255, 177, 223, 197, 168, 167, 227, 203, 79, 134, 191, 213,
        25, 170, 183, 121, 77, 212, 69, 205, 173, 63, 115, 137, 253, 139, 27, 254,
        230, 34, 99, 52, 49, 192, 102, 119, 221, 226, 105, 142, 147, 60, 146, 51,
        164, 40, 135, 250, 4, 224, 20, 61, 116, 237, 161, 150, 189, 68, 123, 182,
        208, 53, 100, 122, 10, 64, 71, 206, 125, 209, 151, 140, 56, 39, 239, 12,
        7, 112, 107, 101, 96, 89, 1, 128, 193, 201, 131, 199, 76, 9, 215, 186
    )

    /**
     * One slot per string index. The first array is filled in init, the second lazily by
     * decryptString.
     */
    private val encryptedStrings: Array<String?> = arrayOfNulls(8)
    private val decryptedStrings: Array<String?> = arrayOfNulls(8)

    init {
        // i keeps counting across both blocks, so the second block's chunks take the slots after
        // the first's.
        var i = 0
        // each block is a run of chunks; every chunk after the first is prefixed by its length char
        for ((block, firstLength, k1) in arrayOf(Triple("", 15, 31), Triple("", 19, 14))) {
            var length = firstLength
            var pos = 0
            while (true) {
                val cs = block.substring(pos, pos + length).toCharArray()
                for (j in cs.indices) {
                    cs[j] = (cs[j].code xor (k1 xor charKeys[j % 7])).toChar()
                }
                encryptedStrings[i++] = String(cs).intern()
                pos += length
                if (pos >= block.length) break
                // The code of the char after a chunk gives the next chunk's length.
                length = block[pos].code
                pos++
            }
        }
    }

    private fun decryptString(index: Int, seed: Int): String {
        // For example, -19992 maps to slot 0 and -19985 to slot 7, since the XOR of the two equals
        // 19991 xor 19984.
        val slot = (index xor -19992) and 0xFFFF

        if (decryptedStrings[slot] == null) {
            val cs = encryptedStrings[slot]!!.toCharArray()

            // the first char selects the base key from the table
            val base = byteTable[cs[0].code and 0xFF]

            // The seed's two low bytes minus base, wrapped into 0..255. Seed -17926 has bytes 250
            // and 185, giving k1 = 250 - base and k2 = 185 - base.
            var k1 = (seed and 0xFF) - base
            if (k1 < 0) k1 += 256
            var k2 = ((seed and 0xFFFF) ushr 8) - base
            if (k2 < 0) k2 += 256

            // iterate every char: even→k1, odd→k2
            for (i in cs.indices) {
                if (i % 2 == 0) {
                    cs[i] = (cs[i].code xor k1).toChar()
                    // The key rotates right by 3, is XORed with the char just decoded and is
                    // masked to a byte. Each key therefore depends on the previous char of the
                    // same parity.
                    k1 = ((k1 ushr 3) or (k1 shl 5)) xor cs[i].code and 0xFF
                } else {
                    cs[i] = (cs[i].code xor k2).toChar()
                    k2 = ((k2 ushr 3) or (k2 shl 5)) xor cs[i].code and 0xFF
                }
            }
            // Cached, so each slot is decoded only once.
            decryptedStrings[slot] = String(cs).intern()
        }
        return decryptedStrings[slot]!!
    }
}
}
