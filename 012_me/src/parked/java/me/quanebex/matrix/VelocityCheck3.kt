/*
 * Detects clients that do not apply server-sent velocity by pairing each outgoing velocity with a
 * transaction round trip. onPacketSending stores the latest velocity that has both an upward and a
 * sideways part as the pending entry. onTick then sends a TRANSACTION carrying that entry's id,
 * and onPlayerMove marks the entry verified when a movement matches the prediction.
 * onPacketReceiving waits for matching replies. The first reply to an unverified entry rearms the
 * send so a second transaction goes out, and the next reply settles the entry, raising or lowering
 * a penalty that flags above 4. The debug and flag texts come from the table-decoding helpers at
 * the bottom of the file.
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

/**
 * Holds at most one pending velocity per player, and a new velocity packet replaces it even while
 * an older one is still unsettled.
 */
class VelocityCheck3(playerData: PlayerData) : Check(playerData) {
    /**
     * Failure score kept in 0..20. Each failed settlement adds 2 and each passed one subtracts 3,
     * so from zero three failures in a row (2, 4, 6) are needed before the first flag.
     */
    private var penalty = 0
    private var pending: PendingVelocity? = null

    init {
        setCheckType(CheckType.VELOCITY)
    }

    override fun onPacketSending(
        packetType: PacketType,
        packetContainer: PacketContainer,
        event: PacketEvent
    ): Boolean {
        if (packetType !== PacketType.Play.Server.ENTITY_VELOCITY) return false
        if (event.isCancelled) return false
        val entity: Int = packetContainer.integers.read(0)
        if (event.player == null || entity != event.player.entityId) return false
        // The division by 8000 turns the packet's integer units into blocks per tick, so a raw
        // 4000 becomes 0.5.
        val velX: Double = packetContainer.integers.readSafely(1) / 8000.0
        val velY: Double = packetContainer.integers.readSafely(2) / 8000.0
        val velZ: Double = packetContainer.integers.readSafely(3) / 8000.0

        //Only velocities with an upward and a horizontal component are checked
        if (velY <= 0.1) return false
        if (velX == 0.0 && velZ == 0.0) return false

        //Prepare transaction id
        val transactionId: Short = Random().nextInt(127).toShort()

        //Only the latest velocity is tracked
        pending = PendingVelocity(velX, velY, velZ, transactionId)
        return false
    }

    override fun onPacketReceiving(packetType: PacketType, packetContainer: PacketContainer): Boolean {
        //The TRANSACTION received back from the client
        if (packetType !== PacketType.Play.Client.TRANSACTION) return false
        val action: Short = packetContainer.shorts.readSafely(0)

        //Process for requested verify
        val pv = pending ?: return false
        // Ids are drawn from 0..126, so a reply is matched on its short value alone; replies
        // carrying any other value leave the entry untouched.
        if (action != pv.transactionId) return false
        if (pv.warned) return false

        //A client that gets the velocity and the transaction in one tick replies before the move that applies the velocity;
        //the reply to a second transaction comes after that move
        if (!pv.verified && !pv.answered) {
            // Clearing sent makes the next onTick send a second transaction with the same id,
            // which gives the move that applies the velocity time to verify the entry before it is
            // judged.
            pv.answered = true
            pv.sent = false
            return false
        }

        //Each reply is handled only once
        pv.warned = true
        CommandDispatcher.debug(
            decryptString(
                -18865,
                12670
            ) + player.name + decryptString(-18869, -18667) + action
                    + decryptString(-18867, -879) + pv.verified + ""
        )
        // Reaching here unverified means no move between the replies matched the prediction. An
        // entry verified before its first reply skips the rearm and is judged on that first reply.
        if (!pv.verified) {
            //Verification is not correct
            penalty = min(20, penalty + 2)
            // A single miss after a clean record only builds score, because flagging needs the
            // penalty above 4.
            if (penalty > 4) flag(
                decryptString(
                    -18870,
                    10360
                ), decryptString(
                    -18868,
                    -16614
                ) + pv.describe() + decryptString(-18866, -5582) + penalty, 1
            )
        } else {
            penalty = max(0, penalty - 3)
        }
        return false
    }

