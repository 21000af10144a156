/*
 * Flags players whose movement in and around cobwebs is too fast or climbs too high, and sets them
 * back by rewriting the move event's destination. onMove first skips players who are flying,
 * riding, using a changed walk speed or not in survival or adventure. It then runs two independent
 * checks: one for standing on top of a cobweb, and one for being inside a cobweb or under one.
 * onDamage and the velocity tracker widen the limits for a short time after a hit. The companion
 * holds message text, which is looked up by id through decryptString, and the set-back threshold,
 * which loadConfig sets.
 */
package me.quanebex.matrix

import org.bukkit.GameMode
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.block.BlockFace
import org.bukkit.event.entity.EntityDamageEvent
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.potion.PotionEffectType
import kotlin.math.abs

/**
 * Checks vertical and horizontal movement of players in and around cobwebs.
 */
open class FlyingMovementCheck(data: PlayerData) : AbstractCheck(data) {

    /**
     * Everything here is shared by every instance, so a loadConfig call on any instance changes
     * threshold for all of them.
     */
    companion object {
        // Substitution table used by decryptString
        private val SUBSTITUTION = intArrayOf(
            237, 162, 197, 18, 26, 111, 5, 149, 25, 242, 2, 128, 82, 154, 83, 180,
            1, 219, 85, 50, 52, 145, 16, 61, 53, 86, 132, 81, 67, 156, 185, 94,
            51, 56, 206, 207, 233, 208, 102, 141, 204, 239, 173, 189, 100, 201, 114, 12,
            144, 116, 165, 248, 139, 177, 131, 15, 230, 244, 228, 49, 196, 79, 35, 199,
            158, 44, 172, 117, 70, 205, 188, 130, 176, 220, 151, 254, 36, 75, 43, 55,
            80, 11, 60, 252, 153, 209, 126, 251, 72, 97, 124, 63, 148, 223, 31, 135,
            90, 137, 142, 42, 103, 215, 194, 211, 190, 127, 147, 171, 225, 0, 178, 21,
            87, 155, 217, 210, 40, 202, 65, 240, 129, 13, 20, 106, 166, 238, 23, 146,
            39, 123, 181, 226, 184, 6, 161, 8, 125, 115, 107, 195, 234, 160, 235, 4,
            203, 104, 221, 37, 231, 28, 99, 163, 193, 198, 88, 241, 175, 38, 69, 216,
            212, 32, 41, 191, 164, 48, 182, 253, 247, 134, 77, 34, 9, 245, 192, 84,
            98, 218, 7, 58, 66, 214, 227, 229, 169, 157, 120, 183, 101, 222, 45, 255,
            71, 249, 17, 138, 33, 76, 213, 19, 118, 174, 14, 68, 92, 95, 105, 93,
            89, 30, 78, 246, 113, 143, 133, 136, 46, 170, 224, 121, 29, 159, 250, 122,
            27, 74, 112, 119, 110, 96, 243, 150, 91, 73, 186, 109, 22, 3, 167, 64,
            152, 200, 47, 24, 232, 187, 168, 140, 54, 57, 59, 179, 236, 62, 10, 108
        )

        private val encryptedStrings: Array<String?>
        private val decryptedStrings: Array<String?>
        private var threshold: Int
        private val cobwebMaterial: Material

        /**
         * Parts are read one after another; after each part, the char at the current position
         * gives the next part's length as its code. When the first block runs out, the loop
         * switches to the second block with its own key and starting length, and it stops once the
         * second block ends.
         */
        init {
            // Unpack the string table, stored as length-prefixed parts in two blocks
            val table = arrayOfNulls<String>(12)
            var count = 0
            var data = ""
            var length = data.length
            var partLength = 17
            var position = -1
            var partKey = 66
            var secondBlock = false
            while (true) {
                position++
                if (data.isEmpty()) break
                table[count++] = decodeTablePart(data.substring(position, position + partLength), partKey)
                position += partLength
                if (position < length) {
                    partLength = data[position].code
                    continue
                }
                if (secondBlock) break
                data = ""
                length = data.length
                partLength = 8
                position = -1
                partKey = 72
                secondBlock = true
            }
            encryptedStrings = table
            decryptedStrings = arrayOfNulls(12)
            threshold = 30
            cobwebMaterial = MaterialTypes.getCobweb()
        }

        /**
         * Each char is XORed with partKey XOR a mask that cycles every seven positions; positions
         * 0 and 6 share mask 15, and the result is interned.
         */
        private fun decodeTablePart(part: String, partKey: Int): String {
            val chars = part.toCharArray()
            var i = 0
            do {
                val mask = when (i % 7) {
                    0 -> 15
                    1 -> 66
                    2 -> 17
                    3 -> 61
                    4 -> 106
                    5 -> 24
                    else -> 15
                }
                chars[i] = (chars[i].code xor (partKey xor mask)).toChar()
                i++
            } while (i < chars.size)
            return String(chars).intern()
        }

        /**
         * The id maps to a slot through XOR with 0x4ca2, kept to 16 bits; an empty slot returns
         * "$" plus the id. Results are cached, so the key only has an effect on the first call for
         * a given slot.
         */
        private fun decryptString(id: Int, key: Int): String {
            val index = (id xor 0x4ca2) and 0xffff
            if (decryptedStrings[index] == null) {
                val chars = encryptedStrings[index]?.toCharArray() ?: return "\$" + id
                // The first char's low byte picks a seed from SUBSTITUTION, and the seed is taken
                // off both starting keys.
                val seed = SUBSTITUTION[chars[0].code and 0xff]
                var evenKey = (key and 0xff) - seed
                // Wraps the difference back into 0..255; for example, 10 − 200 = −190 becomes 66.
                if (evenKey < 0) evenKey += 256
                var oddKey = ((key and 0xffff) ushr 8) - seed
                if (oddKey < 0) oddKey += 256
                // Even and odd positions use separate rolling keys, started from the low and high
                // byte of key; for example, 0x1234 gives 0x34 and 0x12 before the seed is taken
                // off.
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor evenKey).toChar()
                        // Rotates the 8-bit key right by 3 (0x01 becomes 0x20), then mixes in the
                        // char just produced, so every later char depends on the earlier ones.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
                    } else {
                        chars[i] = (chars[i].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
                    }
                }
                decryptedStrings[index] = String(chars).intern()
            }
            return decryptedStrings[index]!!
        }
    }

    /**
     * Written by onDamage and compared against the 1200 ms and 1500 ms windows in onMove.
     */
    private var lastDamageTime = 0L
    /**
     * Holds the vertical delta of the last move that got past the early returns.
     */
    private var lastMotionY = 0.0

    init {
        checkType = CheckType.MOVE
    }

    override fun loadConfig() {
        // Falls back to 30 when the entry is absent; throws if config is null.
        threshold = config!!.getInt(decryptString(19623, 30158), 30)
    }

    override fun onMove(event: PlayerMoveEvent, from: Location, to: Location) {
        val player = event.player
        // Gliding is only read on minor version 9 and above, and counts as false on older servers.
        val isGliding = if (ServerVersion.getMinorVersion() >= 9) player.isGliding else false

        //Do not check while flying
        if (player.isFlying || player.allowFlight) return

        //Check if player is riding on any vehicle...
        if (player.vehicle != null) return

        //Skip players with a modified walk speed
        if (abs(player.walkSpeed - 0.2f) > 0.02f) return

        //Do not need to check while player are in creative or spectator mode
        val gamemode = player.gameMode
        if (gamemode != GameMode.SURVIVAL && gamemode != GameMode.ADVENTURE) return

        //Player stands in air right above a cobweb
        if (from.block.type == Material.AIR && from.block.getRelative(BlockFace.DOWN).type == cobwebMaterial) {
            //Only checked while the player is on ground
            if (PlayerUtil.isOnGround(player)) {
                //Block below the player
                val lastBlock = from.block.getRelative(BlockFace.DOWN)

                //Check the horizontal blocks
                var nearAir = false
                // Any neighbour of the cobweb that is neither air nor cobweb skips the flag, for
                // example a stone block beside the web.
                for (face in PlayerEnvironment.HORIZONTAL_FACES) {
                    val relative = lastBlock.getRelative(face)
                    if (relative.type != Material.AIR && relative.type != cobwebMaterial)
                        nearAir = true
                }

                //Ignore downward movement
                if (to.y < from.y) nearAir = true

                //Ignore positions that are not on a full block height
                if (from.y % 1.0 != 0.0) nearAir = true

                //Flag
                if (!nearAir) {
                    // Reports the vertical delta with weight 3 and always sets the player back to
                    // the start of the move.
                    flag(decryptString(19616, 14074), decryptString(19617, 16663) + (to.y - from.y), 3)
                    event.to = from
                }
            }
        }

        //Player is inside a cobweb or has one above the head
        if (from.block.type == cobwebMaterial || from.block.getRelative(BlockFace.UP).type == cobwebMaterial) {
            val motionY = to.y - from.y
            if (motionY != 0.0) {
                //Vertical allowance is only granted shortly after taking damage
                val infiniteJump = TimeUtil.now() - lastDamageTime > 1200L
                // Within 1200 ms of damage, the tracker's vertical velocity raises the allowance;
                // otherwise it is 0, so a 0.2 climb is over 0.1.
                val jumpPower = if (infiniteJump) 0.0 else playerData.velocityTracker.verticalVelocity
                // Flags only when the step is no smaller than the previous one, the target is not
                // exempt, and there is no soul sand nearby.
                if (abs(motionY) > 0.1 + jumpPower && abs(motionY) >= abs(lastMotionY) && !MoveUtil.isExemptLocation(to) && !PlayerEnvironment.isMaterialNear(from, Material.SOUL_SAND)) {
                    flag(decryptString(19624, 4224), decryptString(19618, -27891) + MathUtil.roundToThousandths(motionY) + decryptString(19625, -22724), 2)

                    val random = Math.random()
                    // A set-back happens about half the time, and always when the climb is above
                    // 0.5.
                    if (random < 0.5 || motionY > 0.5) event.to = from
                }
            }

            //Horizontal speed check
            val xZDiff = LocationUtil2.horizontalDistance(from, to)
            // Base horizontal limit. For example, within 1500 ms of damage it becomes 0.121 + 0.9
            // = 1.021, and sneaking on the ground without other bonuses gives 0.061.
            var limit = 0.121

            //Allow more movement shortly after taking damage
            val onGround = PlayerUtil.isOnGround(player)
            if (System.currentTimeMillis() - lastDamageTime < 1500) limit += 0.9

            //Compatibility with speed potions
            if (player.hasPotionEffect(PotionEffectType.SPEED)) limit += (0.005 * PlayerUtil.getPotionLevel(player, PotionEffectType.SPEED))

            //Allow recent velocity
            if (System.currentTimeMillis() - playerData.velocityTracker.lastVelocityTime <= 1500L)
                // Adds the tracker's horizontal velocity if that velocity was recorded within the
                // last 1500 ms.
                limit += playerData.velocityTracker.horizontalVelocity

            //Sneaking on the ground lowers the limit by 0.06
            if (player.isSneaking && onGround) limit -= 0.06

            if (ServerVersion.getMinorVersion() >= 9) {
                //Gliding players get a bit more room
                if (isGliding) limit += 0.2
            }

            val nmsManager = Matrix.getInstance().nmsManager

            // Throws if the NMS manager has no visitor.
            var speedAttributeValue = nmsManager.visitor!!.getMovementSpeedAttributeValue(player)

            //Not sprinting scales the speed attribute by 1.3
            if (!player.isSprinting) speedAttributeValue *= 1.3f
            // A base of 0.1 while not sprinting scales to 0.13, so there is no bonus; 0.11 scales
            // to 0.143, which adds 0.3.
            if (speedAttributeValue.toDouble() > 0.14) limit += 0.3

            //Actual check
            if (to.block.type == cobwebMaterial) {
                // Flags with weight 2 on every excess, but only sets the player back once the
                // violation count reaches threshold.
                if (xZDiff > limit) {
                    flag(decryptString(19624, 4224), decryptString(19620, 25171) + MathUtil.roundToThousandths(xZDiff) + decryptString(19622, 23173), 2)

                    //Set back only once the violation level reaches the threshold
                    var rate = getViolationCount()
                    if (rate >= threshold) {
                        rate = threshold
                        if (rate != -1) { //-1 disables the set back
                            // Sets the player back horizontally on a copy of from, so the event's
                            // start location is left unchanged.
                            val vector = from.clone()
                            vector.y = to.y //Keep the vertical position
                            event.to = vector
                        }
                    }
                }

                //Falling through the cobweb while not on ground
                if (!onGround && to.y < from.y) {
                    // Starts again from 0.075, so the speed, velocity, sneak, glide and attribute
                    // adjustments above are not used here; on 1.9+ without recent damage the limit
                    // is 0.085.
                    limit = 0.075
                    if (System.currentTimeMillis() - lastDamageTime < 1500) limit += 0.9
                    if (ServerVersion.getMinorVersion() >= 9) limit += 0.01
                    if (xZDiff > limit) {
                        flag(decryptString(19624, 4224), decryptString(19627, -16367) + MathUtil.roundToThousandths(xZDiff) + decryptString(19619, 14078), 4)

                        val rate = getViolationCount()
                        // A set-back needs the count to reach threshold and threshold to be
                        // something other than -1.
                        if (rate >= threshold && threshold != -1) {
                            val vector = from.clone()
                            vector.y = to.y //Keep the vertical position
                            event.to = vector
                        }
                    }
                }
            } else {
                //Outside the cobweb allow 0.2 more
                if (xZDiff > limit + 0.2) {
                    // Outside the web the allowance is limit plus 0.2, for example 0.321 with no
                    // bonuses; a flag here sets the player back at once, whatever the violation
                    // count.
                    flag(decryptString(19624, 4224), decryptString(19627, -16367) + MathUtil.roundToThousandths(xZDiff) + decryptString(19626, 21704), 4)
                    event.to = from
                }
            }
        }

        // Early returns skip this line, so after skipped moves the next comparison uses the last
        // checked move.
        lastMotionY = to.y - from.y
    }

    override fun onDamage(event: EntityDamageEvent) {
        // Records the time of any damage event sent to this check.
        lastDamageTime = System.currentTimeMillis()
    }
}
