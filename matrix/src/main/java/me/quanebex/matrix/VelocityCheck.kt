package me.quanebex.matrix

import com.comphenix.protocol.PacketType
import com.comphenix.protocol.events.PacketContainer
import com.comphenix.protocol.events.PacketEvent
import org.bukkit.Location
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.potion.PotionEffectType
import org.bukkit.util.Vector
import java.util.Random
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Checks that the player's movement follows knockback the server sends. An upward velocity packet
 * is stored and a transaction ping is sent after it. The moves seen before the replies decide
 * whether the velocity was applied, and misses raise a tolerance score that leads to a flag.
 */
class VelocityCheck(playerData: PlayerData) : AbstractCheck(playerData) {
    /**
     * One server velocity in blocks per tick with its ping id; sent, answered, confirmed and
     * flagged record how far the ping exchange and the move match have got.
     */
    class VelocityEntry(var velX: Double, var velY: Double, var velZ: Double, transactionId: Short) {
        var sendTime = TimeUtil.now()
        var confirmed = false
        var transactionId = 0.toShort()
        var sent = false
        var flagged = false
        var answered = false
        /**
         * Returns the three components rounded to thousandths and placed into FORMAT, for the flag
         * details.
         */
        fun describe(): String {
            return String.format(FORMAT, MathUtil.roundToThousandths(velX), MathUtil.roundToThousandths(velY), MathUtil.roundToThousandths(velZ))
        }

        /**
         * Equality uses the three velocity components and sendTime only; transactionId and the
         * status flags are ignored, and hashCode folds the same four values so equal entries hash
         * alike.
         */
        override fun equals(o: Any?): Boolean {
            if (o === this) return true
            if (o !is VelocityEntry) return false
            val other = o
            if (!other.canEqual(this as Any)) return false
            if (java.lang.Double.compare(velX, other.velX) != 0) return false
            if (java.lang.Double.compare(velY, other.velY) != 0) return false
            return if (java.lang.Double.compare(velZ, other.velZ) != 0) false else sendTime == other.sendTime
        }

        protected fun canEqual(other: Any?): Boolean {
            return other is VelocityEntry
        }

        override fun hashCode(): Int {
            val PRIME = 59
            var result = 1
            val velXBits = java.lang.Double.doubleToLongBits(velX)
            // Each 64-bit value is folded into 32 bits by XORing its high half into its low half
            // before being mixed with the prime 59.
            result = result * PRIME + (velXBits ushr 32 xor velXBits).toInt()
            val velYBits = java.lang.Double.doubleToLongBits(velY)
            result = result * PRIME + (velYBits ushr 32 xor velYBits).toInt()
            val velZBits = java.lang.Double.doubleToLongBits(velZ)
            result = result * PRIME + (velZBits ushr 32 xor velZBits).toInt()
            val sendTimeValue = sendTime
            result = result * PRIME + (sendTimeValue ushr 32 xor sendTimeValue).toInt()
            return result
        }

        init {
            this.transactionId = transactionId
        }

        companion object {
            private val FORMAT: String

            // Decodes the format string used by describe()
            init {
                val chars = "".toCharArray()
                var index = 0
                while (index < chars.size) {
                    // Each character is XORed with 88 combined with one of seven keys picked by
                    // its position modulo 7, so the key pattern repeats every seven characters.
                    val key = when (index % 7) {
                        0 -> 127
                        1 -> 91
                        2 -> 12
                        3 -> 118
                        4 -> 65
                        5 -> 25
                        else -> 52
                    }
                    chars[index] = (chars[index].code xor (88 xor key)).toChar()
                    index++
                }
                FORMAT = String(chars).intern()
            }
        }
    }

    /**
     * Score from 0 to 20: each missed velocity adds 2 and each matched one subtracts 3. A flag is
     * raised only once the score exceeds 4, e.g. two misses give 2 and then 4, and a third gives 6
     * and a flag.
     */
    private var tolerance = 0
    /**
     * Only one velocity is tracked at a time; a later velocity packet replaces this entry along
     * with its progress.
     */
    private var pendingVelocity: VelocityEntry? = null

