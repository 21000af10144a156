/*
 * Detects a player who doesn't follow knockback the server sent them. An entity-velocity packet
 * aimed at the player stores its velocity and resets all per-episode state. onMove then waits for
 * the move whose vertical delta matches the stored Y velocity, anchors there, and follows up to
 * eight more moves. Along the way it records the farthest displacement from the anchor and any
 * horizontal speed left over, after carried-over friction, above an attribute-based limit. On the
 * eighth move reportMovement turns these into ratios and a buffered flag, and reset ends the
 * episode.
 */
package me.quanebex.matrix

import com.comphenix.protocol.PacketType
import com.comphenix.protocol.events.PacketContainer
import com.comphenix.protocol.events.PacketEvent
import me.quanebex.matrix.nms.NMSVisitor
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.World
import org.bukkit.block.Block
import org.bukkit.entity.Player
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.potion.PotionEffectType
import org.bukkit.util.Vector

class VelocityCheck3(playerData: PlayerData) : Check(playerData) {
    /**
     * Grows by 1.0 per suspicious report and shrinks by 0.5 per clean one, never below 0; a flag
     * needs it above 2.0. Example: three suspicious reports in a row give 1, 2, 3 and flag on the
     * third; suspicious, suspicious, clean, suspicious gives 1, 2, 1.5, 2.5 and flags on the last.
     */
    private var buffer = 0.0

    // Velocity
    private var lastVelocityY = 0.0
    /**
     * Horizontal components of the accepted velocity, in blocks per tick after the division by
     * 8000.
     */
    private var lastVelocityX = 0.0
    private var lastVelocityZ = 0.0
    /**
     * Anchor set on the move that matches the vertical velocity; every later displacement is
     * measured from here. Null while still waiting for that move.
     */
    private var lastPosition: Vector? = null
    /**
     * Moves counted after the anchor; the episode is reported and ended when this reaches 8.
     */
    private var moveTicks:Int = 0

    // Tracking
    private var tracking = false
    /**
     * False while waiting for the matching vertical move, true once the anchor is set and moves
     * are being followed.
     */
    private var velocityPending = false
    /**
     * Set to -1.0 when an episode starts, then to the distance of the matching move.
     */
    private var predictedDelta = 0.0
    /**
     * Collects per-episode text that is appended to the final flag's message.
     */
    private var debugLog = StringBuilder()

    // Results
    private var peakDistance = 0.0
    /**
     * Holds the displacement from the anchor at the eighth tracked move, not a sum of moves.
     */
    private var totalDistance = 0.0
    /**
     * Counts tracked moves where the player isn't on ground; it only appears in debug output.
     */
    private var airTicks = 0
    /**
     * Running sum of how far each tracked move's horizontal speed, after friction, exceeded
     * getMovementSpeed().
     */
    private var headDeviation = 0.0

    /**
     * Horizontal motion of the previous move multiplied by its friction, i.e. the part onMove
     * expects to carry into the next move without any input.
     */
    private var frictionX = 0.0
    private var frictionZ = 0.0

    init {
        setCategory(CheckCategory.VELOCITY)
    }

    /**
     * Both values are companion fields, so whichever instance loads config last sets them for
     * every instance; the defaults are true and 3.
     */
    override fun loadConfig() {
        checkDamageTime = config.getBoolean(decodeString(8260, 10160), true)
        violationLimit = config.getInt(decodeString(8287, -22980), 3)
    }

