/*
 * Checks each move a player makes while riding, comparing the horizontal and vertical distance of
 * the move with limits chosen by the ridden entity type, and reports breaches through flag. onMove
 * holds all the checking logic. onVehicleEnter, onVehicleDamage and onVelocity only record a flag
 * or timestamps that onMove reads to skip moves or loosen its limits. Per-player state lives in
 * the instance fields, while the enabled switch and violation threshold sit in the companion
 * object, are shared by every instance and are set by loadConfig. Message strings come from
 * decryptString, which builds each one once and caches it.
 */
package me.quanebex.matrix

import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.attribute.Attribute
import org.bukkit.attribute.AttributeInstance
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
import java.util.Objects

class VehicleMovementCheck(playerData: PlayerData) : AbstractCheck(playerData) {
    /**
     * Counts consecutive moves made inside a vehicle, capped at 20 and reset to 0 on any move
     * outside one. The per-type limits only run once it exceeds 1, so the first ridden move is
     * skipped.
     */
    private var tickCount = 0
    /**
     * Set when the vehicle is damaged or the player gets horizontal velocity; the per-type limits
     * are skipped for 3000 ms afterwards.
     */
    private var lastDamageTime = 0L
    /**
     * Time of the last boat move on ice; the water and ground limits for boats wait 1500 ms after
     * it.
     */
    private var lastSpecialMoveTime = 0L
    /**
     * Time a boat last could step up from water. Within 700 ms it raises the water limit, and
     * within 1000 ms it exempts the ground limit.
     */
    private var lastPushTime = 0L
    /**
     * Horizontal distance of the previous move that ran to the end of onMove; the boat
     * acceleration test compares against it.
     */
    private var lastDistance = 0.0
    /**
     * Set by onVehicleEnter so the next move is ignored entirely, including the lastDistance
     * update.
     */
    private var enteredVehicle = false

    init {
        checkType = CheckType.VEHICLE
    }

    /**
     * Writes the shared companion values, so loading the config on any instance changes the check
     * for all players. enabled defaults to true and the threshold to 3.
     */
    override fun loadConfig() {
        enabled = Config.getConfiguration().getBoolean(decryptString(-28830, 5207), true)
        violationThreshold = config!!.getInt(decryptString(-28824, 23451), 3)
    }

