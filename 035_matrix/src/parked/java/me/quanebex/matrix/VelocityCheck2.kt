/*
 * Checks whether a player's movement actually takes the knockback the server sends them.
 * onPacketSend catches an outgoing entity-velocity packet for the player's own entity, keeps only
 * moderate upward knockback, stores its components and arms tracking. onMove first waits for the
 * move whose vertical step matches the stored vertical velocity. For the next eight moves it sums
 * horizontal speed beyond a friction-based prediction and records how far the player gets from the
 * matched position, then calls checkVelocity and reset. A new accepted packet restarts this
 * sequence at any point.
 */
package me.quanebex.matrix

import com.comphenix.protocol.PacketType
import com.comphenix.protocol.events.PacketContainer
import com.comphenix.protocol.events.PacketEvent
import org.bukkit.Location
import org.bukkit.World
import org.bukkit.entity.Player
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.potion.PotionEffectType
import org.bukkit.util.Vector
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.sqrt

/**
 * Every field below is per player and is shared between the packet handler and the move handler.
 */
class VelocityCheck2(playerData: PlayerData) : Check(playerData) {
    /**
     * Counts failed rounds: it rises by 1 on a failure and falls by 0.5 on a pass, never below 0.
     * The packet handler does not clear it, so it carries over between knockbacks.
     */
    private var groundTicks = 0.0
    /**
     * True from an accepted velocity packet until reset runs after the eighth counted move.
     */
    private var tracking = false
    private var velocityX = 0.0
    private var velocityY = 0.0
    private var velocityZ = 0.0
    /**
     * Position at the matched move; later distances are measured from it, and onMove dereferences
     * it with !! once pendingCheck is true.
     */
    private var lastPosition: Vector? = null
    private var maxHorizontal = 0.0
    private var lastDistance = 0.0
    private var ticksSinceVelocity = 0
    private var idleTicks = 0
    /**
     * Running sum of every amount by which a move's predicted speed exceeded getMaxSpeed.
     */
    private var deviation = 0.0
    /**
     * Set to -1 by the packet handler until the matched move measures it.
     */
    private var moveDistance = 0.0
    private var debugLog = StringBuilder()
    /**
     * False while waiting for the move whose vertical step matches the knockback; true while
     * counting the eight moves after it.
     */
    private var pendingCheck = false
    /**
     * The previous move's X motion scaled by the friction factor, used by the next move as the
     * expected carried-over motion.
     */
    private var frictionX = 0.0
    private var frictionZ = 0.0

    init {
        setCheckType(CheckType.VELOCITY)
    }

    override fun loadConfig() {
        // Both values live in the companion object, so loading the config on any instance changes
        // them for every instance; threshold defaults to 3.
        velocityEnabled = checkConfig.getBoolean(decryptString(10918, 20168), true)
        threshold = checkConfig.getInt(decryptString(10919, 19176), 3)
    }

    /**
     * Every path returns false.
     */
    override fun onPacketSend(packetType: PacketType?, packetContainer: PacketContainer, event: PacketEvent): Boolean {
        if (packetType != PacketType.Play.Server.ENTITY_VELOCITY) return false

        if (event.isCancelled) return false

        val entityId = packetContainer.integers.read(0)
        val player = event.player ?: return false

        if (entityId != player.entityId) return false
        // The packet stores each component as an integer in 1/8000 of a block per tick, so 3200
        // becomes 0.4.
        var vX = packetContainer.integers.readSafely(1) / 8000.0
        var vY = packetContainer.integers.readSafely(2) / 8000.0
        var vZ = packetContainer.integers.readSafely(3) / 8000.0

        // A negative threshold turns off tracking.
        if (threshold < 0) return false

        // Accepted knockback has a vertical part in (0.1, 0.75], each horizontal part below 1.5 in
        // size and a horizontal length above 0.1; for example (0.3, 0.4, 0.0) passes with a length
        // of 0.3.
        if (vY <= 0.1) return false

        if (vY > 0.75) return false

        if (abs(vX) >= 1.5) return false

        if (abs(vZ) >= 1.5) return false

        if (MathUtil.hypot(vX, vZ) <= 0.1) return false

        // Clears all tracking state so that data from an earlier knockback cannot mix into this
        // one.
        velocityX = vX
        velocityY = vY
        velocityZ = vZ
        lastPosition = null
        ticksSinceVelocity = 0
        pendingCheck = false
        tracking = true
        maxHorizontal = 0.0
        lastDistance = 0.0
        idleTicks = 0
        deviation = 0.0
        moveDistance = -1.0
        debugLog = StringBuilder()
        return false
    }