    /**
     * Every path returns false; the only effect is that a packet passing all filters arms a new
     * tracking episode.
     */
    override fun onVelocityPacket(packetType: PacketType, packetContainer: PacketContainer, event: PacketEvent): Boolean {
        // Check for packet type
        if (packetType !== PacketType.Play.Server.ENTITY_VELOCITY) {
            return false
        }

        // Check for cancelled packet
        if (event.isCancelled) {
            return false
        }

        // Get int id
        val id = packetContainer.integers.read(0)

        // Get player
        val player = event.player

        // Check if player is null
        if (player == null) {
            return false
        }

        // Compare player entity id
        if (id != player.entityId) {
            return false
        }
        // Get velocity
        val vX = packetContainer.integers.readSafely(1)
        val vY = packetContainer.integers.readSafely(2)
        val vZ = packetContainer.integers.readSafely(3)

        // Convert into doubles
        var velocityX = vX.toDouble() / 8000.0
        val velocityY = vY.toDouble() / 8000.0
        var velocityZ = vZ.toDouble() / 8000.0

        // A negative limit turns the check off before any state is touched.
        if (violationLimit < 0) {
            return false
        }

        // Ignore small vertical velocity
        if (velocityY <= 0.1) {
            return false
        }

        // Ignore high velocity
        if (velocityY > 0.75 || Math.abs(velocityX) >= 1.5 || Math.abs(velocityZ) >= 1.5) {
            return false
        }

        // Ignore small horizontal velocity
        if (LocationUtil2.horizontalMagnitude(velocityX, velocityZ) <= 0.1) {
            return false
        }

        // Set last velocity
        lastVelocityY = velocityY
        // Assigning here restarts the episode even if one is still running, so a new knockback
        // drops the results of the previous one.
        lastVelocityX = velocityX
        lastVelocityZ = velocityZ

        lastPosition = null
        moveTicks = 0
        velocityPending = false
        tracking = true
        totalDistance = 0.0
        peakDistance = 0.0
        airTicks = 0
        headDeviation = 0.0
        predictedDelta = -1.0
        debugLog = StringBuilder()

        return false
    }

    override fun onMove(
        event: PlayerMoveEvent,
        from: Location,
        to: Location
    ) {
        // With no accepted packet pending, moves cost nothing.
        if (!tracking) {
            return
        }
        val player = event.player
        if (!velocityPending) {
            val motY = to.y - from.y

            // Wait for the move that matches the vertical velocity
            val isVelocityModified = Math.abs(motY - lastVelocityY) > 0.005

            if (isVelocityModified) {
                return
            }
            val vector = to.toVector()

            lastPosition = vector
            velocityPending = true
            moveTicks = 0
            // Friction is seeded from this move so the first tracked move has a carry-over to
            // subtract.
            predictedDelta = LocationUtil2.distance(from, to)
            updateFriction(event, from, to)

            debugLog.append(decodeString(8274, 8872)).append(MathUtil.format(predictedDelta))

            // Flags when the matching move covered less than a tenth of the larger horizontal
            // component. Example: velocity X 0.5, Z 0.2 gives a threshold of 0.05, so a move of
            // distance 0.03 flags, if isCheckable allows it.
            if (predictedDelta < Math.max(Math.abs(lastVelocityX), Math.abs(lastVelocityZ)) * 0.1) {
                if (isCheckable(player.location, player)) {
                    flag(
                        decodeString(8269, -20065),
                        decodeString(8268, 12456) + MathUtil.format(lastVelocityX) + decodeString(8258, 25085)
                                + MathUtil.format(lastVelocityZ) + decodeString(8262, 4306) + predictedDelta + "",
                        violationLimit
                    )
                }
            }
            if (ToggleCommand.alertsEnabled) {
                Alerts.debug((decodeString(8277, 13047) + player.name + decodeString(8261, 14033)
                        + MathUtil.format(predictedDelta) + decodeString(8279, 16210)
                        + MathUtil.format(lastVelocityX) + ""
                        + MathUtil.format(lastVelocityZ)))
            }
            // The matching move itself is neither counted in moveTicks nor measured against the
            // anchor.
            return
        } else {
            moveTicks++
            if (!PlayerUtil.isOnGround(player)) {
                airTicks++
            }
        }

        // Check lack of horizontal velocity
        val dist = LocationUtil2.vectorDistance(to.toVector(), lastPosition)

        val moveX = to.x - from.x
        val moveZ = to.z - from.z

        // Compensate for friction
        val headX = moveX - frictionX
        val headZ = moveZ - frictionZ
        val headSpeed = Math.sqrt(headX * headX + headZ * headZ)

        // Limit movement to a standard sprint (upper bound)
        if (headSpeed > getMovementSpeed()) {
            headDeviation += headSpeed - getMovementSpeed()

            debugLog.append(decodeString(8259, -6099)).append(MathUtil.format(headSpeed)).append("")
                .append(MathUtil.format(getMovementSpeed())).append("")
                .append(MathUtil.format(Vector(moveX, 0.0, moveZ).length())).append("")
                .append(MathUtil.format(headX)).append("").append(MathUtil.format(headZ))
            if (ToggleCommand.alertsEnabled) {
                Alerts.debug(decodeString(8272, -9685) + player.name + decodeString(8267, -5686)
                        + MathUtil.format(headSpeed) + decodeString(8266, 11655)
                        + getMovementSpeed())
            }
        }

        // The vertical test runs only on the first tracked move, the one right after the anchor.
        if (moveTicks == 1) {
            val motionY = to.y - from.y
            // Get predicted y
            val prediction = (lastVelocityY - 0.08) * 0.98

            if (prediction > 0.0) {
                if (motionY < 0.0
                    && Math.abs(prediction - motionY) > 0.43
                    && BlockUtil.isFree(to)
                    && BlockUtil2.isClear(from)
                ) {
                    flag(
                        decodeString(8265, 3372),
                        (decodeString(8270, 9570) + MathUtil.format(motionY) + ""
                                + MathUtil.format(prediction)), violationLimit
                    )
                }
            }
        }

        // Runs after headX and headZ were computed, so each move subtracts the carry-over of the
        // move before it; calling it earlier would subtract the current move from itself.
        updateFriction(event, from, to)

        if (dist > peakDistance) {
            peakDistance = dist
        }
        // Moves 1 to 7 only update peakDistance; the eighth reports and ends the episode.
        if (moveTicks < 8) {
            return
        }
        totalDistance = dist
        reportMovement()
        reset()
    }