    /**
     * Sends at most one transaction per pending entry until onPacketReceiving clears sent.
     */
    override fun onTick() {
        val pv = pending ?: return
        if (pv.sent) return
        pv.sent = true

        //Tell the client to reply back to us, when it was received
        val p = PacketContainer(PacketType.Play.Server.TRANSACTION)
        // The client's reply carries the same action short, which onPacketReceiving compares with
        // transactionId.
        p.integers.writeSafely(0, 0)
        p.shorts.writeSafely(0, pv.transactionId)
        p.booleans.writeSafely(0, false)
        PacketUtil.sendPacket(player, p)
    }

    override fun onPlayerMove(event: PlayerMoveEvent, from: Location, to: Location, fromGround: Boolean, toGround: Boolean) {
        val pv = pending ?: return
        // Once an entry is verified, later moves cannot undo the result.
        if (pv.verified) return

        //Check for vertical moving
        val vet = to.y - from.y
        // The vertical step must match the predicted Y within 0.001, or else a jump's first step.
        // Any other move is ignored, and verification waits for a later move.
        if (abs(vet - pv.predictedY) > 0.001) {
            if (abs(vet - expectedJumpHeight()) > 0.001) {
                return
            }
        }

        //Validate for horizontal moving
        val predict = Vector(pv.predictedX, 0.0, pv.predictedZ)
        val actual = Vector(to.x - from.x, 0.0, to.z - from.z)
        val distance: Double = predict.distance(actual)
        // The tolerance is 0.026 in the air and 0.226 when the move starts on ground. For example,
        // predicted (0.5, 0.3) against actual (0.4, 0.3) gives a distance of 0.1, which is
        // accepted only from ground.
        val maxDistance = run {
            var result = 0.026
            if (fromGround) result += 0.2
            result
        }

        //Check for horizontal moving
        if (distance <= maxDistance) {
            pv.verified = true
        }
    }

    private fun expectedJumpHeight(): Double {
        // With no jump effect the amplifier term adds nothing, giving 0.42; an amplifier value of
        // 1 gives 0.52.
        return 0.42 + PlayerStateUtil.getPotionAmplifier(player, PotionEffectType.JUMP) * 0.1
    }

