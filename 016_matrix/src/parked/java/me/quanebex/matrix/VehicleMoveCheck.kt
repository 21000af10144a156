/*
 * Flags players whose vehicle moves farther per move event than per-type limits allow, and moves
 * them back or dismounts them. onMove does the work: it counts ticks since mounting and measures
 * horizontal distance and vertical change between from and to. It then runs one branch per vehicle
 * type (boat, horse family, donkey, pig, strider, llama), plus shared checks for other types and
 * for large upward moves. onDamage and onVelocity only stamp lastVelocityTime, which onMove reads
 * to skip its main checks for three seconds afterwards. The enabled switch and setback threshold
 * live in the companion object, so loadConfig sets them for every instance; message text comes
 * from a lazily filled companion cache through decrypt.
 */
package me.quanebex.matrix

import java.util.Locale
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
import org.bukkit.inventory.InventoryHolder
import org.bukkit.potion.PotionEffectType

/**
 * Each instance keeps its own timing and distance state in the fields below, while the
 * configuration values are shared by all instances.
 */
open class VehicleMoveCheck(playerData: PlayerData?) : AbstractCheck(playerData) {

    /**
     * Counts moves made while mounted, from 0 up to a cap of 20. It is reset to 0 whenever the
     * player is not in a vehicle, so each new mount starts the grace period again.
     */
    private var vehicleTicks = 0
    /**
     * Time in milliseconds of the last damage event or the last velocity event with a horizontal
     * part. onMove skips its main checks until 3000 ms have passed since this time.
     */
    private var lastVelocityTime: Long = 0
    /**
     * Stamped on every boat move over ice. Later boat checks on water and land wait 1500 ms after
     * it, and the land check also passes for up to 3000 ms.
     */
    private var lastBoostTime: Long = 0
    /**
     * Stamped when a boat moves over a boost block. It raises the water limit for 700 ms and
     * passes the land check for 1000 ms.
     */
    private var lastSpeedTime: Long = 0
    /**
     * Horizontal distance of the previous mounted move. The boat gain check compares against it,
     * and it is not cleared on dismount.
     */
    private var lastDistance = 0.0

    init {
        setCheckType(CheckType.VEHICLE)
    }

    override fun loadConfig() {
        // Both values are written into companion fields, so the last call to loadConfig applies to
        // every instance. enabled defaults to true and maxVehicleAirTicks to 3.
        enabled = getPlugin().getConfigManager().getConfig().getBoolean(decrypt(-4602, 9597), true)
        // Despite its name, this is used as a flag-count threshold. A value above 0 enables the
        // boat gain setback, -1 turns off the final setback, and 0 makes any flagged move set
        // back, because vl >= 0 always holds.
        maxVehicleAirTicks = getCheckConfig().getInt(decrypt(-4583, 18942), 3)
    }

