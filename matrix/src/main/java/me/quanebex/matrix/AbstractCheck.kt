package me.quanebex.matrix

import me.quanebex.matrix.api.events.PlayerViolationEvent
import org.bukkit.Bukkit
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.entity.Player
import java.util.Objects

abstract class AbstractCheck(
    val playerData: PlayerData
) : Checkable, Flaggable {
    var checkType: CheckType? = null
        set(value) {
            field = value
        }

    val player: Player?
        get() = playerData.player

    open fun loadConfig() {

    }

    fun getViolationCount(): Int =
        playerData.violationManager.getViolationLevel(checkType)

    val config: ConfigurationSection?
        get() = checkType!!.configCallback.configurationSection

    val category: CheckCategory?
        get() = CheckCategory.fromLagPoints(lagPoints)

    val lagPoints: Int
        get() = playerData.lagPoints.toInt()

    private var violationCount = 0
    private var lastResetTime = 0L

    open fun flag(component: String, message: String, violations: Int) {
        var violationsValue = violations

        if (violationsValue < 0) return
        violationCount++

        if (TimeUtil.now() - lastResetTime > 1000L) {
            violationCount = 0
            lastResetTime = TimeUtil.now()
        }

        if (violationCount > violationLimit) return
        if (playerData.player == null) return
        if (Config.disabledComponents?.contains(component) == true) return
        if (playerData.isExempt(checkType)) return

        Config.componentViolations?.get(component)?.let { violationsValue = it }

        // At low TPS some check types report without adding violations
        if (Config.tpsCheckEnabled) {
            val tps = TpsMonitor.getTps()
            if (tps <= Config.tpsThreshold) {
                if (checkType in listOf(CheckType.MOVE, CheckType.BADPACKETS, CheckType.INTERACT, CheckType.BLOCK, CheckType.PHASE)) {
                    violationsValue = 0
                }
                Matrix.getInstance().matrixLogger.log(
                    decrypt(-3701, -22285) + checkType!!.displayName + decrypt(-3699, 17501) +
                        playerData.playerName + decrypt(-3703, 16376)
                )
            }
        }

        val playerDataManager = Matrix.getInstance().playerDataManager
        val violationManager = playerData.violationManager
        val cm = playerData.checkManager
        Objects.requireNonNull(violationManager, decrypt(-3702, 29446))
        Objects.requireNonNull(cm, decrypt(-3698, 7124))

        val event = PlayerViolationEvent(playerData.player, component, checkType!!.apiType, message, violationsValue)
        Bukkit.getPluginManager().callEvent(event)

        if (event.isCancelled) return
        violationsValue = event.violations

        cm.checks.forEach { check ->
            if (check !== this && check != null) {
                check.notifyCheck(this, component, message, violationsValue)
            }
        }

        val player = playerData.player ?: return

        playerData.violationLog.record(checkType!!.displayName + decrypt(-3704, -32173) + message)

        Bukkit.getScheduler().runTask(
            Matrix.getInstance(),
            AlertTask(
                player,
                checkType!!,
                violationsValue,
                component,
                message,
                playerData,
                playerDataManager,
                violationManager
            )
        )
    }

    open fun notifyCheck(check: AbstractCheck, component: String, message: String, violations: Int) {

    }

    open fun flagIfAllowed(component: String, message: String, violations: Int): Boolean {
        var violationsValue = violations

        if (violationsValue < 0) return false
        violationCount++

        if (System.currentTimeMillis() - lastResetTime > 1000L) {
            violationCount = 0
            lastResetTime = System.currentTimeMillis()
        }

        if (violationCount > violationLimit) return true
        if (playerData.player == null) return false
        if (Config.disabledComponents?.contains(component) == true) return false
        if (playerData.isExempt(checkType)) return false

        Config.componentViolations?.get(component)?.let { violationsValue = it }

        if (Config.tpsCheckEnabled) {
            val tps = TpsMonitor.getTps()
            if (tps <= Config.tpsThreshold) {
                violationsValue = 0
            }
        }

        val playerDataManager = Matrix.getInstance().playerDataManager
        val violationManager = playerData.violationManager

        val event = PlayerViolationEvent(playerData.player, component, checkType!!.apiType, message, violationsValue)
        Bukkit.getPluginManager().callEvent(event)

        if (event.isCancelled) return false
        violationsValue = event.violations

        val cm = playerData.checkManager
        cm.checks.forEach { check ->
            if (check !== this && check != null) {
                check.notifyCheck(this, component, message, violationsValue)
            }
        }

        val player = playerData.player ?: return false

        Bukkit.getScheduler().runTask(
            Matrix.getInstance(),
            AlertTask(
                player,
                checkType!!,
                violationsValue,
                component,
                message,
                playerData,
                playerDataManager,
                violationManager
            )
        )

        return true
    }

    companion object {
        private const val violationLimit = 50

        private val encodedStrings: Array<String?>
        private val decodedStrings: Array<String?>

        init {
            // Unpacks the length-prefixed chunks of both string blobs
            val strings = arrayOfNulls<String>(8)
            var count = 0
            var blob = ""
            var chunkLength = 19
            var key = 106
            var offset = -1
            var lastBlob = false
            while (true) {
                offset++
                if (blob.isEmpty()) break
                val chars = blob.substring(offset, offset + chunkLength).toCharArray()
                var index = 0
                do {
                    chars[index] = (chars[index].code xor (key xor chunkMask(index % 7))).toChar()
                    index++
                } while (index < chars.size)
                strings[count++] = String(chars).intern()
                offset += chunkLength
                if (offset < blob.length) {
                    chunkLength = blob[offset].code
                } else if (!lastBlob) {
                    blob = ""
                    chunkLength = 14
                    key = 12
                    offset = -1
                    lastBlob = true
                } else {
                    break
                }
            }
            encodedStrings = strings
            decodedStrings = arrayOfNulls(8)
        }

        private fun chunkMask(position: Int): Int = when (position) {
            0 -> 40
            1 -> 26
            2 -> 106
            3 -> 16
            4 -> 94
            5 -> 69
            else -> 79
        }

        // Decodes a packed string on first use and caches it
        private fun decrypt(id: Int, seed: Int): String {
            val slot = (id xor 0xfffff189.toInt()) and 0xffff
            if (decodedStrings[slot] == null) {
                val chars = encodedStrings[slot]?.toCharArray() ?: return "\$" + id
                val base = when (chars[0].code and 0xff) {
                    0 -> 152
                    1 -> 27
                    2 -> 59
                    3 -> 242
                    4 -> 56
                    5 -> 237
                    6 -> 35
                    7 -> 26
                    8 -> 199
                    9 -> 53
                    10 -> 180
                    11 -> 230
                    12 -> 183
                    13 -> 102
                    14 -> 37
                    15 -> 40
                    16 -> 3
                    17 -> 72
                    18 -> 222
                    19 -> 73
                    20 -> 42
                    21 -> 210
                    22 -> 232
                    23 -> 19
                    24 -> 28
                    25 -> 97
                    26 -> 194
                    27 -> 204
                    28 -> 78
                    29 -> 201
                    30 -> 8
                    31 -> 245
                    32 -> 214
                    33 -> 178
                    34 -> 213
                    35 -> 98
                    36 -> 108
                    37 -> 11
                    38 -> 22
                    39 -> 217
                    40 -> 221
                    41 -> 92
                    42 -> 49
                    43 -> 238
                    44 -> 206
                    45 -> 111
                    46 -> 231
                    47 -> 208
                    48 -> 36
                    49 -> 81
                    50 -> 241
                    51 -> 225
                    52 -> 15
                    53 -> 153
                    54 -> 191
                    55 -> 0
                    56 -> 23
                    57 -> 149
                    58 -> 64
                    59 -> 209
                    60 -> 157
                    61 -> 16
                    62 -> 184
                    63 -> 51
                    64 -> 145
                    65 -> 205
                    66 -> 249
                    67 -> 174
                    68 -> 89
                    69 -> 99
                    70 -> 114
                    71 -> 223
                    72 -> 31
                    73 -> 4
                    74 -> 101
                    75 -> 151
                    76 -> 251
                    77 -> 169
                    78 -> 45
                    79 -> 188
                    80 -> 32
                    81 -> 96
                    82 -> 196
                    83 -> 228
                    84 -> 18
                    85 -> 236
                    86 -> 216
                    87 -> 142
                    88 -> 87
                    89 -> 33
                    90 -> 248
                    91 -> 91
                    92 -> 154
                    93 -> 83
                    94 -> 70
                    95 -> 207
                    96 -> 68
                    97 -> 147
                    98 -> 52
                    99 -> 29
                    100 -> 211
                    101 -> 166
                    102 -> 170
                    103 -> 117
                    104 -> 215
                    105 -> 235
                    106 -> 106
                    107 -> 193
                    108 -> 76
                    109 -> 220
                    110 -> 30
                    111 -> 192
                    112 -> 66
                    113 -> 247
                    114 -> 131
                    115 -> 139
                    116 -> 90
                    117 -> 253
                    118 -> 126
                    119 -> 148
                    120 -> 138
                    121 -> 58
                    122 -> 60
                    123 -> 71
                    124 -> 48
                    125 -> 69
                    126 -> 159
                    127 -> 43
                    128 -> 136
                    129 -> 46
                    130 -> 55
                    131 -> 6
                    132 -> 243
                    133 -> 74
                    134 -> 167
                    135 -> 127
                    136 -> 118
                    137 -> 239
                    138 -> 75
                    139 -> 162
                    140 -> 219
                    141 -> 134
                    142 -> 44
                    143 -> 77
                    144 -> 179
                    145 -> 62
                    146 -> 121
                    147 -> 171
                    148 -> 226
                    149 -> 229
                    150 -> 113
                    151 -> 198
                    152 -> 212
                    153 -> 61
                    154 -> 141
                    155 -> 21
                    156 -> 123
                    157 -> 227
                    158 -> 67
                    159 -> 158
                    160 -> 100
                    161 -> 164
                    162 -> 79
                    163 -> 109
                    164 -> 112
                    165 -> 5
                    166 -> 181
                    167 -> 17
                    168 -> 116
                    169 -> 234
                    170 -> 125
                    171 -> 185
                    172 -> 244
                    173 -> 7
                    174 -> 103
                    175 -> 39
                    176 -> 104
                    177 -> 137
                    178 -> 182
                    179 -> 175
                    180 -> 140
                    181 -> 25
                    182 -> 144
                    183 -> 240
                    184 -> 200
                    185 -> 197
                    186 -> 105
                    187 -> 115
                    188 -> 107
                    189 -> 202
                    190 -> 80
                    191 -> 13
                    192 -> 57
                    193 -> 160
                    194 -> 12
                    195 -> 34
                    196 -> 47
                    197 -> 233
                    198 -> 94
                    199 -> 65
                    200 -> 120
                    201 -> 146
                    202 -> 187
                    203 -> 254
                    204 -> 10
                    205 -> 129
                    206 -> 128
                    207 -> 155
                    208 -> 255
                    209 -> 161
                    210 -> 24
                    211 -> 110
                    212 -> 246
                    213 -> 38
                    214 -> 203
                    215 -> 218
                    216 -> 168
                    217 -> 95
                    218 -> 41
                    219 -> 124
                    220 -> 156
                    221 -> 54
                    222 -> 84
                    223 -> 186
                    224 -> 224
                    225 -> 190
                    226 -> 2
                    227 -> 1
                    228 -> 135
                    229 -> 173
                    230 -> 133
                    231 -> 82
                    232 -> 250
                    233 -> 177
                    234 -> 14
                    235 -> 143
                    236 -> 86
                    237 -> 50
                    238 -> 165
                    239 -> 172
                    240 -> 119
                    241 -> 93
                    242 -> 122
                    243 -> 85
                    244 -> 195
                    245 -> 9
                    246 -> 130
                    247 -> 20
                    248 -> 252
                    249 -> 132
                    250 -> 176
                    251 -> 88
                    252 -> 189
                    253 -> 63
                    254 -> 163
                    else -> 150
                }
                var low = (seed and 0xff) - base
                if (low < 0) {
                    low += 256
                }
                var high = ((seed and 0xffff) ushr 8) - base
                if (high < 0) {
                    high += 256
                }
                for (index in chars.indices) {
                    if (index % 2 == 0) {
                        chars[index] = (chars[index].code xor low).toChar()
                        low = (((low ushr 3) or (low shl 5)) xor chars[index].code) and 0xff
                    } else {
                        chars[index] = (chars[index].code xor high).toChar()
                        high = (((high ushr 3) or (high shl 5)) xor chars[index].code) and 0xff
                    }
                }
                decodedStrings[slot] = String(chars).intern()
            }
            return decodedStrings[slot]!!
        }
    }

    class AlertTask(
        val player: Player?,
        val checkType: CheckType,
        violations: Int,
        val component: String,
        val message: String,
        val playerData: PlayerData,
        val playerDataManager: PlayerDataManager,
        val violationManager: ViolationManager
    ) : Runnable {

        var violations = violations
            private set

        override fun run() {
            val p = player ?: return

            CheckTimer.checkLag()

            if (Config.tpsCheckEnabled) {
                val timeSinceLastAlert = TimeUtil.now() - CheckTimer.lastLagCheckTime
                if (timeSinceLastAlert <= TickConverter.fiveTicks) {
                    if (checkType in listOf(CheckType.KILLAURA, CheckType.HITBOX, CheckType.MOVE, CheckType.BADPACKETS, CheckType.INTERACT, CheckType.BLOCK, CheckType.PHASE, CheckType.ELYTRA)) {
                        violations = 0
                    }

                    Matrix.getInstance().matrixLogger.log(
                        decrypt(-19105, -21602) + checkType.displayName + decrypt(-19106, -5266) +
                            playerData.playerName + decrypt(-19108, 2114)
                    )
                }
            }

            val playerName = p.name
            val checkName = checkType.displayName
            val ping = PingUtil.getPing(p)
            val tpsValue = MathUtil.roundTo(TpsMonitor.getTps(), 2)
            val toVL = violations + violationManager.getViolationLevel(checkType)
            val lagPoints = playerData.lagPoints.toInt()

            val format = Messages.alertFormat
                .replace(decrypt(-19117, -12561), playerName)
                .replace(decrypt(-19110, 32739), checkName)
                .replace(decrypt(-19116, 3002), message)
                .replace(decrypt(-19115, -4909), violations.toString())
                .replace(decrypt(-19111, 20266), toVL.toString())
                .replace(decrypt(-19113, -8306), ping.toString())
                .replace(decrypt(-19109, 22128), tpsValue.toString())
                .replace(decrypt(-19107, 7536), component)
                .replace(decrypt(-19114, 4956), playerData.sessionInfo.label)
                .replace(decrypt(-19112, -30048), lagPoints.toString())

            playerDataManager.playerDataMap.values.forEach { pd ->
                if (!pd.hasAlertsEnabled()) return@forEach
                if (pd.alertTarget != null && p.uniqueId != pd.alertTarget) return@forEach
                pd.player!!.sendMessage(Messages.prefix + format)
            }

            if (Config.logAlerts) {
                Matrix.getInstance().asyncPool.submit {
                    Matrix.getInstance().matrixLogger.log(format)
                }
            }

            violationManager.addViolation(playerData, checkType, violations, component, message)
        }

        companion object {
            private val encodedStrings: Array<String?>
            private val decodedStrings: Array<String?>

            init {
                // Unpacks the length-prefixed chunks of both string blobs
                val strings = arrayOfNulls<String>(13)
                var count = 0
                var blob = ""
                var chunkLength = 18
                var key = 107
                var offset = -1
                var lastBlob = false
                while (true) {
                    offset++
                    if (blob.isEmpty()) break
                    val chars = blob.substring(offset, offset + chunkLength).toCharArray()
                    var index = 0
                    do {
                        chars[index] = (chars[index].code xor (key xor chunkMask(index % 7))).toChar()
                        index++
                    } while (index < chars.size)
                    strings[count++] = String(chars).intern()
                    offset += chunkLength
                    if (offset < blob.length) {
                        chunkLength = blob[offset].code
                    } else if (!lastBlob) {
                        blob = ""
                        chunkLength = 9
                        key = 92
                        offset = -1
                        lastBlob = true
                    } else {
                        break
                    }
                }
                encodedStrings = strings
                decodedStrings = arrayOfNulls(13)
            }

            private fun chunkMask(position: Int): Int = when (position) {
                0 -> 118
                1 -> 59
                2 -> 43
                3 -> 96
                4 -> 24
                5 -> 93
                else -> 46
            }

            // Decodes a packed string on first use and caches it
            private fun decrypt(id: Int, seed: Int): String {
                val slot = (id xor 0xffffb55f.toInt()) and 0xffff
                if (decodedStrings[slot] == null) {
                    val chars = encodedStrings[slot]?.toCharArray() ?: return "\$" + id
                    val base = when (chars[0].code and 0xff) {
                        0 -> 17
                        1 -> 242
                        2 -> 132
                        3 -> 201
                        4 -> 162
                        5 -> 51
                        6 -> 124
                        7 -> 35
                        8 -> 137
                        9 -> 14
                        10 -> 147
                        11 -> 122
                        12 -> 217
                        13 -> 185
                        14 -> 92
                        15 -> 142
                        16 -> 83
                        17 -> 196
                        18 -> 123
                        19 -> 253
                        20 -> 199
                        21 -> 237
                        22 -> 140
                        23 -> 5
                        24 -> 236
                        25 -> 183
                        26 -> 151
                        27 -> 181
                        28 -> 87
                        29 -> 189
                        30 -> 48
                        31 -> 194
                        32 -> 223
                        33 -> 138
                        34 -> 40
                        35 -> 59
                        36 -> 141
                        37 -> 205
                        38 -> 109
                        39 -> 144
                        40 -> 186
                        41 -> 6
                        42 -> 177
                        43 -> 13
                        44 -> 219
                        45 -> 34
                        46 -> 93
                        47 -> 131
                        48 -> 212
                        49 -> 49
                        50 -> 145
                        51 -> 103
                        52 -> 130
                        53 -> 62
                        54 -> 143
                        55 -> 172
                        56 -> 158
                        57 -> 64
                        58 -> 15
                        59 -> 16
                        60 -> 23
                        61 -> 91
                        62 -> 175
                        63 -> 36
                        64 -> 89
                        65 -> 248
                        66 -> 159
                        67 -> 33
                        68 -> 226
                        69 -> 239
                        70 -> 67
                        71 -> 84
                        72 -> 213
                        73 -> 26
                        74 -> 46
                        75 -> 53
                        76 -> 230
                        77 -> 128
                        78 -> 200
                        79 -> 94
                        80 -> 211
                        81 -> 241
                        82 -> 37
                        83 -> 249
                        84 -> 19
                        85 -> 81
                        86 -> 111
                        87 -> 153
                        88 -> 127
                        89 -> 207
                        90 -> 21
                        91 -> 166
                        92 -> 121
                        93 -> 99
                        94 -> 168
                        95 -> 214
                        96 -> 203
                        97 -> 42
                        98 -> 96
                        99 -> 251
                        100 -> 222
                        101 -> 31
                        102 -> 7
                        103 -> 235
                        104 -> 38
                        105 -> 148
                        106 -> 43
                        107 -> 135
                        108 -> 63
                        109 -> 221
                        110 -> 198
                        111 -> 9
                        112 -> 139
                        113 -> 157
                        114 -> 146
                        115 -> 113
                        116 -> 73
                        117 -> 11
                        118 -> 215
                        119 -> 85
                        120 -> 240
                        121 -> 80
                        122 -> 208
                        123 -> 120
                        124 -> 116
                        125 -> 98
                        126 -> 12
                        127 -> 20
                        128 -> 104
                        129 -> 134
                        130 -> 55
                        131 -> 174
                        132 -> 76
                        133 -> 97
                        134 -> 188
                        135 -> 197
                        136 -> 195
                        137 -> 244
                        138 -> 178
                        139 -> 160
                        140 -> 45
                        141 -> 247
                        142 -> 191
                        143 -> 54
                        144 -> 133
                        145 -> 155
                        146 -> 229
                        147 -> 82
                        148 -> 60
                        149 -> 210
                        150 -> 22
                        151 -> 68
                        152 -> 106
                        153 -> 18
                        154 -> 164
                        155 -> 136
                        156 -> 88
                        157 -> 30
                        158 -> 105
                        159 -> 171
                        160 -> 108
                        161 -> 110
                        162 -> 190
                        163 -> 74
                        164 -> 173
                        165 -> 234
                        166 -> 225
                        167 -> 100
                        168 -> 8
                        169 -> 228
                        170 -> 129
                        171 -> 149
                        172 -> 231
                        173 -> 29
                        174 -> 117
                        175 -> 101
                        176 -> 78
                        177 -> 66
                        178 -> 161
                        179 -> 126
                        180 -> 102
                        181 -> 75
                        182 -> 1
                        183 -> 243
                        184 -> 41
                        185 -> 250
                        186 -> 206
                        187 -> 65
                        188 -> 182
                        189 -> 220
                        190 -> 227
                        191 -> 254
                        192 -> 204
                        193 -> 224
                        194 -> 44
                        195 -> 114
                        196 -> 184
                        197 -> 2
                        198 -> 119
                        199 -> 61
                        200 -> 232
                        201 -> 3
                        202 -> 58
                        203 -> 233
                        204 -> 218
                        205 -> 71
                        206 -> 246
                        207 -> 10
                        208 -> 77
                        209 -> 56
                        210 -> 165
                        211 -> 187
                        212 -> 70
                        213 -> 169
                        214 -> 57
                        215 -> 176
                        216 -> 192
                        217 -> 115
                        218 -> 152
                        219 -> 72
                        220 -> 167
                        221 -> 179
                        222 -> 69
                        223 -> 125
                        224 -> 245
                        225 -> 4
                        226 -> 163
                        227 -> 90
                        228 -> 107
                        229 -> 95
                        230 -> 32
                        231 -> 52
                        232 -> 193
                        233 -> 170
                        234 -> 27
                        235 -> 118
                        236 -> 47
                        237 -> 180
                        238 -> 216
                        239 -> 154
                        240 -> 112
                        241 -> 50
                        242 -> 156
                        243 -> 150
                        244 -> 209
                        245 -> 28
                        246 -> 0
                        247 -> 24
                        248 -> 238
                        249 -> 252
                        250 -> 255
                        251 -> 86
                        252 -> 202
                        253 -> 25
                        254 -> 39
                        else -> 79
                    }
                    var low = (seed and 0xff) - base
                    if (low < 0) {
                        low += 256
                    }
                    var high = ((seed and 0xffff) ushr 8) - base
                    if (high < 0) {
                        high += 256
                    }
                    for (index in chars.indices) {
                        if (index % 2 == 0) {
                            chars[index] = (chars[index].code xor low).toChar()
                            low = (((low ushr 3) or (low shl 5)) xor chars[index].code) and 0xff
                        } else {
                            chars[index] = (chars[index].code xor high).toChar()
                            high = (((high ushr 3) or (high shl 5)) xor chars[index].code) and 0xff
                        }
                    }
                    decodedStrings[slot] = String(chars).intern()
                }
                return decodedStrings[slot]!!
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        if (other !is AbstractCheck) {
            return false
        }
        val other = other as AbstractCheck
        if (!other.canEqual(this as Any)) {
            return false
        }
        return if (violationCount != other.violationCount) {
            false
        } else if (lastResetTime != other.lastResetTime) {
            false
        } else if (playerData != other.playerData) {
            false
        } else (checkType == other.checkType)
    }

    protected open fun canEqual(other: Any?): Boolean {
        return other is AbstractCheck
    }

    override fun hashCode(): Int {
        val PRIME = 59
        var result = 1
        result = result * PRIME + this.violationCount
        val lastResetTimeValue = this.lastResetTime
        result = result * PRIME + (lastResetTimeValue ushr 32 xor lastResetTimeValue).toInt()
        val playerDataValue = this.playerData
        result = result * PRIME + playerDataValue.hashCode()
        val checkTypeValue = this.checkType
        result = result * PRIME + (checkTypeValue?.hashCode() ?: 43)
        return result
    }
}