    /**
     * Represents un-verified velocity packets
     * after `sent` is true, the next transaction acknowledgement will cause the packet checked
     *
     * @property predictedX predict for the sent velocity packet on X axis
     * @property predictedY predict for the sent velocity packet on Y axis
     * @property predictedZ predict for the sent velocity packet on Z axis
     * @property transactionId id of the transaction sent after the velocity
     */
    open class PendingVelocity(
        val predictedX: Double,
        val predictedY: Double,
        val predictedZ: Double,
        val transactionId: Short
    ) {
        //The result will reset to false when the pending was created
        //The result will be true only if the PlayerMoveEvent was triggered and the movement is acceptable
        var verified = false
        /**
         * Captured when the entry is constructed, and read only by equals and hashCode.
         */
        val sendTime = TimeUtil.currentTime()
        /**
         * Set by onTick once a transaction for this entry is out, and cleared once to request the
         * second one.
         */
        var sent = false
        /**
         * Set when the entry is settled, after which every further reply is ignored.
         */
        var warned = false
        /**
         * Marks that the first reply of an unverified entry has been consumed.
         */
        var answered = false

        fun describe(): String = formatTemplate.format(
            MathUtil.roundToThousandths(predictedX),
            MathUtil.roundToThousandths(predictedY),
            MathUtil.roundToThousandths(predictedZ)
        )

        /**
         * Equality uses the three predictions and sendTime, while transactionId and the status
         * flags are left out; hashCode folds the same four values so equal entries hash alike.
         */
        open override fun equals(other: Any?): Boolean {
            if (other === this) return true
            if (other !is VelocityCheck3.PendingVelocity) return false
            val other: VelocityCheck3.PendingVelocity = other
            // canEqual lets a subclass refuse equality in both directions.
            if (!other.canEqual(this as Any)) return false
            if (this.predictedX.compareTo(other.predictedX) != 0) return false
            if (this.predictedY.compareTo(other.predictedY) != 0) return false
            if (this.predictedZ.compareTo(other.predictedZ) != 0) return false
            if (this.sendTime != other.sendTime) return false
            return true
        }

        protected open fun canEqual(other: Any?): Boolean {
            return other is VelocityCheck3.PendingVelocity
        }

        open override fun hashCode(): Int {
            val PRIME = 59
            var result = 1
            val `$predictedX`: Double = this.predictedX
            // Each 64-bit value is folded by xoring its high and low halves and then mixed in with
            // the prime 59.
            result = result * PRIME + (`$predictedX`.toBits().ushr(32) xor `$predictedX`.toBits()).toInt()
            val `$predictedY`: Double = this.predictedY
            result = result * PRIME + (`$predictedY`.toBits().ushr(32) xor `$predictedY`.toBits()).toInt()
            val `$predictedZ`: Double = this.predictedZ
            result = result * PRIME + (`$predictedZ`.toBits().ushr(32) xor `$predictedZ`.toBits()).toInt()
            val `$sendTime`: Long = this.sendTime
            result = result * PRIME + (`$sendTime` ushr 32 xor `$sendTime`).toInt()
            return result
        }

        companion object {
            private const val formatTemplate =
                ""
        }

    }

}

/**
 * Filled once when the file is loaded, holding partly decoded strings that decryptString unmasks
 * further by index.
 */
private val stringTable: Array<String?> = decodeStringTable()

/**
 * Per-index cache of fully decoded strings, with one slot for each of the six entries in
 * stringTable.
 */
private val stringCache: Array<String?> = arrayOfNulls(6)

/**
 * Indexed by the low byte of a string's first char, giving the offset that decryptString subtracts
 * from both key bytes.
 */
private val keyTable: IntArray = intArrayOf(
    21,
    193,
    212,
    182,
    46,
    247,
    73,
    152,
    225,
    177,
    1,
    155,
    7,
    245,
    204,
    28,
    10,
    215,
    83,
    97,
    85,
    50,
    8,
    128,
    244,
    99,
    162,
    154,
    203,
    231,
    219,
    132,
    232,
    242,
    129,
    218,
    93,
    206,
    61,
    62,
    169,
    69,
    147,
    68,
    188,
    202,
    81,
    141,
    13,
    57,
    63,
    95,
    31,
    72,
    78,
    243,
    5,
    224,
    67,
    98,
    117,
    103,
    26,
    53,
    181,
    131,
    112,
    190,
    45,
    55,
    249,
    229,
    130,
    144,
    116,
    120,
    64,
    159,
    17,
    125,
    18,
    220,
    89,
    14,
    42,
    109,
    166,
    214,
    106,
    4,
    29,
    70,
    236,
    227,
    118,
    3,
    115,
    252,
    91,
    110,
    79,
    149,
    207,
    49,
    102,
    196,
    107,
    137,
    9,
    44,
    40,
    119,
    189,
    199,
    86,
    223,
    94,
    96,
    198,
    0,
    87,
    124,
    82,
    52,
    201,
    234,
    122,
    210,
    222,
    133,
    168,
    157,
    58,
    160,
    20,
    248,
    43,
    205,
    92,
    246,
    185,
    74,
    195,
    211,
    176,
    33,
    170,
    150,
    23,
    100,
    213,
    123,
    39,
    230,
    111,
    36,
    71,
    32,
    113,
    11,
    108,
    127,
    134,
    65,
    197,
    139,
    101,
    146,
    183,
    153,
    254,
    179,
    60,
    167,
    186,
    19,
    200,
    237,
    163,
    16,
    15,
    151,
    250,
    192,
    104,
    184,
    140,
    208,
    37,
    6,
    34,
    77,
    158,
    142,
    105,
    174,
    217,
    51,
    126,
    12,
    171,
    145,
    114,
    238,
    35,
    138,
    48,
    38,
    209,
    54,
    172,
    226,
    41,
    25,
    253,
    80,
    194,
    148,
    239,
    173,
    143,
    178,
    59,
    121,
    240,
    47,
    161,
    24,
    88,
    165,
    233,
    66,
    221,
    191,
    164,
    175,
    75,
    90,
    136,
    2,
    241,
    180,
    27,
    216,
    135,
    84,
    76,
    187,
    56,
    251,
    30,
    156,
    228,
    255,
    235
)

