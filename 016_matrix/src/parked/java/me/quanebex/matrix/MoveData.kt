/*
 * Holds one player movement between two positions, together with flags and prediction values that
 * checks can change after creation. fromEvent builds it from a PlayerMoveEvent: positions and
 * distances come from the event, ground, sneak, sprint and potion state come from the caller, and
 * invalid, tags and the predictions start at false, empty or zero. equals and hashCode cover every
 * constructor field. toString joins labels fetched through decodeString, which fills a per-slot
 * cache from the table that the companion init builds.
 */
package me.quanebex.matrix

import org.bukkit.World
import org.bukkit.block.Block
import org.bukkit.entity.Player
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.potion.PotionEffectType
import org.bukkit.util.Vector

/**
 * Many fields are var, so equals and hashCode change whenever a check reassigns to, verticalDist,
 * tags, the predictions or sneak. An instance mutated while held in a hash-based collection can no
 * longer be found there.
 */
class MoveData(
    val player: Player,
    val world: World,
    val from: Vector,
    var to: Vector,
    var verticalDist: Double,
    val horizontalDist: Double,
    val fromGround: Boolean,
    val toGround: Boolean,
    var ignoreMoveCheck: Boolean,
    var invalid: Boolean,
    var tags: List<String>,

    var prePredictHorizonMove: Double,
    var speedAttribute: Float,
    var predX: Double,
    var predZ: Double,

    var sneak: Boolean,
    val sprint: Boolean,

    val potions: Set<PotionEffectType>
) {
    /**
     * Recomputed on every access from the integer block coordinates of from, so it is the block
     * containing the start point.
     */
    val fromBlock: Block
        get() = world.getBlockAt(from.blockX, from.blockY, from.blockZ)
    /**
     * Reads to at call time, so reassigning to changes which block is returned.
     */
    val toBlock: Block
        get() = world.getBlockAt(to.blockX, to.blockY, to.blockZ)

    /**
     * Compares the primitive fields first and the object fields last, so most unequal moves are
     * rejected before any object equals call.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is MoveData) return false
        // Checks canEqual in the reverse direction, so equality still holds in both directions if
        // canEqual is ever narrowed.
        if (!other.canEqual(this)) return false
        if (verticalDist.compareTo(other.verticalDist) != 0) return false
        if (horizontalDist.compareTo(other.horizontalDist) != 0) return false
        if (fromGround != other.fromGround) return false
        if (toGround != other.toGround) return false
        if (ignoreMoveCheck != other.ignoreMoveCheck) return false
        if (invalid != other.invalid) return false
        if (prePredictHorizonMove.compareTo(other.prePredictHorizonMove) != 0) return false
        if (speedAttribute.compareTo(other.speedAttribute) != 0) return false
        if (predX.compareTo(other.predX) != 0) return false
        if (predZ.compareTo(other.predZ) != 0) return false
        if (sneak != other.sneak) return false
        if (sprint != other.sprint) return false
        if (player != other.player) return false
        if (world != other.world) return false
        if (from != other.from) return false
        if (to != other.to) return false
        if (tags != other.tags) return false
        return potions == other.potions
    }

    protected fun canEqual(other: Any?): Boolean = other is MoveData

    /**
     * Starts at 1 and folds each field in as result * 59 + its hash, using the same fields as
     * equals so equal moves hash alike. Each double folds its 64 bits by xoring the high half into
     * the low half. For example, verticalDist 0.0 has all-zero bits, so result becomes 59 after
     * the first step. Booleans add 79 when true and 97 when false.
     */
    override fun hashCode(): Int {
        var result = 1
        val verticalDistBits = verticalDist.toBits()
        result = result * 59 + (verticalDistBits ushr 32 xor verticalDistBits).toInt()
        val horizontalDistBits = horizontalDist.toBits()
        result = result * 59 + (horizontalDistBits ushr 32 xor horizontalDistBits).toInt()
        result = result * 59 + if (fromGround) 79 else 97
        result = result * 59 + if (toGround) 79 else 97
        result = result * 59 + if (ignoreMoveCheck) 79 else 97
        result = result * 59 + if (invalid) 79 else 97
        val prePredictBits = prePredictHorizonMove.toBits()
        result = result * 59 + (prePredictBits ushr 32 xor prePredictBits).toInt()
        // A Float is already 32 bits wide, so its bit pattern is added without folding.
        result = result * 59 + speedAttribute.toBits()
        val predXBits = predX.toBits()
        result = result * 59 + (predXBits ushr 32 xor predXBits).toInt()
        val predZBits = predZ.toBits()
        result = result * 59 + (predZBits ushr 32 xor predZBits).toInt()
        result = result * 59 + if (sneak) 79 else 97
        result = result * 59 + if (sprint) 79 else 97
        result = result * 59 + player.hashCode()
        result = result * 59 + world.hashCode()
        result = result * 59 + from.hashCode()
        result = result * 59 + to.hashCode()
        result = result * 59 + tags.hashCode()
        result = result * 59 + potions.hashCode()
        return result
    }

    /**
     * Places a decoded label before each field value. Each label is decoded on first use and then
     * read from the cache.
     */
    override fun toString(): String {
        return decodeString(4037, 8050) + player + decodeString(4038, -6942) + world +
                decodeString(4039, 8260) + from + decodeString(4040, -28255) + to +
                decodeString(4036, 28622) + verticalDist + decodeString(4046, 7286) + horizontalDist +
                decodeString(4034, -22160) + fromGround + decodeString(4054, -14032) + toGround +
                decodeString(4045, 8393) + ignoreMoveCheck + decodeString(4044, -15506) + invalid +
                decodeString(4033, -20732) + tags + decodeString(4042, -6313) + prePredictHorizonMove +
                decodeString(4041, 18073) + speedAttribute + decodeString(4043, 24952) + predX +
                decodeString(4055, 22247) + predZ + decodeString(4032, 11915) + sneak +
                decodeString(4047, 7615) + sprint + decodeString(4035, -31363) + potions + ""
    }

    companion object {
        @JvmStatic
        fun fromEvent(
            event: PlayerMoveEvent,
            fromGround: Boolean,
            toGround: Boolean,
            ignoreForFlyCheck: Boolean,
            speedAttribute: Float,
            sneak: Boolean,
            sprint: Boolean,
            typeSet: Set<PotionEffectType>
        ): MoveData {
            // verticalDist is to.y minus from.y, so it is positive when moving up. For example, y
            // 64.0 to 64.42 gives 0.42. world is taken from the from location.
            return MoveData(
                player = event.player,
                world = event.from.world,
                from = event.from.toVector(),
                to = event.to.toVector(),
                verticalDist = event.to.y - event.from.y,
                horizontalDist = LocationUtil2.horizontalDistance(event.from, event.to),
                fromGround = fromGround,
                toGround = toGround,
                ignoreMoveCheck = ignoreForFlyCheck,
                invalid = false,
                tags = emptyList(),
                prePredictHorizonMove = 0.0,
                speedAttribute = speedAttribute,
                predX = .0,
                predZ = .0,
                sneak = sneak,
                sprint = sprint,
                potions = typeSet
            )
        }

        @JvmStatic
        private fun decodeString(id: Int, seed: Int): String {
            // Maps the id to a cache slot. For example, 4037 xor 4039 is 2 and 4039 maps to 0; the
            // ids used in toString land in slots 0 to 17, which matches the 18-slot arrays.
            val index = id xor 4039 and 65535
            // Each slot is decoded at most once. Calls are not synchronized, so two threads may
            // both decode a slot, but they compute the same string.
            if (decodedStrings[index] == null) {
                val charArray: CharArray = encodedStrings[index]!!.toCharArray()
                // The low byte of the first encoded char picks a TABLE entry, which is subtracted
                // from both starting keys.
                val tableKey: Int = TABLE[charArray[0].code and 255]
                // The seed's low byte sets the key for even positions, and its next byte sets the
                // key for odd positions. For example, seed 0x1234 gives 0x34 and 0x12 before the
                // TABLE offset. A negative result wraps by adding 256, which keeps each key in
                // 0..255.
                var evenKey = (seed and 255) - tableKey
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((seed and 65535) ushr 8) - tableKey
                if (oddKey < 0) {
                    oddKey += 256
                }
                // After each char, its key is rotated right by 3 within 8 bits and xored with the
                // decoded char. Decoding must therefore run left to right, and a wrong char
                // corrupts every later char of the same parity.
                for (pos in charArray.indices) {
                    val c = charArray[pos]
                    if (pos % 2 == 0) {
                        charArray[pos] = (c.code xor evenKey).toChar()
                        evenKey = (evenKey ushr 3 or (evenKey shl 5) xor charArray[pos].code) and 255
                    } else {
                        charArray[pos] = (c.code xor oddKey).toChar()
                        oddKey = (oddKey ushr 3 or (oddKey shl 5) xor charArray[pos].code) and 255
                    }
                }
                // Interned, so every caller gets the same String instance for a slot.
                decodedStrings[index] = String(charArray).intern()
            }
            // The non-null assertion holds because the slot was filled just above if it was empty.
            return decodedStrings[index]!!
        }

        /**
         * Cycled by position modulo 7 when init unmasks each segment.
         */
        @JvmStatic
        private val KEYS: IntArray = intArrayOf(99, 85, 86, 86, 38, 64, 91)
        @JvmStatic
        private val TABLE: IntArray = intArrayOf(
            116, 39, 24, 236, 235, 85, 145, 171, 75, 2, 56, 9, 114, 166,
            225, 183, 198, 47, 4, 248, 63, 82, 58, 40, 33, 32, 27, 167, 72, 78,
            214, 29, 128, 28, 51, 239, 196, 138, 107, 232, 5, 199, 181, 66,
            242, 153, 203, 52, 31, 213, 120, 80, 190, 194, 91, 204, 155, 175,
            43, 158, 71, 127, 89, 237, 10, 94, 129, 1, 130, 117, 41, 25, 156,
            37, 252, 152, 144, 118, 50, 210, 60, 53, 178, 139, 62, 191, 34,
            86, 157, 142, 251, 74, 186, 220, 125, 163, 8, 79, 19, 42, 109,
            205, 149, 70, 88, 172, 174, 0, 64, 69, 77, 244, 176, 35, 159, 131,
            216, 150, 93, 20, 209, 230, 105, 173, 11, 110, 249, 233, 97, 169,
            185, 6, 111, 245, 154, 137, 206, 126, 81, 121, 104, 168, 122, 224,
            193, 100, 184, 101, 147, 68, 161, 218, 219, 45, 179, 240, 197,
            254, 231, 22, 48, 13, 228, 222, 103, 229, 115, 124, 18, 23, 83, 55,
            95, 146, 141, 44, 226, 113, 211, 136, 26, 189, 162, 247, 106, 98,
            165, 30, 241, 16, 84, 238, 140, 73, 21, 123, 57, 15, 177, 133, 36,
            215, 212, 12, 134, 164, 250, 182, 246, 46, 201, 243, 208, 90, 76,
            38, 221, 217, 253, 7, 54, 61, 255, 59, 202, 170, 192, 187, 223,
            143, 112, 87, 65, 102, 207, 3, 17, 108, 49, 119, 200, 195, 160, 99,
            180, 14, 151, 188, 227, 234, 92, 135, 96, 67, 148, 132
        )
        /**
         * Filled by init in segment order and indexed by the slot that decodeString computes.
         */
        @JvmStatic
        private val encodedStrings: Array<String?>
        /**
         * Lazily filled cache, parallel to encodedStrings, with one entry per slot.
         */
        @JvmStatic
        private val decodedStrings: Array<String?>

        init {
            // Slots are numbered consecutively across both blobs, so 18 must cover every segment
            // or the store throws.
            val strings = arrayOfNulls<String>(18)
            var index = 0
            // Two blobs of length-prefixed segments, each XOR-masked with its own key
            var blob = ""
            // Key and first segment length for the first blob; the second blob gets its own pair
            // below.
            var key = 111
            var segmentLength = 7
            // Starts at -1 so the increment at the top of the loop lands on 0. Later increments
            // skip the length char that follows each segment.
            var offset = -1
            var secondBlob = false
            // Each segment's chars are xored with key xor KEYS[pos % 7]. The char right after a
            // segment gives the next segment's length. Reaching the end of the first blob switches
            // to the second, and the loop stops at the end of the second.
            while (true) {
                offset++
                val chars: CharArray = blob.substring(offset, offset + segmentLength).toCharArray()
                for (pos in chars.indices) {
                    chars[pos] = (chars[pos].code xor (key xor KEYS[pos % 7])).toChar()
                }
                strings[index++] = String(chars).intern()
                offset += segmentLength
                if (offset < blob.length) {
                    segmentLength = blob[offset].code
                    continue
                }
                if (secondBlob) {
                    break
                }
                secondBlob = true
                blob = ""
                key = 22
                segmentLength = 8
                offset = -1
            }
            // Assigned only after the loop, so both vals are set exactly once.
            encodedStrings = strings
            decodedStrings = arrayOfNulls<String>(18)
        }
    }

}
