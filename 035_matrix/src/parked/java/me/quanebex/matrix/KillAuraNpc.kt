/*
 * Drives a fake player entity that exists only on the owner's client, built from ProtocolLib
 * packets that PacketSender sends to that one player. spawn must run first: it adds the profile,
 * spawns the entity and pushes its metadata. After that, moveTo, teleport, equipment, effect and
 * animation calls all target the same entity id, and remove takes it down. The shared state is the
 * last sent location, the flag and health entries in dataWatcher, and regenTicks, which moveTo
 * counts down so that health comes back after takeDamage lowers it. Each packet's field layout is
 * chosen from ServerVersion2.minor(), and the companion builds a JSON object from the Config
 * credentials.
 */
package me.quanebex.matrix

import com.comphenix.protocol.PacketType
import com.comphenix.protocol.events.PacketContainer
import com.comphenix.protocol.wrappers.EnumWrappers
import com.comphenix.protocol.wrappers.Pair
import com.comphenix.protocol.wrappers.PlayerInfoData
import com.comphenix.protocol.wrappers.WrappedChatComponent
import com.comphenix.protocol.wrappers.WrappedDataWatcher
import com.comphenix.protocol.wrappers.WrappedGameProfile
import com.google.gson.Gson
import com.google.gson.JsonObject
import me.quanebex.matrix.api.events.MatrixKillAuraNPCDestroyEvent
import me.quanebex.matrix.api.events.MatrixKillAuraNPCSpawnEvent
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.entity.Player
import org.bukkit.inventory.EquipmentSlot
import org.bukkit.inventory.ItemStack
import org.bukkit.potion.PotionEffect
import java.util.Random
import java.util.UUID
import kotlin.math.abs

/**
 * id is the entity id that every packet refers to, and uuid and name make up the game profile;
 * location is only the starting point, because moveTo replaces it with each position it sends.
 */