// First decoding stage: both encoded literals are split into segments and unmasked into the table
private fun decodeStringTable(): Array<String?> {
    val table = arrayOfNulls<String>(6)
    // The first call returns the next free slot, so the second literal's segments are stored right
    // after the first.
    val count = decodeSegments("", 4, 1, table, 0)
    decodeSegments("", 23, 17, table, count)
    return table
}

// Each segment after the first is preceded by a char holding its length
private fun decodeSegments(encoded: String, firstLength: Int, key: Int, out: Array<String?>, start: Int): Int {
    // Char j of each segment is xored with key xor mask[j % 7], so the mask repeats every seven
    // chars.
    val mask = intArrayOf(52, 76, 51, 41, 10, 89, 107)
    var count = start
    var length = firstLength
    var pos = -1
    while (true) {
        // pos starts at -1 so this step lands on 0 for the first segment and steps past the length
        // char for each later one.
        pos++
        val cs = encoded.substring(pos, pos + length).toCharArray()
        for (j in cs.indices) {
            cs[j] = (cs[j].code xor (key xor mask[j % 7])).toChar()
        }
        out[count++] = String(cs).intern()
        pos += length
        // Returns start plus the number of segments stored once the encoded string is used up.
        if (pos >= encoded.length) return count
        length = encoded[pos].code
    }
}

@Suppress("SENSELESS_COMPARISON")
private fun VelocityCheck3.decryptString(seed: Int, key: Int): String {
    // The seed selects the table slot; for example, seed -18865 gives index 0.
    val index = seed xor -18865 and 65535
    if (stringCache[index] == null) {
        val cs: CharArray = stringTable.get(index)!!.toCharArray()
        val base: Int = (cs[0].code and 255)
        val modifier: Int = if (base < keyTable.size) keyTable[base] else 22
        // Both key bytes are lowered by the modifier and wrapped into 0..255. For example, a low
        // byte of 10 with modifier 21 gives -11 + 256 = 245.
        var k1: Int = (key and 255) - modifier
        if (k1 < 0) k1 += 256
        var k2: Int = ((key and 65535) ushr 8) - modifier
        if (k2 < 0) k2 += 256
        // Even positions use k1 and odd positions use k2. After each char, its key rotates right
        // by 3 within 8 bits and is xored with the decoded char, so each char depends on all
        // earlier chars of the same parity.
        for (i in cs.indices) {
            if (i % 2 == 0) {
                cs[i] = (cs[i].code xor k1).toChar()
                k1 = ((k1 ushr 3) or (k1 shl 5)) xor cs[i].code
                k1 = k1 and 255
            } else {
                cs[i] = (cs[i].code xor k2).toChar()
                k2 = ((k2 ushr 3) or (k2 shl 5)) xor cs[i].code
                k2 = k2 and 255
            }
        }
        // Caching means each index is decoded only once, and later calls return the stored string.
        stringCache.set(index, String(cs).intern())
    }
    return stringCache.get(index)!!
}
