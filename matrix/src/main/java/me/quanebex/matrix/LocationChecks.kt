/*
 * Screens incoming client movement packets for impossible coordinates and rotations, flagging the
 * player and kicking them when either is found. onPacketReceiving runs the checks. Position is
 * checked first and returns early, so a bad position skips the rotation checks. Look-type packets
 * are then patched in place by replacing infinite yaw or pitch, resetting huge yaw and clamping
 * pitch. Flag messages come from decryptString, which decodes each table entry once and caches it,
 * while kickPlayer defers the kick to the scheduler and schedules it at most once.
 */
package me.quanebex.matrix

import com.comphenix.protocol.PacketType
import com.comphenix.protocol.events.PacketContainer
import com.comphenix.protocol.reflect.StructureModifier
import org.bukkit.Bukkit
import org.bukkit.Location
import kotlin.math.abs

class LocationChecks(playerData: PlayerData) : AbstractCheck(playerData) {
    /**
     * Shared by both flying-packet branches, so an invalid position and an invalid rotation
     * together print at most one console line per 1000 ms.
     */
    private var lastThrottleTime = 0L
    /**
     * Set once a kick is scheduled and never cleared here, so later violations on this check
     * object schedule no further kicks.
     */
    private var kickScheduled = false

    init {
        checkType = CheckType.BADPACKETS
    }

    override fun onPacketReceiving(packetType: PacketType, packetContainer: PacketContainer): Boolean {
        if (PacketSender.isFlyingPacket(packetType) && !PacketSender.isIgnored(packetType)) {
            val doubles = packetContainer.doubles
            val floats = packetContainer.float

            // Reads doubles 0, 1 and 2 as x, y and z. The same three values are appended to the
            // flag details below.
            if (!isPositionValid(doubles)) {
                val now = System.currentTimeMillis()
                if (now - lastThrottleTime > 1000) {
                    println(decryptString(2285, 7166))
                    lastThrottleTime = System.currentTimeMillis()
                }
                flag(decryptString(2282, -21493),
                    decryptString(2286, 26736) + doubles.read(0) + "" + doubles.read(1) + "" + doubles.read(2), 1000)
                kickPlayer()
                return true
            }

            if (!isRotationValid(floats)) {
                // Zeroes yaw and pitch in the packet itself before flagging.
                floats.write(0, 0.0f)
                floats.write(1, 0.0f)
                val now = System.currentTimeMillis()
                if (now - lastThrottleTime > 1000) {
                    println(decryptString(2280, 3925))
                    lastThrottleTime = System.currentTimeMillis()
                }
                flag(decryptString(2287, -21624), decryptString(2274, 9328), 1000)
                kickPlayer()
                return true
            }
        }

        // Also reached by ignored flying packets and by look packets that passed the checks above.
        // yaw and pitch are read once, so the later tests see the original values even after a
        // write. For example, a pitch of negative infinity is first written as 0 and then, because
        // abs gives infinity, overwritten with -90.
        if (packetType == PacketType.Play.Client.LOOK || packetType == PacketType.Play.Client.POSITION_LOOK) {
            val floats = packetContainer.float
            val yaw = floats.read(0) as Float
            val pitch = floats.read(1) as Float

            if (yaw == Float.NEGATIVE_INFINITY) {
                floats.write(0, 0.0f)
                flag(decryptString(2287, -21624), decryptString(2284, -3628), 1)
            }
            if (pitch == Float.NEGATIVE_INFINITY) {
                floats.write(1, 0.0f)
                flag(decryptString(2287, -21624), decryptString(2281, -5315), 1)
            }

            // Only large positive yaw is reset here. Pitch is clamped to its range, so 120 becomes
            // 90 and -95 becomes -90.
            if (yaw >= 100000f) floats.write(0, 0f)
            if (abs(pitch) > 90f) floats.write(1, if (pitch > 0f) 90.0f else -90.0f)
        }

        return false
    }

