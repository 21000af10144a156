/*
 * Flags implausible movement by a player riding a vehicle by comparing each move's horizontal
 * distance and vertical rise against limits set per vehicle type: boat, horse, donkey, pig,
 * strider, llama, or a generic limit for anything else. The event hooks record timestamps for
 * hits, velocity and vehicle entry in per-instance fields, and onMove reads these to grant grace
 * periods. onMove reports through the inherited flag call and may dismount the rider or reset the
 * move to its start point. The on/off switch and violation ceiling live in the companion, so
 * loadConfig on any instance sets them for every instance. All text passed to flag comes from
 * decodeString, which reads a table built once in the companion's init and caches each decoded
 * entry.
 */
package me.quanebex.matrix

import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.attribute.Attribute
import org.bukkit.block.BlockFace
import org.bukkit.entity.AbstractHorse
import org.bukkit.entity.EntityType
import org.bukkit.entity.LivingEntity
import org.bukkit.entity.Llama
import org.bukkit.entity.Vehicle
import org.bukkit.event.entity.EntityDamageByEntityEvent
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.event.player.PlayerVelocityEvent
import org.bukkit.event.vehicle.VehicleEnterEvent
import org.bukkit.inventory.InventoryHolder
import org.bukkit.potion.PotionEffectType
import java.util.Locale

/**
 * One instance exists per PlayerData, so the timing and counter fields below track a single rider;
 * checkType is assigned in init before any event reaches the check.
 */
class VehicleMoveCheck(playerData: PlayerData) : AbstractCheck(playerData) {
    /**
     * Counts consecutive checked moves while mounted, capped at 20 and reset to 0 when a move
     * arrives while not in a vehicle; the main checks need it above 1, so the first counted move
     * after mounting is never judged.
     */
    private var tickCounter = 0
    /**
     * Time of the last vehicle damage or horizontal player velocity; the main checks are skipped
     * until 3000 ms after it.
     */
    private var lastHitTime: Long = 0
    /**
     * Set on every boat move over ice; the water and ground boat checks wait 1500 ms after it, and
     * the ground check also passes anything within 3000 ms.
     */
    private var lastBoostTime: Long = 0
    /**
     * Set whenever the boat can step up; a recent step raises the water limit within 700 ms and
     * passes the ground check within 1000 ms.
     */
    private var lastStepTime: Long = 0
    /**
     * Horizontal distance of the previous checked move, used by the boat acceleration test; it is
     * not updated on moves that return early.
     */
    private var lastDistance = 0.0
    /**
     * Set by onVehicleEnter so that exactly one following onMove is ignored, then cleared.
     */
    private var vehicleEntered = false

    init {
        checkType = CheckType.VEHICLE
    }

    override fun loadConfig() {
        // Both values are written to the companion, so they are shared by every player's instance
        // of this check.
        enabled = Config.getConfiguration().getBoolean(decodeString(-8880, -18126), true)
        // A ceiling of -1 stops the final snap-back in onMove, and 0 or less also stops the boat
        // acceleration snap-back.
        maxViolations = config!!.getInt(decodeString(-8892, -8648), 3)
    }