class KillAuraNpc(val owner: Player, val name: String, val uuid: UUID, val id: Int, location: Location) {
    companion object {
        private val gson = Gson()

        // Returns null when the token or the secret is missing or empty
        @JvmStatic
        fun buildInfoJson(): Any? {
            // The elvis returns cover null values; the isEmpty check just below covers empty
            // strings, so both failure paths give the same null result.
            val token = Config.token ?: return null
            val secret = Config.secret ?: return null
            if (token.isEmpty() || secret.isEmpty()) {
                return null
            }
            // The four property keys come from decrypt, and each first argument selects a
            // different cache slot. The values are the token and secret, a fresh
            // RandomTokens.generate(6) result on every call, and ServerIdentity.get().
            val jsonObject = JsonObject()
            jsonObject.addProperty(decrypt(19709, -17963), Config.token)
            jsonObject.addProperty(decrypt(19711, 8530), Config.secret)
            jsonObject.addProperty(
                decrypt(
                    19709 xor 1, -7881
                ), RandomTokens.generate(6)
            )
            jsonObject.addProperty(decrypt(19710, 2752), ServerIdentity.get())
            // The return type is declared as Any?, so callers get the JsonObject back without its
            // static type.
            return jsonObject
        }

        /**
         * These are parallel four-slot arrays: decrypt reads an entry from encodedStrings and
         * caches the decoded form at the same index in decodedStrings.
         */
        private val encodedStrings = arrayOfNulls<String>(4)
        private val decodedStrings = arrayOfNulls<String>(4)

        /**
         * The first argument picks the slot by XOR with 0x4cfc, keeping 16 bits; for example,
         * 19709 gives slot 1. The second argument supplies two key bytes. A slot is decoded only
         * once and then served from decodedStrings.
         */
        private fun decrypt(i: Int, i1: Int): String {
            val i2 = i xor 0x4cfc and 0xffff
            if (decodedStrings[i2] == null) {
                val cs = encodedStrings[i2]!!.toCharArray()
                // The low byte of the first encoded character, read before the loop changes it,
                // selects a table value that is subtracted from both key bytes. Any byte not
                // listed, which here can only be 255, falls into the else branch.
                val i3 = when (cs[0].code and 0xff) {
                    0 -> 253
                    1 -> 255
                    2 -> 236
                    3 -> 25
                    4 -> 252
                    5 -> 197
                    6 -> 38
                    7 -> 63
                    8 -> 93
                    9 -> 157
                    10 -> 244
                    11 -> 16
                    12 -> 1
                    13 -> 167
                    14 -> 61
                    15 -> 71
                    16 -> 140
                    17 -> 84
                    18 -> 18
                    19 -> 132
                    20 -> 183
                    21 -> 12
                    22 -> 55
                    23 -> 97
                    24 -> 59
                    25 -> 144
                    26 -> 96
                    27 -> 88
                    28 -> 40
                    29 -> 51
                    30 -> 155
                    31 -> 76
                    32 -> 120
                    33 -> 92
                    34 -> 64
                    35 -> 216
                    36 -> 221
                    37 -> 22
                    38 -> 110
                    39 -> 106
                    40 -> 137
                    41 -> 217
                    42 -> 114
                    43 -> 5
                    44 -> 28
                    45 -> 85
                    46 -> 46
                    47 -> 37
                    48 -> 191
                    49 -> 240
                    50 -> 39
                    51 -> 230
                    52 -> 136
                    53 -> 199
                    54 -> 111
                    55 -> 184
                    56 -> 118
                    57 -> 175
                    58 -> 57
                    59 -> 67
                    60 -> 43
                    61 -> 187
                    62 -> 123
                    63 -> 103
                    64 -> 153
                    65 -> 148
                    66 -> 9
                    67 -> 223
                    68 -> 94
                    69 -> 101
                    70 -> 36
                    71 -> 6
                    72 -> 161
                    73 -> 248
                    74 -> 19
                    75 -> 151
                    76 -> 212
                    77 -> 214
                    78 -> 74
                    79 -> 168
                    80 -> 17
                    81 -> 185
                    82 -> 20
                    83 -> 7
                    84 -> 254
                    85 -> 251
                    86 -> 186
                    87 -> 210
                    88 -> 162
                    89 -> 117
                    90 -> 77
                    91 -> 4
                    92 -> 206
                    93 -> 8
                    94 -> 194
                    95 -> 14
                    96 -> 35
                    97 -> 170
                    98 -> 24
                    99 -> 165
                    100 -> 180
                    101 -> 190
                    102 -> 227
                    103 -> 44
                    104 -> 98
                    105 -> 53
                    106 -> 233
                    107 -> 195
                    108 -> 152
                    109 -> 232
                    110 -> 127
                    111 -> 21
                    112 -> 238
                    113 -> 209
                    114 -> 147
                    115 -> 234
                    116 -> 78
                    117 -> 91
                    118 -> 86
                    119 -> 226
                    120 -> 128
                    121 -> 73
                    122 -> 54
                    123 -> 47
                    124 -> 139
                    125 -> 203
                    126 -> 204
                    127 -> 211
                    128 -> 11
                    129 -> 249
                    130 -> 107
                    131 -> 116
                    132 -> 150
                    133 -> 169
                    134 -> 66
                    135 -> 129
                    136 -> 176
                    137 -> 3
                    138 -> 34
                    139 -> 141
                    140 -> 133
                    141 -> 172
                    142 -> 13
                    143 -> 245
                    144 -> 235
                    145 -> 104
                    146 -> 90
                    147 -> 173
                    148 -> 225
                    149 -> 72
                    150 -> 52
                    151 -> 179
                    152 -> 208
                    153 -> 189
                    154 -> 113
                    155 -> 135
                    156 -> 108
                    157 -> 125
                    158 -> 224
                    159 -> 68
                    160 -> 115
                    161 -> 131
                    162 -> 23
                    163 -> 82
                    164 -> 87
                    165 -> 177
                    166 -> 124
                    167 -> 228
                    168 -> 122
                    169 -> 49
                    170 -> 75
                    171 -> 60
                    172 -> 218
                    173 -> 207
                    174 -> 154
                    175 -> 119
                    176 -> 31
                    177 -> 81
                    178 -> 134
                    179 -> 69
                    180 -> 205
                    181 -> 166
                    182 -> 80
                    183 -> 231
                    184 -> 156
                    185 -> 138
                    186 -> 146
                    187 -> 41
                    188 -> 2
                    189 -> 202
                    190 -> 171
                    191 -> 200
                    192 -> 247
                    193 -> 188
                    194 -> 0
                    195 -> 29
                    196 -> 242
                    197 -> 70
                    198 -> 158
                    199 -> 192
                    200 -> 121
                    201 -> 145
                    202 -> 62
                    203 -> 239
                    204 -> 126
                    205 -> 100
                    206 -> 83
                    207 -> 99
                    208 -> 237
                    209 -> 109
                    210 -> 112
                    211 -> 142
                    212 -> 26
                    213 -> 182
                    214 -> 198
                    215 -> 241
                    216 -> 50
                    217 -> 105
                    218 -> 164
                    219 -> 48
                    220 -> 243
                    221 -> 143
                    222 -> 15
                    223 -> 159
                    224 -> 30
                    225 -> 196
                    226 -> 174
                    227 -> 42
                    228 -> 45
                    229 -> 193
                    230 -> 33
                    231 -> 250
                    232 -> 220
                    233 -> 163
                    234 -> 27
                    235 -> 215
                    236 -> 149
                    237 -> 95
                    238 -> 65
                    239 -> 79
                    240 -> 102
                    241 -> 130
                    242 -> 89
                    243 -> 10
                    244 -> 181
                    245 -> 246
                    246 -> 32
                    247 -> 213
                    248 -> 229
                    249 -> 222
                    250 -> 58
                    251 -> 219
                    252 -> 201
                    253 -> 160
                    254 -> 178
                    else -> 56
                }
                // The starting key for even positions is the low byte of i1 minus the table value,
                // wrapped into 0..255. For example, a low byte of 10 minus a table value of 20
                // gives -10, which becomes 246.
                var i5 = (i1 and 0xff) - i3
                if (i5 < 0) i5 += 256
                // The starting key for odd positions is taken the same way from bits 8 to 15 of
                // i1.
                var i6 = ((i1 and 0xffff) ushr 8) - i3
                if (i6 < 0) i6 += 256
                // Even and odd positions each keep their own running key. After each character is
                // XORed, its key is rotated right by 3 within 8 bits and XORed with the newly
                // decoded character, so every output character depends on the ones decoded before
                // it at the same parity.
                for (i7 in cs.indices) {
                    val i8 = i7 % 2
                    val c = cs[i7]
                    if (i8 == 0) {
                        cs[i7] = (c.code xor i5).toChar()
                        i5 = (i5 ushr 3 or (i5 shl 5) xor cs[i7].code) and 0xff
                    } else {
                        cs[i7] = (c.code xor i6).toChar()
                        i6 = (i6 ushr 3 or (i6 shl 5) xor cs[i7].code) and 0xff
                    }
                }
                // The decoded text is interned and cached, so later calls for the same slot skip
                // the loop.
                decodedStrings[i2] = String(cs).intern()
            }
            return decodedStrings[i2]!!
        }
    }


