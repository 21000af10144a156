/*
 * Checks whether a player's movement takes on the knockback the server sends it, using a
 * transaction packet to tell when the client must already have applied that knockback. An outgoing
 * velocity packet for the player's own entity stores a sample with a random id, and onTick then
 * sends a transaction carrying that id once. onMove marks the sample matched when a move fits it,
 * and the client's answer to the transaction decides the outcome and moves a credit score that
 * raises a flag above 4. Alert and flag texts come from the companion's decrypt.
 */
package me.quanebex.matrix

import com.comphenix.protocol.PacketType
import com.comphenix.protocol.events.PacketContainer
import com.comphenix.protocol.events.PacketEvent
import java.util.Random
import org.bukkit.Location
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.potion.PotionEffectType
import org.bukkit.util.Vector

class VelocityCheck2(playerData: PlayerData2) : Check(playerData)
{
    init
    {
        checkType = CheckType.VELOCITY
    }

    /**
     * The pending sample; each qualifying velocity packet replaces it, even if the previous one
     * was never answered.
     */
    private var velocity: VelocitySample? = null
    /**
     * Suspicion score kept between 0 and 20: it rises by 2 for each unmatched sample and falls by
     * 3 for each matched one.
     */
    private var credit = 0

    override fun onPacketSending(packetType: PacketType, packetContainer: PacketContainer, event: PacketEvent): Boolean
    {
        if(packetType != PacketType.Play.Server.ENTITY_VELOCITY) return false

        if(event.isCancelled) return false

        // The elvis binds tighter than !=, so a null player returns early; otherwise only velocity
        // aimed at the player's own entity continues.
        if(packetContainer.integers.read(0) != event.player?.entityId ?: return false) return false

        // Packet velocity is in 1/8000 block per tick, so a raw value of 3200 becomes 0.4.
        val x = packetContainer.integers.readSafely(1) / 8000.0
        val y = packetContainer.integers.readSafely(2) / 8000.0
        val z = packetContainer.integers.readSafely(3) / 8000.0

        // Ignore small velocity
        if(y <= 0.1) return false
        if(x == 0.0 && z == 0.0) return false

        // Ids run from 0 to 126; the same id is reused if onTick sends the transaction a second
        // time.
        val transactionId: Short = Random().nextInt(127).toShort() //The id of transaction packet
        velocity = VelocitySample(x, y, z, transactionId);

        return false
    }

    override fun onPacketReceiving(packetType: PacketType, packetContainer: PacketContainer): Boolean
    {
        if(packetType != PacketType.Play.Client.TRANSACTION) return false
        // Only an answer whose id equals the pending sample's id continues; with no pending sample
        // the answer is ignored.
        val id: Int = packetContainer.shorts.readSafely(0).toInt()
        velocity?.let {
            if(id != it.transactionId.toInt()) return false
            // Each sample is judged once; later answers with its id are dropped.
            if(it.alerted) return false
            // A client that gets the velocity and the transaction in one tick answers before the move that applies the velocity;
            // the answer to a second transaction comes after that move
            if(!it.matched && !it.answered)
            {
                it.answered = true
                // Clearing this makes the next onTick send the same transaction again, so the move
                // that applies the velocity can arrive before the second answer.
                it.transactionSent = false
                return false
            }
            it.alerted = true
            AlertUtil.sendAlert(
                decrypt(-3111, -14291) + player.name + decrypt(-3110, -10894) + id + decrypt(-3112, -27072) + it.matched + ""
            )
            // Example: three unmatched samples take credit 2, 4, 6, flagging on the third; a
            // matched one then brings it to 3.
            if(!it.matched)
            {
                credit = minOf(20, credit + 2)
                if(credit > 4)
                {
                    flag(decrypt(-3109, -1766), decrypt(-3108, 12885) + it.describe() + decrypt(
                        -3107,
                        18925
                    ) + credit, 1)
                }
            }
            else
            {
                credit = maxOf(0, credit - 3)
            }
        }

        return false
    }

    override fun onTick()
    {
        velocity?.let {
            // At most one transaction goes out per sample until an unmatched first answer clears
            // the flag.
            if(it.transactionSent) return
            it.transactionSent = true

            val packet = PacketContainer(PacketType.Play.Server.TRANSACTION)
            packet.integers.writeSafely(0, 0)
            packet.shorts.writeSafely(0, it.transactionId)
            packet.booleans.writeSafely(0, false)
            // Every path of the packet handlers returns false.
            ActionUtils.sendPacket(player, packet)
        }
    }