    init {
        checkType = CheckType.VELOCITY
    }

    override fun onPacketEvent(type: PacketType, packet: PacketContainer, event: PacketEvent): Boolean {
        if (type != PacketType.Play.Server.ENTITY_VELOCITY) return false
        if (event.isCancelled) return false
        val id = packet.integers.read(0)
        val player = event.player ?: return false
        // Only velocity sent for the player's own entity is tracked; packets about other entities
        // are ignored.
        if (id != player.entityId) return false
        // Packet values are in units of 1/8000 block per tick, so a raw 3200 becomes 0.4.
        val velX = packet.integers.readSafely(1) / 8000.0
        val velY = packet.integers.readSafely(2) / 8000.0
        val velZ = packet.integers.readSafely(3) / 8000.0
        // Only clearly upward knockback that also has a horizontal part is checked.
        if (velY <= 0.1) return false
        if (velX == 0.0 && velZ == 0.0) return false
        // nextInt(127) gives an id from 0 to 126, which the client echoes back in its transaction
        // reply.
        val transactionId = Random().nextInt(127).toShort()
        pendingVelocity = VelocityEntry(velX, velY, velZ, transactionId)
        return false
    }

    override fun onPacketReceiving(type: PacketType, packet: PacketContainer): Boolean {
        if (type != PacketType.Play.Client.TRANSACTION) return false
        val id: Short = packet.shorts.readSafely(0)
        // Replies are matched to the pending entry only by id; a reply with any other id is
        // ignored.
        val v = pendingVelocity ?: return false
        if (id != v.transactionId) return false
        if (v.flagged) return false // 如果已经被debug了 不再报bug以免刷屏
        // A client that gets the velocity and the ping in one tick answers before the move that applies the velocity;
        // the answer to a second ping comes after that move
        if (!v.confirmed && !v.answered) {
            v.answered = true
            // Clearing sent makes onTick send the same id again, so the verdict comes from the
            // second reply, after the move has been seen.
            v.sent = false
            return false
        }
        // Set before logging so that later replies with this id stop at the flagged check above.
        v.flagged = true
        // Logs the player's name, the reply id and whether the move matched, joined with fixed
        // texts from decryptString.
        Matrix.getInstance().matrixLogger.log(decryptString(3891, -14051) + player!!.name + decryptString(3893, 30627) + id + decryptString(3890, -26138) + v.confirmed)
        if (!v.confirmed) {
            // confirm failed, check failed
            tolerance = min(20, tolerance + 2)
            if (tolerance > 4) flag(decryptString(3888, -23637), decryptString(3889, 23658) + v.describe() + decryptString(3892, -277) + tolerance.toString(), 1)
            return false
        }
        // A matched velocity lowers the score by 3, never below 0.
        tolerance = max(0, tolerance - 3)
        return false
    }

    override fun onTick() {
        if (pendingVelocity == null) return
        if (pendingVelocity!!.sent) return
        // sent limits the ping to one per entry until onPacketReceiving clears it after the first
        // reply, giving at most two pings per velocity.
        pendingVelocity!!.sent = true
        val pingBack = PacketContainer(PacketType.Play.Server.TRANSACTION)
        // Window id 0 with accepted false; the client answers with the same action id, which
        // onPacketReceiving matches.
        pingBack.integers.writeSafely(0, 0)
        pingBack.shorts.writeSafely(0, pendingVelocity!!.transactionId)
        pingBack.booleans.writeSafely(0, false)
        PacketSender.sendPacket(player, pingBack)
    }

