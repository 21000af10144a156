/*
 * Checks whether a player really moves with the knockback the server sends them.
 * handleVelocityPacket records an outgoing velocity as a single pending entry. onTick then sends a
 * transaction packet tagged with that entry's id, and onPlayerMove marks the entry verified once a
 * move matches it. onPacketReceiving waits for the client's second reply to that transaction,
 * asking for it by re-arming the send, before it judges the entry. An unverified entry raises a
 * violation score, which flags the player once it passes 4. All four handlers share
 * pendingVelocity and the flags on it.
 */
package me.quanebex.matrix

import com.comphenix.protocol.PacketType
import com.comphenix.protocol.events.PacketContainer
import com.comphenix.protocol.events.PacketEvent
import java.util.Random
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import org.bukkit.Location
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.potion.PotionEffectType
import org.bukkit.util.Vector

/**
 * 检测玩家是否按收到的击退速度移动
 */
class VelocityCheck(playerData: PlayerData) : FlagCheck(playerData) {
    init {
        setCheckType(CheckType.VELOCITY)
    }

    /**
     * Only one velocity is tracked at a time; each accepted velocity packet replaces it,
     * discarding any unfinished entry.
     */
    private var pendingVelocity: VelocityEntry? = null // 玩家当前待验证的速度
    /**
     * Kept between 0 and 20 by the min and max in onPacketReceiving.
     */
    private var violations: Int = 0

    /**
     * Holds one sent velocity, in blocks per tick, along with the id echoed by its transaction and
     * the progress flags the handlers step through.
     */
    private class VelocityEntry(val posX: Double, val posY: Double, val posZ: Double, val transactionId: Short) {
        /**
         * Read at construction, so two entries with equal velocity still differ in equality when
         * created at different times.
         */
        val sendTime: Long = TimeUtil.now() // 发送的时间
        var verified = false // 是否按该速度移动过
        var sent: Boolean = false // 是否发送过事件交易
        /**
         * In code this is set once the entry has been judged, so any later matching reply is
         * ignored.
         */
        var flagged: Boolean = false // 是否已收到事件交易回应
        var answered: Boolean = false // 是否已收到第一次事件交易回应

        /**
         * Rounds each axis with NumberFormat.round before filling DESCRIPTION_FORMAT; used in the
         * flag detail.
         */
        fun describe(): String {
            return String.format(
                DESCRIPTION_FORMAT,
                NumberFormat.round(posX),
                NumberFormat.round(posY),
                NumberFormat.round(posZ)
            )
        }

        // 仅按速度与发送时间比较
        override fun equals(other: Any?): Boolean {
            if (other === this) return true
            if (other !is VelocityEntry) return false
            if (!other.canEqual(this)) return false
            // Double.compareTo treats NaN as equal to NaN and 0.0 as different from -0.0, unlike
            // ==.
            if (posX.compareTo(other.posX) != 0) return false
            if (posY.compareTo(other.posY) != 0) return false
            if (posZ.compareTo(other.posZ) != 0) return false
            return sendTime == other.sendTime
        }

        protected fun canEqual(other: Any?): Boolean {
            return other is VelocityEntry
        }

        /**
         * Folds each 64-bit value into 32 bits by XORing its high half into its low half, and
         * combines them with the prime 59. It uses the same fields as equals, so equal entries
         * hash alike.
         */
        override fun hashCode(): Int {
            val prime = 59
            var result = 1
            val xBits = posX.toBits()
            result = result * prime + (xBits ushr 32 xor xBits).toInt()
            val yBits = posY.toBits()
            result = result * prime + (yBits ushr 32 xor yBits).toInt()
            val zBits = posZ.toBits()
            result = result * prime + (zBits ushr 32 xor zBits).toInt()
            result = result * prime + (sendTime ushr 32 xor sendTime).toInt()
            return result
        }

        companion object {
            private val DESCRIPTION_FORMAT: String

            init {
                // 解码描述格式
                val chars = "".toCharArray()
                var index = 0
                do {
                    // The mask repeats every 7 characters, and each character is XORed with 28 xor
                    // mask.
                    val mask = when (index % 7) {
                        0 -> 103
                        1 -> 108
                        2 -> 47
                        3 -> 90
                        4 -> 20
                        5 -> 96
                        else -> 68
                    }
                    chars[index] = (chars[index].code xor (28 xor mask)).toChar()
                    index++
                } while (index < chars.size)
                DESCRIPTION_FORMAT = String(chars).intern()
            }
        }
    }

