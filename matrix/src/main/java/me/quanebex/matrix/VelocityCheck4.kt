/*
 * Detects when a player's movement after a knockback-style velocity packet does not follow that
 * velocity. onPacketEvent accepts an upward, sideways velocity aimed at the player's own entity
 * and arms the check. onMove then waits for the move whose vertical change matches that velocity
 * and anchors on it. It then spends eight further moves adding up speed above an expected limit
 * and the farthest horizontal reach from the anchor, and evaluateVelocity turns those totals into
 * a buffered flag. updateFriction carries a friction-scaled copy of each move forward as the
 * prediction subtracted from the next move, while isExempt and its helpers decide whether a flag
 * is actually issued.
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
import kotlin.math.max
import kotlin.math.sqrt

/**
 * Holds one player's in-progress velocity window; the state below is written by onPacketEvent and
 * read and advanced by onMove, so both must see the same instance.
 */
class VelocityCheck4(playerData: PlayerData) : AbstractCheck(playerData) {

    /**
     * Counts moves after the matching move; it is zeroed on arming and at the match, and the
     * window is evaluated when it reaches 8.
     */
    private var ticksSinceVelocity = 0
    /**
     * True from an accepted velocity packet until reset; while false, onMove returns at once and
     * no state changes.
     */
    private var velocityPending = false

    /**
     * Velocity components in blocks per tick, taken from the packet's raw integers divided by
     * 8000.
     */
    private var velocityX = 0.0
    private var velocityY = 0.0
    private var velocityZ = 0.0

    /**
     * Position of the matching move; later horizontal distances are measured from here, not from
     * the previous move, so they grow as the player travels.
     */
    private var lastPosition: Vector? = null
    /**
     * False during the first phase, while onMove is still looking for a move whose vertical motion
     * equals velocityY.
     */
    private var motionChecked = false

    /**
     * Buffer kept across windows: each suspicious window adds 1, each clean one takes 0.5 (not
     * below 0), and a flag needs more than 2. Example: suspicious, clean, suspicious, suspicious
     * gives 1, 0.5, 1.5, 2.5, so only the fourth can flag.
     */
    private var strafeTicks = 0.0
    /**
     * Friction-scaled horizontal motion of the previous move, written by updateFriction; arming
     * does not clear it.
     */
    private var predictedMotionX = 0.0
    private var predictedMotionZ = 0.0
    /**
     * Largest horizontal distance from lastPosition seen over the later moves of the current
     * window.
     */
    private var maxHorizontalDistance = 0.0
    private var finalDistance = 0.0
    /**
     * Sum, over the window, of how far each move's deviation from the prediction exceeded
     * getExpectedSpeed.
     */
    private var excessSpeed = 0.0
    /**
     * Later moves made off the ground; it is only written into the strict-mode log.
     */
    private var airTicks = 0
    /**
     * Horizontal length of the matching move; arming sets it to -1 until a match is found.
     */
    private var lastDistance = 0.0

    /**
     * Debug text gathered during a window and attached to the flag message; it is emptied on each
     * accepted velocity packet.
     */
    private val debugBuilder = StringBuilder()

    init {
        this.checkType = CheckType.VELOCITY
    }

    /**
     * Reads two settings into companion fields, so the values are shared by every instance; the
     * defaults are true and 3.
     */
    override fun loadConfig() {
        alertsEnabled = config!!.getBoolean(decryptString(-15943, -23578), true)
        alertLevel = config!!.getInt(decryptString(-15953, -14395), 3)
    }

