/*
 * Picks the NMSVisitor adapter that matches the running server's NMS version string. load first
 * checks a shared companion flag through resolveVersion, then reads the version from VersionUtil
 * and compares it in order against strings produced by decodeString. It stores the matching
 * adapter in visitor, or throws UnknownMinecraftVersionException carrying the version. The
 * companion's init builds the encoded string table once, and decodeString turns one slot back into
 * text and caches it. Callers must run load before reading visitor.
 */
package me.quanebex.matrix.nms

import me.quanebex.matrix.VersionUtil
import me.quanebex.matrix.api.exception.UnknownMinecraftVersionException
import me.quanebex.matrix.nms.versions.v1_12_r1.NMS_V1_12_R1
import me.quanebex.matrix.nms.versions.v1_13_r1.NMS_V1_13_R1
import me.quanebex.matrix.nms.versions.v1_13_r2.NMS_V1_13_R2
import me.quanebex.matrix.nms.versions.v1_14_r1.NMS_V1_14_R1
import me.quanebex.matrix.nms.versions.v1_15_r1.NMS_V1_15_R1
import me.quanebex.matrix.nms.versions.v1_16_r1.NMS_V1_16_R1
import me.quanebex.matrix.nms.versions.v1_16_r2.NMS_V1_16_R2
import me.quanebex.matrix.nms.versions.v1_16_r3.NMS_V1_16_R3
import me.quanebex.matrix.nms.versions.v1_17_r1.NMS_V1_17_R1
import me.quanebex.matrix.nms.versions.v1_18_r1.NMS_V1_18_R1_KT
import me.quanebex.matrix.nms.versions.v1_8_r3.NMS_V1_8_R3

/**
 * Holds the one adapter chosen for this server; each instance keeps its own visitor, while the
 * state flag is shared by all instances.
 */
class NMSManager {
    /**
     * Stays null until a load call succeeds, and only load can assign it; a load that throws
     * leaves the previous value in place.
     */
    var visitor : NMSVisitor? = null
        private set

    //★加载NMS
    fun load() {
        // resolveVersion returns 17 while the companion state is 0, which is the value init sets;
        // any other value stored through setState makes it return 0, so load fails before any
        // version matching.
        val flag = resolveVersion()
        val version = VersionUtil.getNmsVersion()

        //状态标志为0时不识别任何版本
        if (flag == 0) {
            // The message is the decoded string at slot 1 followed by the raw version: -30423 is
            // 0xFFFF8929, and XOR with 0xFFFF8928 masked to 16 bits gives 1. The else branch uses
            // the same slot, so one of the two reads is served from the cache.
            throw passThrough(UnknownMinecraftVersionException(decodeString(-30423, 8983) + version))
        }

        // Branches are tried top to bottom with String equality, so on a first load only the
        // strings up to the matching branch get decoded.
        visitor = when(version) {
            decodeString(-30430, -24614) -> NMS_V1_8_R3()

            decodeString(-30420, 28715) -> NMS_V1_12_R1()

            decodeString(-30422, -25225) -> NMS_V1_13_R1()

            decodeString(-30428, 31667) -> NMS_V1_13_R2()

            decodeString(-30417, -18040) -> NMS_V1_14_R1()

            decodeString(-30424, -21242) -> NMS_V1_15_R1()

            decodeString(-30421, -1141) -> NMS_V1_16_R1()

            decodeString(-30427, -4846) -> NMS_V1_16_R2()

            decodeString(-30419, 31442) -> NMS_V1_16_R3()

            // Three distinct version strings all select the same 1.17 adapter.
            decodeString(-30429, 10163), decodeString(-30431, -15479), decodeString(-30432, -12456) -> NMS_V1_17_R1()

            decodeString(-30418, 10291) -> NMS_V1_18_R1_KT()

            else -> throw passThrough(UnknownMinecraftVersionException(decodeString(-30423, 8983) + version))
        }
    }