    override fun onGroundMove(
        event: PlayerMoveEvent,
        from: Location,
        to: Location,
        onFromGround: Boolean,
        onToGround: Boolean
    ) {
        if (pendingVelocity == null) return
        // Once a move has matched, later moves are not examined for this entry.
        if (pendingVelocity!!.confirmed) return
        val vet: Double = to.y - from.y
        // The vertical step must equal velY within 0.001. A step matching the jump height (0.42
        // plus 0.1 per jump boost level) is also accepted, and any other step leaves the entry
        // unconfirmed.
        if (abs(vet - pendingVelocity!!.velY) > 0.001) {
            // react to current velocity failed
            if (abs(vet - playerJumpHeight) > 0.001) return
        }
        val vel2D = Vector(pendingVelocity!!.velX, 0.0, pendingVelocity!!.velZ)
        val real2D = Vector(to.x - from.x, 0.0, to.z - from.z)
        // The horizontal match is the distance between the velocity's XZ and the actual XZ step,
        // e.g. velocity (0.4, 0) against a step of (0.38, 0.01) gives about 0.022.
        val delta = vel2D.distance(real2D)
        // The allowed gap is 0.026 in the air and 0.226 when the move starts on the ground, so the
        // example above confirms either way.
        val limit = 0.026 + (if (onFromGround) 0.2 else 0.0)
        if (delta <= limit) {
            pendingVelocity!!.confirmed = true
        }
    }

    /**
     * @return Get the player's jump height
     */
    private val playerJumpHeight: Double
        get() = 0.42 + PlayerUtil.getPotionLevel(player, PotionEffectType.JUMP) * 0.1