    private fun kickPlayer() {
        if (kickScheduled) return
        // If the player is missing or offline, nothing is scheduled and kickScheduled stays false,
        // so a later violation can try again.
        val bukkitPlayer = playerData.player ?: return
        if (bukkitPlayer.isOnline) {
            kickScheduled = true
            // The kick runs in a task on the server scheduler rather than directly inside the
            // packet handler.
            Bukkit.getScheduler().runTask(Matrix.getInstance(), Runnable {
                bukkitPlayer.kickPlayer(decryptString(2283, -15080))
            })
        }
    }

    companion object {

        private object StringConfig {
            /**
             * Nine slots, indexed by decryptString through the id-to-index mapping.
             */
            val encryptedStrings = arrayOfNulls<String>(9)

            // Unpacks the length-prefixed segments of both literals, each char masked by salt and position
            init {
                var count = 0
                var data = ""
                var length = data.length
                var segmentLength = 9
                var pos = -1
                var salt = 27
                var secondLiteral = false
                while (true) {
                    pos++
                    if (data.isEmpty()) break
                    val chars = data.substring(pos, pos + segmentLength).toCharArray()
                    var index = 0
                    do {
                        val mask = when (index % 7) {
                            0 -> 34
                            1 -> 116
                            2 -> 53
                            3 -> 108
                            4 -> 68
                            5 -> 65
                            else -> 33
                        }
                        chars[index] = (chars[index].code xor (salt xor mask)).toChar()
                        index++
                    } while (index < chars.size)
                    encryptedStrings[count++] = String(chars).intern()
                    pos += segmentLength
                    if (pos < length) {
                        segmentLength = data[pos].code
                        continue
                    }
                    if (secondLiteral) break
                    data = ""
                    length = data.length
                    segmentLength = 37
                    pos = -1
                    salt = 110
                    secondLiteral = true
                }
            }
        }

        private object StringCache {
            /**
             * Holds each decoded string after its first decode, so each table entry is decoded
             * only once.
             */
            val decryptCache = arrayOfNulls<String>(9)
        }

        private object DecryptionKeys {
            val decryptKeys = intArrayOf(
                38, 219, 70, 45, 245, 104, 131, 159, 218, 138, 133, 211, 14, 77, 157, 61,
                151, 64, 183, 88, 187, 100, 174, 86, 1, 82, 249, 177, 201, 94, 163, 4,
                224, 115, 158, 190, 85, 124, 185, 139, 160, 227, 145, 103, 199, 123, 202, 95,
                16, 0, 17, 144, 110, 39, 253, 194, 231, 141, 215, 102, 130, 176, 108, 106,
                156, 10, 134, 208, 57, 13, 66, 200, 3, 15, 119, 109, 33, 55, 236, 34,
                125, 191, 58, 165, 188, 182, 241, 68, 173, 222, 8, 129, 23, 247, 155, 73,
                43, 9, 238, 162, 237, 47, 87, 143, 2, 41, 36, 24, 181, 206, 128, 93,
                19, 22, 83, 25, 80, 169, 254, 6, 142, 52, 147, 205, 196, 232, 167, 250,
                44, 175, 252, 195, 248, 217, 74, 150, 20, 192, 49, 67, 71, 153, 76, 50,
                240, 235, 126, 28, 63, 207, 78, 62, 59, 255, 35, 251, 30, 132, 113, 189,
                27, 56, 101, 120, 171, 21, 148, 228, 112, 184, 42, 179, 26, 118, 137, 221,
                79, 11, 117, 97, 233, 164, 243, 239, 178, 12, 18, 170, 203, 72, 210, 230,
                122, 213, 197, 135, 98, 229, 198, 99, 161, 31, 29, 53, 75, 140, 180, 136,
                96, 46, 168, 172, 51, 226, 90, 204, 152, 216, 60, 91, 116, 40, 84, 223,
                69, 54, 149, 234, 193, 225, 209, 146, 32, 111, 121, 5, 107, 114, 48, 154,
                81, 7, 89, 212, 37, 92, 214, 127, 166, 186, 244, 246, 65, 242, 220, 105
            )
        }

        // Decodes a table entry on first use with two rolling byte keys, alternating by position
        private fun decryptString(id: Int, key: Int): String {
            // Both xor and 'and' are infix and apply left to right, giving (id xor 2282) and
            // 65535. For example, 2282 maps to 0, 2285 to 7 and 2274 to 8, all within the nine
            // slots.
            val index = id xor 2282 and 65535
            StringCache.decryptCache[index]?.let { return it }
            // If a slot is empty, it returns "$" followed by the id instead of throwing.
            val chars = StringConfig.encryptedStrings[index]?.toCharArray() ?: return "\$" + id
            val keyIndex = DecryptionKeys.decryptKeys[chars[0].code and 255]
            // The low byte of key seeds the even positions and bits 8 to 15 seed the odd ones.
            // Each seed has the looked-up table byte subtracted and is wrapped into 0..255. For
            // example, key 7166 splits into 254 and 27 before the subtraction.
            var evenKey = (key and 255) - keyIndex
            if (evenKey < 0) evenKey += 256
            var oddKey = ((key and 65535) ushr 8) - keyIndex
            if (oddKey < 0) oddKey += 256
            for (pos in chars.indices) {
                if (pos % 2 == 0) {
                    chars[pos] = (chars[pos].code xor evenKey).toChar()
                    // Each key rotates right by 3 bits within a byte, then has the just-decoded
                    // char mixed in. Every output char therefore depends on all earlier chars at
                    // the same parity.
                    evenKey = ((evenKey ushr 3) or (evenKey shl 5)) xor chars[pos].code and 255
                } else {
                    chars[pos] = (chars[pos].code xor oddKey).toChar()
                    oddKey = ((oddKey ushr 3) or (oddKey shl 5)) xor chars[pos].code and 255
                }
            }
            StringCache.decryptCache[index] = String(chars).intern()
            return StringCache.decryptCache[index]!!
        }

        /**
         * Accepts coordinates only if each axis is strictly within 3.0E7 in magnitude, including
         * y.
         */
        fun isLocationValid(location: Location): Boolean {
            val x = location.x
            val y = location.y
            val z = location.z
            return isFinite(x) && isFinite(y) && isFinite(z) &&
                    abs(x) < 3.0E7 && abs(z) < 3.0E7 && abs(y) < 3.0E7
        }

        /**
         * Stricter on height than isLocationValid: y must stay under 30000 in magnitude. For
         * example, y = 31000 passes isLocationValid but fails here.
         */
        fun isPositionValid(modifier: StructureModifier<Double>): Boolean {
            val x = modifier.read(0)
            val y = modifier.read(1)
            val z = modifier.read(2)
            return isFinite(x) && isFinite(y) && isFinite(z) &&
                    abs(x) < 3.0E7 && abs(z) < 3.0E7 && abs(y) < 30000.0
        }

        fun isRotationValid(modifier: StructureModifier<Float>): Boolean {
            // The !! throws if either float field reads as null.
            val yaw = modifier.read(0)!!
            val pitch = modifier.read(1)!!
            return isFinite(yaw) && isFinite(pitch) && !yaw.isNaN() && !pitch.isNaN()
        }

        fun isFinite(value: Double): Boolean {
            // Every comparison with NaN is false, so NaN fails this test as well as both
            // infinities.
            return value > Double.NEGATIVE_INFINITY && value < Double.POSITIVE_INFINITY
        }

        private fun isFinite(value: Float): Boolean {
            // Widening to double keeps infinities and NaN, so the result matches the Double
            // version.
            val d = value.toDouble()
            return d > Double.NEGATIVE_INFINITY && d < Double.POSITIVE_INFINITY
        }
    }
}