    companion object {
        /**
         * Lives in the companion, so it is shared across every NMSManager and read only through
         * getState.
         */
        private var state = 0

        @JvmStatic
        fun getState(): Int {
            return state
        }

        @JvmStatic
        fun setState(state: Int) {
            Companion.state = state
        }

        @JvmStatic
        fun resolveVersion(): Int {
            val state = getState()
            return when(state) {
                0 -> 17
                else -> 0
            }
        }

        /**
         * Returns its argument unchanged, so throw passThrough(x) throws x itself.
         */
        private fun passThrough(e: UnknownMinecraftVersionException): UnknownMinecraftVersionException {
            return e
        }

        /**
         * Fourteen slots filled by init in token order and indexed by the offset that decodeString
         * computes.
         */
        private val encryptedStrings: Array<String?>
        /**
         * Parallel cache of finished strings; every slot starts null until decodeString fills it.
         */
        private val decodedStrings: Array<String?>

        //解密字符串表
        init {
            // Resets the shared flag to 0 when the companion is initialized, which happens before
            // load's first call to resolveVersion.
            setState(0)
            var __s = ""
            var sourceLength = __s.length
            // The first token has a fixed length of 8; each later length is the code of the
            // character that follows the previous token.
            var tokenLength = 8
            var state = -1
            var key = 102
            var secondBlock = false
            val parts = arrayOfNulls<String>(14)
            var partIndex = 0

            while (true) {
                // Moves past the length character, and from -1 lands on index 0 for the first
                // token.
                state++
                val region = __s.substring(state, state + tokenLength)
                val chars = region.toCharArray()
                var idx = 0

                while (idx < chars.size) {
                    // The salt cycles through seven values by position, and each character is
                    // XORed with key xor salt; for example, position 8 gives 8 % 7 = 1, salt 123,
                    // and with key 102 the mask is 102 xor 123 = 29.
                    val salt = when (idx % 7) {
                        0 -> 125
                        1 -> 123
                        2 -> 59
                        3 -> 15
                        4 -> 2
                        5 -> 10
                        else -> 112
                    }
                    chars[idx] = (chars[idx].code xor (key xor salt)).toChar()
                    idx++
                }

                val decoded = String(chars).intern()

                parts[partIndex++] = decoded
                // After this step, state points at the next token's length character, or past the
                // end of the block.
                state += tokenLength
                if (state < sourceLength) {
                    tokenLength = __s[state].code
                    continue
                }
                // The first block falls through to a reset with key 89 and keeps appending to
                // parts through partIndex, so both blocks share one array; the second exhaustion
                // exits the loop.
                if (secondBlock) {
                    break
                }
                __s = ""
                sourceLength = __s.length
                tokenLength = 8
                state = -1
                key = 89
                secondBlock = true
            }

            encryptedStrings = parts
            decodedStrings = arrayOfNulls(14)
        }

        //按索引解密字符串并缓存
        private fun decodeString(d: Int, i: Int): String {
            // XORs d with a fixed constant and keeps the low 16 bits; the result must fall in
            // 0..13, or the array reads below throw ArrayIndexOutOfBoundsException.
            val cacheOffset = (d xor 0xFFFF8928.toInt()) and 0xFFFF

            // On a cache hit, i is never used, so whichever i first decoded a slot fixes its text.
            if (decodedStrings[cacheOffset] != null) return decodedStrings[cacheOffset]!!

            // The !! throws NullPointerException if init left this slot unfilled.
            val chars = encryptedStrings[cacheOffset]!!.toCharArray()
            // The salt comes from a 256-entry lookup keyed by the low byte of the first stored
            // character, with else covering 255; that first character is itself decoded in the
            // loop below.
            val localSalt = when (chars[0].code and 0xFF) {
                0 -> 136
                1 -> 23
                2 -> 10
                3 -> 235
                4 -> 12
                5 -> 250
                6 -> 202
                7 -> 195
                8 -> 139
                9 -> 255
                10 -> 219
                11 -> 109
                12 -> 102
                13 -> 79
                14 -> 40
                15 -> 173
                16 -> 31
                17 -> 117
                18 -> 206
                19 -> 152
                20 -> 82
                21 -> 233
                22 -> 55
                23 -> 9
                24 -> 47
                25 -> 234
                26 -> 221
                27 -> 134
                28 -> 160
                29 -> 58
                30 -> 238
                31 -> 57
                32 -> 24
                33 -> 168
                34 -> 128
                35 -> 106
                36 -> 44
                37 -> 87
                38 -> 145
                39 -> 93
                40 -> 8
                41 -> 91
                42 -> 63
                43 -> 194
                44 -> 52
                45 -> 254
                46 -> 113
                47 -> 205
                48 -> 156
                49 -> 158
                50 -> 149
                51 -> 176
                52 -> 0
                53 -> 150
                54 -> 157
                55 -> 171
                56 -> 246
                57 -> 43
                58 -> 244
                59 -> 2
                60 -> 165
                61 -> 6
                62 -> 74
                63 -> 18
                64 -> 169
                65 -> 122
                66 -> 64
                67 -> 138
                68 -> 189
                69 -> 222
                70 -> 1
                71 -> 99
                72 -> 182
                73 -> 248
                74 -> 11
                75 -> 183
                76 -> 80
                77 -> 26
                78 -> 215
                79 -> 72
                80 -> 100
                81 -> 180
                82 -> 86
                83 -> 95
                84 -> 25
                85 -> 199
                86 -> 167
                87 -> 69
                88 -> 252
                89 -> 53
                90 -> 161
                91 -> 186
                92 -> 213
                93 -> 127
                94 -> 3
                95 -> 177
                96 -> 68
                97 -> 94
                98 -> 242
                99 -> 15
                100 -> 207
                101 -> 33
                102 -> 146
                103 -> 162
                104 -> 19
                105 -> 230
                106 -> 7
                107 -> 14
                108 -> 164
                109 -> 192
                110 -> 27
                111 -> 77
                112 -> 76
                113 -> 101
                114 -> 241
                115 -> 193
                116 -> 236
                117 -> 116
                118 -> 174
                119 -> 243
                120 -> 41
                121 -> 197
                122 -> 51
                123 -> 210
                124 -> 118
                125 -> 198
                126 -> 96
                127 -> 42
                128 -> 108
                129 -> 232
                130 -> 172
                131 -> 144
                132 -> 67
                133 -> 223
                134 -> 50
                135 -> 103
                136 -> 181
                137 -> 65
                138 -> 253
                139 -> 240
                140 -> 97
                141 -> 133
                142 -> 81
                143 -> 45
                144 -> 142
                145 -> 224
                146 -> 237
                147 -> 28
                148 -> 85
                149 -> 29
                150 -> 59
                151 -> 89
                152 -> 62
                153 -> 39
                154 -> 104
                155 -> 22
                156 -> 83
                157 -> 212
                158 -> 123
                159 -> 126
                160 -> 151
                161 -> 13
                162 -> 201
                163 -> 70
                164 -> 125
                165 -> 119
                166 -> 187
                167 -> 190
                168 -> 71
                169 -> 60
                170 -> 88
                171 -> 120
                172 -> 36
                173 -> 141
                174 -> 175
                175 -> 75
                176 -> 227
                177 -> 251
                178 -> 247
                179 -> 132
                180 -> 239
                181 -> 200
                182 -> 196
                183 -> 209
                184 -> 48
                185 -> 228
                186 -> 32
                187 -> 188
                188 -> 46
                189 -> 73
                190 -> 154
                191 -> 66
                192 -> 185
                193 -> 203
                194 -> 130
                195 -> 17
                196 -> 218
                197 -> 245
                198 -> 226
                199 -> 34
                200 -> 54
                201 -> 216
                202 -> 204
                203 -> 114
                204 -> 105
                205 -> 249
                206 -> 90
                207 -> 220
                208 -> 37
                209 -> 211
                210 -> 131
                211 -> 5
                212 -> 231
                213 -> 38
                214 -> 148
                215 -> 111
                216 -> 129
                217 -> 184
                218 -> 170
                219 -> 217
                220 -> 21
                221 -> 107
                222 -> 191
                223 -> 179
                224 -> 135
                225 -> 16
                226 -> 155
                227 -> 225
                228 -> 159
                229 -> 30
                230 -> 137
                231 -> 110
                232 -> 229
                233 -> 124
                234 -> 49
                235 -> 61
                236 -> 147
                237 -> 78
                238 -> 84
                239 -> 153
                240 -> 35
                241 -> 140
                242 -> 143
                243 -> 121
                244 -> 20
                245 -> 214
                246 -> 163
                247 -> 115
                248 -> 4
                249 -> 112
                250 -> 92
                251 -> 56
                252 -> 166
                253 -> 178
                254 -> 98
                else -> 208
            }

            // mask1 is the low byte of i minus the salt, wrapped into 0..255; for example, with i
            // = 8983 (0x2317) the low byte is 23, and a salt of 40 would give 23 - 40 = -17, which
            // wraps to 239.
            var mask1 = (i and 0xFF) - localSalt
            if (mask1 < 0) mask1 += 255 + 1

            // mask2 uses bits 8 to 15 of i instead, which is 35 for 8983, wrapped the same way.
            var mask2 = ((i and 0xFFFF).ushr(8)) - localSalt
            if (mask2 < 0) mask2 += 255 + 1

            var cursor = 0
            // Even positions use mask1 and odd positions use mask2, and each mask evolves
            // independently of the other.
            while (cursor < chars.size) {
                if (cursor % 2 == 0) {
                    chars[cursor] = (chars[cursor].code xor mask1).toChar()
                    // Rotates the mask right by 3 within 8 bits and mixes in the just-decoded
                    // character, so each result depends on all earlier characters of the same
                    // parity; a string can only be decoded whole, starting from index 0.
                    mask1 = (((mask1 ushr 3) or (mask1 shl 5)) xor chars[cursor].code) and 0xFF
                } else {
                    chars[cursor] = (chars[cursor].code xor mask2).toChar()
                    mask2 = (((mask2 ushr 3) or (mask2 shl 5)) xor chars[cursor].code) and 0xFF
                }
                cursor++
            }

            // Stores the result before returning, so later calls that map to this offset skip the
            // table lookup and the loop.
            decodedStrings[cacheOffset] = String(chars).intern()
            return decodedStrings[cacheOffset]!!
        }
    }
}