    var location: Location = location
        private set
    /**
     * This holds the entity's flag byte and health, and updateDataWather sends its contents;
     * setObject is the only code here that writes to it.
     */
    val dataWatcher: WrappedDataWatcher = WrappedDataWatcher()
    private var hidden = false
    private var sprinting = false
    /**
     * This starts at full player health, 20, and setHealth keeps it at 1 or above.
     */
    private var currentHealth = 20f
    val health: Float
        get() = currentHealth
    /**
     * This ping value is fixed for the object's lifetime and falls between 10 and 39 inclusive;
     * spawn reports it in the player-info entry.
     */
    val latency = 10 + Random().nextInt(30)
    val equipmentSlotItemStackMap: MutableMap<EquipmentSlot, ItemStack> = HashMap()
    /**
     * This builds a new profile on every read, but always from the same uuid and name, so the add
     * in spawn and the remove in remove describe the same player.
     */
    val profile: WrappedGameProfile
        get() = WrappedGameProfile(uuid, name)

    /**
     * This is set to 40 whenever health drops. Each moveTo call lowers it by one, and when it
     * reaches zero, health goes back to 20.
     */
    var regenTicks = 0
        private set

    // Converts degrees into the protocol's 1/256-turn angle byte
    private fun getFixRotation(yawpitch: Float): Byte {
        // 0.7111111 is roughly 256/360, and toInt truncates. For example, 90° gives 64 and 180°
        // gives 127. Values past 127 wrap to negative bytes, which still encode the same angle.
        return (yawpitch * 0.7111111f).toInt().toByte()
    }

    fun isHidden(): Boolean {
        return hidden
    }

    fun isSprinting(): Boolean {
        return sprinting
    }

    fun setHidden(hidden: Boolean) {
        this.hidden = hidden
        // The whole flag byte is rebuilt from both fields, so changing hidden keeps the current
        // sprinting bit, and the other way round.
        setObject(0, generateBitMask(), java.lang.Byte::class.java)
        updateDataWather()
    }