    override fun onMove(event: PlayerMoveEvent, from: Location, to: Location) {
        val player = event.player
        // While disabled, nothing is updated, including vehicleTicks and lastDistance.
        if (!enabled) return
        if (!player.isInsideVehicle) {
            vehicleTicks = 0
            return
        }

        // vehicle是不是null
        if (player.vehicle !is Vehicle) return

        // Moves that PlayerUtil.isSameVehicle rejects are ignored: no tick is counted and
        // lastDistance is not updated.
        if (!PlayerUtil.isSameVehicle(player, player.vehicle as Vehicle)) return

        // 开始载具检测的tick
        vehicleTicks++
        if (vehicleTicks > 20) {
            // With the cap, the tests vehicleTicks > 1 and > 10 stay true for the whole ride
            // without the counter growing.
            vehicleTicks = 20
        }

        // Only horizontal travel is used here; motY keeps the signed vertical change for the climb
        // checks.
        val distance = LocationUtil2.horizontalDistance(from, to)
        val motY = to.y - from.y

        // This boat gain check runs on every mounted move, even on the first tick and during the
        // knockback window, and it uses the velocity tracker's time rather than lastVelocityTime.
        // For example, lastDistance 0.4 and distance 0.65 give a gain of 0.25, above 0.2, which
        // flags with weight 2 if no velocity was tracked in the last 1500 ms.
        if (player.vehicle!!.type == EntityType.BOAT) {
            if (distance > lastDistance + 0.2) {
                if (TimeUtil.currentTime() - getPlayerData().getVelocityTracker().getLastVelocityTime() > 1500) {
                    flag(decrypt(-4604, 22311), decrypt(-4601, -3459) + MathUtil.format(distance - lastDistance), 2)
                    if (maxVehicleAirTicks > 0) {
                        // This setback depends only on the threshold being positive, not on the
                        // current flag count.
                        event.setTo(from)
                    }
                }
            }
        }

        // Skip the checks right after mounting and for a while after knockback
        if (vehicleTicks > 1 && System.currentTimeMillis() - lastVelocityTime > 3000) {
            // checked marks that a type branch handled this vehicle, so the generic 1.0 limit
            // applies only to other types. flagged collects every branch's result for the final
            // setback decision.
            val vehicle = player.vehicle as Vehicle
            val entityType = vehicle.type
            var flagged = false
            val velocityValue = getPlayerData().getVelocityTracker().getVelocityValue()
            var checked = false

            // 船只检测
            if (entityType == EntityType.BOAT) {
                checked = true
                val down = from.block.getRelative(BlockFace.DOWN)
                // On ice the limit is 2.9, plus 0.75 on blue ice from version 13. A distance of
                // 3.2 therefore passes on blue ice (limit 3.65) but flags on ordinary ice.
                if (BlockUtils.isOnIce(from)) {
                    val blueIceBoost = if (ServerVersion2.getVersion() >= 13 && BlockUtils.isOnBlueIce(player)) 0.75 else 0.0
                    if (distance > 2.9 + blueIceBoost) {
                        flag(decrypt(-4605, 7740), (decrypt(-4584, -10606) + MathUtil.format(distance)
                                + decrypt(-4580, 20250) + MathUtil.format(blueIceBoost)), 1)
                        flagged = true
                    }
                    // The stamp is taken even when nothing flags, so every ice tick restarts the
                    // grace period for the water and land checks.
                    lastBoostTime = System.currentTimeMillis()
                } else {
                    // On water the base limit is 0.5. It gains 0.5 within 700 ms of a boost block
                    // and another 0.5 while on one, so a boost block reached right after another
                    // allows 1.5.
                    if (down.isLiquid && System.currentTimeMillis() - lastBoostTime > 1500) {
                        var max = 0.5
                        if (System.currentTimeMillis() - lastSpeedTime < 700) {
                            max += 0.5
                        }
                        if (BlockUtils.isBoostBlock(from)) {
                            max += 0.5
                            // Refreshing the stamp here keeps the extra 0.5 for the next moves
                            // after leaving the boost block.
                            lastSpeedTime = System.currentTimeMillis()
                        }
                        if (distance > max) {
                            flag(decrypt(-4596, 16843), decrypt(-4595, 6058) + distance, 1)
                            flagged = true
                        }
                    }
                    // The land check applies only with a solid, non-air block below, air at the
                    // boat's own block, and a distance above 0.39 plus the tracker's velocity
                    // value read above.
                    if (!down.isLiquid && distance > 0.39 + velocityValue
                            && down.type != Material.AIR && down.type.isSolid
                            && from.block.type == Material.AIR
                            && System.currentTimeMillis() - lastBoostTime > 1500) {
                        // Any one exemption passes the move: liquid beside the block below, liquid
                        // near the boat, a boost block within 1000 ms, or ice within 3000 ms.
                        // Because the outer test already needs 1500 ms since ice, land flags in
                        // practice start only 3 s after leaving ice.
                        var pass = false
                        for (face in BlockUtils.FACES) {
                            if (down.getRelative(face).isLiquid) {
                                pass = true
                            }
                        }
                        if (BlockUtils.isNearLiquid(from)) {
                            pass = true
                        }
                        if (System.currentTimeMillis() - lastSpeedTime < 1000) {
                            pass = true
                        }
                        if (System.currentTimeMillis() - lastBoostTime < 3000) {
                            pass = true
                        }
                        if (!pass) {
                            flagged = true
                            flag(decrypt(-4596, 16843), decrypt(-4603, -3828) + distance, 1)
                        }
                    }
                }
                // This cap of 3.7 applies on any surface, including ice. It flags with weight 10
                // and dismounts the player.
                if (distance > 3.7) {
                    flag(decrypt(-4596, 16843), decrypt(-4598, 3510) + distance, 10)
                    player.leaveVehicle()
                    flagged = true
                }
            }

            // 马检测
            if (entityType == EntityType.HORSE || entityType == EntityType.ZOMBIE_HORSE || entityType == EntityType.SKELETON_HORSE) {
                checked = true

                // 计算最大移动速度
                val speed = (vehicle as AbstractHorse).getAttribute(Attribute.GENERIC_MOVEMENT_SPEED)!!.value

                // 基础速度
                val baseSpeed = 0.196

                // Scales the allowance to the horse's own speed attribute. A speed of 0.3372 gives
                // mul of about 1.72 and a base allowance of about 1.376.
                val mul = speed / baseSpeed

                val horse = vehicle as InventoryHolder
                val itemStacks = horse.inventory
                // With slot 0 of the inventory empty or air, the horse may move only 0.33, or 1.33
                // while leashed.
                if (itemStacks.getItem(0) == null || itemStacks.getItem(0)!!.type == Material.AIR) {
                    var diff = 0.0
                    if ((vehicle as AbstractHorse).isLeashed) {
                        diff += 1.0
                    }
                    if (distance > 0.33 + diff) {
                        flag(decrypt(-4577, 7334), decrypt(-4594, 27064) + MathUtil.format(distance), 1)
                        flagged = true
                    }
                }
                // Moves that rise more than 0.25 get 0.4 extra.
                val climbBonus = if (to.y > from.y + 0.25) 0.4 else 0.0
                // The tracker's velocity value is added only at the tick counts listed here;
                // otherwise the bonus is 0.
                val velocityBonus = if (vehicleTicks > 10 || vehicleTicks == 1) {
                    getPlayerData().getVelocityTracker().getVelocityValue()
                } else {
                    0.0
                }
                // Example: mul 1.5, a climbing move, no velocity bonus and a vehicle velocity
                // length of 0.1 give 1.2 + 0.4 + 0.1 = 1.7.
                var maxDist = 0.8 * mul + climbBonus + velocityBonus + LocationUtil2.vectorLength(vehicle.velocity)
                // In open air with no nearby blocks and the vehicle off the ground, the limit
                // shrinks: 1.7 becomes about 0.567 for a horse (divided by 3) or about 0.739 for
                // the other two types (divided by 2.3).
                if (BlockUtils.isInAir(from) && !BlockUtils.isNearBlocks(from) && !vehicle.isOnGround) {
                    maxDist /= if (entityType == EntityType.HORSE) 3.0 else 2.3
                }
                if (distance > maxDist) {
                    flag(decrypt(-4596, 16843), decrypt(-4607, -6004) + MathUtil.format(distance) + "" + MathUtil.format(maxDist), 1)
                    flagged = true
                }
            }

            // 驴检测
            if (ServerVersion2.getVersion() >= 12 && entityType == EntityType.DONKEY) {
                checked = true
                val horse = vehicle as InventoryHolder
                val itemStacks = horse.inventory
                if (itemStacks.getItem(0) == null || itemStacks.getItem(0)!!.type == Material.AIR) {
                    var diff = 0.0
                    if ((vehicle as AbstractHorse).isLeashed) {
                        diff += 1.0
                    }
                    if (distance > 0.33 + diff) {
                        flag(decrypt(-4578, -10259), decrypt(-4599, -2071) + MathUtil.format(distance), 1)
                        flagged = true
                    }
                }
                if (to.y == from.y && distance > 0.8 && !(vehicle as LivingEntity).hasPotionEffect(PotionEffectType.SPEED)) {
                    flag(decrypt(-4596, 16843), decrypt(-4608, 27554) + distance, 1)
                    flagged = true
                }
            }

            // 猪检测 - 胡萝卜钓猪
            if (entityType == EntityType.PIG) {
                checked = true
                // 玩家是否拿着钓竿
                val inv = player.inventory
                // The carrot-stick tests run only when MaterialCompat.CARROT_STICK is not null. If
                // neither hand holds it, any move over 0.3 flags unless the pig has Speed.
                if (inv.itemInMainHand.type != MaterialCompat.CARROT_STICK
                        && inv.itemInOffHand.type != MaterialCompat.CARROT_STICK
                        && MaterialCompat.CARROT_STICK != null) {
                    if (distance > 0.3 && !(vehicle as LivingEntity).hasPotionEffect(PotionEffectType.SPEED)) {
                        flag(decrypt(-4596, 16843), decrypt(-4597, -26862) + distance, 1)
                        flagged = true
                    }
                }
                // Separately, a move with exactly the same y over 0.5 flags even when the stick is
                // held.
                if (to.y == from.y && distance > 0.5 && !(vehicle as LivingEntity).hasPotionEffect(PotionEffectType.SPEED)) {
                    flag(decrypt(-4596, 16843), decrypt(-4600, -28784) + distance, 1)
                    flagged = true
                }
            }

            // 炽足兽检测
            if (ServerVersion2.getVersion() >= 16 && entityType == EntityType.STRIDER) {
                checked = true
                // The strider limit grows with the tracker's current velocity value.
                if (distance > 0.45 + getPlayerData().getVelocityTracker().getVelocityValue()) {
                    flag(decrypt(-4596, 16843), decrypt(-4606, 6718) + distance, 1)
                    flagged = true
                }
            }

            // 羊驼检测
            if (ServerVersion2.getVersion() >= 12 && vehicle is Llama) {
                checked = true
                if (distance > 0.40) {
                    flag(decrypt(-4596, 16843), decrypt(-4593, 26255) + distance, 1)
                    flagged = true
                    player.leaveVehicle()
                }
            }

            // 公共平行移动距离检测
            if (!checked && distance > 1.0) {
                flagged = true
                flag(decrypt(-4596, 16843), decrypt(-4579, 22757) + vehicle.type.name.lowercase(Locale.getDefault()) + decrypt(-4581, -8285) + distance, 1)
            }

            // 公共上下移动距离检测
            if (motY >= 1.95) {
                if (!BlockUtils.canMoveUp(from)) {
                    if (TimeUtil.currentTime() - getPlayerData().getVelocityTracker().getLastVelocityTime() >= 1000) {
                        flag(decrypt(-4596, 16843), decrypt(-4582, 21086) + motY, 5)
                        flagged = true
                        player.leaveVehicle()
                        event.setTo(from)
                    }
                }
            }
            if (flagged) {
                val vl = currentFlags()
                // With a threshold of 3, a flagged move at vl 2 keeps its position and one at vl 3
                // is sent back. A threshold of -1 never sends the player back here.
                if (maxVehicleAirTicks != -1 && vl >= maxVehicleAirTicks) {
                    event.setTo(from)
                }
            }
        }
        // This runs even during the grace period, so the boat gain check always compares
        // consecutive mounted moves.
        lastDistance = distance
    }