    /**
     * Never consumes the packet: it always returns false and only records state.
     */
    override fun handleVelocityPacket(packetType: PacketType, packetContainer: PacketContainer, event: PacketEvent): Boolean {
        if (packetType != PacketType.Play.Server.ENTITY_VELOCITY) {
            return false
        }
        if (event.isCancelled) {
            return false
        }

        // Only velocity aimed at this player's own entity is of interest.
        val id: Int = packetContainer.integers.read(0)
        if (id != event.player?.entityId) {
            return false
        }

        // 加载速度数据
        val x = packetContainer.integers.readSafely(1)!! / 8000.0
        val y = packetContainer.integers.readSafely(2)!! / 8000.0
        val z = packetContainer.integers.readSafely(3)!! / 8000.0

        // 如果Y轴速度不足，直接忽略
        if (y <= 0.1) {
            return false
        }

        // A purely vertical push gives no horizontal motion to compare against, so it is skipped.
        if (x == 0.0 && z == 0.0) {
            return false
        }

        // nextInt(127) gives ids 0 to 126. The same id is reused for both transactions sent for
        // this entry.
        val transactionId = (Random().nextInt(127)).toShort()
        pendingVelocity = VelocityEntry(x, y, z, transactionId)
        return false
    }

    /**
     * Matches client transaction replies to the pending entry by action id and evaluates the entry
     * at most once.
     */
    override fun onPacketReceiving(packetType: PacketType, packetContainer: PacketContainer): Boolean {
        if (packetType != PacketType.Play.Client.TRANSACTION) {
            return false
        }

        val receiveId: Short = packetContainer.shorts.readSafely(0)
        val entry = pendingVelocity ?: return false
        if (receiveId != entry.transactionId) {
            return false
        }

        // 已处理过回应
        if (entry.flagged) {
            return false
        }

        // 同一tick收到速度与事件交易的客户端先回应, 再发送按该速度的移动; 第二次事件交易的回应在该移动之后
        if (!entry.verified && !entry.answered) {
            entry.answered = true
            entry.sent = false
            return false
        }

        // Set before logging and scoring, so a late duplicate reply cannot score the same entry
        // twice.
        entry.flagged = true
        Logger.log(
            decryptString(31041, -30087) + player.name + decryptString(31043, -3945) + receiveId
                    + decryptString(31044, -19902) + entry.verified + ""
        )

        // 未按速度移动时增加违规，否则减少违规
        if (!entry.verified) {
            // Each failure adds 2 and each success removes 3. From 0, three straight failures give
            // 2, 4, then 6, and only 6 flags. A later success drops it to 3.
            violations = min(20, violations + 2)
            if (violations > 4) {
                flag(
                    decryptString(31045, 11189),
                    decryptString(31042, 30029) + entry.describe() + decryptString(31040, 32409) + violations,
                    1
                )
            }
        } else {
            violations = max(0, violations - 3)
        }
        return false
    }

    /**
     * Sends at most one transaction per send request: sent stays true until the first reply clears
     * it.
     */
    override fun onTick() {
        val entry = pendingVelocity ?: return
        if (entry.sent) return

        // 发送一个事件交易
        entry.sent = true
        val packet = PacketContainer(PacketType.Play.Server.TRANSACTION)
        // Writes window id 0, the entry's action id and accepted=false.
        packet.integers.writeSafely(0, 0)
        packet.shorts.writeSafely(0, entry.transactionId)
        packet.booleans.writeSafely(0, false)
        PacketSender.send(player, packet)
    }

    override fun onPlayerMove(
        event: PlayerMoveEvent,
        from: Location,
        to: Location,
        fromGround: Boolean,
        toGround: Boolean
    ) {
        // Only the first matching move counts. Once verified, later moves are not checked.
        val entry = pendingVelocity ?: return

        if (!entry.verified) { // 未验证过的速度
            // 判断是否为跳跃事件
            val vet = (to.y - from.y)
            // The vertical step must equal the sent Y velocity, or the jump velocity, within
            // 0.001. Otherwise this move is not the one that applied the knockback.
            if (abs(vet - entry.posY) > 0.001 && abs(vet - getJumpVelocity()) > 0.001) {
                return
            }

            val predict = Vector(entry.posX, 0.0, entry.posZ)
            val actual = Vector(to.x - from.x, 0.0, to.z - from.z)
            val distance = predict.distance(actual)
            // Horizontal tolerance is 0.026, widened to 0.226 when the move starts on ground. For
            // example, predicted (0.3, 0.4) against actual (0.3, 0.38) gives distance 0.02 and
            // passes.
            val maxError = 0.026 + if (fromGround) 0.2 else 0.0

            if (distance <= maxError) {
                entry.verified = true
            }
        }
    }