    /**
     * Every path returns false, so the packet passes through unchanged; the only effect is arming
     * the check for a qualifying velocity packet.
     */
    override fun onPacketEvent(packetType: PacketType, packetContainer: PacketContainer, event: PacketEvent): Boolean {

        if (packetType !== PacketType.Play.Server.ENTITY_VELOCITY) {
            return false
        }

        if (event.isCancelled()) {
            return false
        }

        // Velocity packets for other entities are ignored; only one aimed at the receiving
        // player's own entity id is used.
        val entityId = packetContainer.integers.read(0) as Int

        val player = event.getPlayer() ?: return false

        if (entityId != player.entityId) {
            return false
        }

        // Raw packet integers become blocks per tick by dividing by 8000, for example 3200 becomes
        // 0.4.
        val velOffsetX = (packetContainer.integers.readSafely(1) as Int) / 8000.0
        val velOffsetY = (packetContainer.integers.readSafely(2) as Int) / 8000.0
        val velOffsetZ = (packetContainer.integers.readSafely(3) as Int) / 8000.0

        // A velocity is used only if alertLevel is not negative, the vertical part is in (0.1,
        // 0.75], each horizontal part is under 1.5 in size, and the horizontal length exceeds 0.1.
        // Example: (0.3, 0.4, 0.0) passes, while (0.05, 0.4, 0.05) fails because its horizontal
        // length is about 0.071.
        if (alertLevel < 0) return false
        if (velOffsetY <= 0.1) return false
        if (velOffsetY > 0.75) return false
        if (abs(velOffsetX) >= 1.5) return false
        if (abs(velOffsetZ) >= 1.5) return false
        if (MathUtil2.hypot(velOffsetX, velOffsetZ) <= 0.1) return false

        velocityY = velOffsetY
        velocityX = velOffsetX
        velocityZ = velOffsetZ

        // Arming clears the window state, so a new packet arriving mid-window restarts the window;
        // strafeTicks and the predicted motion carry over.
        lastPosition = null
        ticksSinceVelocity = 0
        motionChecked = false
        velocityPending = true

        finalDistance = 0.0
        maxHorizontalDistance = 0.0
        airTicks = 0
        excessSpeed = 0.0
        lastDistance = -1.0

        debugBuilder.setLength(0)

        return false
    }

