/*
 * Detects players who do not move as the server's knockback told them to. When an entity-velocity
 * packet for the player's own entity has an upward speed above 0.1 and some horizontal speed,
 * onPacketSending stores it as the pending velocity with a random transaction id. onTick then
 * sends a transaction packet carrying that id, and onPlayerMove marks the velocity matched once a
 * move fits it. onPacketReceiving waits for the second answer to that id, then raises or lowers a
 * shared cooldown score and flags the player when it climbs past 4.
 */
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

class VelocityCheck2(playerData: PlayerData) : AbstractCheck(playerData) {
    /**
     * Violation score kept between 0 and 20: each unmatched velocity adds 2 and each matched one
     * removes 3.
     */
    private var cooldown = 0

    /**
     * One knockback the server sent, in blocks per tick, with the flags that track its transaction
     * round trip.
     */
    private open class VelocityData(
        val x: Double,
        val y: Double,
        val z: Double,
        val transactionId: Short
    ) {
        /**
         * Set by onPlayerMove once a move's vertical and horizontal deltas fit this velocity.
         */
        var matched: Boolean = false
        val sendTime: Long = TimeUtil.currentTime()
        /**
         * Set once the deciding transaction answer has been handled, so later answers with the
         * same id are ignored.
         */
        var notified: Boolean = false
        /**
         * Stops onTick from sending the transaction more than once; onPacketReceiving clears it to
         * request a second send.
         */
        var sent: Boolean = false
        /**
         * Set by the first answer to the transaction id, so the second answer becomes the deciding
         * one.
         */
        var answered: Boolean = false

        companion object {
            private val COORDINATE_FORMAT: String

            init {
                val chars = "".toCharArray()
                for (i in chars.indices) {
                    val mask = when (i % 7) {
                        0 -> 65
                        1 -> 7
                        2 -> 1
                        3 -> 102
                        4 -> 91
                        5 -> 82
                        else -> 53
                    }
                    chars[i] = (chars[i].toInt() xor (102 xor mask)).toChar()
                }
                COORDINATE_FORMAT = String(chars).intern()
            }
        }

        // 格式化数据
        fun formatCoordinates(): String = String.format(
            COORDINATE_FORMAT,
            MathUtil.roundDoubleToThousandths(x),
            MathUtil.roundDoubleToThousandths(y),
            MathUtil.roundDoubleToThousandths(z)
        )

        // 仅比较速度分量与发送时间
        override fun equals(other: Any?): Boolean {
            if (other === this) return true
            if (other !is VelocityData) return false
            if (!other.canEqual(this)) return false
            // Double.compare treats NaN as equal to NaN and tells 0.0 from -0.0, which agrees with
            // the toBits values used in hashCode.
            if (java.lang.Double.compare(x, other.x) != 0) return false
            if (java.lang.Double.compare(y, other.y) != 0) return false
            if (java.lang.Double.compare(z, other.z) != 0) return false
            return sendTime == other.sendTime
        }

        /**
         * A subclass can override this to refuse equality, so the check in equals stays symmetric.
         */
        protected open fun canEqual(other: Any?): Boolean = other is VelocityData

        override fun hashCode(): Int {
            var result = 1
            val xBits = x.toBits()
            // Each 64-bit value is folded to 32 bits by XORing its high half into its low half.
            // Only the fields that equals compares are hashed.
            result = result * 59 + (xBits ushr 32 xor xBits).toInt()
            val yBits = y.toBits()
            result = result * 59 + (yBits ushr 32 xor yBits).toInt()
            val zBits = z.toBits()
            result = result * 59 + (zBits ushr 32 xor zBits).toInt()
            result = result * 59 + (sendTime ushr 32 xor sendTime).toInt()
            return result
        }
    }

    /**
     * Only the latest qualifying velocity is kept, and a new one replaces it even if it is still
     * unanswered.
     */
    private var pendingVelocity: VelocityData? = null

    init {
        setCheckType(CheckType.VELOCITY)
    }

    override fun onPacketSending(packetType: PacketType, packetContainer: PacketContainer, event: PacketEvent): Boolean {
        if (packetType != PacketType.Play.Server.ENTITY_VELOCITY) return false
        if (event.isCancelled) return false // 如果事件被取消 则直接返回

        // Index 0 is the entity id. Velocities for other entities are ignored.
        val attachId = packetContainer.getIntegers().read(0) as Int // 获取实体ID
        val player = event.player ?: return false
        if (attachId != player.entityId) return false // 如果实体不是玩家 则直接返回

        // The packet carries velocity as integers scaled by 8000, so a raw 3200 becomes 0.4. A raw
        // vy of 800 gives exactly 0.1, which is rejected below.
        val vx: Double = (packetContainer.getIntegers().readSafely(1) as Int).toDouble() / 8000
        val vy: Double = (packetContainer.getIntegers().readSafely(2) as Int).toDouble() / 8000
        val vz: Double = (packetContainer.getIntegers().readSafely(3) as Int).toDouble() / 8000

        // 忽略非跳跃
        if(vy <= 0.1) return false

        // 忽略非位移
        if(vx == 0.0 && vz == 0.0) return false

        // Gives an id from 0 to 126, so a late answer to an earlier velocity matches only if the
        // same id is drawn again.
        val transactionId = Random().nextInt(127).toShort()

        pendingVelocity = VelocityData(
            x = vx,
            y = vy,
            z = vz,
            transactionId = transactionId
        )

        return false
    }