    private fun initDataWatcher() {
        setObject(0, generateBitMask(), java.lang.Byte::class.java)

        // The health entry's metadata index moves with the protocol: 9 from minor 17, 8 for 14–16,
        // 7 for 10–13 and 6 below that. setHealth repeats the same mapping.
        if (ServerVersion2.minor() >= 17) {
            setObject(9, health, java.lang.Float::class.java)
        } else if (ServerVersion2.minor() >= 14) {
            setObject(8, health, java.lang.Float::class.java)
        } else if (ServerVersion2.minor() >= 10) {
            setObject(7, health, java.lang.Float::class.java)
        } else {
            setObject(6, health, java.lang.Float::class.java)
        }

        // This sends the full metadata after the spawn packet. From minor 15 on, the spawn packet
        // carries no metadata, so this is the only place flags and health reach the client.
        updateDataWather()
    }

    fun setSprinting(sprinting: Boolean) {
        this.sprinting = sprinting
        setObject(0, generateBitMask(), java.lang.Byte::class.java)
        updateDataWather()
    }

    fun setHealth(health: Float) {
        // A value of 0 or less becomes 1, so the client never receives a health value that would
        // show the entity as dead.
        val health = if (health <= 0) 1f else health

        // This compares the stored health with the new value. Only a decrease restarts the 40-move
        // regeneration window, so the setHealth(20f) call from moveTo does not restart it.
        if (this.health > health) {
            regenTicks = 40
        }
        currentHealth = health
        if (ServerVersion2.minor() >= 17) {
            setObject(9, this.health, java.lang.Float::class.java)
        } else if (ServerVersion2.minor() >= 14) {
            setObject(8, this.health, java.lang.Float::class.java)
        } else if (ServerVersion2.minor() >= 10) {
            setObject(7, this.health, java.lang.Float::class.java)
        } else {
            setObject(6, this.health, java.lang.Float::class.java)
        }

        updateDataWather()
    }