    /**
     * Runs in two phases: find the move that carries the velocity, then watch eight more moves and
     * evaluate them.
     */
    override fun onMove(event: PlayerMoveEvent, from: Location, to: Location) {

        if (!velocityPending) {
            return
        }

        val player = event.getPlayer()
        if (!motionChecked) {
            val motY = to.y - from.y

            // A move is skipped unless its vertical change is within 0.005 of velocityY; with
            // velocityY 0.4, a rise of 0.398 matches and 0.39 does not.
            if (abs(motY - velocityY) > 0.005) {
                return
            }

            lastPosition = to.toVector()
            motionChecked = true
            ticksSinceVelocity = 0

            lastDistance = MathUtil2.horizontalDistanceLocation(from, to)
            // Seeds the prediction from the matching move so that the first later move's deviation
            // is measured against it.
            updateFriction(event, from, to)

            debugBuilder.append(decryptString(-15955, 20404))
                .append(NumberUtils.roundDoubleToThousandths(lastDistance))

            // A matching move whose horizontal length is under a tenth of the larger horizontal
            // velocity part can flag. Example: velocityX 0.4 and velocityZ 0.1 give a threshold of
            // 0.04, so a move of 0.03 qualifies when isExempt returns true.
            if (lastDistance < max(abs(velocityX), abs(velocityZ)) * 0.1) {
                if (isExempt(player.location, player)) {
                    flag(
                        decryptString(-15951, 1017),
                        decryptString(-15959, 12806) +
                                NumberUtils.roundDoubleToThousandths(velocityX) + decryptString(-15956, 19837) +
                                NumberUtils.roundDoubleToThousandths(velocityZ) + decryptString(-15942, -16005) + lastDistance +
                                "", alertLevel
                    )
                }
            }

            if (ToggleCommand.strictMode) {
                Matrix.getInstance().matrixLogger.log(
                    decryptString(-15945, -18896) + player.name + decryptString(-15950, 2677) +
                            NumberUtils.roundDoubleToThousandths(lastDistance) + decryptString(-15957, -8587) +
                            NumberUtils.roundDoubleToThousandths(velocityX) + "" +
                            NumberUtils.roundDoubleToThousandths(velocityZ)
                )
            }
            // The matching move ends here and does not count toward the eight later moves.
            return
        }

        ticksSinceVelocity++
        if (!PlayerUtil.isOnGround(player)) {
            airTicks++
        }

        // lastPosition is non-null here because the second phase is only reached after the
        // matching move set it.
        val dist = MathUtil2.horizontalDistanceVector(to.toVector(), lastPosition!!)
        val moveX = to.x - from.x
        val moveZ = to.z - from.z

        // Deviation is the actual move minus the friction-scaled previous move. Example: a
        // previous X move of 0.3 in air predicts 0.273, so a current X move of 0.25 leaves a
        // deviation of -0.023.
        val headX = moveX - predictedMotionX
        val headZ = moveZ - predictedMotionZ
        val headSpeed = sqrt(headX * headX + headZ * headZ)

        // check max speed
        if (headSpeed > getExpectedSpeed()) {
            excessSpeed += headSpeed - getExpectedSpeed()

            debugBuilder.append(decryptString(-15940, 12171))
                .append(NumberUtils.roundDoubleToThousandths(headSpeed))
                .append("")
                .append(NumberUtils.roundDoubleToThousandths(getExpectedSpeed()))
                .append("")
                .append(NumberUtils.roundDoubleToThousandths(Vector(moveX, 0.0, moveZ).length()))
                .append("")
                .append(NumberUtils.roundDoubleToThousandths(headX))
                .append("")
                .append(NumberUtils.roundDoubleToThousandths(headZ))

            if (ToggleCommand.strictMode) {
                Matrix.getInstance().matrixLogger.log(
                    decryptString(-15963, 20692) + player.name + decryptString(-15938, -13445) +
                            NumberUtils.roundDoubleToThousandths(headSpeed) + decryptString(-15968, 26527) +
                            getExpectedSpeed()
                )
            }
        }

        // The first later move is also checked vertically. The prediction is (velocityY - 0.08) *
        // 0.98, so velocityY 0.42 predicts 0.3332. A flag is raised when that prediction is
        // positive, the player moved down, they differ by more than 0.43 (here any fall below
        // about -0.097), and both ends pass isSafeLocation.
        if (ticksSinceVelocity == 1) {
            val motionY = to.y - from.y
            val prediction = (velocityY - 0.08) * 0.98

            if (prediction > 0.0 && motionY < 0.0 && abs(prediction - motionY) > 0.43) {
                if (CollisionUtil.isSafeLocation(to) && CollisionUtil.isSafeLocation(from)) {
                    flag(
                        decryptString(-15941, -20289),
                        decryptString(-15947, 29313) + NumberUtils.roundDoubleToThousandths(motionY) + "" +
                                NumberUtils.roundDoubleToThousandths(prediction), alertLevel
                    )
                }
            }
        }

        // The prediction is refreshed only after this move's deviation is computed, so it applies
        // to the next move.
        updateFriction(event, from, to)
        if (dist > maxHorizontalDistance) {
            maxHorizontalDistance = dist
        }

        // The window closes on the eighth later move, and that move's distance becomes
        // finalDistance.
        if (ticksSinceVelocity < 8) {
            return
        }
        finalDistance = dist

        // Evaluation is followed by reset, which disarms the check until the next accepted
        // velocity packet.
        evaluateVelocity()
        reset()
    }

    /**
     * Friction is 0.91 in air; on the ground it is 0.91 times the factor of the block under the
     * from position, so a factor of 0.6 gives 0.546. The prediction is this move's horizontal
     * motion times that friction.
     */
    private fun updateFriction(event: PlayerMoveEvent, from: Location, to: Location) {
        val player = event.player
        val world = from.world
        val nmsVisitor = Matrix.getInstance().nmsManager.visitor!!
        var friction = 0.91f
        val frictionFactor: Float = nmsVisitor.getFrictionFactor(
            world.getBlockAt(
                MathUtil2.floorToInt(
                    from.x
                ),
                MathUtil2.floorToInt(
                    from.y
                ) - 1,
                MathUtil2.floorToInt(
                    from.z
                ),
            )
        )

        if (PlayerUtil.isOnGround(player)) {
            friction = 0.91f * frictionFactor
        }

        // get the motion prediction
        val actMotX = to.x - from.x
        val actMotZ = to.z - from.z
        predictedMotionX = actMotX * friction
        predictedMotionZ = actMotZ * friction
    }