    override fun onMove(event: PlayerMoveEvent, from: Location, to: Location, fromGround: Boolean, toGround: Boolean)
    {
        if(velocity != null)
        {
            // Once a move has matched, later moves are not checked for this sample.
            if(!velocity!!.matched)
            {
                // The vertical change must equal the sent y, or a jump height, within 0.001;
                // otherwise this move is skipped and a later one may still match.
                val ydist = to.y - from.y
                // Check Y - relaxed
                if(Math.abs(ydist - velocity!!.y) > 0.001)
                {
                    // Check Jump - relaxed
                    if(Math.abs(ydist - getJumpHeight()) > 0.001)
                    {
                        return
                    }
                }

                // Check XZ
                val predict = Vector(velocity!!.x, 0.0, velocity!!.z)
                val actual = Vector(to.x - from.x, 0.0, to.z - from.z)
                val distance = predict.distance(actual)
                // Example: predicted (0.4, 0.0), actual (0.38, 0.0) gives distance 0.02, which
                // matches even off the ground; leaving the ground allows up to 0.226.
                val maxDistance =
                    (0.026 + (if(fromGround) 0.2 else 0.0))
                if(distance <= maxDistance) velocity!!.matched = true
            }
        }
    }

    private fun getJumpHeight(): Double
    {
        // Example: amplifier 1 gives 0.52.
        return 0.42 + PlayerUtil.getPotionAmplifier(player, PotionEffectType.JUMP) * 0.1
    }

    /**
     * Holds one velocity sample plus the flags that track its transaction through sending,
     * answering, matching and alerting.
     */
    open class VelocitySample(
        var x: Double,
        var y: Double,
        var z: Double,
        var transactionId: Short
    )
    {
        /**
         * Set once when the sample is created and used only by equals and hashCode.
         */
        var sendTime = TimeUtil.now();
        var matched = false
        var transactionSent = false
        var alerted = false
        var answered = false

        fun describe(): String
        {
            return String.format(format, MathUtil.round(x), MathUtil.round(y), MathUtil.round(z))
        }

        // Equality covers the velocity components and the send time only
        override fun equals(other: Any?): Boolean
        {
            if(other === this) return true
            if(other !is VelocitySample) return false
            if(!other.canEqual(this)) return false
            if(java.lang.Double.compare(x, other.x) != 0) return false
            if(java.lang.Double.compare(y, other.y) != 0) return false
            if(java.lang.Double.compare(z, other.z) != 0) return false
            return sendTime == other.sendTime
        }

        protected open fun canEqual(other: Any?): Boolean
        {
            return other is VelocitySample
        }

        override fun hashCode(): Int
        {
            // Hashes the same four fields equals compares, so equal samples hash alike.
            var result = 1
            result = result * 59 + x.hashCode()
            result = result * 59 + y.hashCode()
            result = result * 59 + z.hashCode()
            result = result * 59 + sendTime.hashCode()
            return result
        }

        companion object
        {
            // The format string used by describe, unmasked once when the class loads.
            private val format = unmask("", 6, intArrayOf(43, 52, 85, 85, 86, 70, 3))
        }
    }