    fun moveTo(to: Location, ground: Boolean) {
        // Regeneration is counted in moveTo calls. After 40 moves with no new damage, health
        // returns to 20. This runs before the damage check below, so a damaging move restarts the
        // window.
        if (regenTicks > 0) {
            regenTicks--
            if (regenTicks <= 0) {
                setHealth(20f)
            }
        }

        val i = ServerVersion2.minor()
        // The limit matches the range of a relative move. On minor 8, the byte deltas in
        // 1/32-block units cover about ±4 blocks; later versions use 1/4096-block units that cover
        // about ±8 blocks. Anything larger must be sent as a teleport.
        val distanceThershold = if (i > 8) 8.0 else 4.0

        // This sum of the per-axis distances is never smaller than the change on any single axis,
        // so staying under the threshold keeps every axis delta within range.
        val distance = abs(to.x - location.x) + abs(to.y - location.y) + abs(to.z - location.z)

        // When LocationUtil.distance between the stored and new positions is over 0.62, the entity
        // loses one health point and plays its hurt effect.
        if (LocationUtil.distance(to, location) > 0.62) {
            takeDamage()
        }

        if (distance > distanceThershold) { // 最大距离
            teleport(to, ground)
        } else {
            // A move with no change in position or rotation sends nothing, but location is still
            // overwritten below.
            val rotChanged = !(location.yaw == to.yaw && location.pitch == to.pitch)
            val locationChanged = !(location.x == to.x && location.y == to.y && location.z == to.z)

            if (rotChanged || locationChanged) {
                // Position only uses REL_ENTITY_MOVE, position plus rotation uses
                // REL_ENTITY_MOVE_LOOK, and rotation only uses ENTITY_LOOK.
                val type = if (locationChanged && !rotChanged) {
                    PacketType.Play.Server.REL_ENTITY_MOVE
                } else if (locationChanged && rotChanged) {
                    PacketType.Play.Server.REL_ENTITY_MOVE_LOOK
                } else {
                    PacketType.Play.Server.ENTITY_LOOK
                }
                val packet = PacketContainer(type)
                packet.integers.write(0, id)

                if (locationChanged) {
                    // Each delta is taken between two absolute fixed-point values rather than
                    // converted from the raw difference, so truncation does not build up across
                    // moves. For example, moving x by 0.5 sends 16 on minor 8 and 2048 on later
                    // versions.
                    if (ServerVersion2.minor() == 8) {
                        packet.bytes.write(
                            0, ((to.x * 32).toInt() - (location.x * 32).toInt()).toByte()
                        ).write(
                            1, ((to.y * 32).toInt() - (location.y * 32).toInt()).toByte()
                        ).write(
                            2, ((to.z * 32).toInt() - (location.z * 32).toInt()).toByte()
                        )
                    } else if (ServerVersion2.minor() > 8 && ServerVersion2.minor() <= 13) {
                        // Minor 9 to 13 carry the deltas as integer fields 1 to 3, after the
                        // entity id, in 1/4096-block units.
                        packet.integers.write(
                            1, (Math.floor(to.x * 32 * 128) - Math.floor(location.x * 32 * 128)).toInt()
                        ).write(
                            2, (Math.floor(to.y * 32 * 128) - Math.floor(location.y * 32 * 128)).toInt()
                        ).write(
                            3, (Math.floor(to.z * 32 * 128) - Math.floor(location.z * 32 * 128)).toInt()
                        )
                    } else if (ServerVersion2.minor() >= 14) {
                        // From minor 14 the same 1/4096-block deltas are sent as shorts, and the
                        // Manhattan threshold keeps them within range.
                        packet.shorts.write(
                            0, (Math.floor(to.x * 32 * 128) - Math.floor(location.x * 32 * 128)).toInt().toShort()
                        ).write(
                            1, (Math.floor(to.y * 32 * 128) - Math.floor(location.y * 32 * 128)).toInt().toShort()
                        ).write(
                            2, (Math.floor(to.z * 32 * 128) - Math.floor(location.z * 32 * 128)).toInt().toShort()
                        )
                    }

                }

                if (rotChanged) {
                    // On minor 8, bytes 0 to 2 already hold the position deltas, so yaw and pitch
                    // move to bytes 3 and 4; later versions keep them at 0 and 1.
                    packet.bytes.write(if (ServerVersion2.minor() > 8) 0 else 3, getFixRotation(to.yaw)).write(
                        if (ServerVersion2.minor() > 8) 1 else 4, getFixRotation(to.pitch)
                    )
                }
                packet.booleans.write(0, ground)
                PacketSender.send(owner, packet)
                // The body rotation packet does not turn the head, so every relative update is
                // followed by a matching head-yaw packet.
                senHeadYaw(to.yaw)
            }
        }
        // Stored as a copy on every path, including teleports and no-op moves, so the next delta
        // is measured from what was last sent and later changes to the caller's Location have no
        // effect here.
        location = to.clone()
    }

    fun senHeadYaw(yaw: Float) {
        val packet0 = PacketContainer(
            PacketType.Play.Server.ENTITY_HEAD_ROTATION
        )
        packet0.integers.write(0, id)
        packet0.bytes.write(0, getFixRotation(yaw))
        PacketSender.send(owner, packet0)
    }

    fun setEquipmentSlot(slot: EquipmentSlot?, itemStack: ItemStack?) {
        // Before minor 16, one packet carries one slot. Minor 8 writes the slot as an integer, and
        // minor 9 to 15 write an ItemSlot.
        if (ServerVersion2.minor() < 16) {
            val packet = PacketContainer(
                PacketType.Play.Server.ENTITY_EQUIPMENT
            )
            packet.integers.write(0, id)
            packet.getItemModifier().write(0, itemStack)
            if (ServerVersion2.minor() == 8) {
                // slot must not be null, because it is dereferenced with !! on every path.
                packet.integers.write(1, slot!!.ordinal)
            } else {
                packet.itemSlots.write(
                    0, EnumWrappers.ItemSlot.values()[slot!!.ordinal]
                )
            }
            PacketSender.send(owner, packet)
        } else {
            val packet = PacketContainer(
                PacketType.Play.Server.ENTITY_EQUIPMENT
            )
            packet.integers.write(0, id)

            // From minor 16 the packet carries a list of slot and item pairs; here it always holds
            // exactly one pair.
            val slots = ArrayList<Pair<EnumWrappers.ItemSlot, ItemStack?>>()
            slots.add(
                Pair(
                    EnumWrappers.ItemSlot.values()[slot!!.ordinal], itemStack
                )
            )

            packet.getSlotStackPairLists().write(0, slots)
            PacketSender.send(owner, packet)
        }
    }