    /**
     * Friction comes from the block under the from position: 0.91 in the air, the block's friction
     * factor times 0.91 on ground. Example: a factor of 0.6 gives 0.546, so an on-ground move of
     * 0.2 leaves a carry-over of 0.1092.
     */
    private fun updateFriction(event: PlayerMoveEvent, from: Location, to: Location) {
        val player = event.player
        // Throws if the location has no world.
        val world = from.world!!

        // Get block and friction factor
        val nmsVisitor: NMSVisitor = Matrix.getInstance().nmsManager.visitor
        val ffBlock: Block = world.getBlockAt(
            LocationUtil2.blockCoordinate(from.x), LocationUtil2.blockCoordinate(from.y) - 1, LocationUtil2.blockCoordinate(from.z)
        )
        val frictionFactor = nmsVisitor.getFrictionFactor(ffBlock)

        var friction = 0.91f

        if (PlayerUtil.isOnGround(player)) {
            friction = frictionFactor * 0.91f
        }

        val actMotX = to.x - from.x
        val actMotZ = to.z - from.z

        // Motion carried over to the next move
        frictionX = actMotX * friction
        frictionZ = actMotZ * friction
    }

    /**
     * Expresses peak and final displacement as fractions of the horizontal velocity length.
     * Example: velocity (0.4, 0.3) has length 0.5; a peak of 0.6 gives 1.2 and a final of 0.5
     * gives 1.0. Both are below 1.53, so any headDeviation above 0 counts as suspicious.
     */
    private fun reportMovement() {
        val velocityDistance = Vector(lastVelocityX, 0.0, lastVelocityZ).length()
        val percentMax = peakDistance / velocityDistance
        val percentFinal = totalDistance / velocityDistance
        if (ToggleCommand.alertsEnabled) {
            Alerts.debug((decodeString(8275, -5354) + playerData.name + decodeString(8280, 6667)
                    + MathUtil.format(percentMax) + decodeString(8271, 24744)
                    + MathUtil.format(percentFinal) + decodeString(8278, -14498)
                    + MathUtil.format(peakDistance) + decodeString(8286, 25915)
                    + MathUtil.format(totalDistance) + decodeString(8273, -31898) + airTicks + decodeString(8285, -2823)
                    + headDeviation + decodeString(8264, 27048) + velocityDistance))
        }
        // Below both ratio limits any head deviation counts, otherwise it must exceed 0.5
        val suspicious = if (percentMax < 1.53 && percentFinal < 1.53) {
            headDeviation > 0.0
        } else {
            headDeviation > 0.5
        }
        if (suspicious) {
            buffer += 1.0
            if (buffer <= 2.0) {
                return
            }
            // Tested against where the player is now, not where the episode started.
            if (!isCheckable(player.location, player)) {
                return
            }
            flag(
                decodeString(8265, 3372),
                ((decodeString(8276, -153) + MathUtil.format(velocityDistance)) + decodeString(8263, 760)
                        + MathUtil.format(peakDistance) + decodeString(8256, -28092) + MathUtil.format(totalDistance)
                        + decodeString(8283, -23797) + MathUtil.format(percentMax) + decodeString(8257, 17172)
                        + MathUtil.format(percentFinal) + decodeString(8281, -700)
                        + MathUtil.format(headDeviation) + decodeString(8282, 17283) + debugLog.toString() + ""), violationLimit
            )
            return
        }
        // A clean report lets the buffer drain by half a point, floored at zero.
        buffer = Math.max(buffer - 0.5, 0.0)
    }

