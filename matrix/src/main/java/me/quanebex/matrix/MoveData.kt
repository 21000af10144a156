/*
 * Describes one player movement step: where it started and ended, its vertical and horizontal
 * distances, whether each end is on the ground, sneak and sprint state, and the active potion
 * types. It also carries fields for prediction results and flags. fromEvent builds an instance
 * from a PlayerMoveEvent with the result fields at neutral values, and later code changes them
 * through the setters. fromBlock, toBlock and getDistance are recomputed from the current fields
 * on each call. equals and hashCode use every constructor value but leave out skipped, while
 * toString joins the field values with labels that decodeString builds from companion tables and
 * caches per slot.
 */
package me.quanebex.matrix

import org.bukkit.World
import org.bukkit.block.Block
import org.bukkit.entity.Player
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.potion.PotionEffectType
import org.bukkit.util.Vector

/**
 * Keeps the constructor values as private fields, read and changed through explicit getters and
 * setters. The class is open, and canEqual lets a subclass refuse to be equal to a plain MoveData.
 */
open class MoveData(
    private val player: Player,
    private var world: World,
    private var from: Vector,
    private var to: Vector,
    private var verticalDist: Double,
    private var horizontalDist: Double,
    private val fromGround: Boolean,
    private val toGround: Boolean,
    private var ignoreMoveCheck: Boolean,
    private var invalid: Boolean,
    private var tags: List<String>,
    private var prePredictHorizonMove: Double,
    private var speedAttribute: Float,
    private var predX: Double,
    private var predZ: Double,
    private var sneak: Boolean,
    private val sprint: Boolean,
    private val potions: Set<PotionEffectType>
) {

    // Set when the move check left this move unchecked (falling into a chunk that was just loaded)
    private var skipped = false

    /**
     * Looked up on every read from the current world and from vector, so block changes are seen at
     * once; Bukkit's blockX floors the coordinate, so x = -0.5 lands in block -1 rather than 0.
     */
    val fromBlock: Block get() = world.getBlockAt(from.blockX, from.blockY, from.blockZ)
    /**
     * Same lookup for the destination; after setTo(v) this returns the block containing v, not the
     * event's original target.
     */
    val toBlock: Block get() = world.getBlockAt(to.blockX, to.blockY, to.blockZ)

    fun isFromGround(): Boolean {
        return fromGround
    }

    fun isToGround(): Boolean {
        return toGround
    }

    fun isSprint(): Boolean {
        return sprint
    }

    fun isInvalid(): Boolean {
        return invalid
    }

    fun isIgnoreMoveCheck(): Boolean {
        return ignoreMoveCheck
    }

    fun isSneak(): Boolean {
        return sneak
    }

    fun getPotions(): Set<PotionEffectType> {
        return potions
    }

    /**
     * Signed, so a positive value means upward: a rise from y 64.0 to 64.42 gives 0.42 and a drop
     * gives a negative value; setVerticalDist overwrites it without touching from or to.
     */
    fun getVerticalDist(): Double {
        return verticalDist
    }

    fun getHorizontalDist(): Double {
        return horizontalDist
    }

    fun getPrePredictHorizonMove(): Double {
        return prePredictHorizonMove
    }

    fun getSpeedAttribute(): Float {
        return speedAttribute
    }

    fun getPredX(): Double {
        return predX
    }

    fun getPredZ(): Double {
        return predZ
    }

    fun getTags(): List<String> {
        return tags
    }

    fun getTo(): Vector {
        return to
    }

    fun getFrom(): Vector {
        return from
    }

    fun getPlayer(): Player {
        return player
    }

    fun getWorld(): World {
        return world
    }

    /**
     * Replaces only the end point; verticalDist and horizontalDist are not recomputed here, so
     * code that moves the target and relies on them has to set verticalDist itself.
     */
    fun setTo(to: Vector) {
        this.to = to
    }

    fun setVerticalDist(verticalDist: Double) {
        this.verticalDist = verticalDist
    }

    fun setIgnoreMoveCheck(ignoreMoveCheck: Boolean) {
        this.ignoreMoveCheck = ignoreMoveCheck
    }

    fun setInvalid(invalid: Boolean) {
        this.invalid = invalid
    }

    /**
     * Stores the list reference as given; fromEvent starts each move with a fresh empty ArrayList.
     */
    fun setTags(tags: List<String>) {
        this.tags = tags
    }

    fun setPrePredictHorizonMove(prePredictHorizonMove: Double) {
        this.prePredictHorizonMove = prePredictHorizonMove
    }

    fun setSpeedAttribute(speedAttribute: Float) {
        this.speedAttribute = speedAttribute
    }

    fun setPredX(predX: Double) {
        this.predX = predX
    }

    fun setPredZ(predZ: Double) {
        this.predZ = predZ
    }

    fun setSneak(sneak: Boolean) {
        this.sneak = sneak
    }

    /**
     * equals, hashCode and toString leave this flag out, so two moves that differ only in it
     * compare equal and hash alike.
     */
    fun setSkipped(skipped: Boolean) {
        this.skipped = skipped
    }

    // How far the move went, in all three axes
    fun getDistance(): Double {
        return from.distance(to)
    }

    /**
     * Compares every constructor value, primitives first and object fields last, and returns false
     * at the first difference.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is MoveData) return false
        // Asking the other object's canEqual means that a subclass whose canEqual rejects plain
        // MoveData makes a plain instance's equals return false against it.
        if (!other.canEqual(this as Any)) return false
        // Double.compare rather than == makes NaN equal to NaN and tells 0.0 from -0.0, matching
        // the doubleToLongBits values hashCode uses, so equal objects hash alike.
        if (java.lang.Double.compare(verticalDist, other.verticalDist) != 0) return false
        if (java.lang.Double.compare(horizontalDist, other.horizontalDist) != 0) return false
        if (fromGround != other.fromGround) return false
        if (toGround != other.toGround) return false
        if (ignoreMoveCheck != other.ignoreMoveCheck) return false
        if (invalid != other.invalid) return false
        if (java.lang.Double.compare(
                prePredictHorizonMove,
                other.prePredictHorizonMove
            ) != 0
        ) return false
        // Float.compare follows the same rule, matching floatToIntBits in hashCode.
        if (java.lang.Float.compare(speedAttribute, other.speedAttribute) != 0) return false
        if (java.lang.Double.compare(predX, other.predX) != 0) return false
        if (java.lang.Double.compare(predZ, other.predZ) != 0) return false
        if (sneak != other.sneak) return false
        if (sprint != other.sprint) return false
        if (player != other.player) return false
        if (world != other.world) return false
        if (from != other.from) return false
        if (to != other.to) return false
        if (tags != other.tags) return false
        return if (potions != other.potions) false else true
    }

    /**
     * Returns true for any MoveData or subclass; a subclass that adds fields can override it to
     * accept only its own type.
     */
    protected open fun canEqual(other: Any?): Boolean {
        return other is MoveData
    }

    /**
     * Mixes the same fields that equals compares, starting at 1 and multiplying by 59 before each
     * addition. Most fields are mutable, so the hash changes after a setter call, and an instance
     * should not be changed while it is a key in a hash-based set or map.
     */
    override fun hashCode(): Int {
        val PRIME = 59
        var result = 1
        val verticalDistBits = java.lang.Double.doubleToLongBits(verticalDist)
        // A double folds to an int by XORing its high 32 bits onto its low 32 and keeping the low
        // half, so both halves of the bit pattern affect the hash.
        result = result * PRIME + (verticalDistBits ushr 32 xor verticalDistBits).toInt()
        val horizontalDistBits = java.lang.Double.doubleToLongBits(horizontalDist)
        result = result * PRIME + (horizontalDistBits ushr 32 xor horizontalDistBits).toInt()
        // Booleans add 79 when true and 97 when false, so a flipped flag always changes this
        // step's contribution.
        result = result * PRIME + if (fromGround) 79 else 97
        result = result * PRIME + if (toGround) 79 else 97
        result = result * PRIME + if (ignoreMoveCheck) 79 else 97
        result = result * PRIME + if (invalid) 79 else 97
        val prePredictHorizonMoveBits = java.lang.Double.doubleToLongBits(prePredictHorizonMove)
        result = result * PRIME + (prePredictHorizonMoveBits ushr 32 xor prePredictHorizonMoveBits).toInt()
        result = result * PRIME + java.lang.Float.floatToIntBits(speedAttribute)
        val predXBits = java.lang.Double.doubleToLongBits(predX)
        result = result * PRIME + (predXBits ushr 32 xor predXBits).toInt()
        val predZBits = java.lang.Double.doubleToLongBits(predZ)
        result = result * PRIME + (predZBits ushr 32 xor predZBits).toInt()
        result = result * PRIME + if (sneak) 79 else 97
        result = result * PRIME + if (sprint) 79 else 97
        // Each object field adds its own hashCode, the same objects that equals compares with !=;
        // for the list and set, the collection contracts make that content-based.
        val playerValue: Any = player
        result = result * PRIME + playerValue.hashCode()
        val worldValue: Any = world
        result = result * PRIME + worldValue.hashCode()
        val fromValue: Any = from
        result = result * PRIME + fromValue.hashCode()
        val toValue: Any = to
        result = result * PRIME + toValue.hashCode()
        val tagsValue: Any = tags
        result = result * PRIME + tagsValue.hashCode()
        val potionsValue: Any = potions
        result = result * PRIME + potionsValue.hashCode()
        return result
    }

    /**
     * Builds a label and value for every constructor field in declaration order, and skipped is
     * not included. Each label comes from decodeString with its own pair of constants.
     */
    override fun toString(): String {
        // Each first constant picks a different slot: XOR with 0xf45 maps 3906 to 7, 3904 to 5 and
        // 3924 to 17. The eighteen call sites here use every slot from 0 to 17 exactly once,
        // matching the eighteen-entry arrays.
        return decodeString(3906, -25575) + player.toString() + decodeString(3916, -24211) + world.toString() + decodeString(
                3918,
                -25423
            ) + from.toString() + decodeString(3909, -25945) + to.toString() + decodeString(
                3910,
                18950
            ) + verticalDist + decodeString(3908, -10325) + horizontalDist + decodeString(
                3904, 4707
            ) + fromGround + decodeString(3924, -1438) + toGround + decodeString(
                3925, -2406
            ) + ignoreMoveCheck + decodeString(3917, 25821) + invalid + decodeString(
                3919, -9664
            ) + tags.toString() + decodeString(3915, 7408) + prePredictHorizonMove + decodeString(
                3907, 27725
            ) + speedAttribute + decodeString(3914, 14664) + predX + decodeString(
                3912,
                7407
            ) + predZ + decodeString(3913, -8072) + sneak + decodeString(
                3905,
                -9471
            ) + sprint + decodeString(3911, -22386) + potions.toString()
    }

    /**
     * These tables are shared by every instance. decodedStrings is filled lazily, so the first
     * toString does the decoding and later calls only read the cache.
     */
    companion object {
        /**
         * Starts as five nulls and is only read or replaced through getStringTable and
         * setStringTable.
         */
        private var stringTable: Array<String?>? = arrayOfNulls(5)
        /**
         * Eighteen slots, filled in reading order by the init block and indexed by the slot
         * numbers that decodeString computes.
         */
        private val encodedStrings = arrayOfNulls<String>(0x12)
        /**
         * Cache of finished strings; a slot stays null until its first successful decodeString
         * call.
         */
        private val decodedStrings = arrayOfNulls<String>(0x12)
        /**
         * The entry picked by the first char of an encoded string is the value that decodeString
         * subtracts from both key bytes.
         */
        private val asciiTable = intArrayOf(
            0xa6,
            0x2a,
            0x42,
            0xed,
            0xaf,
            0xbd,
            0x46,
            0x24,
            0xb3,
            0x41,
            0x59,
            0x99,
            0x94,
            0xe,
            0x89,
            0xa7,
            0xb4,
            0xcf,
            0x80,
            0x4b,
            0x43,
            0xac,
            0x93,
            0x8b,
            0xfc,
            0x15,
            0x1,
            0xc8,
            0xa4,
            0x82,
            0x4e,
            0xf7,
            0x69,
            0x3b,
            0x73,
            0x39,
            0x8e,
            0xaa,
            0x52,
            0x78,
            0xc5,
            0xb5,
            0x67,
            0x92,
            0xa5,
            0xe5,
            0xa1,
            0x26,
            0x3f,
            0xca,
            0x4c,
            0x20,
            0x14,
            0x2c,
            0x37,
            0x48,
            0xfe,
            0x5e,
            0xd4,
            0x7,
            0x23,
            0x0,
            0xf6,
            0x47,
            0x98,
            0x5d,
            0x3a,
            0xdf,
            0xcb,
            0x31,
            0xc2,
            0xb,
            0x19,
            0x32,
            0x61,
            0x58,
            0xba,
            0xd9,
            0x8c,
            0xdd,
            0xdb,
            0x44,
            0x8a,
            0x9b,
            0x77,
            0xf3,
            0x36,
            0xfb,
            0xe9,
            0xfa,
            0x53,
            0xa2,
            0x6c,
            0xb1,
            0x3d,
            0x1e,
            0x95,
            0x8f,
            0x5,
            0xd3,
            0x84,
            0xa0,
            0xbc,
            0xc,
            0xfd,
            0x1c,
            0x1f,
            0x9d,
            0x50,
            0xe4,
            0x6b,
            0xcd,
            0x2,
            0x35,
            0x7f,
            0x1b,
            0x7b,
            0xeb,
            0xbe,
            0x21,
            0x97,
            0xf1,
            0xe2,
            0x6e,
            0x90,
            0x6f,
            0x30,
            0x2e,
            0x2b,
            0x22,
            0xdc,
            0x7d,
            0x33,
            0x6,
            0xab,
            0xe3,
            0x88,
            0x16,
            0x9e,
            0xc1,
            0xad,
            0x68,
            0x72,
            0xf8,
            0x5a,
            0x86,
            0x7c,
            0x5b,
            0xd7,
            0xf2,
            0x17,
            0x45,
            0x56,
            0x83,
            0xef,
            0xb7,
            0x40,
            0x57,
            0xec,
            0x96,
            0xe8,
            0x5f,
            0x49,
            0x34,
            0x6a,
            0xf0,
            0x4,
            0xc0,
            0x55,
            0xc3,
            0xe7,
            0xe0,
            0xd5,
            0xe6,
            0x64,
            0x76,
            0xd2,
            0x1a,
            0xd8,
            0x12,
            0x9,
            0x5c,
            0xd,
            0x13,
            0xda,
            0x10,
            0xcc,
            0x27,
            0xa8,
            0xea,
            0xd1,
            0xd6,
            0xc7,
            0xf9,
            0x8d,
            0x38,
            0x81,
            0xb6,
            0xae,
            0xa9,
            0xbb,
            0x54,
            0x4a,
            0x2d,
            0x8,
            0x62,
            0xb8,
            0x18,
            0xee,
            0x63,
            0x1d,
            0xc6,
            0xde,
            0x4f,
            0xc4,
            0x7e,
            0x87,
            0x11,
            0xf,
            0x9f,
            0xff,
            0x3c,
            0xb9,
            0x25,
            0x91,
            0x6d,
            0x4d,
            0x79,
            0xce,
            0xbf,
            0x9c,
            0x66,
            0x74,
            0xf4,
            0x75,
            0x60,
            0x3,
            0xe1,
            0x3e,
            0xa,
            0xf5,
            0x85,
            0x7a,
            0xb0,
            0x51,
            0x28,
            0x70,
            0x2f,
            0xc9,
            0xa3,
            0x71,
            0x9a,
            0xb2,
            0x65,
            0xd0
        )

        // Fills encodedStrings from two blobs of length-prefixed chunks, each chunk XOR-ed with its blob's key
        init {
            // The key for character k of each chunk is mask[k % 7] XORed with the blob's key, so
            // the mask repeats every seven characters; both blobs share this mask.
            val mask = intArrayOf(121, 17, 82, 104, 121, 44, 118)
            var count = 0
            var blob = ""
            var blobLength = "".length
            var chunkLength = 5
            // pos starts at -1 because the loop increments it before reading, so the first chunk
            // begins at index 0 with the preset length 5. Later chunks begin one past the char
            // that held their length.
            var pos = -1
            var blobKey = 44
            var lastBlob = false
            while (true) {
                pos++
                if (blob.isEmpty()) break
                val cs = blob.substring(pos, pos + chunkLength).toCharArray()
                var k = 0
                do {
                    cs[k] = (cs[k].toInt() xor (blobKey xor mask[k % 7])).toChar()
                    k++
                } while (k < cs.size)
                // count only grows, so chunks land in slots in reading order across both blobs;
                // more than eighteen chunks would make this assignment throw.
                encodedStrings[count++] = String(cs).intern()
                pos += chunkLength
                if (pos < blobLength) {
                    chunkLength = blob[pos].toInt()
                    continue
                }
                // When the first blob runs out, the loop switches to the second with initial
                // length 18 and key 56; lastBlob makes the end of that second blob stop the loop.
                if (lastBlob) break
                blob = ""
                blobLength = "".length
                chunkLength = 18
                pos = -1
                blobKey = 56
                lastBlob = true
            }
        }

        /**
         * Creates a move with invalid false, an empty mutable tag list and zero prediction values.
         * verticalDist is to.y minus from.y, the world comes from the from location, and
         * ignoreForFlyCheck is stored as ignoreMoveCheck.
         */
        @JvmStatic
        fun fromEvent(event: PlayerMoveEvent, fromGround: Boolean, toGround: Boolean, ignoreForFlyCheck: Boolean, speedAttribute: Float, sneak: Boolean, sprint: Boolean, typeSet: Set<PotionEffectType>): MoveData {
            return MoveData(
                event.player,
                event.from.world,
                event.from.toVector(),
                event.to.toVector(),
                event.to.y - event.from.y,
                MathUtils.horizontalDistance(event.from, event.to),
                fromGround,
                toGround,
                ignoreForFlyCheck,
                false,
                arrayListOf(),
                0.0,
                speedAttribute,
                0.0,
                0.0,
                sneak,
                sprint,
                typeSet
            )
        }

        /**
         * Replaces the shared reference with the caller's array, including null. getStringTable
         * hands back that same array, so changes made through either side are seen by both.
         */
        @JvmStatic
        fun setStringTable(table: Array<String?>?) {
            stringTable = table
        }

        @JvmStatic
        fun getStringTable(): Array<String?>? {
            return stringTable
        }

        // Decodes an entry of encodedStrings once, keyed by the two call-site constants, and caches it
        private fun decodeString(i: Int, i1: Int): String {
            // Kotlin's infix xor and and apply left to right, so this is (i xor 0xf45) and 0xffff;
            // 3909, which is 0xf45, maps to slot 0.
            val i2 = i xor 0xf45 and 0xffff
            if (decodedStrings[i2] == null) {
                // An empty slot returns "$" plus the call-site number and is not cached, so each
                // such call builds it again.
                if (encodedStrings[i2] == null) return "\$" + i
                val cs = encodedStrings[i2]!!.toCharArray()
                // The low byte of the first encoded char picks a table entry; the 41 fallback
                // applies only when that byte is past the table's end.
                val idx = cs[0].toInt() and 0xff
                val i3 = (if (idx < asciiTable.size) asciiTable[idx] else 41)
                var i4 = i1 and 0xff
                var i5: Int
                // Both keys are a byte of i1 minus the table value, wrapped into 0..255: for a low
                // byte of 0x10 and a table value of 0x20, i5 = 0x10 - 0x20 + 256 = 0xF0.
                i5 = i4 - i3
                if (i5 < 0) {
                    i5 += 256
                }
                // i6 uses bits 8 to 15 of i1, and masking to 16 bits first drops the sign bits of
                // a negative i1.
                i4 = (i1 and 0xffff) ushr 8
                var i6: Int
                i6 = i4 - i3
                if (i6 < 0) {
                    i6 += 256
                }
                // Even positions use i5 and odd positions use i6. After each char is XORed, its
                // key is rotated right by three bits within a byte and mixed with the just-decoded
                // char, so each output char depends on all earlier chars of the same parity.
                for (i7 in cs.indices) {
                    if (i7 % 2 == 0) {
                        cs[i7] = (cs[i7].toInt() xor i5).toChar()
                        i5 = ((i5 ushr 3 or (i5 shl 5)) xor cs[i7].toInt()) and 0xff
                    } else {
                        cs[i7] = (cs[i7].toInt() xor i6).toChar()
                        i6 = ((i6 ushr 3 or (i6 shl 5)) xor cs[i7].toInt()) and 0xff
                    }
                }
                // Interning makes repeated results share one String instance, and the slot then
                // serves it to every later call.
                decodedStrings[i2] = String(cs).intern()
            }
            return decodedStrings[i2]!!
        }
    }
}