    override fun onDamage(event: EntityDamageByEntityEvent) {
        // Any damage event routed here starts the 3000 ms skip window; the event's details are not
        // examined.
        lastVelocityTime = System.currentTimeMillis()
    }

    override fun onVelocity(event: PlayerVelocityEvent) {
        val x = event.velocity.x
        // A velocity with zero x and zero z, such as a purely vertical one, does not start the
        // skip window.
        if (x == 0.0) {
            val z = event.velocity.z
            if (z == 0.0) {
                return
            }
        }
        lastVelocityTime = System.currentTimeMillis()
    }

    companion object {
        /**
         * Shared by all instances and written only by loadConfig.
         */
        private var enabled = false
        private var maxVehicleAirTicks = 0
        /**
         * Holds 24 encoded entries filled once at class load; decryptedStrings caches each decoded
         * entry by the same slot on first use.
         */
        private val encryptedStrings: Array<String?>
        private val decryptedStrings: Array<String?>

        init {
            val strings = arrayOfNulls<String>(24)
            // Two packed blocks; the length of each following chunk is stored right after the previous one
            val count = unpackStrings("", 36, 109, strings, 0)
            // The second block is stored starting at the index the first call returned.
            unpackStrings("", 50, 43, strings, count)
            encryptedStrings = strings
            decryptedStrings = arrayOfNulls(24)
        }

        /**
         * Splits packed into chunks, decodes each chunk with key combined with a repeating
         * per-position mask, interns it and stores it at consecutive indices from start. After
         * each chunk, the next char gives the next chunk's length. Returns the next free index
         * once the packed string is used up.
         */
        private fun unpackStrings(packed: String, firstLength: Int, key: Int, target: Array<String?>, start: Int): Int {
            var index = start
            var pos = 0
            var length = firstLength
            while (true) {
                val chars = packed.substring(pos, pos + length).toCharArray()
                var j = 0
                do {
                    // The mask repeats every 7 characters.
                    val mask = when (j % 7) {
                        0 -> 36
                        1 -> 112
                        2 -> 39
                        3 -> 76
                        4 -> 60
                        5 -> 94
                        else -> 117
                    }
                    chars[j] = (chars[j].code xor (key xor mask)).toChar()
                    j++
                } while (j < chars.size)
                target[index++] = String(chars).intern()
                pos += length
                if (pos >= packed.length) {
                    return index
                }
                // The length char is read as its code and skipped before the next chunk.
                length = packed[pos].code
                pos++
            }
        }

        /**
         * Maps id to a cache slot using the low 16 bits after an xor. Only the first request for a
         * slot decodes it; later calls return the cached string and ignore seed.
         */
        private fun decrypt(id: Int, seed: Int): String {
            val slot = (id xor 0xffffee0e.toInt()) and 0xffff
            if (decryptedStrings[slot] == null) {
                val chars = encryptedStrings[slot]!!.toCharArray()
                // The shift is chosen by the low byte of the first encoded char.
                val shift = when (chars[0].code and 0xff) {
                    0 -> 52
                    1 -> 25
                    2 -> 182
                    3 -> 239
                    4 -> 232
                    5 -> 199
                    6 -> 46
                    7 -> 244
                    8 -> 166
                    9 -> 175
                    10 -> 223
                    11 -> 129
                    12 -> 112
                    13 -> 41
                    14 -> 116
                    15 -> 99
                    16 -> 243
                    17 -> 151
                    18 -> 205
                    19 -> 155
                    20 -> 7
                    21 -> 188
                    22 -> 40
                    23 -> 64
                    24 -> 144
                    25 -> 127
                    26 -> 221
                    27 -> 235
                    28 -> 77
                    29 -> 185
                    30 -> 80
                    31 -> 20
                    32 -> 74
                    33 -> 89
                    34 -> 240
                    35 -> 212
                    36 -> 233
                    37 -> 193
                    38 -> 72
                    39 -> 101
                    40 -> 109
                    41 -> 138
                    42 -> 194
                    43 -> 247
                    44 -> 162
                    45 -> 119
                    46 -> 159
                    47 -> 33
                    48 -> 152
                    49 -> 148
                    50 -> 236
                    51 -> 66
                    52 -> 183
                    53 -> 122
                    54 -> 123
                    55 -> 78
                    56 -> 2
                    57 -> 105
                    58 -> 69
                    59 -> 229
                    60 -> 100
                    61 -> 63
                    62 -> 28
                    63 -> 213
                    64 -> 220
                    65 -> 29
                    66 -> 143
                    67 -> 142
                    68 -> 56
                    69 -> 37
                    70 -> 226
                    71 -> 133
                    72 -> 34
                    73 -> 147
                    74 -> 58
                    75 -> 171
                    76 -> 209
                    77 -> 215
                    78 -> 73
                    79 -> 114
                    80 -> 217
                    81 -> 54
                    82 -> 177
                    83 -> 197
                    84 -> 60
                    85 -> 248
                    86 -> 201
                    87 -> 84
                    88 -> 206
                    89 -> 85
                    90 -> 150
                    91 -> 163
                    92 -> 11
                    93 -> 98
                    94 -> 45
                    95 -> 31
                    96 -> 202
                    97 -> 146
                    98 -> 160
                    99 -> 169
                    100 -> 102
                    101 -> 158
                    102 -> 200
                    103 -> 125
                    104 -> 1
                    105 -> 117
                    106 -> 86
                    107 -> 36
                    108 -> 141
                    109 -> 3
                    110 -> 242
                    111 -> 179
                    112 -> 30
                    113 -> 62
                    114 -> 196
                    115 -> 50
                    116 -> 97
                    117 -> 178
                    118 -> 70
                    119 -> 90
                    120 -> 161
                    121 -> 12
                    122 -> 10
                    123 -> 5
                    124 -> 96
                    125 -> 234
                    126 -> 42
                    127 -> 21
                    128 -> 207
                    129 -> 22
                    130 -> 191
                    131 -> 195
                    132 -> 145
                    133 -> 120
                    134 -> 110
                    135 -> 156
                    136 -> 108
                    137 -> 176
                    138 -> 225
                    139 -> 16
                    140 -> 132
                    141 -> 15
                    142 -> 121
                    143 -> 83
                    144 -> 203
                    145 -> 173
                    146 -> 251
                    147 -> 170
                    148 -> 250
                    149 -> 61
                    150 -> 87
                    151 -> 93
                    152 -> 139
                    153 -> 216
                    154 -> 218
                    155 -> 0
                    156 -> 192
                    157 -> 111
                    158 -> 219
                    159 -> 149
                    160 -> 26
                    161 -> 8
                    162 -> 228
                    163 -> 134
                    164 -> 17
                    165 -> 9
                    166 -> 227
                    167 -> 32
                    168 -> 82
                    169 -> 51
                    170 -> 19
                    171 -> 189
                    172 -> 136
                    173 -> 76
                    174 -> 186
                    175 -> 49
                    176 -> 198
                    177 -> 210
                    178 -> 55
                    179 -> 107
                    180 -> 104
                    181 -> 172
                    182 -> 165
                    183 -> 181
                    184 -> 167
                    185 -> 113
                    186 -> 126
                    187 -> 13
                    188 -> 204
                    189 -> 253
                    190 -> 39
                    191 -> 35
                    192 -> 75
                    193 -> 118
                    194 -> 79
                    195 -> 184
                    196 -> 18
                    197 -> 24
                    198 -> 53
                    199 -> 241
                    200 -> 174
                    201 -> 71
                    202 -> 245
                    203 -> 214
                    204 -> 95
                    205 -> 27
                    206 -> 157
                    207 -> 43
                    208 -> 6
                    209 -> 224
                    210 -> 44
                    211 -> 230
                    212 -> 106
                    213 -> 153
                    214 -> 4
                    215 -> 238
                    216 -> 38
                    217 -> 94
                    218 -> 137
                    219 -> 67
                    220 -> 14
                    221 -> 237
                    222 -> 135
                    223 -> 180
                    224 -> 164
                    225 -> 115
                    226 -> 128
                    227 -> 187
                    228 -> 254
                    229 -> 23
                    230 -> 249
                    231 -> 130
                    232 -> 231
                    233 -> 88
                    234 -> 92
                    235 -> 48
                    236 -> 255
                    237 -> 68
                    238 -> 222
                    239 -> 124
                    240 -> 252
                    241 -> 140
                    242 -> 57
                    243 -> 168
                    244 -> 65
                    245 -> 154
                    246 -> 190
                    247 -> 208
                    248 -> 91
                    249 -> 103
                    250 -> 246
                    251 -> 59
                    252 -> 211
                    253 -> 47
                    254 -> 131
                    else -> 81
                }
                // Two 8-bit keys come from the low and second bytes of seed, each reduced by the
                // shift and wrapped into 0..255.
                var evenKey = (seed and 0xff) - shift
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((seed and 0xffff) ushr 8) - shift
                if (oddKey < 0) {
                    oddKey += 256
                }
                // Even and odd positions use separate keys. After each char, its key is rotated
                // right by 3 within 8 bits and mixed with the decoded char, so the chars must be
                // decoded in order.
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor evenKey).toChar()
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
                    } else {
                        chars[i] = (chars[i].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
                    }
                }
                // Interned and cached, so repeated calls for a slot return the same instance.
                decryptedStrings[slot] = String(chars).intern()
            }
            return decryptedStrings[slot]!!
        }
    }
}