    fun equipRandom() {
        // Each of the five slots gets an independent random pick from its NpcEquipment list, which
        // sends five separate equipment packets. An empty list would make nextInt throw.
        setEquipmentSlot(EquipmentSlot.HAND, NpcEquipment.handItems[Random().nextInt(NpcEquipment.handItems.size)])
        setEquipmentSlot(EquipmentSlot.FEET, NpcEquipment.feetItems[Random().nextInt(NpcEquipment.feetItems.size)])
        setEquipmentSlot(EquipmentSlot.LEGS, NpcEquipment.legsItems[Random().nextInt(NpcEquipment.legsItems.size)])
        setEquipmentSlot(EquipmentSlot.CHEST, NpcEquipment.chestItems[Random().nextInt(NpcEquipment.chestItems.size)])
        setEquipmentSlot(EquipmentSlot.HEAD, NpcEquipment.headItems[Random().nextInt(NpcEquipment.headItems.size)])
    }

    fun remove() {
        // The destroy event fires before any packets go out, so listeners still see the entity
        // present on the owner's client.
        Bukkit.getPluginManager().callEvent(
            MatrixKillAuraNPCDestroyEvent(owner, id, uuid, name)
        )

        val killPacket = PacketContainer(PacketType.Play.Server.ENTITY_DESTROY)
        // Minor 17 and later expect a list of entity ids; earlier versions expect an int array.
        // Either way, only this entity's id is sent.
        if (ServerVersion2.minor() >= 17) {
            killPacket.intLists.write(0, listOf(id))
        } else {
            killPacket.integerArrays.write(0, intArrayOf(id))
        }
        PacketSender.send(owner, killPacket)

        // This also removes the profile that spawn added, using the same uuid and name built by
        // the profile getter.
        val removePacket = PacketContainer(PacketType.Play.Server.PLAYER_INFO)
        removePacket.playerInfoAction.write(0, EnumWrappers.PlayerInfoAction.REMOVE_PLAYER)

        val playerInfoData = ArrayList<PlayerInfoData>()
        playerInfoData.add(
            PlayerInfoData(
                profile, 0, EnumWrappers.NativeGameMode.SURVIVAL, WrappedChatComponent.fromText(name)
            )
        )
        removePacket.playerInfoDataLists.write(0, playerInfoData)
        PacketSender.send(owner, removePacket)
    }

    /**
     * This sends the absolute position but leaves the stored location unchanged. moveTo updates it
     * afterwards, so calling this directly leaves later relative moves measured from the old
     * position.
     */
    fun teleport(location: Location, ground: Boolean) {
        val tpPacket = PacketContainer(PacketType.Play.Server.ENTITY_TELEPORT)
        tpPacket.integers.write(0, id)
        // Minor 8 uses 1/32-block fixed-point integers at fields 1 to 3; later versions send plain
        // doubles.
        if (ServerVersion2.minor() == 8) {
            tpPacket.integers.write(
                1, (location.x * 32).toInt()
            ).write(
                2, (location.y * 32).toInt()
            ).write(
                3, (location.z * 32).toInt()
            )
        } else {
            tpPacket.doubles.write(
                0, location.x
            ).write(
                1, location.y
            ).write(
                2, location.z
            )
        }

        // The angles use the same 256/360 scaling as getFixRotation, but without the rounded
        // constant.
        tpPacket.bytes.write(0, (location.yaw * 256.0F / 360.0F).toInt().toByte()).write(
            1, (location.pitch * 256.0F / 360.0F).toInt().toByte()
        )
        tpPacket.booleans.write(0, ground)
        PacketSender.send(owner, tpPacket)
    }

    fun updateDataWather() {
        val packet = PacketContainer(PacketType.Play.Server.ENTITY_METADATA)
        packet.integers.write(0, id)
        // This sends every watched entry, not just the one that changed, so each setter pushes the
        // full flag byte and health together.
        packet.watchableCollectionModifier.write(0, dataWatcher.watchableObjects)
        PacketSender.send(owner, packet)
    }

    private fun setObject(index: Int, `object`: Any?, clazz: Class<*>) {
        // Minor 8 stores the value by index alone. Later versions need a serializer from the
        // Registry for the value's class, which is why callers pass the boxed java.lang.Byte and
        // java.lang.Float classes.
        if (ServerVersion2.minor() == 8) {
            dataWatcher.setObject(index, `object`)
        } else {
            dataWatcher.setObject(
                WrappedDataWatcher.WrappedDataWatcherObject(
                    index, WrappedDataWatcher.Registry.get(clazz)
                ), `object`
            )
        }
    }

