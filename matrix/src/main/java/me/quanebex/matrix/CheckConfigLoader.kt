/*
 * Reads a YAML file of check settings and applies each top-level section whose name matches a
 * CheckType to that check. For each check it sets the enabled flag, an optional text value, decay
 * settings, an optional set of list values and a map of numbered command lists, and commands pass
 * through the placeholder replacement in the companion object. It then reads two global flags into
 * static fields, logs how many checks were enabled and disabled, and calls PlayerUtil.refresh
 * last. Every key and log text is looked up by number through decodeString, which decodes entries
 * from a table built once in the companion's init block and caches the results.
 */
package me.quanebex.matrix

import java.util.Arrays
import java.util.stream.Collectors

class CheckConfigLoader : YamlFile(decodeString(13545, 4606)) {
    override fun load() {
        super.load()

        // When the loaded file has one marker key or lacks another, two messages are logged and
        // rotateBackup is called before any check is read; the loop below still reads from
        // whatever configuration is loaded after that call.
        if (configuration.contains(decodeString(13561, 32429)) ||
                !configuration.contains(decodeString(13562, -12506))) {
            Matrix.log(decodeString(13564, 10174))
            Matrix.log(decodeString(13549, -775))
            rotateBackup()
        }

        // amount
        var amountEnable = 0
        var amountDisable = 0

        // Loading all the checks
        for (checkName in configuration.getKeys(false)) {
            // Top-level keys that are not check names, or whose value is not a section, are
            // skipped silently and leave that check's state as it was.
            val checkType = CheckType.fromName(checkName)

            if (checkType == null) continue
            if (!configuration.isConfigurationSection(checkName)) continue

            val configurationSection = configuration.getConfigurationSection(checkName) ?: continue
            checkType.setConfigCallback(CheckConfigCallback(checkType, configurationSection))

            // A missing enable key counts as enabled.
            val enable = configurationSection.getBoolean(decodeString(13563, -8815), true)
            if (enable) amountEnable++ else amountDisable++

            checkType.setEnabled(enable)

            // BADPACKETS is always enabled
            if (checkType == CheckType.BADPACKETS) checkType.setEnabled(true)

            // The text value is only written when its key is present, so an absent key keeps the
            // check's previous text value.
            if (configurationSection.contains(decodeString(13555, 2088))) checkType.setTextValue(configurationSection.getString(decodeString(13539, 3598), decodeString(13536, 25591)))

            // The decay threshold falls back to 30, while the decay amount falls back to the
            // check's current value, so an absent amount keeps whatever was set before.
            checkType.setDecayThreshold(configurationSection.getInt(decodeString(13554, 23223), 30))
            checkType.setDecayAmount(configurationSection.getInt(decodeString(13567, -11624), checkType.getDecayAmount()))

            // No key clears the list values to null; a present key replaces them with a HashSet,
            // so duplicate entries collapse into one.
            if (!configurationSection.contains(decodeString(13566, 1703))) {
                checkType.setListValues(null)
            }else {
                checkType.setListValues(HashSet(configurationSection.getStringList(decodeString(13559, -10063))))

                // Entries are joined with no separator, so the logged values run together.
                if (checkType.getListValues().size > 0) Matrix.log(decodeString(13551, 4466)+ checkType.getDisplayName() + decodeString(13556, -2217) + java.lang.String.join("", checkType.getListValues()))
            }

            // Keys are the parsed section keys and values are command lists after placeholder
            // replacement; a check with no commands section ends with an empty map.
            val commandsMap = HashMap<Int, List<String>?>()

            for (num in configurationSection.getConfigurationSection(decodeString(13544, 20753))?.getKeys(false).orEmpty()) {
                val commandsSection = configurationSection.getConfigurationSection(decodeString(13537, -4956))

                // Non-numeric keys are logged with the check name and skipped rather than failing
                // the whole load.
                if (!NumberUtils.isInteger(num)) {
                    Matrix.log(decodeString(13557, -32335) + checkName + decodeString(13550, -7913))
                    continue
                }

                // A single string becomes a one-element list, a list is taken as is, and any other
                // value type adds no entry for that number.
                if (commandsSection!!.isString(num)) {
                    commandsMap[Integer.parseInt(num)] = replaceCommands(Arrays.asList(commandsSection.getString(num)!!))
                }else if (commandsSection.isList(num)) {
                    commandsMap[Integer.parseInt(num)] = replaceCommands(commandsSection.getStringList(num))
                }
            }

            checkType.setCommands(commandsMap)
        }

        // Summary of the counters collected in the loop above.
        Matrix.log(decodeString(13558, 12913) + amountEnable + decodeString(13553, -10845) + amountDisable + decodeString(13546, -28670))

        // check other settings
        alertsEnabled = configuration.getBoolean(decodeString(13552, -5804), true)
        debugMode = configuration.getBoolean(decodeString(13565, -10134), false)

        if (debugMode) Matrix.log(decodeString(13560, -22117))

        // Runs only after every check and global flag has been updated.
        PlayerUtil.refresh()
    }