    /**
     * Only ends tracking; the counters keep their values until the next accepted packet resets
     * them.
     */
    private fun reset() {
        tracking = false
        lastPosition = null
        velocityPending = false
    }

    private fun getMovementSpeed(): Double {
        val visitor = Matrix.getInstance().nmsManager.visitor

        // Get player's movement speed
        val speed = visitor.getMovementSpeedAttributeValue(player)

        return speed * 1.4
    }

    /**
     * True when x or z lies within 5 blocks of a border edge, on either side of it. Example:
     * center 0 and size 200 give a half-width of 100; x = 97 and x = -103 both yield 3, below 5,
     * so both count as near.
     */
    private fun isNearWorldBorder(world: World, location: Location): Boolean {
        // Get world border object
        val worldBorder = world.worldBorder

        // Get center of world border
        val center = worldBorder.center

        // Get world border size
        val size = worldBorder.size / 2.0

        // Return true if near world border
        return Math.abs(Math.abs(location.x - center.x) - size) < 5.0
                || Math.abs(Math.abs(location.z - center.z) - size) < 5.0
    }

    /**
     * Returns false for any state that changes motion on its own, so those episodes can't flag;
     * each test returns at once.
     */
    private fun isCheckable(location: Location, player: Player): Boolean {
        // Check for death
        if (player.isDead) {
            return false
        }

        // Check if player has jump effect
        if (player.hasPotionEffect(PotionEffectType.JUMP)) {
            return false
        }

        // Check the fall distance
        if (player.fallDistance > 3.0f) {
            return false
        }

        // Check if the player is flying
        if (player.isFlying) {
            return false
        }

        // Check if the player is inside a vehicle
        if (player.isInsideVehicle) {
            return false
        }

        // Check if the player is sleeping
        if (player.isSleeping) {
            return false
        }

        // Check blocks around given location and player
        if (!BlockUtil2.isClear(location)) {
            return false
        }
        if (BlockUtil2.hasBlockCollision(player)) {
            return false
        }
        if (BlockUtil2.isTouchingSpecial(player)) {
            return false
        }
        if (BlockUtil2.isNearSpecial(player)) {
            return false
        }

        // With checkDamageTime on, only players damaged within the last 1000 ms are checkable.
        if (checkDamageTime && System.currentTimeMillis() - playerData.lastDamageTime > 1000L) {
            return false
        }

        // Gliding, levitation, swimming and riptide are only asked about when serverVersion()
        // reaches the given values.
        if (JavaUtil.serverVersion() >= 9) {
            if (player.isGliding) {
                return false
            }
            if (player.hasPotionEffect(PotionEffectType.LEVITATION)) {
                return false
            }
        }

        if (JavaUtil.serverVersion() >= 13) {
            if (player.isSwimming) {
                return false
            }
            if (player.isRiptiding) {
                return false
            }
        }

        if (!isFreeOfCollision(player.location, 1.0)) {
            return false
        }

        // Accepts only a walk speed within 0.02 of 0.2, Bukkit's default walk speed.
        if (Math.abs(player.walkSpeed - 0.2f) > 0.02f) {
            return false
        }

        if (player.maximumNoDamageTicks < 10) {
            return false
        }

        if (isNearWorldBorder(player.world, location)) {
            return false
        }

        // Below serverVersion() 9 the speed test is skipped and the player counts as checkable.
        if (JavaUtil.serverVersion() < 9) {
            return true
        }

        // Base limit 0.135 plus 0.0265 per Speed level. Example: amplifier 1 (Speed II) gives
        // 0.135 + 0.053 = 0.188; a current speed above that excludes the player.
        var speed = 0.135
        if (player.hasPotionEffect(PotionEffectType.SPEED)) {
            speed += 0.0265 * (player.getPotionEffect(PotionEffectType.SPEED)!!.amplifier + 1)
        }
        return !(PlayerUtil.getSpeed(player) > speed)
    }