    // Entity flag byte: 0x08 sprinting, 0x20 invisible
    private fun generateBitMask(): Byte {
        // For example, a sprinting, hidden entity gives 0x08 | 0x20 = 0x28.
        return ((if (sprinting) 0x08 else 0) or 0x20 * (if (hidden) 1 else 0)).toByte()
    }

    fun spawn() {
        // The ADD_PLAYER info packet goes out before the spawn packet, so the client already has
        // the profile for this uuid when the spawn packet refers to it.
        val infoPacket = PacketContainer(PacketType.Play.Server.PLAYER_INFO)
        infoPacket.playerInfoAction.write(0, EnumWrappers.PlayerInfoAction.ADD_PLAYER)

        val playerInfoData = ArrayList<PlayerInfoData>()
        val data = PlayerInfoData(
            profile, latency, EnumWrappers.NativeGameMode.SURVIVAL, null
        )
        playerInfoData.add(data)
        infoPacket.playerInfoDataLists.write(
            0, playerInfoData
        )
        PacketSender.send(owner, infoPacket)

        val spawnPlayerPacket = PacketContainer(PacketType.Play.Server.NAMED_ENTITY_SPAWN)
        spawnPlayerPacket.integers.write(
            0, id
        )
        spawnPlayerPacket.uuiDs.write(
            0, uuid
        )

        if (ServerVersion2.minor() == 8) {
            spawnPlayerPacket.integers.write(1, (location.x * 32).toInt()).write(
                2, (location.y * 32).toInt()
            ).write(
                3, (location.z * 32).toInt()
            )
        } else {
            spawnPlayerPacket.doubles.write(0, location.x).write(1, location.y).write(2, location.z)
        }

        spawnPlayerPacket.bytes.write(0, (location.yaw * 256.0F / 360.0F).toInt().toByte()).write(
            1, (location.pitch * 256.0F / 360.0F).toInt().toByte()
        )


        if (ServerVersion2.minor() == 8) {
            // Minor 8's spawn packet also has an integer for the held item, which is set to 0
            // here.
            spawnPlayerPacket.integers.write(4, 0)
        }

        // Before minor 15, the spawn packet carries the metadata. It is still empty at this point,
        // because initDataWatcher fills it only after the spawn is sent.
        if (ServerVersion2.minor() < 15) {
            spawnPlayerPacket.dataWatcherModifier.write(0, dataWatcher)
        }

        PacketSender.send(owner, spawnPlayerPacket)
        initDataWatcher()

        // The spawn event fires only after all packets and metadata have been sent.
        Bukkit.getPluginManager().callEvent(
            MatrixKillAuraNPCSpawnEvent(owner, id, uuid, name)
        )
    }

    fun addPotionEffect(potionEffect: PotionEffect) {
        val packet = PacketContainer(
            PacketType.Play.Server.ENTITY_EFFECT
        )
        packet.integers.write(0, id).write(
            1, potionEffect.duration
        )
        // The effect type is written through its numeric id as a byte, along with the amplifier
        // and a particle flag of 1 or 0; the duration goes in integer field 1.
        packet.bytes.write(0, potionEffect.type.id.toByte()).write(
            1, potionEffect.amplifier.toByte()
        ).write(2, (if (potionEffect.hasParticles()) 1 else 0).toByte())
        PacketSender.send(owner, packet)
    }

    fun swingHand() {
        val packet = PacketContainer(PacketType.Play.Server.ANIMATION)
        // Animation action 0 is the main-hand swing.
        packet.integers.write(0, id).write(1, 0)
        PacketSender.send(owner, packet)
    }

    fun takeDamage() {
        // This goes through setHealth, so it stops at 1 and restarts the 40-move regeneration
        // window.
        setHealth(health - 1)
        // Before minor 12 the hurt effect is animation action 1; from minor 12 it is entity status
        // 2.
        if (ServerVersion2.minor() < 12) {
            val packet = PacketContainer(PacketType.Play.Server.ANIMATION)
            packet.integers.write(0, id).write(1, 1)
            PacketSender.send(owner, packet)
        } else {
            val packet = PacketContainer(PacketType.Play.Server.ENTITY_STATUS)
            packet.integers.write(0, id)
            packet.bytes.write(0, 2.toByte())
            PacketSender.send(owner, packet)
        }
    }
}