    /**
     * Holds the fixed texts used in logs and flags, stored as encoded strings and decoded on first
     * use by decryptString.
     */
    companion object {
        // Substitution table for the first character of an encrypted string
        private val KEY_TABLE = intArrayOf(
            230, 80, 131, 170, 28, 53, 213, 14, 241, 202, 179, 27, 128, 176, 200, 204, 33, 201, 93, 145, 228, 238, 75, 138, 21, 90, 133, 30, 208, 174, 46, 37,
            50, 91, 134, 171, 126, 218, 185, 239, 191, 129, 151, 214, 5, 100, 121, 162, 190, 96, 122, 29, 246, 149, 101, 115, 117, 205, 187, 25, 67, 168, 144, 6,
            247, 166, 125, 41, 189, 181, 182, 110, 17, 74, 251, 16, 234, 11, 225, 140, 57, 152, 232, 135, 89, 92, 62, 107, 73, 42, 220, 236, 249, 47, 186, 147,
            203, 111, 252, 197, 206, 248, 195, 2, 1, 196, 95, 98, 188, 106, 194, 10, 61, 22, 81, 178, 39, 77, 217, 172, 20, 60, 175, 157, 94, 161, 240, 167,
            180, 158, 3, 154, 99, 86, 70, 120, 173, 59, 4, 9, 35, 226, 56, 55, 45, 224, 150, 253, 156, 34, 142, 58, 229, 69, 146, 32, 192, 116, 88, 193,
            216, 243, 244, 52, 26, 114, 123, 24, 141, 221, 209, 127, 219, 72, 235, 102, 79, 130, 8, 207, 119, 159, 112, 198, 64, 85, 7, 18, 83, 169, 137, 254,
            19, 183, 87, 199, 155, 136, 113, 82, 177, 242, 23, 245, 233, 44, 103, 132, 48, 165, 164, 143, 38, 76, 160, 153, 49, 84, 250, 66, 223, 78, 54, 184,
            108, 13, 211, 227, 0, 31, 163, 222, 237, 118, 124, 104, 148, 71, 212, 109, 255, 15, 139, 105, 51, 68, 97, 36, 63, 65, 12, 40, 210, 231, 215
        )

        /**
         * Six encoded entries filled by the static init and read by slot in decryptString.
         */
        private val encryptedStrings: Array<String?>
        /**
         * Cache parallel to encryptedStrings; a slot stays null until it is first decoded.
         */
        private val decodedStrings: Array<String?>

        private fun decryptString(index: Int, key: Int): String {
            // The slot is index XOR 3889 in 16 bits, so ids 3888 to 3893 map to slots 1, 0, 3, 2,
            // 5, 4, all inside the six-entry arrays.
            val slot = (index xor 3889) and 65535
            if (decodedStrings[slot] == null) { // decode once, then serve from the cache
                // An absent entry yields "$" followed by the index and is not cached, so it is
                // retried on every call.
                val chars = encryptedStrings[slot]?.toCharArray() ?: return "\$" + index
                // The starting offset comes from KEY_TABLE at the low byte of the first character,
                // with 43 used if that byte is past the table's end.
                val i2: Int = if ((chars[0].code and 255) < KEY_TABLE.size) KEY_TABLE[chars[0].code and 255] else 43
                // The low byte of key minus the offset, wrapped into 0..255; key -14051 is 0xC91D
                // in 16 bits, giving a low byte of 29 here and a high byte of 201 for state2.
                var state1 = (key and 255) - i2
                if (state1 < 0) {
                    state1 += 256
                }
                var state2 = ((key and 65535) ushr 8) - i2
                if (state2 < 0) {
                    state2 += 256
                }
                // Even positions use state1 and odd positions use state2. After each character,
                // its state is rotated right by three within 8 bits and XORed with the decoded
                // character, so each output depends on every earlier one of the same parity.
                for (i3 in chars.indices) {
                    if (i3 % 2 == 0) {
                        chars[i3] = (chars[i3].code xor state1).toChar()
                        state1 = (((state1 ushr 3) or (state1 shl 5)) xor chars[i3].code) and 255
                    } else {
                        chars[i3] = (chars[i3].code xor state2).toChar()
                        state2 = (((state2 ushr 3) or (state2 shl 5)) xor chars[i3].code) and 255
                    }
                }
                // The interned result is cached, so later calls for this slot skip decoding.
                decodedStrings[slot] = String(chars).intern()
            }
            return decodedStrings[slot]!!
        }

        /**
         * XORs each character with seed combined with a seven-key cycle picked by position modulo
         * 7.
         */
        private fun decodeChunk(chunk: String, seed: Int): String {
            val chars = chunk.toCharArray()
            var index = 0
            do {
                val key = when (index % 7) {
                    0 -> 113
                    1 -> 117
                    2 -> 12
                    3 -> 73
                    4 -> 55
                    5 -> 70
                    else -> 102
                }
                chars[index] = (chars[index].code xor (seed xor key)).toChar()
                index++
            } while (index < chars.size)
            return String(chars).intern()
        }

        // Each data string holds length-prefixed chunks; the first chunk length is fixed
        init {
            // Six slots shared by both data strings, filled in order through i1.
            val ss = arrayOfNulls<String>(6)
            var i1 = 0
            var data = ""
            var length = data.length
            var chunkLength = 30
            var i = -1
            // With i starting at -1, the first pass reads characters 0 to 29. i then points at the
            // next character, whose code gives the next chunk's length, and the increment at the
            // loop top skips it. A length of 12 there means the next chunk is characters 31 to 42.
            while (true) {
                i++
                if (data.isEmpty()) break
                ss[i1++] = decodeChunk(data.substring(i, i + chunkLength), 30)
                i += chunkLength
                if (i >= length) break
                chunkLength = data[i].code
            }
            data = ""
            length = data.length
            chunkLength = 23
            i = -1
            while (true) {
                i++
                if (data.isEmpty()) break
                // The second data string uses a fixed first length of 23 and seed 21, and its
                // chunks are placed after the first string's.
                ss[i1++] = decodeChunk(data.substring(i, i + chunkLength), 21)
                i += chunkLength
                if (i >= length) break
                chunkLength = data[i].code
            }
            encryptedStrings = ss
            decodedStrings = arrayOfNulls(6)
        }
    }
}