    /**
     * Early returns happen in this order: disabled, the single move after entering, not mounted
     * (which resets the counter), mounted on a non-Vehicle entity, or shouldCheck rejecting the
     * pair. Only moves that pass all of these reach lastDistance at the end.
     */
    override fun onMove(event: PlayerMoveEvent, from: Location, to: Location) {
        val player = event.player
        if (!enabled) return
        if (vehicleEntered) {
            vehicleEntered = false
            return
        }
        if (!player.isInsideVehicle) {
            tickCounter = 0
            return
        } else if (player.vehicle !is Vehicle) {
            return
        } else if (!PlayerUtil.shouldCheck(player, player.vehicle as Vehicle)) return

        // The cap keeps tickCounter in 2..20 once checking starts, so the horse "tickCounter > 10"
        // branch stays reachable after long rides.
        tickCounter++
        if (tickCounter > 20) tickCounter = 20

        // 计算数据
        val distance = LocationUtil3.horizontalDistance(from, to)
        // Positive when rising; only the jump test at the end reads it.
        val motY = to.y - from.y

        // 在船上则额外检测移动速度
        if (player.vehicle!!.type == EntityType.BOAT) {
            // Catches sudden acceleration rather than absolute speed. For example, with
            // lastDistance 0.3 a move of 0.6 exceeds 0.5 and flags, while 0.45 does not. This test
            // runs before the hit grace check, so only the velocity tracker's 1500 ms window
            // exempts it.
            if (distance > lastDistance + 0.2) {
                if (TimeUtil.now() - playerData.velocityTracker.lastVelocityTime > 1500) {
                    flag(decodeString(-8895, -28797), decodeString(-8866, 17222) + MathUtil.roundToThousandths(distance - lastDistance), 2)
                    if (maxViolations > 0) {
                        // Resets the player to the move's start whenever any ceiling above 0 is
                        // configured, without waiting for the violation count.
                        event.setTo(from)
                    }
                }
            }
        }

        // From here on, every vehicle branch is skipped for 3000 ms after a hit or a horizontal
        // velocity event, and on the first counted move after mounting.
        if (tickCounter > 1 && System.currentTimeMillis() - lastHitTime > 3000) {
            // vehicle
            val vehicle = player.vehicle as Vehicle
            val type = vehicle.type

            // Set by any branch that flags; it drives the violation snap-back at the end.
            var flagged = false

            // velocity
            var vX = playerData.velocityTracker.horizontalVelocity

            // Marks that a type-specific branch handled this vehicle; if none did, the generic 1.0
            // limit applies.
            var debugged = false

            // Boat modifier
            if (type == EntityType.BOAT) {
                debugged = true

                // The block under the move's start point decides which boat case applies: ice,
                // liquid, or solid ground.
                val below = from.block.getRelative(BlockFace.DOWN)

                // 一些冰修正
                if (PlayerEnvironment.isOnIce(from)) {
                    // Ice limit example: regular ice allows 2.9; blue ice on a server with minor
                    // version 13 or later allows 3.65.
                    var iceAdd = 0.0
                    if (ServerVersion.getMinorVersion() >= 13) {
                        if (PlayerEnvironment.isOnBlueIce(player)) iceAdd = 0.75
                    }

                    if (distance > 2.9 + iceAdd) {
                        flag(decodeString(-8878, 27330),
                            decodeString(-8868, 15847) + MathUtil.roundToThousandths(distance) + decodeString(-8872, -31634) + MathUtil.roundToThousandths(iceAdd),
                            1)
                        flagged = true
                    }
                    // Runs on every ice move, flagged or not, so leaving ice keeps the water and
                    // ground checks quiet for the next 1500 ms.
                    lastBoostTime = System.currentTimeMillis()
                } else {
                    // On water
                    if (below.isLiquid && System.currentTimeMillis() - lastBoostTime > 1500) {
                        // Water limit builds from 0.5: a step within the last 700 ms adds 0.5 and
                        // a step-up possible now adds another 0.5. For example, a step 300 ms ago
                        // plus one now allows 1.5.
                        var max = 0.5
                        if (System.currentTimeMillis() - lastStepTime < 700) max += 0.5
                        if (CollisionUtil.canStepUp(from)) {
                            max += 0.5
                            // Recording the step here also widens the next 700 ms of water moves
                            // and passes ground moves for 1000 ms.
                            lastStepTime = System.currentTimeMillis()
                        }
                        if (distance > max) {
                            flag(decodeString(-8873, 5245), decodeString(-8870, -27266) + distance, 1)
                            flagged = true
                        }
                    }
                    // On solid ground
                    if (!below.isLiquid && distance > 0.39 + vX && below.type != Material.AIR
                        && below.type.isSolid && from.block.type == Material.AIR
                        && System.currentTimeMillis() - lastBoostTime > 1500) {
                        // Any one exemption passes the move: liquid beside the block below, water
                        // nearby, a step within 1000 ms, or a boost within 3000 ms. Since the
                        // outer test already needs 1500 ms since the boost, a boost must be over
                        // 3000 ms old for this to flag.
                        var pass = false
                        for (face in PlayerEnvironment.HORIZONTAL_FACES) {
                            if (below.getRelative(face).isLiquid) pass = true
                        }
                        if (PlayerEnvironment.isNearWater(from)) pass = true
                        if (System.currentTimeMillis() - lastStepTime < 1000) pass = true
                        if (System.currentTimeMillis() - lastBoostTime < 3000) pass = true
                        if (!pass) {
                            flagged = true
                            flag(decodeString(-8873, 5245), decodeString(-8894, 12788) + distance, 1)
                        }
                    }
                }
                // Hard cap checked after every boat case, including ice. It flags with weight 10
                // and dismounts even when a smaller limit already flagged.
                if (distance > 3.7) {
                    flag(decodeString(-8873, 5245), decodeString(-8893, -26015) + distance, 10)
                    player.leaveVehicle()
                    flagged = true
                }
            }

            // Horse modifier
            if (type == EntityType.HORSE || type == EntityType.ZOMBIE_HORSE || type == EntityType.SKELETON_HORSE) {
                debugged = true

                // 检测马跑速
                val attribute = (vehicle as AbstractHorse).getAttribute(Attribute.GENERIC_MOVEMENT_SPEED)
                // Divides the movement speed attribute by a fixed reference, so a horse whose
                // attribute equals 0.196 gets a speed of 1.0. The !! throws if the attribute is
                // absent.
                val speed = attribute!!.value / 0.196

                // Slot 0 of the horse inventory is tested as the saddle slot; empty or air means
                // unsaddled.
                val inventory = (vehicle as InventoryHolder).inventory

                //无鞍检测
                if (inventory.getItem(0) == null || inventory.getItem(0)!!.type == Material.AIR) {
                    // Unsaddled limit is 0.33, or 1.33 while leashed.
                    if (distance > 0.33 + if ((vehicle as AbstractHorse).isLeashed) 1.toDouble() else 0.toDouble()) {
                        flag(decodeString(-8867, 2665), decodeString(-8879, 15035) + MathUtil.roundToThousandths(distance), 1)
                        flagged = true
                    }
                }

                // Example: with speed 1.0, no rise over 0.25, tickCounter of 10 or less and a
                // still vehicle, the limit is 0.8. A rise adds 0.4. Tracked horizontal velocity is
                // added only once tickCounter exceeds 10, and the vehicle's own velocity length is
                // always added.
                var maxDist = 0.8 * speed +
                    (if (to.y > from.y + 0.25) 0.4 else 0.0) +
                    (if (tickCounter > 10 || tickCounter == 1) playerData.velocityTracker.horizontalVelocity else 0.0) +
                    vehicle.velocity.length()
                if (MoveUtil.isInAir(from) && !PlayerEnvironment.isNearBlock(from) && !vehicle.isOnGround) {
                    // Midair moves away from blocks shrink the limit: a horse divides by 3.0 (0.8
                    // becomes about 0.267) and the other horse types by 2.3.
                    maxDist /= if (type == EntityType.HORSE) 3.0 else 2.3
                }

                if (distance > maxDist) {
                    // The empty string joins the two rounded numbers with nothing between them.
                    flag(decodeString(-8873, 5245), decodeString(-8874, 20349) + MathUtil.roundToThousandths(distance) + "" + MathUtil.roundToThousandths(maxDist), 1)
                    flagged = true
                }
            }

            // Donkey Modifier
            if (ServerVersion.getMinorVersion() >= 12 && type == EntityType.DONKEY) {
                debugged = true

                val inventory = (vehicle as InventoryHolder).inventory

                if (inventory.getItem(0) == null || inventory.getItem(0)!!.type == Material.AIR) {
                    // Same unsaddled rule as horses: 0.33, or 1.33 when leashed.
                    if (distance > 0.33 + if ((vehicle as AbstractHorse).isLeashed) 1.0 else 0.0) {
                        flag(decodeString(-8896, 9880), decodeString(-8877, 19179) + MathUtil.roundToThousandths(distance), 1)
                        flagged = true
                    }
                }

                // Only perfectly level moves are tested, with a fixed 0.8 limit unless the donkey
                // has Speed.
                if (to.y == from.y && distance > 0.8 && !(vehicle as LivingEntity).hasPotionEffect(PotionEffectType.SPEED)) {
                    flag(decodeString(-8873, 5245), decodeString(-8876, 16320) + distance, 1)
                    flagged = true
                }
            }

            // Pig Modifier
            if (type == EntityType.PIG) {
                debugged = true

                // 胡萝卜头修正
                val inventory = player.inventory

                // The first limit applies only when neither hand holds the item named by
                // MaterialTypes.carrotOnStick and that value is non-null.
                if (inventory.itemInMainHand.type != MaterialTypes.carrotOnStick
                    && inventory.itemInOffHand.type != MaterialTypes.carrotOnStick
                    && MaterialTypes.carrotOnStick != null) {
                    if (distance > 0.30 && !(vehicle as LivingEntity).hasPotionEffect(PotionEffectType.SPEED)) {
                        flag(decodeString(-8873, 5245), decodeString(-8869, -6353) + distance, 1)
                        flagged = true
                    }
                }

                // Independent of held items, a level move over 0.5 flags unless the pig has Speed,
                // so one move can flag twice.
                if (to.y == from.y && distance > 0.5 && !(vehicle as LivingEntity).hasPotionEffect(PotionEffectType.SPEED)) {
                    flag(decodeString(-8873, 5245), decodeString(-8871, -1470) + distance, 1)
                    flagged = true
                }
            }

            // Strider
            if (ServerVersion.getMinorVersion() >= 16 && type == EntityType.STRIDER) {
                debugged = true
                // Fixed 0.45 plus tracked horizontal velocity; no air or water adjustment.
                if (distance > 0.45 + playerData.velocityTracker.horizontalVelocity) {
                    flag(decodeString(-8873, 5245), decodeString(-8891, -2810) + distance, 1)
                    flagged = true
                }
            }

            // Llama
            if (ServerVersion.getMinorVersion() >= 12 && vehicle is Llama) {
                debugged = true
                if (distance > 0.4) {
                    flag(decodeString(-8873, 5245), decodeString(-8890, -12125) + distance, 1)
                    flagged = true
                    player.leaveVehicle()
                }
            }

            // Any other vehicle
            if (!debugged && distance > 1.0) {
                flagged = true
                flag(decodeString(-8873, 5245),
                    decodeString(-8865, 3630) + vehicle.type.name.lowercase(Locale.getDefault()) + decodeString(-8875, -14229) + distance,
                    1)
            }

            // 跳跃修正
            if (motY >= 1.95 && !PlayerEnvironment.isJumpExempt(from)
                && TimeUtil.now() - playerData.velocityTracker.lastVelocityTime >= 1000) {
                flag(decodeString(-8873, 5245), decodeString(-8889, -9201) + motY, 5)
                flagged = true
                player.leaveVehicle()
                event.setTo(from)
            }

            // Violation
            if (flagged) {
                // Example: with maxViolations 3, a count of 3 or more after any flag sends the
                // player back to from, and -1 disables this step.
                val vl = getViolationCount()
                if (maxViolations != -1 && vl >= maxViolations) {
                    event.setTo(from)
                }
            }
        }

        // Stored even when this move flagged, so the next boat acceleration test compares against
        // it.
        lastDistance = distance
    }