    override fun onMove(event: PlayerMoveEvent, from: Location, to: Location) {
        if (!tracking) return

        val player = event.player
        if (!pendingCheck) {
            val deltaY = to.y - from.y
            // With velocityY 0.4, a step of 0.398 differs by 0.002 and counts as the match, while
            // 0.39 differs by 0.01 and is skipped. Unmatched moves keep waiting with no time
            // limit.
            if (abs(deltaY - velocityY) > 0.005) return

            pendingCheck = true
            ticksSinceVelocity = 0
            lastPosition = to.toVector()
            moveDistance = MathUtil.horizontalDistance(from, to)
            // Seeds frictionX and frictionZ so that the first counted move can predict its
            // carried-over motion.
            updateFriction(event, from, to)
            debugLog.append(decryptString(10927, -23005)).append(NumberUtil.format(moveDistance))
            val velocityMagnitude = max(abs(velocityX), abs(velocityZ))

            // With velocityX 0.4 and velocityZ -0.2 the larger size is 0.4, so a horizontal move
            // shorter than 0.04 counts as too small.
            if (moveDistance < velocityMagnitude * 0.1) {
                // A flag is raised only when isExempt returns true.
                if (isExempt(player.location, player)) {
                    flag(
                        decryptString(10935, 27454),
                        decryptString(10914, -22399) + NumberUtil.format(velocityX) + decryptString(10926, 24391) + NumberUtil.format(velocityZ) +
                            decryptString(10930, -29745) + (moveDistance.toString() + ""),
                        threshold
                    )
                }
            }

            if (Debug.enabled) {
                DebugLogger.log(
                    decryptString(10943, -15017) + player.getName() + decryptString(10934, -13613) + NumberUtil.format(moveDistance) +
                        decryptString(10933, -4867) + NumberUtil.format(velocityX) + "" + NumberUtil.format(velocityZ)
                )
            }

            return
        }

        ticksSinceVelocity++
        val hadNearbyPlayerCheck = PlayerUtil.isOnGround(player)
        // idleTicks counts moves where PlayerUtil.isOnGround is false; it is only reported in the
        // debug log.
        if (!hadNearbyPlayerCheck) idleTicks++

        val dist = MathUtil.distance(to.toVector(), lastPosition!!)
        val actualMotionX = to.x - from.x
        val actualMotionZ = to.z - from.z
        // Takes the motion expected from the previous move away from the actual motion. For
        // example, a previous move of 0.3 on ground with friction 0.6 gives 0.3 × 0.91 × 0.6 ≈
        // 0.164, so an actual 0.25 leaves about 0.086.
        val predictedX = actualMotionX - frictionX
        val predictedZ = actualMotionZ - frictionZ
        val lerpSpeed = sqrt(predictedX * predictedX + predictedZ * predictedZ)

        // getMaxSpeed is the movement-speed attribute times 1.4, so 0.1 gives 0.14 and a remaining
        // speed of 0.2 adds 0.06 to deviation.
        if (lerpSpeed > getMaxSpeed()) {
            deviation += lerpSpeed - getMaxSpeed()
            debugLog.append(decryptString(10931, 32596)).append(NumberUtil.format(lerpSpeed)).append("").append(NumberUtil.format(getMaxSpeed()))
                .append("").append(NumberUtil.format(Vector(actualMotionX, 0.0, actualMotionZ).length())).append("")
                .append(NumberUtil.format(predictedX)).append("").append(NumberUtil.format(predictedZ))
            if (Debug.enabled) {
                DebugLogger.log(
                    decryptString(10923, 4734) + player.name + decryptString(10922, 4512) +
                        NumberUtil.format(lerpSpeed) + decryptString(10939, -13757) + getMaxSpeed()
                )
            }
        }

        // Only on the first counted move, the expected vertical step is the knockback after
        // gravity and drag: with vY 0.42 that is (0.42 - 0.08) × 0.98 = 0.3332. An actual -0.2
        // then differs by 0.5332, which is over 0.43.
        if (ticksSinceVelocity == 1) {
            val actualY = to.y - from.y
            val predictedY = (velocityY - 0.08) * 0.98
            if (predictedY > 0.0 && actualY < 0.0 && abs(predictedY - actualY) > 0.43) {
                if (PositionUtil.isUnobstructed(to) && BlockUtil.isClear(from)) {
                    flag(
                        decryptString(10935, 27454),
                        decryptString(10928, -7715) + NumberUtil.format(actualY) + "" + NumberUtil.format(predictedY),
                        threshold
                    )
                }
            }
        }

        // Runs after the prediction above, so the next move is compared with this move's motion.
        updateFriction(event, from, to)

        if (dist > maxHorizontal) maxHorizontal = dist

        // Rounds end on the eighth counted move, and the distance at that move becomes
        // lastDistance.
        if (ticksSinceVelocity < 8) return

        lastDistance = dist
        checkVelocity()
        reset()
    }