    /**
     * Builds a box around the location and scans every block from two below to one above the box
     * bounds on each axis. It returns false on the first collision shape that intersects the box
     * and skips materials MaterialChecks ignores.
     */
    private fun isFreeOfCollision(location: Location, distance: Double): Boolean {
        val box = BoundingBox(location.toVector(), distance + 0.5, 2.1)
        val world = location.world!!
        var x: Int = box.minX().toInt() - 2
        while (x <= box.maxX() + 1.0) {
            var y: Int = box.minY().toInt() - 2
            while (y <= box.maxY() + 1.0) {
                var z: Int = box.minZ().toInt() - 2
                while (z <= box.maxZ() + 1.0) {
                    val block: Block = world.getBlockAt(x, y, z)
                    val type: Material = block.type

                    if (!MaterialChecks.isIgnored(type)) {
                        val collides: Array<BoundingBox> = BlockShapes.getShapes(
                            block, ShapeType.COLLISION
                        )
                        for (cube in collides) {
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
     * These fields are shared by every instance of the check.
     */
    companion object {
        private var checkDamageTime = false
        private var violationLimit = 0
        private val encodedStrings: Array<String?>
        private val decodedStrings: Array<String?>

        // Builds the encoded string table
        init {
            // Fills a table of 31 entries from two data passes, each with its own key and starting
            // chunk length. Each chunk is XORed character by character with the key XORed with a
            // mask that cycles through seven values. The character after a chunk gives the next
            // chunk's length. The second pass ends the loop. checkDamageTime defaults to true here
            // until loadConfig runs.
            val strings = arrayOfNulls<String>(31)
            var count = 0
            var data = ""
            var length = data.length
            var chunk = 7
            var pos = -1
            var key = 43
            var lastBlock = false
            while (true) {
                pos++
                val chars = data.substring(pos, pos + chunk).toCharArray()
                var k = 0
                do {
                    val mask = when (k % 7) {
                        0 -> 46
                        1 -> 94
                        2 -> 52
                        3 -> 53
                        4 -> 100
                        5 -> 106
                        else -> 65
                    }
                    chars[k] = (chars[k].code xor (key xor mask)).toChar()
                    k++
                } while (k < chars.size)
                strings[count++] = String(chars).intern()
                pos += chunk
                if (pos < length) {
                    chunk = data[pos].code
                    continue
                }
                if (lastBlock) {
                    break
                }
                data = ""
                length = data.length
                chunk = 12
                pos = -1
                key = 74
                lastBlock = true
            }
            encodedStrings = strings
            decodedStrings = arrayOfNulls(31)
            checkDamageTime = true
        }

        // Decodes an entry of the string table and caches the result
        private fun decodeString(id: Int, key: Int): String {
            // Example: id 8260 is 0x2044, and XOR with 0x2043 gives index 7.
            val index = (id xor 0x2043) and 0xffff
            if (decodedStrings[index] == null) {
                val chars = encodedStrings[index]!!.toCharArray()
                // A fixed 256-way lookup on the low byte of the entry's first character picks the
                // seed subtracted from both key bytes.
                val seed = when (chars[0].code and 0xff) {
                    0 -> 204
                    1 -> 150
                    2 -> 255
                    3 -> 234
                    4 -> 13
                    5 -> 39
                    6 -> 111
                    7 -> 51
                    8 -> 3
                    9 -> 5
                    10 -> 161
                    11 -> 192
                    12 -> 149
                    13 -> 227
                    14 -> 170
                    15 -> 135
                    16 -> 37
                    17 -> 63
                    18 -> 140
                    19 -> 252
                    20 -> 81
                    21 -> 158
                    22 -> 21
                    23 -> 254
                    24 -> 232
                    25 -> 237
                    26 -> 172
                    27 -> 20
                    28 -> 55
                    29 -> 200
                    30 -> 203
                    31 -> 246
                    32 -> 40
                    33 -> 248
                    34 -> 26
                    35 -> 91
                    36 -> 185
                    37 -> 182
                    38 -> 171
                    39 -> 177
                    40 -> 28
                    41 -> 108
                    42 -> 76
                    43 -> 157
                    44 -> 133
                    45 -> 207
                    46 -> 124
                    47 -> 19
                    48 -> 236
                    49 -> 202
                    50 -> 96
                    51 -> 147
                    52 -> 9
                    53 -> 75
                    54 -> 229
                    55 -> 36
                    56 -> 199
                    57 -> 226
                    58 -> 123
                    59 -> 71
                    60 -> 64
                    61 -> 100
                    62 -> 132
                    63 -> 191
                    64 -> 105
                    65 -> 43
                    66 -> 250
                    67 -> 103
                    68 -> 139
                    69 -> 80
                    70 -> 127
                    71 -> 211
                    72 -> 7
                    73 -> 209
                    74 -> 115
                    75 -> 69
                    76 -> 148
                    77 -> 214
                    78 -> 99
                    79 -> 88
                    80 -> 195
                    81 -> 213
                    82 -> 121
                    83 -> 137
                    84 -> 196
                    85 -> 146
                    86 -> 27
                    87 -> 215
                    88 -> 244
                    89 -> 253
                    90 -> 156
                    91 -> 41
                    92 -> 10
                    93 -> 22
                    94 -> 155
                    95 -> 173
                    96 -> 208
                    97 -> 66
                    98 -> 217
                    99 -> 46
                    100 -> 67
                    101 -> 228
                    102 -> 188
                    103 -> 210
                    104 -> 85
                    105 -> 98
                    106 -> 181
                    107 -> 52
                    108 -> 94
                    109 -> 186
                    110 -> 167
                    111 -> 104
                    112 -> 130
                    113 -> 193
                    114 -> 168
                    115 -> 16
                    116 -> 4
                    117 -> 106
                    118 -> 45
                    119 -> 119
                    120 -> 238
                    121 -> 206
                    122 -> 70
                    123 -> 145
                    124 -> 109
                    125 -> 218
                    126 -> 151
                    127 -> 153
                    128 -> 166
                    129 -> 163
                    130 -> 184
                    131 -> 29
                    132 -> 194
                    133 -> 220
                    134 -> 56
                    135 -> 223
                    136 -> 12
                    137 -> 82
                    138 -> 179
                    139 -> 249
                    140 -> 35
                    141 -> 58
                    142 -> 62
                    143 -> 113
                    144 -> 53
                    145 -> 25
                    146 -> 243
                    147 -> 201
                    148 -> 74
                    149 -> 189
                    150 -> 47
                    151 -> 1
                    152 -> 154
                    153 -> 0
                    154 -> 92
                    155 -> 8
                    156 -> 79
                    157 -> 49
                    158 -> 117
                    159 -> 197
                    160 -> 44
                    161 -> 231
                    162 -> 61
                    163 -> 178
                    164 -> 14
                    165 -> 89
                    166 -> 240
                    167 -> 65
                    168 -> 38
                    169 -> 224
                    170 -> 251
                    171 -> 48
                    172 -> 235
                    173 -> 176
                    174 -> 73
                    175 -> 136
                    176 -> 183
                    177 -> 164
                    178 -> 60
                    179 -> 90
                    180 -> 32
                    181 -> 174
                    182 -> 142
                    183 -> 242
                    184 -> 175
                    185 -> 97
                    186 -> 144
                    187 -> 101
                    188 -> 162
                    189 -> 107
                    190 -> 6
                    191 -> 230
                    192 -> 57
                    193 -> 225
                    194 -> 198
                    195 -> 134
                    196 -> 239
                    197 -> 247
                    198 -> 114
                    199 -> 160
                    200 -> 15
                    201 -> 205
                    202 -> 50
                    203 -> 17
                    204 -> 110
                    205 -> 169
                    206 -> 120
                    207 -> 219
                    208 -> 190
                    209 -> 24
                    210 -> 165
                    211 -> 212
                    212 -> 241
                    213 -> 125
                    214 -> 138
                    215 -> 11
                    216 -> 118
                    217 -> 126
                    218 -> 30
                    219 -> 68
                    220 -> 54
                    221 -> 187
                    222 -> 180
                    223 -> 159
                    224 -> 31
                    225 -> 152
                    226 -> 34
                    227 -> 131
                    228 -> 93
                    229 -> 87
                    230 -> 116
                    231 -> 84
                    232 -> 83
                    233 -> 33
                    234 -> 72
                    235 -> 2
                    236 -> 222
                    237 -> 216
                    238 -> 78
                    239 -> 77
                    240 -> 221
                    241 -> 23
                    242 -> 102
                    243 -> 128
                    244 -> 18
                    245 -> 245
                    246 -> 143
                    247 -> 122
                    248 -> 59
                    249 -> 129
                    250 -> 42
                    251 -> 86
                    252 -> 112
                    253 -> 233
                    254 -> 141
                    else -> 95
                }
                // Subtraction wraps modulo 256, so both keys stay in 0 to 255.
                var evenKey = (key and 0xff) - seed
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((key and 0xffff) ushr 8) - seed
                if (oddKey < 0) {
                    oddKey += 256
                }
                for (k in chars.indices) {
                    // Even and odd positions use separate keys, each advanced independently.
                    if (k % 2 == 0) {
                        chars[k] = (chars[k].code xor evenKey).toChar()
                        // Rotates the 8-bit key right by 3 and mixes in the decoded character.
                        // Example: a key of 1 rotates to 32 before the XOR.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[k].code) and 0xff
                    } else {
                        chars[k] = (chars[k].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[k].code) and 0xff
                    }
                }
                decodedStrings[index] = String(chars).intern()
            }
            return decodedStrings[index]!!
        }
    }

}