    override fun onVehicleEnter(event: VehicleEnterEvent) {
        // Only sets the flag; onMove consumes it on its next call.
        vehicleEntered = true
    }

    override fun onVehicleDamage(event: EntityDamageByEntityEvent) {
        // Any damage event routed here starts the 3000 ms grace window in onMove.
        lastHitTime = System.currentTimeMillis()
    }

    override fun onVelocity(event: PlayerVelocityEvent) {
        // Purely vertical velocity does not start the grace window; only a nonzero x or z
        // component does.
        if (event.velocity.x != 0.0 || event.velocity.z != 0.0) {
            lastHitTime = System.currentTimeMillis()
        }
    }

    companion object {
        /**
         * Companion state, shared by all instances and written by loadConfig.
         */
        private var enabled = false
        private var maxViolations = 0
        /**
         * Raw table entries, 24 slots, filled by the companion init; a null entry makes
         * decodeString return a placeholder.
         */
        private val encryptedStrings: Array<String?>
        /**
         * Lazily filled cache with the same 24 slots as the raw table.
         */
        private val decryptedStrings: Array<String?>

        // Unpacks the string table; every chunk is preceded by its length.
        init {
            // The fixed size of 24 bounds both the number of chunks the loop may store and the
            // slot range decodeString may use.
            val strings = arrayOfNulls<String>(24)
            var count = 0
            var data = ""
            var dataLength = "".length
            // Length of the first chunk; later lengths are read from the char that follows each
            // chunk.
            var chunkLength = '\r'.code
            var position = -1
            // Chunk key for the first pass; the second pass switches to 77.
            var key = 108
            var secondPass = false
            while (true) {
                position++
                if (data.isEmpty()) break
                val chars = data.substring(position, position + chunkLength).toCharArray()
                var index = 0
                do {
                    // Each char is XORed with the pass key combined with one of seven masks,
                    // chosen by its index within the chunk modulo 7. For example, index 9 uses the
                    // mask for 2.
                    val mask = when (index % 7) {
                        0 -> 101
                        1 -> 23
                        2 -> 57
                        3 -> 3
                        4 -> 24
                        5 -> 30
                        else -> 33
                    }
                    chars[index] = (chars[index].code xor (key xor mask)).toChar()
                    index++
                } while (index < chars.size)
                // intern() shares the resulting String with equal literals elsewhere.
                strings[count++] = String(chars).intern()
                position += chunkLength
                // If data remains, the char after the chunk gives the next chunk's length and
                // position is moved onto it; the increment at the loop top then skips it.
                if (position < dataLength) {
                    chunkLength = data[position].code
                    continue
                }
                // After the second string is used up, the loop ends; at most two passes run.
                if (secondPass) break
                secondPass = true
                data = ""
                dataLength = "".length
                chunkLength = '\u0010'.code
                position = -1
                key = 77
            }
            encryptedStrings = strings
            decryptedStrings = arrayOfNulls(24)
        }

        // Decodes a string of the table once and caches it.
        private fun decodeString(id: Int, seed: Int): String {
            // Only the low 16 bits of id XOR the constant form the slot, which must land in 0..23
            // or the array access throws. An id whose low 16 bits equal 0xdd52 maps to slot 0.
            val slot = (id xor 0xffffdd52.toInt()) and 0xffff
            if (decryptedStrings[slot] == null) {
                // A missing entry returns "$" followed by the id and is not cached, so later calls
                // repeat the lookup.
                val chars = encryptedStrings[slot]?.toCharArray() ?: return "\$" + id
                // The low byte of the entry's first stored char picks a value from this 256-entry
                // table. The same value is subtracted from both key bytes below.
                val tableKey = when (chars[0].code and 0xff) {
                    0 -> 233
                    1 -> 162
                    2 -> 202
                    3 -> 135
                    4 -> 45
                    5 -> 46
                    6 -> 122
                    7 -> 155
                    8 -> 212
                    9 -> 88
                    10 -> 161
                    11 -> 0
                    12 -> 207
                    13 -> 139
                    14 -> 96
                    15 -> 100
                    16 -> 107
                    17 -> 226
                    18 -> 75
                    19 -> 80
                    20 -> 227
                    21 -> 171
                    22 -> 157
                    23 -> 108
                    24 -> 222
                    25 -> 72
                    26 -> 177
                    27 -> 150
                    28 -> 245
                    29 -> 164
                    30 -> 248
                    31 -> 59
                    32 -> 251
                    33 -> 43
                    34 -> 117
                    35 -> 97
                    36 -> 101
                    37 -> 131
                    38 -> 141
                    39 -> 109
                    40 -> 22
                    41 -> 90
                    42 -> 152
                    43 -> 38
                    44 -> 28
                    45 -> 213
                    46 -> 35
                    47 -> 26
                    48 -> 170
                    49 -> 246
                    50 -> 147
                    51 -> 120
                    52 -> 196
                    53 -> 255
                    54 -> 7
                    55 -> 50
                    56 -> 41
                    57 -> 2
                    58 -> 12
                    59 -> 172
                    60 -> 166
                    61 -> 228
                    62 -> 193
                    63 -> 9
                    64 -> 241
                    65 -> 20
                    66 -> 165
                    67 -> 60
                    68 -> 94
                    69 -> 201
                    70 -> 158
                    71 -> 16
                    72 -> 13
                    73 -> 203
                    74 -> 87
                    75 -> 1
                    76 -> 21
                    77 -> 191
                    78 -> 23
                    79 -> 144
                    80 -> 8
                    81 -> 250
                    82 -> 252
                    83 -> 119
                    84 -> 240
                    85 -> 214
                    86 -> 216
                    87 -> 149
                    88 -> 189
                    89 -> 40
                    90 -> 10
                    91 -> 224
                    92 -> 130
                    93 -> 238
                    94 -> 156
                    95 -> 205
                    96 -> 148
                    97 -> 27
                    98 -> 111
                    99 -> 221
                    100 -> 51
                    101 -> 116
                    102 -> 244
                    103 -> 42
                    104 -> 78
                    105 -> 181
                    106 -> 247
                    107 -> 99
                    108 -> 235
                    109 -> 73
                    110 -> 24
                    111 -> 128
                    112 -> 229
                    113 -> 54
                    114 -> 25
                    115 -> 234
                    116 -> 49
                    117 -> 123
                    118 -> 159
                    119 -> 242
                    120 -> 79
                    121 -> 11
                    122 -> 30
                    123 -> 57
                    124 -> 127
                    125 -> 249
                    126 -> 254
                    127 -> 237
                    128 -> 215
                    129 -> 4
                    130 -> 140
                    131 -> 204
                    132 -> 136
                    133 -> 58
                    134 -> 231
                    135 -> 15
                    136 -> 17
                    137 -> 126
                    138 -> 138
                    139 -> 64
                    140 -> 210
                    141 -> 192
                    142 -> 190
                    143 -> 243
                    144 -> 217
                    145 -> 143
                    146 -> 225
                    147 -> 77
                    148 -> 19
                    149 -> 168
                    150 -> 83
                    151 -> 106
                    152 -> 104
                    153 -> 105
                    154 -> 129
                    155 -> 81
                    156 -> 61
                    157 -> 103
                    158 -> 71
                    159 -> 186
                    160 -> 200
                    161 -> 185
                    162 -> 68
                    163 -> 44
                    164 -> 115
                    165 -> 232
                    166 -> 188
                    167 -> 84
                    168 -> 31
                    169 -> 230
                    170 -> 98
                    171 -> 48
                    172 -> 6
                    173 -> 5
                    174 -> 110
                    175 -> 85
                    176 -> 34
                    177 -> 236
                    178 -> 169
                    179 -> 220
                    180 -> 151
                    181 -> 180
                    182 -> 146
                    183 -> 69
                    184 -> 36
                    185 -> 53
                    186 -> 176
                    187 -> 187
                    188 -> 121
                    189 -> 137
                    190 -> 39
                    191 -> 74
                    192 -> 124
                    193 -> 125
                    194 -> 93
                    195 -> 47
                    196 -> 37
                    197 -> 91
                    198 -> 134
                    199 -> 253
                    200 -> 163
                    201 -> 194
                    202 -> 56
                    203 -> 153
                    204 -> 195
                    205 -> 70
                    206 -> 174
                    207 -> 197
                    208 -> 3
                    209 -> 14
                    210 -> 133
                    211 -> 173
                    212 -> 82
                    213 -> 145
                    214 -> 67
                    215 -> 62
                    216 -> 160
                    217 -> 118
                    218 -> 199
                    219 -> 206
                    220 -> 208
                    221 -> 33
                    222 -> 175
                    223 -> 209
                    224 -> 179
                    225 -> 89
                    226 -> 154
                    227 -> 102
                    228 -> 178
                    229 -> 132
                    230 -> 113
                    231 -> 55
                    232 -> 183
                    233 -> 198
                    234 -> 76
                    235 -> 114
                    236 -> 182
                    237 -> 218
                    238 -> 92
                    239 -> 167
                    240 -> 65
                    241 -> 32
                    242 -> 184
                    243 -> 239
                    244 -> 63
                    245 -> 18
                    246 -> 66
                    247 -> 112
                    248 -> 29
                    249 -> 219
                    250 -> 52
                    251 -> 211
                    252 -> 223
                    253 -> 86
                    254 -> 95
                    else -> 142
                }
                // The low byte of seed drives even positions and the second byte drives odd
                // positions, each reduced by tableKey modulo 256. For example, a low byte of 10
                // with tableKey 200 gives -190, which becomes 66.
                var evenKey = (seed and 0xff) - tableKey
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((seed and 0xffff) ushr 8) - tableKey
                if (oddKey < 0) {
                    oddKey += 256
                }
                // Two interleaved rolling keys: after each char is XORed, its key is rotated right
                // by 3 within 8 bits and XORed with the new char, so every output char depends on
                // all earlier chars at the same parity.
                for (index in chars.indices) {
                    val c = chars[index]
                    if (index % 2 == 0) {
                        chars[index] = (c.code xor evenKey).toChar()
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[index].code) and 0xff
                    } else {
                        chars[index] = (c.code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[index].code) and 0xff
                    }
                }
                // Cached, so each slot is decoded only once; later calls return the stored String.
                decryptedStrings[slot] = String(chars).intern()
            }
            return decryptedStrings[slot]!!
        }
    }
}