    override fun onPacketReceiving(packetType: PacketType, packetContainer: PacketContainer): Boolean {
        if (packetType != PacketType.Play.Client.TRANSACTION) return false

        // The client echoes the id that the server put in short field 0.
        val transactionId = packetContainer.getShorts().readSafely(0) as Short

        val velocity = pendingVelocity ?: return false
        if (transactionId != velocity.transactionId) return false
        if (velocity.notified) return false
        // 同一tick收到速度与事件交易的客户端先回应, 再发送按该速度的移动; 第二次事件交易的回应在该移动之后
        if (!velocity.matched && !velocity.answered) {
            // Clearing sent makes onTick send the same id again. Its answer then arrives after the
            // move that applied the velocity.
            velocity.answered = true
            velocity.sent = false
            return false
        }
        // From here on, this velocity is scored only once.
        velocity.notified = true

        Logger.debug(
            decryptString(11554, 9063) + this.player.getName()
            + decryptString(11553, -27567) + transactionId +
                    decryptString(11552, -25254) + velocity.matched + ""
        )

        if(!velocity.matched) {
            // Starting from 0, misses raise the score to 2, then 4 with no flag, and then to 6,
            // which flags. A later match lowers 6 to 3.
            cooldown = min(20, cooldown + 2)
            if(cooldown <= 4) return false
            flag(
                decryptString(11555, 1565),
                decryptString(11559, -12206) + velocity.formatCoordinates() + decryptString(11558, 31629) + cooldown,
                1
            )
        } else {
            cooldown = max(0, cooldown - 3)
        }

        return false
    }

    override fun onTick() {
        val velocity = pendingVelocity ?: return
        // Runs on each tick but sends at most once per request, because of the sent flag.
        if(velocity.sent) return
        velocity.sent = true

        val transactionPacket = PacketContainer(PacketType.Play.Server.TRANSACTION)
        // Window 0 with accepted set to false. The client answers with the same short id, and
        // onPacketReceiving reads that id back.
        transactionPacket.getIntegers().writeSafely(0, 0)
        transactionPacket.getShorts().writeSafely(0, velocity.transactionId)
        transactionPacket.getBooleans().writeSafely(0, false)
        PacketSender.sendPacket(player, transactionPacket)
    }

    override fun onPlayerMove(event: PlayerMoveEvent, from: Location, to: Location, fromGround: Boolean, toGround: Boolean) {
        val velocity = pendingVelocity ?: return
        if(!velocity.matched) {
            // Vertical move this event. It must equal the knockback's y or a normal jump's
            // take-off speed to within 0.001.
            val vet = to.y - from.y
            // Both accepted cases fall through to the horizontal test. Any other vertical delta
            // leaves the velocity unmatched for now.
            if(abs(vet - velocity.y) <= 1e-3) {

            } else if(abs(vet - getJumpVelocity()) <= 1e-3) {

            } else {
                return
            }

            // 比较水平位移与预测的速度
            val predict = Vector(velocity.x, 0.0, velocity.z)
            val actual = Vector(to.x - from.x, 0.0, to.z - from.z)
            // With a prediction of (0.4, 0.3) and an actual move of (0.38, 0.29), the distance is
            // about 0.0224, which is within 0.026.
            val distance = predict.distance(actual)
            // A move that starts on the ground gets 0.2 more slack, so a 0.15 miss passes from the
            // ground but not in the air.
            val maxDistance = 0.026 + if(fromGround) 0.2 else 0.0

            if(distance <= maxDistance) {
                velocity.matched = true
            }
        }
    }

    private fun getJumpVelocity(): Double {
        // Adds 0.1 per level reported by PlayerUtil2 for the jump effect, so level 2 gives 0.62.
        return 0.42 + PlayerUtil2.getPotionLevel(player, PotionEffectType.JUMP) * 0.1
    }