    /**
     * Compares the window's distances to the horizontal velocity length. Example: velocity (0.4,
     * 0, 0.3) has length 0.5, so a maximum distance of 0.6 gives percentMax 1.2.
     */
    private fun evaluateVelocity() {

        val velocityDistance = Vector(velocityX, 0.0, velocityZ).length()
        val percentMax = maxHorizontalDistance / velocityDistance
        val percentFinal = finalDistance / velocityDistance

        if (ToggleCommand.strictMode) {
            Matrix.getInstance().matrixLogger.log(
                decryptString(-15958, 25503) + playerData.playerName + decryptString(-15960, -17765) +
                        NumberUtils.roundDoubleToThousandths(percentMax) + decryptString(-15944, 19431) +
                        NumberUtils.roundDoubleToThousandths(percentFinal) + decryptString(-15967, -26142) +
                        NumberUtils.roundDoubleToThousandths(maxHorizontalDistance) + decryptString(-15964, -21725) +
                        NumberUtils.roundDoubleToThousandths(finalDistance) + decryptString(-15954, 18696) +
                        airTicks + decryptString(-15962, -4949) + excessSpeed + decryptString(-15937, -26454) +
                        velocityDistance
            )
        }

        val player = player!!
        // A window is suspicious when both ratios are under 1.53 and any excess was recorded, or
        // when the excess is above 0.5 regardless of the ratios.
        val flagVelocity =
            (percentMax < 1.53 && percentFinal < 1.53 && excessSpeed > 0.0) || excessSpeed > 0.5

        if (!flagVelocity) {
            strafeTicks = max(strafeTicks - 0.5, 0.0)
            return
        }

        strafeTicks += 1.0
        if (strafeTicks <= 2) {
            return
        }

        // The flag is issued only when isExempt returns true, after the buffer has passed 2.
        if (!isExempt(player.location, player)) {
            return
        }

        flag(
            decryptString(-15941, -20289),
            decryptString(-15961, -21931) + NumberUtils.roundDoubleToThousandths(velocityDistance) + decryptString(-15948, 392) +
                    NumberUtils.roundDoubleToThousandths(maxHorizontalDistance) + decryptString(-15966, 5006) +
                    NumberUtils.roundDoubleToThousandths(finalDistance) + decryptString(-15946, -24520) +
                    NumberUtils.roundDoubleToThousandths(percentMax) + decryptString(-15965, 24345) +
                    NumberUtils.roundDoubleToThousandths(percentFinal) + decryptString(-15952, 14542) +
                    NumberUtils.roundDoubleToThousandths(excessSpeed) + decryptString(-15949, -9897) +
                    debugBuilder.toString() + "", alertLevel
        )
    }

    /**
     * Only the arming flags are cleared here; counters and distances are cleared again when the
     * next packet arms the check.
     */
    private fun reset() {
        velocityPending = false
        lastPosition = null
        motionChecked = false
    }

    /**
     * The limit is 1.4 times the player's movement-speed attribute value; an attribute of 0.1
     * gives 0.14.
     */
    private fun getExpectedSpeed(): Double {
        val speed = Matrix.getInstance().nmsManager.visitor!!.getMovementSpeedAttributeValue(
            player!!
        )

        var base = 1.4

        base *= speed
        return base
    }

    /**
     * True when the location is within 5 blocks of a border edge along x or z. Example: center 0
     * and size 200 give a half-width of 100, so x = 97 or x = -97 is within 3 of the edge and
     * returns true.
     */
    private fun isNearWorldBorder(world: World, location: Location): Boolean {

        val worldBorder = world.worldBorder
        val center = worldBorder.center
        val size = worldBorder.size / 2.0

        if (abs(abs(location.x - center.x) - size) < 5.0) {
            return true
        }

        return abs(abs(location.z - center.z) - size) < 5.0
    }