    companion object {
        @JvmField
        var debugMode = false
        @JvmField
        var alertsEnabled = false

        @JvmStatic
        fun replaceCommand(cmd: String): String {
            // apply replacements
            if (Messages.replacements.size > 0) {
                var r = cmd
                for (entry in Messages.replacements.entries) {
                    r = r.replace(entry.key, entry.value)
                }
                return r
            }
            return cmd
        }

        @JvmStatic
        @Throws(Exception::class)
        fun replaceCommands(commands: List<String>?): List<String>? {
            if (commands == null) return null
            return commands.stream().map { cmd: String ->
                replaceCommand(cmd)
            }.collect(Collectors.toList())
        }

        /**
         * Raw encoded entries filled once by the init block; index is the id computed in
         * decodeString.
         */
        private val decodedStrings : Array<String?>

        /**
         * Lazily filled decoded results, one slot per id, so each entry is decoded at most once.
         */
        private val decodedCache : Array<String?>

        /**
         * Maps k to an id by xor with 0x34f9 and masking to 16 bits; for example 13545 is 0x34E9,
         * which gives id 16. A missing raw entry returns "$" followed by k instead of throwing.
         * Otherwise the first character selects a base key from the table, and l supplies two
         * bytes, one per character parity, each reduced by that base key modulo 256.
         */
        private fun decodeString (k: Int, l: Int) : String {
            // decode
            var id = k xor 0x34f9; id = id and 0xffff
            if (decodedCache[id] == null) {
                val chars = decodedStrings[id]?.toCharArray() ?: return "\$" + k
                // The selector is read before the character loop, so it comes from the raw first
                // character even though position 0 is itself decoded below.
                val m = chars[0].code and 0xff
                val key = when (m) {
                    0 -> 35
                    1 -> 156
                    2 -> 46
                    3 -> 13
                    4 -> 208
                    5 -> 231
                    6 -> 113
                    7 -> 141
                    8 -> 219
                    9 -> 4
                    10 -> 169
                    11 -> 118
                    12 -> 22
                    13 -> 236
                    14 -> 205
                    15 -> 238
                    16 -> 151
                    17 -> 75
                    18 -> 52
                    19 -> 157
                    20 -> 137
                    21 -> 72
                    22 -> 112
                    23 -> 31
                    24 -> 193
                    25 -> 107
                    26 -> 101
                    27 -> 188
                    28 -> 184
                    29 -> 235
                    30 -> 215
                    31 -> 134
                    32 -> 102
                    33 -> 10
                    34 -> 58
                    35 -> 64
                    36 -> 71
                    37 -> 132
                    38 -> 28
                    39 -> 88
                    40 -> 17
                    41 -> 239
                    42 -> 255
                    43 -> 225
                    44 -> 111
                    45 -> 168
                    46 -> 154
                    47 -> 179
                    48 -> 69
                    49 -> 241
                    50 -> 11
                    51 -> 177
                    52 -> 176
                    53 -> 0
                    54 -> 145
                    55 -> 16
                    56 -> 163
                    57 -> 240
                    58 -> 61
                    59 -> 162
                    60 -> 56
                    61 -> 222
                    62 -> 242
                    63 -> 98
                    64 -> 131
                    65 -> 124
                    66 -> 108
                    67 -> 38
                    68 -> 181
                    69 -> 65
                    70 -> 116
                    71 -> 94
                    72 -> 90
                    73 -> 48
                    74 -> 87
                    75 -> 74
                    76 -> 223
                    77 -> 19
                    78 -> 95
                    79 -> 121
                    80 -> 50
                    81 -> 62
                    82 -> 67
                    83 -> 43
                    84 -> 171
                    85 -> 249
                    86 -> 220
                    87 -> 54
                    88 -> 92
                    89 -> 73
                    90 -> 59
                    91 -> 42
                    92 -> 106
                    93 -> 251
                    94 -> 203
                    95 -> 29
                    96 -> 12
                    97 -> 5
                    98 -> 199
                    99 -> 104
                    100 -> 204
                    101 -> 130
                    102 -> 206
                    103 -> 198
                    104 -> 100
                    105 -> 247
                    106 -> 233
                    107 -> 63
                    108 -> 182
                    109 -> 2
                    110 -> 192
                    111 -> 195
                    112 -> 82
                    113 -> 165
                    114 -> 6
                    115 -> 227
                    116 -> 187
                    117 -> 97
                    118 -> 224
                    119 -> 158
                    120 -> 232
                    121 -> 79
                    122 -> 217
                    123 -> 140
                    124 -> 81
                    125 -> 202
                    126 -> 211
                    127 -> 23
                    128 -> 172
                    129 -> 214
                    130 -> 194
                    131 -> 9
                    132 -> 68
                    133 -> 234
                    134 -> 229
                    135 -> 25
                    136 -> 138
                    137 -> 153
                    138 -> 77
                    139 -> 175
                    140 -> 254
                    141 -> 250
                    142 -> 209
                    143 -> 133
                    144 -> 149
                    145 -> 216
                    146 -> 55
                    147 -> 230
                    148 -> 148
                    149 -> 152
                    150 -> 136
                    151 -> 32
                    152 -> 117
                    153 -> 173
                    154 -> 144
                    155 -> 135
                    156 -> 126
                    157 -> 128
                    158 -> 103
                    159 -> 33
                    160 -> 18
                    161 -> 53
                    162 -> 167
                    163 -> 91
                    164 -> 180
                    165 -> 96
                    166 -> 47
                    167 -> 248
                    168 -> 114
                    169 -> 105
                    170 -> 89
                    171 -> 150
                    172 -> 252
                    173 -> 142
                    174 -> 170
                    175 -> 122
                    176 -> 161
                    177 -> 45
                    178 -> 237
                    179 -> 160
                    180 -> 218
                    181 -> 78
                    182 -> 139
                    183 -> 34
                    184 -> 123
                    185 -> 80
                    186 -> 186
                    187 -> 226
                    188 -> 14
                    189 -> 83
                    190 -> 119
                    191 -> 39
                    192 -> 8
                    193 -> 185
                    194 -> 246
                    195 -> 213
                    196 -> 20
                    197 -> 200
                    198 -> 15
                    199 -> 127
                    200 -> 110
                    201 -> 207
                    202 -> 109
                    203 -> 3
                    204 -> 189
                    205 -> 253
                    206 -> 41
                    207 -> 196
                    208 -> 197
                    209 -> 24
                    210 -> 66
                    211 -> 49
                    212 -> 70
                    213 -> 164
                    214 -> 201
                    215 -> 212
                    216 -> 51
                    217 -> 85
                    218 -> 86
                    219 -> 143
                    220 -> 37
                    221 -> 166
                    222 -> 129
                    223 -> 245
                    224 -> 147
                    225 -> 221
                    226 -> 178
                    227 -> 146
                    228 -> 228
                    229 -> 84
                    230 -> 36
                    231 -> 57
                    232 -> 125
                    233 -> 183
                    234 -> 27
                    235 -> 174
                    236 -> 1
                    237 -> 76
                    238 -> 30
                    239 -> 93
                    240 -> 99
                    241 -> 155
                    242 -> 244
                    243 -> 210
                    244 -> 40
                    245 -> 115
                    246 -> 21
                    247 -> 243
                    248 -> 191
                    249 -> 7
                    250 -> 26
                    251 -> 44
                    252 -> 159
                    253 -> 120
                    254 -> 190
                    else -> 60
                }
                // Low byte of l seeds even positions and the next byte seeds odd positions; for l
                // = 4606 (0x11FE) these are 254 and 17, and for l = -775 the 16-bit mask gives
                // 0xFCF9, so 249 and 252.
                var part = l and 0xff
                var evenKey = part - key
                // Wraps a negative difference back into 0..255.
                if (evenKey < 0) evenKey += 256
                part = (l and 0xffff) ushr 8
                var oddKey = part - key
                if (oddKey < 0) oddKey += 256
                var pos = 0
                while (pos < chars.size) {
                    // Even and odd positions keep separate running keys; after each character the
                    // key is rotated left by 5 bits within 8 bits and mixed with the just-decoded
                    // character, so every character's key depends on all earlier decoded
                    // characters of the same parity.
                    if (pos % 2 == 0) {
                        chars[pos] = (chars[pos].code xor evenKey).toChar()
                        evenKey = evenKey shl 5 or (evenKey ushr 3)
                        evenKey = evenKey xor chars[pos].code
                        evenKey = evenKey and 0xff
                    } else {
                        chars[pos] = (chars[pos].code xor oddKey).toChar()
                        oddKey = oddKey shl 5 or (oddKey ushr 3)
                        oddKey = oddKey xor chars[pos].code
                        oddKey = oddKey and 0xff
                    }
                    pos++
                }
                // Interned so repeated lookups of the same id share one String instance.
                decodedCache[id] = java.lang.String(chars).intern()
            }
            return decodedCache[id]!!
        }

        /**
         * Builds the raw table from two blobs: the first chunk of each blob has a fixed length (5,
         * then 4) and starts at position 0, and every later chunk is preceded by one character
         * whose code gives that chunk's length. Each character is xored with the blob's key
         * combined with a mask that cycles every seven characters.
         */
        init {
            // decode the string table from its two packed blobs
            val decoded : Array<String?> = arrayOfNulls(27)
            var index = 0
            var blob = ""
            var blobLength = blob.length
            var chunkLength = 5
            var pos = -1
            var key = 85
            var lastBlob = false
            while (true) {
                // Advances past the length character; pos starts at -1 so the first chunk begins
                // at 0.
                pos++
                if (blob.isEmpty()) break
                val chars = blob.substring(pos, pos + chunkLength).toCharArray()
                var i = 0
                do {
                    val mask = when (i % 7) {
                        0 -> 1
                        1 -> 47
                        2 -> 87
                        3 -> 90
                        4 -> 68
                        5 -> 90
                        else -> 95
                    }
                    chars[i] = (chars[i].code xor (key xor mask)).toChar()
                    i++
                } while (i < chars.size)
                decoded[index++] = String(chars).intern()
                pos += chunkLength
                // More data in this blob means the character at pos is the next chunk's length.
                if (pos < blobLength) {
                    chunkLength = blob[pos].code
                    continue
                }
                // After the second blob is consumed the loop ends; otherwise state is reset for
                // the second blob with its own chunk length and key.
                if (lastBlob) break
                blob = ""
                blobLength = blob.length
                chunkLength = 4
                pos = -1
                key = 97
                lastBlob = true
            }
            decodedStrings = decoded
            // Same size as the raw table so every id in range has a cache slot.
            decodedCache = arrayOfNulls(27)
        }
    }
}