    /**
     * The factor is 0.91 in the air and 0.91 times the friction of the block under the from
     * position when on ground. This move's horizontal motion times that factor is stored for the
     * next call.
     */
    private fun updateFriction(event: PlayerMoveEvent, from: Location, to: Location) {
        val player = event.player
        val world = from.world
        val nmsVisitor = Matrix.getInstance().nmsManager.getVisitor()
        val blockBelow = world.getBlockAt(MathUtil.floor(from.x), MathUtil.floor(from.y) - 1, MathUtil.floor(from.z))
        val baseFriction = nmsVisitor.getFrictionFactor(blockBelow)
        var movementFactor = 0.91f

        if (PlayerUtil.isOnGround(player)) {
            movementFactor *= baseFriction
        }

        val actualMotionX = to.x - from.x
        val actualMotionZ = to.z - from.z
        frictionX = actualMotionX * movementFactor
        frictionZ = actualMotionZ * movementFactor
    }

    /**
     * Divides the largest and the final distance by the horizontal knockback length. That length
     * is always above 0.1 because of the packet filter, so the divisions are never by zero.
     */
    private fun checkVelocity() {
        val velocityDistance = Vector(velocityX, 0.0, velocityZ).length()
        val percentMax = maxHorizontal / velocityDistance
        val percentFinal = lastDistance / velocityDistance

        if (Debug.enabled) {
            DebugLogger.log(
                decryptString(10942, -7762) + playerData.getName() + decryptString(10912, -16512) + NumberUtil.format(percentMax) +
                    decryptString(10913, -1917) + NumberUtil.format(percentFinal) + decryptString(10916, 20732) +
                    NumberUtil.format(maxHorizontal) + decryptString(10936, -21549) + NumberUtil.format(lastDistance) +
                    decryptString(10925, 6468) + idleTicks + decryptString(10920, 16331) + deviation +
                    decryptString(10924, -3463) + velocityDistance
            )
        }

        // Any deviation counts while both ratios stay below the limit; otherwise only a deviation above 0.5 does
        val effectivePercentMax = 1.53
        // With knockback (0.4, 0, 0.3) of length 0.5, a max and final distance of 0.6 give ratios
        // of 1.2, so a deviation of 0.1 fails. A deviation of 0 passes, and 0.6 fails whatever the
        // ratios are.
        val failedMax = (percentMax < effectivePercentMax && percentFinal < effectivePercentMax && deviation > 0.0) ||
            deviation > 0.5

        if (!failedMax) {
            groundTicks = max(groundTicks - 0.5, 0.0)
            return
        }

        groundTicks++
        if (groundTicks <= 2.0) return
        // Flags only when isExempt returns true.
        if (!isExempt(player.location, player)) return

        flag(
            decryptString(10915, 4310),
            decryptString(10938, 8122) + NumberUtil.format(velocityDistance) + decryptString(10940, -8638) +
                NumberUtil.format(maxHorizontal) + decryptString(10937, 10514) + NumberUtil.format(lastDistance) +
                decryptString(10941, -28758) + NumberUtil.format(percentMax) + decryptString(10917, 26713) +
                NumberUtil.format(percentFinal) + decryptString(10921, -23544) + NumberUtil.format(deviation) +
                decryptString(10932, 17179) + debugLog.toString() + "",
            threshold
        )
    }

    /**
     * Only stops tracking. The other fields keep their values until the next accepted packet
     * resets them, and groundTicks is left unchanged on purpose.
     */
    private fun reset() {
        tracking = false
        lastPosition = null
        pendingCheck = false
    }

    private fun getMaxSpeed(): Double {
        val speed = Matrix.getInstance().nmsManager.getVisitor().getMovementSpeedAttributeValue(player)
        return speed * 1.4
    }

    /**
     * True when the location is within 5 blocks of a border edge on X or Z, on either side. With
     * center 0 and size 200 the edge is at 100, so both X 97 and X -103 count.
     */
    private fun isNearBorder(world: World, location: Location): Boolean {
        val worldBorder = world.getWorldBorder()
        val borderCenter = worldBorder.center
        val borderSize = worldBorder.size / 2.0

        return abs(abs(location.x - borderCenter.x) - borderSize) < 5.0 ||
            abs(abs(location.z - borderCenter.z) - borderSize) < 5.0
    }