    /**
     * Returns false as soon as any listed condition holds, and returns true only when every check
     * passes; callers flag only on true.
     */
    private fun isExempt(location: Location, player: Player): Boolean {

        if (player.isDead) {
            return false
        }

        if (player.hasPotionEffect(PotionEffectType.JUMP)) {
            return false
        }

        if (player.fallDistance > 3.0f) {
            return false
        }

        if (player.isFlying) {
            return false
        }

        if (player.isInsideVehicle) {
            return false
        }

        if (player.isSleeping) {
            return false
        }

        if (!CollisionUtil.isSafeLocation(location)) {
            return false
        }

        if (Directions.isInLiquid(player.location)) {
            return false
        }

        if (Directions.isOnClimbable(player)) {
            return false
        }

        if (Directions.isInWeb(player)) {
            return false
        }

        // When alertsEnabled is true, the player must have been hit within the last 1000 ms
        // according to playerData.lastHitTime.
        if (alertsEnabled) {
            val sinceVelocity = System.currentTimeMillis() - playerData.lastHitTime
            if (sinceVelocity > 1000L) {
                return false
            }
        }

        // Gliding and levitation are checked only on minor version 9 or later, and swimming and
        // riptide only on 13 or later.
        if (ServerVersion.getMinorVersion() >= 9) {
            if (player.isGliding) {
                return false
            }

            if (player.hasPotionEffect(PotionEffectType.LEVITATION)) {
                return false
            }
        }

        if (ServerVersion.getMinorVersion() >= 13) {
            if (player.isSwimming) {
                return false
            }

            if (player.isRiptiding) {
                return false
            }
        }

        // isCollidingWithBlocks returns true when no block collision box meets the search box, so
        // this requires open space around the player.
        if (!isCollidingWithBlocks(player.location, 1.0)) {
            return false
        }

        // Walk speed must be within 0.02 of 0.2, and the no-damage tick limit must be at least 10.
        if (abs(player.walkSpeed - 0.2f) > 0.02f) {
            return false
        }

        if (player.maximumNoDamageTicks < 10) {
            return false
        }

        if (isNearWorldBorder(player.world, location)) {
            return false
        }

        // base walking speed plus the bonus of a speed effect
        return if (ServerVersion.getMinorVersion() < 9) true else {
            var estimatedMovementSpeed = 0.135
            if (player.hasPotionEffect(PotionEffectType.SPEED)) {
                estimatedMovementSpeed += 0.0265 * (player.getPotionEffect(PotionEffectType.SPEED)!!
                    .amplifier + 1)
            }
            val d = PlayerUtil.getSpeed(player)
            d <= estimatedMovementSpeed
        }
    }

    /**
     * Scans block coordinates from two below each truncated minimum to one past each maximum of
     * the box, and returns false on the first collision box that intersects it. It returns true if
     * none do; air blocks are not examined.
     */
    private fun isCollidingWithBlocks(location: Location, distance: Double): Boolean {

        val box = BoundingBox2(location.toVector(), distance + 0.5, 2.1)
        val world = location.world
        var x = box.minX.toInt() - 2
        while (x.toDouble() <= box.maxX + 1.0) {
            var y = box.minY.toInt() - 2
            while (y.toDouble() <= box.maxY + 1.0) {
                var z = box.minZ.toInt() - 2
                while (z.toDouble() <= box.maxZ + 1.0) {
                    val block = world.getBlockAt(x, y, z)
                    val type = block.type
                    if (!MaterialTypes.isAir(type)) {
                        val boxes = BlockBoxes.getBlockBoxes(block, BoxType.COLLISION)
                        for (cube in boxes) {
                            if (cube.intersects(box)) {
                                return false
                            }
                        }
                    }
                    z++
                }
                y++
            }
            x++
        }
        return true
    }