    companion object
    {
        private val decryptTable = intArrayOf(
            195, 24, 175, 143, 0, 131, 6, 80, 34, 13,
            88, 223, 230, 179, 193, 45, 136, 187, 210, 29,
            79, 234, 76, 62, 250, 216, 96, 197, 22, 232,
            255, 184, 243, 28, 212, 161, 235, 59, 74, 173,
            33, 106, 238, 245, 104, 103, 66, 84, 239, 90,
            160, 54, 102, 169, 171, 149, 222, 248, 132, 153,
            51, 170, 71, 211, 39, 247, 180, 126, 165, 72,
            108, 192, 158, 220, 107, 2, 109, 125, 251, 188,
            181, 63, 174, 231, 229, 163, 186, 218, 199, 123,
            40, 111, 217, 167, 225, 41, 246, 56, 112, 101,
            113, 189, 77, 198, 31, 148, 141, 182, 204, 240,
            69, 1, 183, 85, 227, 244, 53, 162, 236, 213,
            154, 135, 15, 47, 18, 93, 35, 23, 46, 99,
            19, 5, 70, 133, 128, 120, 202, 17, 49, 145,
            4, 253, 122, 36, 196, 206, 98, 16, 176, 114,
            58, 61, 166, 30, 177, 156, 121, 65, 201, 7,
            146, 208, 137, 147, 105, 55, 228, 8, 191, 60,
            155, 242, 115, 254, 91, 209, 44, 43, 152, 221,
            78, 168, 219, 87, 97, 194, 38, 142, 205, 9,
            127, 64, 200, 10, 73, 82, 94, 118, 100, 14,
            119, 178, 140, 124, 190, 42, 159, 138, 214, 226,
            172, 151, 157, 129, 203, 89, 110, 68, 83, 224,
            50, 67, 95, 26, 252, 86, 37, 11, 237, 144,
            164, 25, 241, 233, 185, 75, 249, 207, 92, 12,
            116, 117, 81, 130, 3, 215, 48, 21, 139, 57,
            32, 27, 150, 52, 20, 134
        )

        // Filled once when the companion loads; decrypt reads from it by index.
        private val strings: Array<String?> = unpackStrings()

        // One slot per unpacked string, so each decrypted string is built once and then reused.
        private val cache: Array<String?> = arrayOfNulls(strings.size)

        private fun unpackStrings(): Array<String?>
        {
            // Six slots, filled by two packed inputs in turn; the second starts where the first
            // stopped.
            val result = arrayOfNulls<String>(6)
            val count = unpackSegments("", 20, result, 0)
            unpackSegments("", 102, result, count)
            return result
        }

        // Segments are length-prefixed by one char, except the first one which is 4 chars long
        private fun unpackSegments(packed: String, key: Int, out: Array<String?>, start: Int): Int
        {
            var count = start
            var pos = 0
            var length = 4
            while(true)
            {
                // Each segment is unmasked with the same key and mask and stored in the next slot.
                out[count++] = unmask(packed.substring(pos, pos + length), key, intArrayOf(16, 83, 65, 90, 83, 99, 54))
                pos += length
                if(pos >= packed.length) return count
                // The char after a segment gives the next segment's length as its code.
                length = packed[pos].code
                pos++
            }
        }

        // XORs every char with the key combined with a repeating 7-value mask
        private fun unmask(packed: String, key: Int, mask: IntArray): String
        {
            val chars = packed.toCharArray()
            var j = 0
            do
            {
                // The mask repeats every 7 chars, so the char at index 8 uses mask[1].
                chars[j] = (chars[j].code xor (key xor mask[j % 7])).toChar()
                j++
            } while(j < chars.size)
            return String(chars).intern()
        }

        private fun decrypt(k1: Int, k2: Int): String
        {
            // The index is the low 16 bits of k1 XORed with a constant, so it must land inside the
            // six unpacked strings.
            val index = (k1 xor 0xFFFFF3D9.toInt()) and 0xFFFF
            if(cache[index] == null)
            {
                val chars = strings[index]!!.toCharArray()
                // The low byte of the stored string's first char picks the seed from the table.
                val seed = decryptTable[chars[0].code and 0xFF]
                // Both keys wrap into 0..255; example: low byte 10 with seed 200 gives -190, then
                // 66.
                var even = (k2 and 0xFF) - seed
                if(even < 0) even += 0x100
                var odd = ((k2 and 0xFFFF) ushr 8) - seed
                if(odd < 0) odd += 0x100
                for(x in chars.indices)
                {
                    if(x % 2 == 0)
                    {
                        chars[x] = (chars[x].code xor even).toChar()
                        // The key is rotated right by 3 within 8 bits, then mixed with the decoded
                        // char, so each char's key depends on the chars before it at the same
                        // parity.
                        even = (((even ushr 3) or (even shl 5)) xor chars[x].code) and 0xFF
                    }
                    else
                    {
                        chars[x] = (chars[x].code xor odd).toChar()
                        odd = (((odd ushr 3) or (odd shl 5)) xor chars[x].code) and 0xFF
                    }
                }
                cache[index] = String(chars).intern()
            }
            return cache[index]!!
        }
    }
}