    /**
     * Order matters: the enabled and just-entered exits come first, then tickCount is maintained,
     * then the boat acceleration test runs, then the per-type limits inside the grace window, and
     * finally lastDistance is stored. A setback replaces the event destination with from.
     */
    override fun onMove(event: PlayerMoveEvent, from: Location, to: Location) {
        val player = event.player

        if (!enabled) {
            return
        }

        // Clearing the flag here means only a single move after mounting is skipped.
        if (enteredVehicle) {
            enteredVehicle = false
            return
        }

        if (!player.isInsideVehicle) { tickCount = 0; return }
        // Riding an entity that is not a Vehicle leaves tickCount unchanged and checks nothing.
        if (player.vehicle !is Vehicle) return

        // if player isn't on vehicle -> return
        if (!PlayerUtil.shouldCheck(player, player.vehicle as Vehicle)) return

        tickCount++
        if (tickCount > 20) { tickCount = 20 }

        val distance = LocationUtil3.horizontalDistance(from, to)
        val yDistance = to.y - from.y

        // Boat acceleration test: a move may exceed the previous one by at most 0.2 blocks, unless
        // velocity was received within 1500 ms. Example: lastDistance 0.5 and distance 0.75 flags
        // with the excess 0.25.
        if (player.vehicle!!.type == EntityType.BOAT) {
            // 不应该移动太远
            if (distance > (lastDistance + 0.2)
                && TimeUtil.now() - playerData.velocityTracker.lastVelocityTime > 1500) {

                // violation too far
                flag(
                    decryptString(-28815, -8050),
                    decryptString(-28832, -28187) + MathUtil.roundToThousandths(distance - lastDistance),
                    2
                )
                // The setback here happens only when the threshold is positive, whatever the
                // violation count.
                if (violationThreshold > 0) {
                    event.to = from
                }
            }
        }

        // The per-type limits run only after the second ridden move and when no damage or
        // horizontal knockback occurred within 3000 ms. checked records whether any type branch
        // matched, and flagged records whether any limit was breached.
        if (tickCount > 1 && System.currentTimeMillis() - lastDamageTime > 3000) {
            val vehicle = player.vehicle as Vehicle
            val entityType = vehicle.type
            var flagged = false
            val velocityValue = playerData.velocityTracker.horizontalVelocity
            var checked = false

            if (entityType == EntityType.BOAT) {
                checked = true
                val down = from.block.getRelative(BlockFace.DOWN)
                // The ice limit is 2.9 blocks, raised to 3.65 on blue ice on servers with minor
                // version 13 or later; older servers never get the boost.
                if (PlayerEnvironment.isOnIce(from)) {
                    val blueIceBoost = if (ServerVersion.getMinorVersion() >= 13) {
                        if (PlayerEnvironment.isOnBlueIce(player)) 0.75 else 0.0
                    } else {
                        0.0
                    }
                    if (distance > 2.9 + blueIceBoost) {
                        flag(
                            decryptString(-28812, -29743),
                            decryptString(-28810, -25787) + MathUtil.roundToThousandths(distance)
                                    + decryptString(-28829, -9468) + MathUtil.roundToThousandths(blueIceBoost),
                            1
                        )
                        flagged = true
                    }
                    // Every ice move, flagged or not, refreshes this time, which pauses the water
                    // and ground tests below.
                    lastSpecialMoveTime = System.currentTimeMillis()
                } else {
                    // on water
                    if (down.isLiquid && System.currentTimeMillis() - lastSpecialMoveTime > 1500) {
                        // The water limit starts at 0.5 and rises by 0.5 for a recent push and by
                        // another 0.5 when the boat can step up, so the largest value is 1.5.
                        var max = 0.5
                        if (System.currentTimeMillis() - lastPushTime < 700) {
                            max += 0.5
                        }
                        // Stepping up also starts the push window, so moves within the next 700 ms
                        // keep the raised limit.
                        if (CollisionUtil.canStepUp(from)) {
                            max += 0.5
                            lastPushTime = System.currentTimeMillis()
                        }
                        if (distance > max) {
                            flag(decryptString(-28820, 13833), decryptString(-28819, 19974) + distance, 1)
                            flagged = true
                        }
                    }

                    // on solid ground
                    if (!down.isLiquid
                        && distance > 0.39 + velocityValue
                        && down.type != Material.AIR
                        && down.type.isSolid
                        && from.block.type == Material.AIR
                        && System.currentTimeMillis() - lastSpecialMoveTime > 1500) {
                        // The ground limit is 0.39 plus tracked horizontal velocity. It applies
                        // only when the block below is solid and the boat's own block is air, and
                        // any exemption below clears the flag.
                        var pass = false
                        for (face in PlayerEnvironment.HORIZONTAL_FACES) {
                            if (down.getRelative(face).isLiquid) {
                                pass = true
                            }
                        }
                        if (PlayerEnvironment.isNearWater(from)) {
                            pass = true
                        }
                        if (System.currentTimeMillis() - lastPushTime < 1000) {
                            pass = true
                        }
                        // The outer condition already needs more than 1500 ms since an ice move,
                        // so together with this exemption a flag needs at least 3000 ms since one.
                        if (System.currentTimeMillis() - lastSpecialMoveTime < 3000) {
                            pass = true
                        }
                        if (!pass) {
                            flagged = true
                            flag(decryptString(-28820, 13833), decryptString(-28831, 4188) + distance, 1)
                        }
                    }
                }

                // Hard cap for boats on any surface: beyond 3.7 blocks it flags with value 10 and
                // ejects the player.
                if (distance > 3.7) {
                    flag(decryptString(-28820, 13833), decryptString(-28818, -17809) + distance, 10)
                    player.leaveVehicle()
                    flagged = true
                }
            }

            if (entityType == EntityType.HORSE
                || entityType == EntityType.ZOMBIE_HORSE
                || entityType == EntityType.SKELETON_HORSE) {
                checked = true
                // requireNonNull throws a NullPointerException if the horse has no movement speed
                // attribute.
                val attribute: AttributeInstance = Objects.requireNonNull(
                    (vehicle as AbstractHorse).getAttribute(Attribute.GENERIC_MOVEMENT_SPEED)
                )
                val speed = attribute.value
                // Scales the limit by the horse's speed relative to 0.196. For example, speed
                // 0.245 gives mul 1.25 and a base of 1.0 blocks.
                val mul = speed / 0.196
                // Inventory slot 0 is read as the saddle. When it is empty or air, the limit is
                // 0.33 blocks, or 1.33 if the horse is leashed.
                val itemStacks = (vehicle as InventoryHolder).inventory
                // no saddle
                if (itemStacks.getItem(0) == null || itemStacks.getItem(0)!!.type == Material.AIR) {
                    if (distance > 0.33 + (if ((vehicle as AbstractHorse).isLeashed) 1.0 else 0.0)) {
                        flag(
                            decryptString(-28814, -23705),
                            decryptString(-28822, 15282) + MathUtil.roundToThousandths(distance),
                            1
                        )
                        flagged = true
                    }
                }
                // Adds 0.4 when the move rises more than 0.25 blocks.
                val baseDist = 0.8 * mul + (if (to.y > from.y + 0.25) 0.4 else 0.0)
                // Tracked player velocity is added only after more than 10 ridden moves, since
                // tickCount is always above 1 in this block. The vehicle's own velocity length is
                // always added.
                var maxDist = baseDist +
                        (if (tickCount > 10 || tickCount == 1) playerData.velocityTracker.horizontalVelocity else 0.0) +
                        vehicle.velocity.length()
                // When isInAir and isNearBlock report the move as airborne away from blocks, and
                // the vehicle is off the ground, the limit is divided by 3.0 for a horse and 2.3
                // for zombie and skeleton horses. Example: a maxDist of 1.2 becomes 0.4 for a
                // horse.
                if (MoveUtil.isInAir(from) && !PlayerEnvironment.isNearBlock(from) && !vehicle.isOnGround) {
                    maxDist /= if (entityType == EntityType.HORSE) 3.0 else 2.3
                }
                if (distance > maxDist) {
                    flag(
                        decryptString(-28820, 13833),
                        decryptString(-28811, -22859) + MathUtil.roundToThousandths(distance) + "" + MathUtil.roundToThousandths(maxDist),
                        1
                    )
                    flagged = true
                }
            }

            // Donkey limits run only on minor version 12 or later. They apply the same saddle rule
            // as horses, plus a 0.8-block cap on level moves without Speed.
            if (ServerVersion.getMinorVersion() >= 12 && entityType == EntityType.DONKEY) {
                checked = true
                val itemStacks = (vehicle as InventoryHolder).inventory
                // no saddle
                if (itemStacks.getItem(0) == null || itemStacks.getItem(0)!!.type == Material.AIR) {
                    if (distance > 0.33 + (if ((vehicle as AbstractHorse).isLeashed) 1.0 else 0.0)) {
                        flag(
                            decryptString(-28828, -7893),
                            decryptString(-28817, 18521) + MathUtil.roundToThousandths(distance),
                            1
                        )
                        flagged = true
                    }
                }
                if (to.y == from.y && distance > 0.8
                    && !(vehicle as LivingEntity).hasPotionEffect(PotionEffectType.SPEED)) {
                    flag(decryptString(-28820, 13833), decryptString(-28816, -3119) + distance, 1)
                    flagged = true
                }
            }

            if (entityType == EntityType.PIG) {
                checked = true
                val playerInventory = player.inventory
                // Without a carrot on a stick in either hand, a pig may move at most 0.3 blocks.
                // Because of the null check, nothing flags here when carrotOnStick is null. Speed
                // exempts both pig tests.
                if (playerInventory.itemInMainHand.type != MaterialTypes.carrotOnStick
                    && playerInventory.itemInOffHand.type != MaterialTypes.carrotOnStick
                    && MaterialTypes.carrotOnStick != null
                    && distance > 0.3
                    && !(vehicle as LivingEntity).hasPotionEffect(PotionEffectType.SPEED)) {
                    flag(decryptString(-28820, 13833), decryptString(-28825, -22776) + distance, 1)
                    flagged = true
                }
                // Level moves are capped at 0.5 blocks even when steering.
                if (to.y == from.y && distance > 0.5
                    && !(vehicle as LivingEntity).hasPotionEffect(PotionEffectType.SPEED)) {
                    flag(decryptString(-28820, 13833), decryptString(-28826, -7523) + distance, 1)
                    flagged = true
                }
            }

            // Striders, from minor version 16, allow 0.45 blocks plus tracked horizontal velocity.
            if (ServerVersion.getMinorVersion() >= 16 && entityType == EntityType.STRIDER) {
                checked = true
                if (distance > 0.45 + playerData.velocityTracker.horizontalVelocity) {
                    flag(decryptString(-28820, 13833), decryptString(-28821, -568) + distance, 1)
                    flagged = true
                }
            }

            // Llamas, from minor version 12, are capped at 0.4 blocks, and the player is ejected
            // on a breach.
            if (ServerVersion.getMinorVersion() >= 12 && vehicle is Llama) {
                checked = true
                if (distance > 0.4) {
                    flag(decryptString(-28820, 13833), decryptString(-28813, -15122) + distance, 1)
                    flagged = true
                    player.leaveVehicle()
                }
            }

            // any other vehicle type
            if (!checked && distance > 1.0) {
                // Fallback for any type that no branch matched; the message includes the
                // lower-cased type name.
                flagged = true
                flag(
                    decryptString(-28820, 13833),
                    decryptString(-28827, -2126) + vehicle.type.name.lowercase(Locale.getDefault())
                            + decryptString(-28823, 4406) + distance,
                    1
                )
            }

            // The vertical test applies to all types. A rise of 1.95 blocks or more, outside
            // jump-exempt spots and over 1000 ms after velocity, flags with value 5, ejects the
            // player and always sets back.
            if (yDistance >= 1.95 && !PlayerEnvironment.isJumpExempt(from)
                && TimeUtil.now() - playerData.velocityTracker.lastVelocityTime >= 1000) {
                flag(decryptString(-28820, 13833), decryptString(-28809, -6468) + yDistance, 5)
                flagged = true
                player.leaveVehicle()
                event.to = from
            }

            if (flagged) {
                val vl = getViolationCount()
                // A threshold of -1 turns off this setback. Otherwise any flagged move sets back
                // once the violation count reaches the threshold, and a threshold of 0 sets back
                // on every flagged move.
                if (violationThreshold != -1 && vl >= violationThreshold) {
                    event.to = from
                }
            }
        }

        // Stored after the boat and type tests so that those tests compare against the previous
        // move.
        lastDistance = distance
    }