    /**
     * Companion fields are shared by all instances, so loadConfig on any instance changes
     * alertsEnabled and alertLevel for all.
     */
    companion object {
        private var alertsEnabled = true
        private var alertLevel = 0

        private val encryptedStrings: Array<String?>
        private val decryptedStrings: Array<String?>

        init {
            // the string table is stored XOR-encoded in two length-prefixed blobs
            val strings = arrayOfNulls<String>(31)
            // Each segment's characters are XORed with key xor a mask chosen by position mod 7;
            // the first segment is 6 characters long, and after it the character at the next
            // position gives the next segment's length.
            var count = 0
            var blob = ""
            var blobLength = blob.length
            var segmentLength = 6
            var pos = -1
            var key = 115
            var secondPart = false
            while (true) {
                pos++
                if (blob.isEmpty()) break
                val chars = blob.substring(pos, pos + segmentLength).toCharArray()
                for (i in chars.indices) {
                    val mask = when (i % 7) {
                        0 -> 38
                        1 -> 124
                        2 -> 22
                        3 -> 68
                        4 -> 19
                        5 -> 93
                        else -> 43
                    }
                    chars[i] = (chars[i].code xor (key xor mask)).toChar()
                }
                strings[count++] = String(chars).intern()
                pos += segmentLength
                if (pos < blobLength) {
                    segmentLength = blob[pos].code
                    continue
                }
                // Running past the end of the first blob switches to the second blob with key 54;
                // running past the end of the second stops the loop, filling at most 31 slots.
                if (secondPart) {
                    break
                }
                blob = ""
                blobLength = blob.length
                segmentLength = 6
                pos = -1
                key = 54
                secondPart = true
            }
            encryptedStrings = strings
            decryptedStrings = arrayOfNulls(31)
        }

        /**
         * Maps id to a slot with (id xor 0xc1a2) and 0xffff, for example -15943 becomes 0xC1B9 and
         * then slot 27, and caches each decoded result so the work runs once per slot.
         */
        private fun decryptString(id: Int, seed: Int): String {
            val index = (id xor 0xc1a2) and 0xffff
            if (decryptedStrings[index] == null) {
                // A slot with no stored string returns "$" followed by the id and caches nothing.
                val chars = encryptedStrings[index]?.toCharArray() ?: return "\$" + id
                // the first character selects the key offset
                val shift = when (chars[0].code and 0xff) {
                    0 -> 165
                    1 -> 182
                    2 -> 164
                    3 -> 154
                    4 -> 69
                    5 -> 1
                    6 -> 16
                    7 -> 218
                    8 -> 114
                    9 -> 11
                    10 -> 76
                    11 -> 166
                    12 -> 79
                    13 -> 169
                    14 -> 105
                    15 -> 246
                    16 -> 216
                    17 -> 108
                    18 -> 219
                    19 -> 58
                    20 -> 36
                    21 -> 137
                    22 -> 26
                    23 -> 119
                    24 -> 56
                    25 -> 204
                    26 -> 167
                    27 -> 68
                    28 -> 48
                    29 -> 236
                    30 -> 15
                    31 -> 254
                    32 -> 223
                    33 -> 224
                    34 -> 107
                    35 -> 17
                    36 -> 47
                    37 -> 148
                    38 -> 176
                    39 -> 30
                    40 -> 189
                    41 -> 150
                    42 -> 225
                    43 -> 39
                    44 -> 134
                    45 -> 158
                    46 -> 64
                    47 -> 40
                    48 -> 152
                    49 -> 194
                    50 -> 21
                    51 -> 192
                    52 -> 187
                    53 -> 163
                    54 -> 97
                    55 -> 203
                    56 -> 0
                    57 -> 133
                    58 -> 208
                    59 -> 202
                    60 -> 87
                    61 -> 24
                    62 -> 125
                    63 -> 215
                    64 -> 230
                    65 -> 50
                    66 -> 82
                    67 -> 188
                    68 -> 131
                    69 -> 49
                    70 -> 112
                    71 -> 143
                    72 -> 117
                    73 -> 222
                    74 -> 27
                    75 -> 250
                    76 -> 229
                    77 -> 85
                    78 -> 153
                    79 -> 12
                    80 -> 171
                    81 -> 66
                    82 -> 248
                    83 -> 23
                    84 -> 129
                    85 -> 180
                    86 -> 190
                    87 -> 13
                    88 -> 160
                    89 -> 178
                    90 -> 195
                    91 -> 92
                    92 -> 94
                    93 -> 116
                    94 -> 43
                    95 -> 168
                    96 -> 77
                    97 -> 196
                    98 -> 135
                    99 -> 63
                    100 -> 104
                    101 -> 185
                    102 -> 28
                    103 -> 238
                    104 -> 25
                    105 -> 29
                    106 -> 42
                    107 -> 84
                    108 -> 60
                    109 -> 207
                    110 -> 144
                    111 -> 6
                    112 -> 209
                    113 -> 120
                    114 -> 226
                    115 -> 111
                    116 -> 65
                    117 -> 34
                    118 -> 101
                    119 -> 115
                    120 -> 72
                    121 -> 95
                    122 -> 93
                    123 -> 8
                    124 -> 4
                    125 -> 227
                    126 -> 73
                    127 -> 22
                    128 -> 157
                    129 -> 113
                    130 -> 228
                    131 -> 122
                    132 -> 170
                    133 -> 233
                    134 -> 121
                    135 -> 242
                    136 -> 231
                    137 -> 9
                    138 -> 241
                    139 -> 138
                    140 -> 90
                    141 -> 197
                    142 -> 161
                    143 -> 198
                    144 -> 200
                    145 -> 179
                    146 -> 130
                    147 -> 146
                    148 -> 252
                    149 -> 53
                    150 -> 145
                    151 -> 205
                    152 -> 3
                    153 -> 10
                    154 -> 139
                    155 -> 54
                    156 -> 156
                    157 -> 61
                    158 -> 103
                    159 -> 52
                    160 -> 239
                    161 -> 253
                    162 -> 74
                    163 -> 159
                    164 -> 38
                    165 -> 71
                    166 -> 199
                    167 -> 35
                    168 -> 149
                    169 -> 255
                    170 -> 18
                    171 -> 96
                    172 -> 193
                    173 -> 20
                    174 -> 191
                    175 -> 67
                    176 -> 147
                    177 -> 221
                    178 -> 83
                    179 -> 136
                    180 -> 175
                    181 -> 81
                    182 -> 78
                    183 -> 126
                    184 -> 80
                    185 -> 183
                    186 -> 128
                    187 -> 249
                    188 -> 237
                    189 -> 140
                    190 -> 177
                    191 -> 201
                    192 -> 62
                    193 -> 220
                    194 -> 14
                    195 -> 75
                    196 -> 57
                    197 -> 123
                    198 -> 132
                    199 -> 232
                    200 -> 106
                    201 -> 245
                    202 -> 214
                    203 -> 2
                    204 -> 142
                    205 -> 217
                    206 -> 109
                    207 -> 31
                    208 -> 44
                    209 -> 102
                    210 -> 211
                    211 -> 45
                    212 -> 33
                    213 -> 110
                    214 -> 55
                    215 -> 173
                    216 -> 141
                    217 -> 70
                    218 -> 240
                    219 -> 206
                    220 -> 162
                    221 -> 59
                    222 -> 98
                    223 -> 212
                    224 -> 99
                    225 -> 235
                    226 -> 7
                    227 -> 181
                    228 -> 234
                    229 -> 251
                    230 -> 32
                    231 -> 118
                    232 -> 184
                    233 -> 5
                    234 -> 127
                    235 -> 243
                    236 -> 46
                    237 -> 91
                    238 -> 174
                    239 -> 244
                    240 -> 89
                    241 -> 41
                    242 -> 86
                    243 -> 210
                    244 -> 88
                    245 -> 51
                    246 -> 37
                    247 -> 124
                    248 -> 100
                    249 -> 213
                    250 -> 19
                    251 -> 247
                    252 -> 151
                    253 -> 172
                    254 -> 155
                    else -> 186
                }
                // The even key is the seed's low byte minus the shift, wrapped into 0..255; for
                // example, 230 minus 240 becomes 246. The odd key uses the seed's second byte in
                // the same way.
                var evenKey = (seed and 0xff) - shift
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((seed and 0xffff) ushr 8) - shift
                if (oddKey < 0) {
                    oddKey += 256
                }
                // Characters alternate between the two keys; after each one, its key is rotated
                // right by 3 within 8 bits and XORed with the decoded character, so every key
                // depends on earlier characters at the same parity.
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor evenKey).toChar()
                        evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[i].code) and 0xff
                    } else {
                        chars[i] = (chars[i].code xor oddKey).toChar()
                        oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[i].code) and 0xff
                    }
                }
                // Interned and stored, so later calls with the same id return the cached string.
                decryptedStrings[index] = String(chars).intern()
            }
            return decryptedStrings[index]!!
        }
    }


}