    companion object {
        private val encodedStrings: Array<String?>

        /**
         * Cache of results from decryptString, filled lazily by index.
         */
        private val decodedStrings = arrayOfNulls<String>(6)
        private val keys = intArrayOf(
            47, 169, 45, 251, 18, 216, 11, 72, 155, 242,
            255, 24, 176, 33, 178, 109, 198, 224, 247, 40,
            61, 147, 83, 207, 167, 253, 191, 85, 241, 107,
            114, 164, 145, 219, 67, 116, 74, 32, 91, 151,
            128, 183, 44, 134, 80, 101, 15, 99, 112, 79,
            144, 193, 230, 46, 250, 36, 28, 88, 139, 106,
            182, 52, 115, 117, 84, 215, 125, 192, 236, 23,
            122, 31, 5, 196, 89, 58, 227, 120, 68, 94,
            152, 252, 21, 59, 161, 38, 111, 25, 66, 20,
            177, 212, 172, 171, 232, 60, 204, 244, 213, 1,
            180, 187, 174, 157, 199, 168, 81, 131, 14, 75,
            190, 104, 166, 132, 71, 249, 37, 70, 129, 100,
            234, 146, 63, 165, 35, 97, 42, 142, 86, 143,
            206, 162, 189, 78, 214, 29, 158, 43, 201, 140,
            92, 108, 119, 39, 7, 121, 210, 53, 124, 50,
            240, 239, 221, 179, 149, 243, 254, 135, 77, 237,
            34, 188, 55, 173, 90, 49, 123, 27, 96, 203,
            194, 130, 62, 73, 229, 48, 93, 200, 0, 82,
            136, 95, 102, 235, 238, 225, 64, 137, 218, 209,
            186, 195, 103, 2, 231, 170, 138, 87, 141, 30,
            217, 223, 118, 127, 159, 246, 13, 160, 4, 153,
            175, 57, 3, 12, 133, 22, 150, 220, 56, 222,
            226, 9, 105, 163, 245, 8, 41, 16, 181, 10,
            185, 6, 208, 154, 26, 113, 202, 110, 51, 197,
            65, 54, 211, 126, 17, 19, 98, 233, 156, 205,
            184, 69, 76, 248, 228, 148
        )

        init {
            val strings = arrayOfNulls<String>(6)
            var count = 0
            // 两段数据: (数据, 首段长度, 密钥), 之后每段长度由段前的字符给出
            for ((data, firstLength, dataKey) in listOf(Triple("", 7, 83), Triple("", 30, 21))) {
                var length = firstLength
                var offset = -1
                while (true) {
                    // The increment at the top steps past the character that gave this segment's
                    // length, so each segment begins right after its length character.
                    offset++
                    val chunk = data.substring(offset, offset + length).toCharArray()
                    for (j in chunk.indices) {
                        val mask = when (j % 7) {
                            0 -> 38
                            1 -> 114
                            2 -> 62
                            3 -> 60
                            4 -> 124
                            5 -> 100
                            else -> 26
                        }
                        chunk[j] = (chunk[j].toInt() xor (dataKey xor mask)).toChar()
                    }
                    strings[count++] = String(chunk).intern()
                    offset += length
                    if (offset >= data.length) break
                    length = data[offset].toInt()
                }
            }
            encodedStrings = strings
        }

        private fun decryptString(seed: Int, key: Int): String {
            // The seed is mapped to an array index by XOR with a fixed constant. The result must
            // fall within the six slots.
            val index = (seed xor 0x2D23) and 0xFFFF

            // 若已解密过 直接返回
            decodedStrings[index]?.let { return it }

            // 解密流程
            val encrypted = encodedStrings[index]!!.toCharArray()
            // The first character picks a table entry. That entry is subtracted from the low and
            // high bytes of the key, and each result is wrapped into 0 to 255 to give the two
            // starting states.
            val seedHigh = keys[encrypted[0].toInt() and 0xFF]
            var state0 = (key and 0xFF) - seedHigh
            if (state0 < 0) state0 += 256
            var state1 = (key and 0xFFFF ushr 8) - seedHigh
            if (state1 < 0) state1 += 256

            for (i in encrypted.indices) {
                if (i % 2 == 0) {
                    encrypted[i] = (encrypted[i].toInt() xor state0).toChar()
                    // Even and odd characters use separate states. Each state is rotated right by
                    // 3 within a byte and mixed with the character just decoded, so every
                    // character depends on the ones before it.
                    state0 = ((state0 ushr 3 or (state0 shl 5)) xor encrypted[i].toInt()) and 0xFF
                } else {
                    encrypted[i] = (encrypted[i].toInt() xor state1).toChar()
                    state1 = ((state1 ushr 3 or (state1 shl 5)) xor encrypted[i].toInt()) and 0xFF
                }
            }

            // 存储并返回
            decodedStrings[index] = String(encrypted).intern()
            return decodedStrings[index]!!
        }
    }
}