    /**
     * Returns true only when every test passes. It returns false at the first test that fails,
     * such as being dead, having Jump Boost, having fallen more than 3 blocks, flying, riding or
     * sleeping.
     */
    private fun isExempt(location: Location, player: Player): Boolean {
        var preExempt = !player.isDead
        if (preExempt) preExempt = !player.hasPotionEffect(PotionEffectType.JUMP)
        if (preExempt && player.fallDistance > 3.0f) preExempt = false
        if (preExempt) preExempt = !player.isFlying
        if (preExempt) preExempt = !player.isInsideVehicle
        if (preExempt) preExempt = !player.isSleeping
        if (preExempt) preExempt = BlockUtil.isClear(location)
        if (preExempt) preExempt = !BlockUtil.isNearSpecialBlock(player)
        if (preExempt) preExempt = !BlockUtil.isInSpecialBlock(player)
        if (preExempt) preExempt = !BlockUtil.isOnSpecialBlock(player)
        if (!preExempt) return false

        // While velocityEnabled is set, a playerData.lastTimestamp older than one second returns
        // false.
        if (velocityEnabled && System.currentTimeMillis() - playerData.lastTimestamp > 1000L) return false

        // These state checks run only when the server's minor version is at least 9, and those
        // below only from 13.
        if (ServerVersion2.getMinorVersion() >= 9) {
            if (player.isGliding) return false
            if (player.hasPotionEffect(PotionEffectType.LEVITATION)) return false
        }

        if (ServerVersion2.getMinorVersion() >= 13) {
            if (player.isSwimming) return false
            if (player.isRiptiding) return false
        }

        // isCollidingWithBlocks returns true only when no solid collision box is near, so any
        // nearby block gives false here.
        if (!isCollidingWithBlocks(player.location, 1.0)) return false

        // The walk speed must stay within 0.02 of 0.2, the default value.
        val walkSpeed = abs(player.walkSpeed - 0.2f)
        if (walkSpeed > 0.02f) return false
        if (player.maximumNoDamageTicks < 10) return false

        val world = player.world
        if (isNearBorder(world, location)) return false
        // Servers below minor version 9 skip the speed limit below.
        if (ServerVersion2.getMinorVersion() < 9) return true

        var maxSpeed = 0.135
        if (player.hasPotionEffect(PotionEffectType.SPEED)) {
            val speedAmplifier = player.getPotionEffect(PotionEffectType.SPEED)!!.amplifier
            // Each Speed level adds 0.0265, so Speed II (amplifier 1) gives a limit of 0.135 +
            // 0.053 = 0.188. The !! above cannot meet null because hasPotionEffect was just true.
            maxSpeed += 0.0265 * (speedAmplifier + 1)
        }

        // distToBorder holds the value of PlayerUtil.getBaseSpeed, which is compared with the
        // speed limit.
        val distToBorder = PlayerUtil.getBaseSpeed(player)
        return distToBorder <= maxSpeed
    }

    // Returns false as soon as a collision box of a nearby block intersects the enlarged player box
    private fun isCollidingWithBlocks(location: Location, extraRadius: Double): Boolean {
        val box = BlockBox(location.toVector(), extraRadius + 0.5, 2.1)
        val world = location.world

        // Scans from the box's integer part minus 2 to the floor of its maximum plus 1, so
        // 10.3..13.3 covers 8..14. toInt truncates toward zero, so a minimum of -3.7 starts at -5.
        for (x in box.minX.toInt() - 2..floor(box.maxX + 1.0).toInt()) {
            for (y in box.minY.toInt() - 2..floor(box.maxY + 1.0).toInt()) {
                for (z in box.minZ.toInt() - 2..floor(box.maxZ + 1.0).toInt()) {
                    val block = world.getBlockAt(x, y, z)
                    val material = block.type

                    // Skips passable materials before checking the collision boxes of each block.
                    if (MaterialUtil.isPassable(material)) continue

                    for (blockBox in BlockBoxes.getBoxes(block, BoxType.COLLISION)) {
                        if (blockBox.intersects(box)) return false
                    }
                }
            }
        }

        return true
    }

