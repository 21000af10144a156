/*
 * Watches velocity packets sent to a player about that player's own entity, then checks whether
 * the player's next moves follow that velocity. onPacketEvent filters the packet, stores its X, Y
 * and Z, and arms a cycle. onMove waits for the first move whose rise matches the stored Y and
 * records it. It then follows eight more moves, measuring how far each strays from a
 * friction-based prediction and how far the player gets from the start point. evaluateVelocity
 * compares those figures with the velocity's horizontal length and flags through a decaying
 * buffer; two of the three flag sites also need isExempt to return true. Settings live in the
 * companion object and are shared by every instance, while cycle state belongs to each instance.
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
 * 速度预测检测
 */
class VelocityPredictionCheck(playerData: PlayerData) : AbstractCheck(playerData) {

    /**
     * State here is shared by all instances: the enabled and alertThreshold settings written by
     * loadConfig, and the string tables read by decodeString.
     */
    companion object {
        /* config */
        private var enabled = false
        /**
         * Passed to every flag call. A negative value makes onPacketEvent drop every velocity
         * packet, so no cycle ever starts.
         */
        private var alertThreshold = 0

        // Encrypted string table and its lazily decoded counterpart
        private val encodedStrings: Array<String?>
        /**
         * Indexed like encodedStrings. A slot stays null until decodeString first fills it; after
         * that, every call for that index returns the same interned string.
         */
        private val decodedStrings: Array<String?>

        init {
            // Both tables have 31 slots, so every index that decodeString computes must fall
            // within 0..30 or the array access throws.
            val parts = arrayOfNulls<String>(31)
            var count = 0
            var blob = ""
            var blobLength = blob.length
            // The first part is read with a fixed length. After that, each part's length comes
            // from the single character that follows the previous part.
            var partLength = 6
            var position = -1
            var key = 93
            var lastBlob = false
            // Each part is prefixed by the length of the following part
            while (true) {
                // position starts at -1 and is bumped here, so each part begins one character past
                // its length character.
                position++
                if (blob.isEmpty()) break
                parts[count++] = decodePart(blob.substring(position, position + partLength), key)
                position += partLength
                // While characters remain, the character at position gives the next part's length.
                // When a blob runs out, the loop switches once to the second blob, with its own
                // key and starting length, and stops when that blob ends because lastBlob is set.
                if (position < blobLength) {
                    partLength = blob[position].code
                    continue
                }
                if (lastBlob) break
                blob = ""
                blobLength = blob.length
                partLength = 10
                position = -1
                key = 100
                lastBlob = true
            }
            // Slots past count stay null. decodeString turns a null slot into a "$"-plus-id
            // placeholder.
            encodedStrings = parts
            decodedStrings = arrayOfNulls(31)
            // enabled is true from here until loadConfig replaces it with the configured value.
            enabled = true
        }

        /**
         * Each character is XORed with key XOR a mask that cycles through seven values by
         * position, so position 7 reuses the mask of position 0. The do-while touches index 0
         * before testing the size, so the part must not be empty. The result is interned.
         */
        private fun decodePart(part: String, key: Int): String {
            val chars = part.toCharArray()
            var index = 0
            do {
                val mask = when (index % 7) {
                    0 -> 4
                    1 -> 4
                    2 -> 91
                    3 -> 68
                    4 -> 13
                    5 -> 4
                    else -> 59
                }
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
                index++
            } while (index < chars.size)
            return String(chars).intern()
        }

        private fun decodeString(id: Int, key: Int): String {
            // The id is XORed with a fixed constant and cut to its low 16 bits to form the index.
            // Decoding happens once per index; later calls return the cached string even if they
            // pass a different key.
            val index = (id xor 0xfffff673.toInt()) and 0xffff
            if (decodedStrings[index] == null) {
                val chars = encodedStrings[index]?.toCharArray() ?: return "\$" + id
                // The low byte of the first stored character picks a seed from a fixed table with
                // one case per byte value. Only byte 255 reaches the else branch.
                val seed = when (chars[0].code and 0xff) {
                    0 -> 46
                    1 -> 174
                    2 -> 92
                    3 -> 197
                    4 -> 3
                    5 -> 143
                    6 -> 161
                    7 -> 145
                    8 -> 62
                    9 -> 113
                    10 -> 67
                    11 -> 232
                    12 -> 234
                    13 -> 117
                    14 -> 82
                    15 -> 108
                    16 -> 180
                    17 -> 6
                    18 -> 166
                    19 -> 252
                    20 -> 193
                    21 -> 247
                    22 -> 179
                    23 -> 215
                    24 -> 4
                    25 -> 236
                    26 -> 120
                    27 -> 223
                    28 -> 192
                    29 -> 86
                    30 -> 130
                    31 -> 205
                    32 -> 0
                    33 -> 201
                    34 -> 186
                    35 -> 7
                    36 -> 11
                    37 -> 61
                    38 -> 241
                    39 -> 146
                    40 -> 209
                    41 -> 164
                    42 -> 106
                    43 -> 233
                    44 -> 8
                    45 -> 154
                    46 -> 181
                    47 -> 185
                    48 -> 213
                    49 -> 98
                    50 -> 168
                    51 -> 41
                    52 -> 231
                    53 -> 116
                    54 -> 110
                    55 -> 13
                    56 -> 93
                    57 -> 87
                    58 -> 1
                    59 -> 97
                    60 -> 218
                    61 -> 208
                    62 -> 149
                    63 -> 188
                    64 -> 84
                    65 -> 65
                    66 -> 228
                    67 -> 156
                    68 -> 44
                    69 -> 250
                    70 -> 135
                    71 -> 249
                    72 -> 118
                    73 -> 38
                    74 -> 42
                    75 -> 35
                    76 -> 39
                    77 -> 72
                    78 -> 158
                    79 -> 15
                    80 -> 102
                    81 -> 245
                    82 -> 20
                    83 -> 162
                    84 -> 203
                    85 -> 105
                    86 -> 227
                    87 -> 25
                    88 -> 220
                    89 -> 207
                    90 -> 2
                    91 -> 211
                    92 -> 248
                    93 -> 167
                    94 -> 100
                    95 -> 204
                    96 -> 48
                    97 -> 214
                    98 -> 239
                    99 -> 78
                    100 -> 175
                    101 -> 191
                    102 -> 81
                    103 -> 194
                    104 -> 104
                    105 -> 114
                    106 -> 182
                    107 -> 148
                    108 -> 226
                    109 -> 202
                    110 -> 170
                    111 -> 133
                    112 -> 169
                    113 -> 99
                    114 -> 90
                    115 -> 71
                    116 -> 144
                    117 -> 95
                    118 -> 96
                    119 -> 23
                    120 -> 73
                    121 -> 125
                    122 -> 190
                    123 -> 155
                    124 -> 26
                    125 -> 88
                    126 -> 14
                    127 -> 79
                    128 -> 109
                    129 -> 229
                    130 -> 224
                    131 -> 77
                    132 -> 121
                    133 -> 254
                    134 -> 76
                    135 -> 138
                    136 -> 19
                    137 -> 200
                    138 -> 140
                    139 -> 184
                    140 -> 163
                    141 -> 17
                    142 -> 127
                    143 -> 187
                    144 -> 27
                    145 -> 85
                    146 -> 91
                    147 -> 123
                    148 -> 80
                    149 -> 126
                    150 -> 107
                    151 -> 60
                    152 -> 122
                    153 -> 16
                    154 -> 251
                    155 -> 66
                    156 -> 221
                    157 -> 165
                    158 -> 178
                    159 -> 51
                    160 -> 115
                    161 -> 206
                    162 -> 103
                    163 -> 30
                    164 -> 142
                    165 -> 18
                    166 -> 22
                    167 -> 32
                    168 -> 36
                    169 -> 216
                    170 -> 119
                    171 -> 64
                    172 -> 235
                    173 -> 43
                    174 -> 37
                    175 -> 195
                    176 -> 31
                    177 -> 152
                    178 -> 75
                    179 -> 230
                    180 -> 238
                    181 -> 171
                    182 -> 134
                    183 -> 89
                    184 -> 212
                    185 -> 47
                    186 -> 219
                    187 -> 199
                    188 -> 183
                    189 -> 189
                    190 -> 173
                    191 -> 101
                    192 -> 63
                    193 -> 128
                    194 -> 74
                    195 -> 176
                    196 -> 50
                    197 -> 137
                    198 -> 139
                    199 -> 159
                    200 -> 69
                    201 -> 160
                    202 -> 33
                    203 -> 217
                    204 -> 198
                    205 -> 112
                    206 -> 210
                    207 -> 225
                    208 -> 172
                    209 -> 57
                    210 -> 59
                    211 -> 34
                    212 -> 222
                    213 -> 12
                    214 -> 242
                    215 -> 243
                    216 -> 83
                    217 -> 111
                    218 -> 45
                    219 -> 177
                    220 -> 129
                    221 -> 40
                    222 -> 68
                    223 -> 246
                    224 -> 54
                    225 -> 56
                    226 -> 141
                    227 -> 131
                    228 -> 153
                    229 -> 28
                    230 -> 240
                    231 -> 94
                    232 -> 253
                    233 -> 10
                    234 -> 49
                    235 -> 147
                    236 -> 21
                    237 -> 9
                    238 -> 29
                    239 -> 52
                    240 -> 55
                    241 -> 136
                    242 -> 5
                    243 -> 151
                    244 -> 24
                    245 -> 53
                    246 -> 157
                    247 -> 124
                    248 -> 237
                    249 -> 196
                    250 -> 70
                    251 -> 255
                    252 -> 150
                    253 -> 132
                    254 -> 244
                    else -> 58
                }
                // Two starting keys come from the call's key: its low byte for even positions and
                // its second byte for odd ones. Each has the seed subtracted and is wrapped into
                // 0..255. For example, key 0x1234 with seed 0x40 gives 52-64 = -12, so 244 for
                // even positions, and 18-64 = -46, so 210 for odd ones.
                var evenKey = (key and 0xff) - seed
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((key and 0xffff) ushr 8) - seed
                if (oddKey < 0) {
                    oddKey += 256
                }
                // Even and odd positions each keep their own rolling key. After a character is
                // XORed, its key is rotated right by three within one byte and XORed with the
                // decoded character. So each output depends on every earlier character of the same
                // parity.
                for (pos in chars.indices) {
                    val c = chars[pos]
                    if (pos % 2 == 0) {
                        chars[pos] = (c.code xor evenKey).toChar()
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[pos].code) and 0xff
                    } else {
                        chars[pos] = (c.code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[pos].code) and 0xff
                    }
                }
                decodedStrings[index] = String(chars).intern()
            }
            // The slot is non-null here because the branch above either filled it or returned the
            // placeholder early.
            return decodedStrings[index]!!
        }

    }

    init {
        // Sets the category this check reports under before any event reaches it.
        this.checkType = CheckType.VELOCITY
    }

    override fun loadConfig() {
        // Both values go to the companion object, so each load changes them for every instance at
        // once. The defaults are true and 3.
        enabled = config!!.getBoolean(decodeString(-2447, 21799), true)
        alertThreshold = config!!.getInt(decodeString(-2435, -23374), 3)
    }


    /**
     * Rises by 1 for each failing cycle and falls by 0.5 for each passing one, never below zero.
     * Neither reset() nor a new velocity packet clears it, so it carries across cycles.
     */
    private var violationBuffer = 0.0

    /**
     * Vertical part of the last accepted velocity. The tracking phase waits for a move that
     * matches it, and the first prediction move is predicted from it.
     */
    private var lastMotionY = 0.0

    // horizontal components of the received velocity
    private var velocityX = 0.0
    private var velocityZ = 0.0

    /**
     * Position at the move that started tracking. Prediction-phase distances are measured from it
     * in all three axes.
     */
    private var lastVector: Vector? = null

    /**
     * Counts prediction-phase moves. The cycle is evaluated and ended when it reaches 8.
     */
    private var tickCounter = 0

    /**
     * True from an accepted velocity packet until reset(). While it is false, onMove returns at
     * once.
     */
    private var velocityPending = false

    /**
     * False while waiting for the move that matches lastMotionY; true during the eight prediction
     * moves.
     */
    private var tracking = false

    // Horizontal distance moved on the initial velocity tick
    private var moveDistance = 0.0

    /**
     * Gathers readings from across one cycle and is appended to the final flag's detail text. A
     * fresh builder is made for each accepted packet.
     */
    private var debugLog = StringBuilder()

    // Greatest distance from the start point during prediction ticks
    private var lastDistance = 0.0

    // Distance from the start point at the final prediction tick
    private var currentDistance = 0.0

    // Air ticks accumulated during the check cycle
    private var airTicks = 0

    /**
     * Sum of how far each prediction move went past the speed allowance. evaluateVelocity compares
     * it with 0 or with 0.5.
     */
    private var excessSpeed = 0.0

    /**
     * Horizontal motion expected for the next move. updatePredictedMotion refreshes it after every
     * tracked move.
     */
    private var predictedX = 0.0
    private var predictedZ = 0.0

    override fun onPacketEvent(
        packetType: PacketType,
        packetContainer: PacketContainer,
        event: PacketEvent
    ): Boolean {
        // Returns false on every path. The method only records state for onMove.
        if (packetType != PacketType.Play.Server.ENTITY_VELOCITY) return false
        if (event.isCancelled) return false

        // Integer field 0 holds the entity id. Only packets about the receiving player's own
        // entity are used.
        val id = packetContainer.integers.read(0)
        val player = event.player ?: return false
        if (id != player.entityId) return false

        // Dividing by 8000 turns each integer field into blocks per tick, so a raw 3360 becomes
        // 0.42.
        val x = packetContainer.integers.readSafely(1) / 8000.0
        val y = packetContainer.integers.readSafely(2) / 8000.0
        val z = packetContainer.integers.readSafely(3) / 8000.0

        // A cycle starts only for a velocity whose Y is above 0.1 and at most 0.75, whose X and Z
        // are each below 1.5 in size, and whose horizontal length is above 0.1. That last bound
        // keeps the divisor in evaluateVelocity above 0.1, never zero.
        if (alertThreshold < 0) return false
        if (y <= 0.1) return false
        if (y > 0.75) return false
        if (abs(x) >= 1.5) return false
        if (abs(z) >= 1.5) return false
        if (MathUtils.hypot(x, z) <= 0.1) return false

        // An accepted packet restarts the cycle even if one is already running, clearing every
        // per-cycle value except violationBuffer.
        lastMotionY = y
        velocityX = x
        velocityZ = z
        lastVector = null
        tracking = false
        tickCounter = 0
        velocityPending = true

        currentDistance = 0.0
        lastDistance = 0.0
        airTicks = 0
        excessSpeed = 0.0

        // -1 marks that no start move has been measured yet.
        moveDistance = -1.0
        debugLog = StringBuilder()

        return false
    }

    override fun onMove(
        event: PlayerMoveEvent,
        from: Location,
        to: Location
    ) {
        if (!velocityPending) return
        val player = event.player

        // Tracking phase — record initial horizontal movement distance
        if (!tracking) {
            // The start move is the first whose rise lies within 0.005 of the received Y. With
            // lastMotionY 0.42, a rise of 0.418 starts tracking, while a rise of 0.40 is skipped
            // and the cycle stays armed.
            val motY = to.y - from.y
            if (abs(motY - lastMotionY) > 0.005)
                return

            lastVector = to.toVector()
            tracking = true
            tickCounter = 0
            // Measures horizontal distance only, unlike the three-axis dist used during
            // prediction.
            moveDistance = MathUtils.horizontalDistance(from, to)

            // Fills predictedX and predictedZ so that the first prediction move has a value to
            // compare against.
            updatePredictedMotion(event, from, to)

            debugLog.append(decodeString(-2438, 31075)).append(MathUtil.roundToThousandths(moveDistance))

            // The limit is a tenth of the larger horizontal component. With velocityX 0.4 and
            // velocityZ -0.2 it is 0.04, so a start move shorter than that is flagged if isExempt
            // also returns true.
            val avgVel = max(abs(velocityX), abs(velocityZ)) * 0.1
            if (moveDistance < avgVel && isExempt(player.location, player))
                flag(
                    decodeString(-2434, -18030),
                    decodeString(-2459, -16701) + MathUtil.roundToThousandths(velocityX) +
                            decodeString(-2448, 5369) + MathUtil.roundToThousandths(velocityZ) +
                            decodeString(-2460, -31901) + moveDistance + "",
                    alertThreshold
                )

            if (DebugCommand.debugMode)
                Matrix.getInstance().matrixLogger.log(
                    decodeString(-2453, 2733) + player.name + decodeString(-2441, 3252) +
                            MathUtil.roundToThousandths(moveDistance) + decodeString(-2442, -14573) +
                            MathUtil.roundToThousandths(velocityX) + "" + MathUtil.roundToThousandths(velocityZ)
                )
            // The start move ends here and does not count toward the eight prediction moves.
            return
        }

        // Prediction phase — up to 8 ticks of movement tracking
        tickCounter++
        val stateFlag = PlayerUtil.isOnGround(player)
        // Counts prediction moves made off the ground. It is only logged.
        if (!stateFlag) airTicks++

        val dist = to.toVector().distance(lastVector)
        // headX and headZ are the part of this move that the previous move's friction-scaled
        // motion does not explain.
        val moveX = to.x - from.x
        val moveZ = to.z - from.z
        val headX = moveX - predictedX
        val headZ = moveZ - predictedZ
        val headSpeed = sqrt(headX * headX + headZ * headZ)
        // The allowance is the player's movement-speed attribute times 1.4, read fresh on every
        // move.
        val speed = getMovementSpeed()

        // Only the amount above the allowance adds up. A deviation of 0.35 against an allowance of
        // 0.14 adds 0.21.
        if (headSpeed > speed) {
            excessSpeed += headSpeed - speed
            debugLog.append(decodeString(-2440, 33))
                .append(MathUtil.roundToThousandths(headSpeed)).append("").append(MathUtil.roundToThousandths(speed))
                .append("")
                .append(MathUtil.roundToThousandths(Vector(moveX, 0.0, moveZ).length())).append("")
                .append(MathUtil.roundToThousandths(headX)).append("").append(MathUtil.roundToThousandths(headZ))

            if (DebugCommand.debugMode)
                Matrix.getInstance().matrixLogger.log(
                    decodeString(-2444, -3533) + player.name + decodeString(-2454, -30734) +
                            MathUtil.roundToThousandths(headSpeed) + decodeString(-2437, -20145) + getMovementSpeed()
                )
        }

        // Tick 1: compare expected vs. actual vertical motion
        if (tickCounter == 1) {
            // The first prediction move's rise is compared with the stored Y minus 0.08, scaled by
            // 0.98. From 0.42 the prediction is 0.3332, so a drop of more than about 0.097 differs
            // by over 0.43. It is flagged when CollisionUtil.isSafeLocation accepts both ends;
            // isExempt is not consulted here.
            val motionY = (to.y - from.y)
            val prediction = (lastMotionY - 0.08) * 0.98
            if (prediction > 0 && motionY < 0
                && abs(prediction - motionY) > 0.43
                && CollisionUtil.isSafeLocation(to) && CollisionUtil.isSafeLocation(from)
            )
                flag(
                    decodeString(-2458, 3899),
                    decodeString(-2455, 12597) + MathUtil.roundToThousandths(motionY) + "" +
                            MathUtil.roundToThousandths(prediction),
                    alertThreshold
                )

        }

        // Refreshed after the comparison, so each move is judged against the previous move's
        // motion.
        updatePredictedMotion(event, from, to)

        // Keeps the peak distance from the start point over the cycle.
        if (dist > lastDistance) {
            lastDistance = dist
        }

        // Moves one through seven return here. The eighth records its distance as the final one,
        // is evaluated and ends the cycle.
        if (tickCounter < 8)
            return

        // Taken from the eighth move only, after that move has already updated lastDistance.
        currentDistance = dist
        evaluateVelocity()
        reset()
    }

    /**
     * Estimates the next horizontal motion from the current move,
     * scaled by air friction and, on ground, the friction of the block below.
     */
    private fun updatePredictedMotion(event: PlayerMoveEvent, from: Location, to: Location) {
        val player = event.player
        val world = from.world
        val nmsVisitor = Matrix.getInstance().nmsManager.visitor
        // Friction is read from the block one below the floor of the starting Y.
        val ffBlock = world.getBlockAt(
            MathUtils.floor(from.x),
            MathUtils.floor(from.y) - 1,
            MathUtils.floor(from.z)
        )
        val frictionFactor = nmsVisitor!!.getFrictionFactor(ffBlock)

        // 0.91 always applies, and on ground it is multiplied by the block's factor. An air move
        // of 0.3 on X predicts 0.273 for the next move.
        var friction = 0.91f

        if (PlayerUtil.isOnGround(player))
            friction *= frictionFactor

        val actMotX = to.x - from.x
        val actMotZ = to.z - from.z

        // The result is stored rather than returned, and onMove reads it on the next move.
        predictedX = actMotX * friction
        predictedZ = actMotZ * friction
    }


    private fun evaluateVelocity() {
        // Both ratios express distance as a multiple of the velocity's horizontal length. With a
        // length of 0.4 and a peak distance of 0.5, percentMax is 1.25.
        val velocityDistance = Vector(velocityX, 0.0, velocityZ).length()
        val percentMax = lastDistance / velocityDistance
        val percentFinal = (currentDistance / velocityDistance)

        if (DebugCommand.debugMode)
            Matrix.getInstance().matrixLogger.log(
                decodeString(-2451, 315) + playerData.playerName + decodeString(-2457, 31605) +
                        MathUtil.roundToThousandths(percentMax) + decodeString(-2436, -17860) +
                        MathUtil.roundToThousandths(percentFinal) + decodeString(-2462, 7923) +
                        MathUtil.roundToThousandths(lastDistance) + decodeString(-2463, -10552) +
                        MathUtil.roundToThousandths(currentDistance) + decodeString(-2439, -18015) +
                        airTicks + decodeString(-2461, 19222) + excessSpeed +
                        decodeString(-2433, -26937) + velocityDistance
            )

        // When both ratios stay below 1.53, any excess fails the cycle; otherwise the excess must
        // pass 0.5.
        val anyLow = percentMax < 1.53 && percentFinal < 1.53
        val condition2 = if (anyLow) excessSpeed > 0.0 else excessSpeed > 0.5
        if (condition2) {
            // A failing cycle adds 1, and a flag needs the buffer above 2. Three failures in a row
            // give 1, 2, 3 and flag on the third. With one pass between them the sequence is 1, 2,
            // 1.5, 2.5, which flags on the fourth.
            violationBuffer += 1.0
            if (violationBuffer <= 2.0) return
            // Reports only when isExempt returns true for the current location. Otherwise the
            // raised buffer is kept, but nothing is reported.
            if (!isExempt(player!!.location, player!!)) return
            // Collect parameters and flag
            flag(
                decodeString(-2458, 3899),
                decodeString(-2464, -26228) + MathUtil.roundToThousandths(velocityDistance) +
                        decodeString(-2449, 7579) + MathUtil.roundToThousandths(lastDistance) +
                        decodeString(-2456, -26523) + MathUtil.roundToThousandths(currentDistance) +
                        decodeString(-2445, -18505) + MathUtil.roundToThousandths(percentMax) +
                        decodeString(-2446, 16455) + MathUtil.roundToThousandths(percentFinal) +
                        decodeString(-2443, 16609) + MathUtil.roundToThousandths(excessSpeed) +
                        decodeString(-2450, 30297) + debugLog.toString() + "",
                alertThreshold
            )
            return
        }
        // A passing cycle lowers the buffer by 0.5, stopping at zero.
        violationBuffer = max(violationBuffer - 0.5, 0.0)
    }

    /**
     * Ends the cycle. The accumulators keep their values until the next accepted packet clears
     * them.
     */
    private fun reset() {
        velocityPending = false
        lastVector = null
        tracking = false
    }

    private fun getMovementSpeed(): Double {
        val attributeValue = Matrix.getInstance().nmsManager.visitor!!.getMovementSpeedAttributeValue(player!!)
        val efficientSpeed = attributeValue
        return efficientSpeed * 1.4
    }

    private fun isCollidingWithBlocks(location: Location, distance: Double): Boolean {
        // The box is built from the location with distance plus 0.5 and 2.1. The scan covers
        // blocks from two below each minimum up to one past each maximum.
        val box = BoundingBox2(location.toVector(), distance + 0.5, 2.1)
        val world = location.world

        run {
            var x = box.minX.toInt() - 2
            while (x <= box.maxX + 1.0) {
                var y = box.minY.toInt() - 2
                while (y <= box.maxY + 1.0) {
                    var z = box.minZ.toInt() - 2
                    while (z <= box.maxZ + 1.0) {
                        val block = world.getBlockAt(x, y, z)
                        val type = block.type
                        if (!MaterialTypes.isAir(type)) {
                            val boxes = BlockBoxes.getBlockBoxes(block, BoxType.COLLISION)
                            for (cube in boxes) {
                                // run is inline, so this return leaves the whole function: the
                                // first intersecting collision box gives false. true means no
                                // scanned collision box touches the box.
                                if (cube.intersects(box)) return false
                            }
                        }
                        z++
                    }
                    y++
                }
                x++
            }
        }
        return true
    }

    /**
     * Returns true only when none of the states below hold and the player is slow enough. Both
     * callers report only on true, so each false return suppresses a report.
     */
    private fun isExempt(location: Location, player: Player): Boolean {
        if (player.isDead) return false
        if (player.hasPotionEffect(PotionEffectType.JUMP)) return false
        if (player.fallDistance > 3f) return false
        if (player.isFlying) return false
        if (player.isInsideVehicle) return false
        if (player.isSleeping) return false
        if (!CollisionUtil.isSafeLocation(location)) return false
        if (Directions.isInLiquid(player.location)) return false
        if (Directions.isOnClimbable(player)) return false
        if (Directions.isInWeb(player)) return false
        // Over a second without a packet from this player gives false, but only while enabled is
        // true.
        if (enabled && System.currentTimeMillis() - playerData.lastPacketTime > 1000) return false
        // Gliding, levitation, swimming and riptide are queried only on minor versions at or above
        // these bounds.
        if (ServerVersion.getMinorVersion() >= 9) {
            if (player.isGliding) return false
            if (player.hasPotionEffect(PotionEffectType.LEVITATION)) return false
        }
        if (ServerVersion.getMinorVersion() >= 13) {
            if (player.isSwimming) return false
            if (player.isRiptiding) return false
        }
        // Gives false when isCollidingWithBlocks finds a collision box near the player.
        if (!isCollidingWithBlocks(player.location, 1.0)) return false
        // Walk speed must lie within 0.02 of 0.2, so 0.18 to 0.22 passes.
        if (abs(player.walkSpeed - 0.2f) > 0.02f) return false
        if (player.maximumNoDamageTicks < 10) return false
        if (isNearWorldBorder(player.world, location)) return false
        // Below minor version 9, the speed limit is skipped and the player passes.
        if (ServerVersion.getMinorVersion() < 9) return true
        // The limit grows by 0.0265 per Speed level. Speed II, amplifier 1, gives 0.135 + 0.053 =
        // 0.188.
        var speed = .135
        if (player.hasPotionEffect(PotionEffectType.SPEED)) {
            val potionEffect = player.getPotionEffect(PotionEffectType.SPEED)
            speed += (.0265 * (potionEffect.amplifier + 1))
        }
        return PlayerUtil.getSpeed(player) <= speed
    }

    private fun isNearWorldBorder(world: World, location: Location): Boolean {
        val worldBorder = world.worldBorder
        val center = worldBorder.center
        // Half the border size is the distance from the center to each edge. With center 0 and
        // size 1000 that is 500, so x = 497 and x = 503 both count as near, since each lies 3 from
        // 500. Points beyond the edge are therefore treated the same as points inside it.
        val size = worldBorder.size / 2

        // Edge-specific check using raw coordinates with 5-block tolerance
        if (abs(abs(location.x - center.x) - size) < 5.0) return true
        return abs(abs(location.z - center.z) - size) < 5.0
    }


}