    override fun onVehicleEnter(event: VehicleEnterEvent) {
        enteredVehicle = true
    }

    override fun onVehicleDamage(event: EntityDamageByEntityEvent) {
        lastDamageTime = System.currentTimeMillis()
    }

    /**
     * Only velocity with a horizontal part opens the 3000 ms window; purely vertical velocity does
     * not.
     */
    override fun onVelocity(event: PlayerVelocityEvent) {
        if (event.velocity.x != 0.0 || event.velocity.z != 0.0) {
            lastDamageTime = System.currentTimeMillis()
        }
    }

    companion object {
        /**
         * Companion fields are shared by all instances of the check.
         */
        private var enabled = false
        private var violationThreshold = 0
        /**
         * Filled once at class initialisation with the unmasked segments. decryptString transforms
         * them again and caches the result in decryptedStrings.
         */
        private val encryptedStrings: Array<String?>
        private val decryptedStrings: Array<String?>

        init {
            // split the packed blocks into length-prefixed segments and unmask each one
            val strings = arrayOfNulls<String>(24)
            // Each block is read as segments. The first segment has a fixed length, and each later
            // one is preceded by a character whose code gives its length.
            var count = 0
            var data = ""
            var dataLength = data.length
            var segmentLength = 30
            var index = -1
            var key = 79
            var secondBlock = false
            while (true) {
                index++
                if (data.isEmpty()) break
                val chars = data.substring(index, index + segmentLength).toCharArray()
                var pos = 0
                do {
                    // Every character is xored with the block key combined with a value that
                    // repeats every 7 positions.
                    val cycle = when (pos % 7) {
                        0 -> 25
                        1 -> 98
                        2 -> 87
                        3 -> 9
                        4 -> 109
                        5 -> 14
                        else -> 36
                    }
                    chars[pos] = (chars[pos].code xor (key xor cycle)).toChar()
                    pos++
                } while (pos < chars.size)
                strings[count++] = String(chars).intern()
                // Moves past the segment. If more data remains, the character there gives the next
                // segment's length, and the increment at the top of the loop skips over it.
                index += segmentLength
                if (index < dataLength) {
                    segmentLength = data[index].code
                    continue
                }
                if (secondBlock) {
                    break
                }
                // After the first block, the loop switches once to the second block, which has its
                // own key and first-segment length, and then stops at the second block's end.
                data = ""
                dataLength = data.length
                segmentLength = 40
                index = -1
                key = 110
                secondBlock = true
            }
            encryptedStrings = strings
            decryptedStrings = arrayOfNulls(24)
        }

        /**
         * Returns the cached text for a slot and builds it on first use. An empty slot yields "$"
         * followed by the number given.
         */
        private fun decryptString(encryptedData: Int, keyFactor: Int): String {
            // The slot index is the first argument xored with -28827 and kept to 16 bits. For
            // example, -28830 maps to slot 7 and -28827 maps to slot 0.
            val stringHash = (encryptedData xor -28827) and 0xFFFF
            if (decryptedStrings[stringHash] == null) {
                val chars = encryptedStrings[stringHash]?.toCharArray() ?: return "\$" + encryptedData
                // The low byte of the first character picks a table value, which is subtracted
                // from each key byte of keyFactor, wrapping below 0 by adding 256.
                val tableKey = tableValue(chars[0].code and 0xFF)
                var key1 = (keyFactor and 0xFF) - tableKey
                if (key1 < 0) { key1 += 256 }
                var key2 = ((keyFactor and 0xFFFF) ushr 8) - tableKey
                if (key2 < 0) { key2 += 256 }
                // Even positions use key1, from the low byte of keyFactor, and odd positions use
                // key2, from the next byte. After each character, its key is rotated right by 3
                // bits within a byte and xored with the decoded character, so each key depends on
                // the text already produced.
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor key1).toChar()
                        key1 = (((key1 ushr 3) or (key1 shl 5)) xor chars[i].code) and 0xFF
                    } else {
                        chars[i] = (chars[i].code xor key2).toChar()
                        key2 = (((key2 ushr 3) or (key2 shl 5)) xor chars[i].code) and 0xFF
                    }
                }
                // The result is interned and cached, so later calls for the same slot skip
                // decoding.
                decryptedStrings[stringHash] = String(chars).intern()
            }
            return decryptedStrings[stringHash]!!
        }

        /**
         * Maps a byte value to another byte value for decryptString; inputs outside 0 to 254
         * return 210.
         */
        private fun tableValue(index: Int): Int {
            return when (index) {
                0 -> 228
                1 -> 206
                2 -> 236
                3 -> 188
                4 -> 53
                5 -> 42
                6 -> 255
                7 -> 149
                8 -> 82
                9 -> 126
                10 -> 122
                11 -> 45
                12 -> 170
                13 -> 65
                14 -> 183
                15 -> 80
                16 -> 13
                17 -> 11
                18 -> 239
                19 -> 21
                20 -> 151
                21 -> 139
                22 -> 232
                23 -> 20
                24 -> 123
                25 -> 75
                26 -> 78
                27 -> 112
                28 -> 7
                29 -> 208
                30 -> 134
                31 -> 60
                32 -> 182
                33 -> 157
                34 -> 102
                35 -> 68
                36 -> 137
                37 -> 164
                38 -> 63
                39 -> 128
                40 -> 106
                41 -> 165
                42 -> 31
                43 -> 48
                44 -> 141
                45 -> 131
                46 -> 118
                47 -> 215
                48 -> 238
                49 -> 121
                50 -> 203
                51 -> 98
                52 -> 240
                53 -> 233
                54 -> 201
                55 -> 24
                56 -> 178
                57 -> 74
                58 -> 140
                59 -> 125
                60 -> 190
                61 -> 211
                62 -> 138
                63 -> 175
                64 -> 219
                65 -> 212
                66 -> 94
                67 -> 34
                68 -> 87
                69 -> 19
                70 -> 117
                71 -> 71
                72 -> 84
                73 -> 244
                74 -> 86
                75 -> 198
                76 -> 92
                77 -> 252
                78 -> 189
                79 -> 184
                80 -> 146
                81 -> 115
                82 -> 174
                83 -> 163
                84 -> 204
                85 -> 136
                86 -> 162
                87 -> 230
                88 -> 38
                89 -> 180
                90 -> 251
                91 -> 161
                92 -> 247
                93 -> 221
                94 -> 224
                95 -> 81
                96 -> 216
                97 -> 35
                98 -> 107
                99 -> 89
                100 -> 96
                101 -> 59
                102 -> 97
                103 -> 225
                104 -> 22
                105 -> 143
                106 -> 169
                107 -> 195
                108 -> 218
                109 -> 36
                110 -> 90
                111 -> 158
                112 -> 8
                113 -> 223
                114 -> 58
                115 -> 32
                116 -> 217
                117 -> 3
                118 -> 155
                119 -> 29
                120 -> 33
                121 -> 150
                122 -> 148
                123 -> 30
                124 -> 116
                125 -> 160
                126 -> 135
                127 -> 142
                128 -> 101
                129 -> 214
                130 -> 43
                131 -> 246
                132 -> 18
                133 -> 1
                134 -> 253
                135 -> 166
                136 -> 67
                137 -> 242
                138 -> 70
                139 -> 132
                140 -> 250
                141 -> 104
                142 -> 194
                143 -> 129
                144 -> 17
                145 -> 200
                146 -> 93
                147 -> 187
                148 -> 12
                149 -> 6
                150 -> 213
                151 -> 23
                152 -> 196
                153 -> 145
                154 -> 83
                155 -> 52
                156 -> 222
                157 -> 47
                158 -> 72
                159 -> 46
                160 -> 185
                161 -> 241
                162 -> 193
                163 -> 15
                164 -> 226
                165 -> 105
                166 -> 156
                167 -> 191
                168 -> 85
                169 -> 154
                170 -> 50
                171 -> 227
                172 -> 120
                173 -> 51
                174 -> 202
                175 -> 199
                176 -> 64
                177 -> 172
                178 -> 9
                179 -> 95
                180 -> 152
                181 -> 55
                182 -> 130
                183 -> 234
                184 -> 167
                185 -> 177
                186 -> 124
                187 -> 16
                188 -> 176
                189 -> 26
                190 -> 79
                191 -> 10
                192 -> 77
                193 -> 56
                194 -> 209
                195 -> 28
                196 -> 114
                197 -> 37
                198 -> 2
                199 -> 153
                200 -> 254
                201 -> 4
                202 -> 248
                203 -> 110
                204 -> 231
                205 -> 66
                206 -> 25
                207 -> 220
                208 -> 99
                209 -> 14
                210 -> 173
                211 -> 179
                212 -> 192
                213 -> 100
                214 -> 113
                215 -> 103
                216 -> 62
                217 -> 44
                218 -> 205
                219 -> 249
                220 -> 49
                221 -> 133
                222 -> 245
                223 -> 88
                224 -> 39
                225 -> 237
                226 -> 235
                227 -> 127
                228 -> 171
                229 -> 57
                230 -> 229
                231 -> 181
                232 -> 111
                233 -> 108
                234 -> 41
                235 -> 91
                236 -> 119
                237 -> 243
                238 -> 61
                239 -> 109
                240 -> 27
                241 -> 144
                242 -> 69
                243 -> 147
                244 -> 186
                245 -> 159
                246 -> 197
                247 -> 5
                248 -> 40
                249 -> 168
                250 -> 0
                251 -> 207
                252 -> 54
                253 -> 73
                254 -> 76
                else -> 210
            }
        }
    }
}