    /**
     * Adds 0.1 per level reported for jump boost: a reported level 2 gives 0.62.
     */
    private fun getJumpVelocity(): Double {
        return 0.42 + 0.1 * NearbyPlayers.getPotionLevel(player, PotionEffectType.JUMP)
    }

    companion object {
        private val STRING_TABLE: Array<String?>
        private val STRING_CACHE: Array<String?>

        /**
         * Fills six slots in order. The first chunk's length is fixed, and each later chunk's
         * length is read from the character just after the previous chunk.
         */
        init {
            val strings = arrayOfNulls<String>(6)
            var count = 0

            // 第一段：首块长度4，密钥22
            var blob = ""
            var length = blob.length
            var chunkLength = 4
            var position = -1
            while (true) {
                position++
                strings[count++] = decodeChunk(blob.substring(position, position + chunkLength), 22)
                position += chunkLength
                if (position >= length) break
                chunkLength = blob[position].code
            }

            // 第二段：首块长度12，密钥44
            blob = ""
            length = blob.length
            chunkLength = 12
            position = -1
            while (true) {
                position++
                strings[count++] = decodeChunk(blob.substring(position, position + chunkLength), 44)
                position += chunkLength
                if (position >= length) break
                chunkLength = blob[position].code
            }

            STRING_TABLE = strings
            STRING_CACHE = arrayOfNulls(6)
        }

        /**
         * XORs each character with key xor a mask that repeats every 7 positions, then interns the
         * result.
         */
        private fun decodeChunk(chunk: String, key: Int): String {
            val chars = chunk.toCharArray()
            var index = 0
            do {
                val mask = when (index % 7) {
                    0 -> 82
                    1 -> 69
                    2 -> 4
                    3 -> 83
                    4 -> 15
                    5 -> 4
                    else -> 17
                }
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
                index++
            } while (index < chars.size)
            return String(chars).intern()
        }

        /**
         * Decodes a table entry on first use and caches it, so repeat calls return the same
         * interned string.
         */
        private fun decryptString(id: Int, key: Int): String {
            // Ids 31040 to 31045 map to indexes 0 to 5, the size of both tables. For example,
            // 31041 is 0x7941, which gives index 1.
            val index = (id xor 0x7940) and 0xffff
            if (STRING_CACHE[index] == null) {
                val chars = STRING_TABLE[index]!!.toCharArray()
                // The starting seed comes from the low byte of the entry's first character, looked
                // up in a fixed 256-entry table.
                val seed = when (chars[0].code and 0xff) {
                    0 -> 210; 1 -> 101; 2 -> 128; 3 -> 172; 4 -> 26; 5 -> 142; 6 -> 140; 7 -> 228
                    8 -> 96; 9 -> 252; 10 -> 159; 11 -> 30; 12 -> 27; 13 -> 202; 14 -> 249; 15 -> 49
                    16 -> 116; 17 -> 19; 18 -> 157; 19 -> 108; 20 -> 60; 21 -> 133; 22 -> 112; 23 -> 119
                    24 -> 29; 25 -> 173; 26 -> 13; 27 -> 143; 28 -> 109; 29 -> 59; 30 -> 121; 31 -> 84
                    32 -> 177; 33 -> 54; 34 -> 1; 35 -> 193; 36 -> 196; 37 -> 22; 38 -> 92; 39 -> 161
                    40 -> 218; 41 -> 188; 42 -> 107; 43 -> 87; 44 -> 209; 45 -> 117; 46 -> 73; 47 -> 10
                    48 -> 57; 49 -> 178; 50 -> 11; 51 -> 235; 52 -> 3; 53 -> 41; 54 -> 223; 55 -> 158
                    56 -> 51; 57 -> 70; 58 -> 100; 59 -> 127; 60 -> 187; 61 -> 131; 62 -> 165; 63 -> 138
                    64 -> 213; 65 -> 110; 66 -> 208; 67 -> 125; 68 -> 42; 69 -> 34; 70 -> 25; 71 -> 160
                    72 -> 75; 73 -> 82; 74 -> 156; 75 -> 55; 76 -> 33; 77 -> 146; 78 -> 45; 79 -> 40
                    80 -> 93; 81 -> 189; 82 -> 185; 83 -> 81; 84 -> 72; 85 -> 36; 86 -> 99; 87 -> 192
                    88 -> 129; 89 -> 85; 90 -> 230; 91 -> 216; 92 -> 232; 93 -> 169; 94 -> 171; 95 -> 166
                    96 -> 48; 97 -> 211; 98 -> 212; 99 -> 35; 100 -> 207; 101 -> 106; 102 -> 245; 103 -> 20
                    104 -> 50; 105 -> 221; 106 -> 71; 107 -> 199; 108 -> 241; 109 -> 17; 110 -> 137; 111 -> 204
                    112 -> 175; 113 -> 2; 114 -> 39; 115 -> 14; 116 -> 56; 117 -> 98; 118 -> 12; 119 -> 198
                    120 -> 243; 121 -> 61; 122 -> 197; 123 -> 231; 124 -> 181; 125 -> 219; 126 -> 95; 127 -> 244
                    128 -> 79; 129 -> 149; 130 -> 8; 131 -> 132; 132 -> 141; 133 -> 124; 134 -> 227; 135 -> 250
                    136 -> 180; 137 -> 43; 138 -> 201; 139 -> 83; 140 -> 28; 141 -> 255; 142 -> 190; 143 -> 147
                    144 -> 234; 145 -> 32; 146 -> 68; 147 -> 203; 148 -> 236; 149 -> 153; 150 -> 76; 151 -> 205
                    152 -> 174; 153 -> 206; 154 -> 167; 155 -> 254; 156 -> 24; 157 -> 134; 158 -> 253; 159 -> 37
                    160 -> 91; 161 -> 5; 162 -> 145; 163 -> 242; 164 -> 18; 165 -> 194; 166 -> 7; 167 -> 215
                    168 -> 251; 169 -> 154; 170 -> 115; 171 -> 246; 172 -> 163; 173 -> 102; 174 -> 237; 175 -> 136
                    176 -> 47; 177 -> 15; 178 -> 120; 179 -> 123; 180 -> 176; 181 -> 63; 182 -> 179; 183 -> 38
                    184 -> 225; 185 -> 151; 186 -> 139; 187 -> 184; 188 -> 111; 189 -> 89; 190 -> 170; 191 -> 66
                    192 -> 191; 193 -> 182; 194 -> 77; 195 -> 44; 196 -> 9; 197 -> 23; 198 -> 4; 199 -> 247
                    200 -> 88; 201 -> 239; 202 -> 229; 203 -> 220; 204 -> 52; 205 -> 122; 206 -> 78; 207 -> 114
                    208 -> 183; 209 -> 162; 210 -> 94; 211 -> 126; 212 -> 65; 213 -> 104; 214 -> 118; 215 -> 135
                    216 -> 226; 217 -> 80; 218 -> 0; 219 -> 214; 220 -> 62; 221 -> 64; 222 -> 74; 223 -> 164
                    224 -> 69; 225 -> 200; 226 -> 186; 227 -> 240; 228 -> 6; 229 -> 152; 230 -> 248; 231 -> 150
                    232 -> 16; 233 -> 21; 234 -> 130; 235 -> 233; 236 -> 105; 237 -> 217; 238 -> 168; 239 -> 222
                    240 -> 113; 241 -> 195; 242 -> 90; 243 -> 46; 244 -> 53; 245 -> 97; 246 -> 238; 247 -> 31
                    248 -> 148; 249 -> 155; 250 -> 58; 251 -> 86; 252 -> 144; 253 -> 224; 254 -> 103
                    else -> 67
                }
                // Even positions start from the key's low byte and odd positions from its second
                // byte, each minus the seed and wrapped into 0 to 255.
                var evenKey = (key and 0xff) - seed
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((key and 0xffff) ushr 8) - seed
                if (oddKey < 0) {
                    oddKey += 256
                }
                // After each character is decoded, its running key is rotated right by 3 within 8
                // bits and XORed with that decoded character. Each output therefore depends on the
                // characters before it at the same parity.
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor evenKey).toChar()
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
                    } else {
                        chars[i] = (chars[i].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
                    }
                }
                STRING_CACHE[index] = String(chars).intern()
            }
            return STRING_CACHE[index]!!
        }
    }
}