    /**
     * Maps the index to a slot by XOR with 10926 (10918 becomes slot 8) and caches each result.
     * Decoding uses two 8-bit states made from the seed's low and high bytes minus a KEYS entry
     * picked by the first character. Even positions use one state and odd positions the other, and
     * each state is rotated and mixed with the character just decoded.
     */
    private fun decryptString(index: Int, seed: Int): String {
        val masked = (index xor 10926) and 65535
        val cached = decryptedStrings[masked]
        if (cached == null) {
            val chars = encryptedStrings3[masked]!!.toCharArray()
            val key = KEYS[chars[0].code and 255]
            var state1 = (seed and 255) - key
            if (state1 < 0) state1 += 256
            var state2 = ((seed and 65535) ushr 8) - key
            if (state2 < 0) state2 += 256

            for (i in chars.indices) {
                val ch = chars[i]
                if (i % 2 == 0) {
                    chars[i] = (ch.code xor state1).toChar()
                    state1 = ((state1 shl 5 or (state1 ushr 3)) xor chars[i].code) and 255
                } else {
                    chars[i] = (ch.code xor state2).toChar()
                    state2 = ((state2 shl 5 or (state2 ushr 3)) xor chars[i].code) and 255
                }
            }

            val decoded = String(chars).intern()
            decryptedStrings[masked] = decoded
            return decoded
        }

        return cached
    }

    companion object {
        private const val decryptCacheSize = 31
        private val PACK_KEYS = intArrayOf(35, 26, 4, 21, 88, 111, 41)
        private val encryptedStrings3: Array<String?>
        private val decryptedStrings = arrayOfNulls<String>(decryptCacheSize)
        /**
         * Both settings are companion fields that loadConfig writes, so they are shared across
         * every player's instance.
         */
        private var velocityEnabled = true
        private var threshold = 0

        init {
            val strings = arrayOfNulls<String>(decryptCacheSize)
            // The second call starts at the slot count the first call returned, so its strings
            // follow the first call's strings.
            val count = unpackStrings("", 6, 2, strings, 0)
            unpackStrings("", 7, 42, strings, count)
            encryptedStrings3 = strings
        }

        // Splits a packed table whose segments are prefixed by their length and removes the first XOR layer
        private fun unpackStrings(packed: String, firstLength: Int, partKey: Int, target: Array<String?>, start: Int): Int {
            // The first segment's length is firstLength. After each segment, the next character
            // gives the following length, and the function returns the next free slot once the
            // position reaches the end.
            var count = start
            var length = firstLength
            var pos = -1
            while (true) {
                pos++
                val chars = packed.substring(pos, pos + length).toCharArray()
                var index = 0
                do {
                    // Each character is XORed with partKey combined with PACK_KEYS, cycling
                    // through all seven entries.
                    chars[index] = (chars[index].code xor (partKey xor PACK_KEYS[index % 7])).toChar()
                    index++
                } while (index < chars.size)
                target[count++] = String(chars).intern()
                pos += length
                if (pos >= packed.length) return count
                length = packed[pos].code
            }
        }

        private val KEYS = intArrayOf(
            108, 252, 26, 172, 162, 91, 37, 196, 197, 223, 15, 27, 25, 168, 169, 240,
            137, 227, 56, 109, 79, 160, 238, 92, 146, 106, 157, 231, 51, 103, 18, 44,
            207, 133, 248, 111, 246, 67, 77, 50, 143, 170, 126, 88, 241, 83, 165, 213,
            53, 7, 156, 242, 214, 123, 174, 216, 131, 148, 89, 234, 183, 195, 155, 49,
            201, 187, 23, 41, 39, 104, 180, 114, 237, 251, 147, 212, 90, 97, 84, 255,
            221, 164, 61, 28, 69, 199, 13, 105, 202, 150, 222, 138, 5, 120, 127, 182,
            85, 166, 107, 152, 12, 208, 203, 219, 74, 68, 192, 186, 171, 249, 117, 173,
            115, 82, 19, 194, 118, 244, 191, 38, 52, 3, 215, 87, 132, 47, 24, 145,
            161, 81, 65, 130, 71, 48, 226, 229, 80, 217, 185, 43, 70, 42, 40, 1,
            93, 75, 10, 76, 17, 190, 21, 45, 243, 11, 98, 151, 95, 175, 116, 189,
            139, 58, 14, 64, 184, 2, 136, 99, 188, 34, 218, 129, 63, 62, 0, 233,
            250, 55, 31, 176, 232, 198, 46, 29, 247, 253, 141, 113, 33, 36, 100, 121,
            30, 209, 205, 112, 204, 72, 8, 236, 20, 158, 179, 177, 32, 142, 124, 144,
            94, 163, 86, 220, 178, 78, 16, 245, 6, 167, 200, 59, 54, 228, 210, 159,
            211, 110, 73, 149, 96, 66, 122, 22, 102, 125, 4, 135, 101, 206, 153, 119,
            57, 154, 134, 224, 35, 128, 140, 225, 239, 9, 60, 193, 254, 181, 230, 235
        )
    }
}
