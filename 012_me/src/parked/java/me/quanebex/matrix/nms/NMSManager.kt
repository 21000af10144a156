/*
 * Picks the version-specific NMSVisitor implementation for the running server and keeps it for
 * later use. load asks ClassNames for the server's version identifier, compares it against a
 * series of strings produced by decryptString, and either stores the matching implementation in
 * visitor or throws UnknownMinecraftVersionException. The companion's init block fills
 * encodedStrings on first access, and decryptString turns one of those entries into text the first
 * time it is requested, caching the result in decodedCache. controlFlag reads seed, which that
 * same init block sets before any companion member is used.
 */
package me.quanebex.matrix.nms

import me.quanebex.matrix.ClassNames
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
 * Holds one selected visitor per instance; nothing is chosen until load is called.
 */
class NMSManager {
    /**
     * Stays null until a load call finds a match; the private setter makes load the only writer,
     * and a failed load leaves the previous value untouched.
     */
    var visitor: NMSVisitor? = null
        private set

    /**
     * Reports failure by throwing UnknownMinecraftVersionException rather than returning a status,
     * so a caller that continues after catching it must treat visitor as still unset.
     */
    fun load() {
        val flag = controlFlag()
        // Read before the flag check so both error paths can append the same identifier to their
        // message.
        val nms = ClassNames.nmsVersion()
        // A non-zero flag skips version matching and always ends in the unknown-version error
        if (flag != 0) {
            throw UnknownMinecraftVersionException(decryptString(24044, -17991) + nms)
        }
        // Each branch condition is a decryptString call, evaluated top to bottom until one equals
        // nms. A repeat call for the same index is served from decodedCache. Only exact string
        // equality counts, so an identifier that differs in case or has extra text falls through
        // to the else branch.
        this.visitor = when (nms) {
            decryptString(24032, 27031) -> NMS_V1_8_R3()
            decryptString(24034, -21317) -> NMS_V1_12_R1()
            decryptString(24042, 5545) -> NMS_V1_13_R1()
            decryptString(24045, 24504) -> NMS_V1_13_R2()
            decryptString(24041, 8805) -> NMS_V1_14_R1()
            decryptString(24047, -27200) -> NMS_V1_15_R1()
            decryptString(24039, 21382) -> NMS_V1_16_R1()
            decryptString(24033, 29353) -> NMS_V1_16_R2()
            decryptString(24043, -18973) -> NMS_V1_16_R3()
            // Three distinct identifiers share a single implementation here; another identifier
            // for that implementation belongs in this list rather than in a new branch.
            decryptString(24038, 3022), decryptString(24046, -4346), decryptString(24035, 5292) -> NMS_V1_17_R1()
            decryptString(24040, -5033) -> NMS_V1_18_R1_KT()
            else -> throw UnknownMinecraftVersionException(decryptString(24044, -17991) + nms)
        }
    }
    /**
     * Shared by every NMSManager instance, so the string tables are built once per loaded class.
     */
    companion object {
        /**
         * Public and mutable, and controlFlag reads it on every call, so assigning 0 from outside
         * makes later load calls throw.
         */
        @JvmStatic
        var seed = 0
        /**
         * Holds slots 0 to 13. Every index that decryptString derives from the first arguments
         * used in load falls inside this range; for example, 24032 xor 0x5dea gives 10, and 24044
         * gives 6.
         */
        private val encodedStrings = arrayOfNulls<String>(14)
        /**
         * One slot per encoded entry, filled lazily by decryptString and reused after that.
         */
        private val decodedCache = arrayOfNulls<String>(14)

        /**
         * Setting seed here gives controlFlag a non-zero value to see. The two decodeSegment calls
         * are chained: the index returned by the first becomes the starting slot of the second, so
         * the entries are laid out without gaps.
         */
        init {
            seed = 86
            val nextIndex = decodeSegment("", 21, 0)
            decodeSegment("", 82, nextIndex)
        }

        /**
         * Returns 56 while seed is 0 and 0 otherwise; load only tests whether the result is
         * non-zero.
         */
        @JvmStatic
        fun controlFlag(): Int {
            if (seed == 0) {
                return 56
            }
            return 0
        }

        // Unpacks one literal into the encoded table: the first entry is 8 chars long,
        // every following entry is preceded by a char holding its length
        private fun decodeSegment(data: String, xorKey: Int, firstIndex: Int): Int {
            // index is the next slot of encodedStrings to fill, and it is returned so a later call
            // can continue from it.
            var index = firstIndex
            var length = 8
            var start = 0
            while (true) {
                // Copies the current entry's chars out of the literal; after the first entry,
                // start points just past that entry's length char.
                val cs = data.substring(start, start + length).toCharArray()
                for (i in cs.indices) {
                    // The mask repeats every seven positions and restarts at position 0 for each
                    // entry, so chars 0 and 7 of an entry both use 49, and char 1 uses 15.
                    val mask = when (i % 7) {
                        0 -> 49
                        1 -> 15
                        2 -> 40
                        3 -> 2
                        4 -> 67
                        5 -> 78
                        else -> 6
                    }
                    // Each char is xored with xorKey combined with the position mask; with xorKey
                    // 21 and mask 49, the effective key is 21 xor 49 = 36.
                    cs[i] = (cs[i].toInt() xor (xorKey xor mask)).toChar()
                }
                // Interning lets equal entries share one String instance.
                encodedStrings[index++] = String(cs).intern()
                start += length
                // The loop ends as soon as the data is used up. A length char that points past the
                // end would make the next substring throw StringIndexOutOfBoundsException.
                if (start >= data.length) {
                    return index
                }
                // The length char's code value is the length of the next entry, so a char with
                // code 5 yields a five-char entry.
                length = data[start].toInt()
                start++
            }
        }

        @JvmStatic
        private fun decryptString(i: Int, i1: Int): String {
            // Kotlin infix functions group left to right, so this is (i xor 0x5dea) and 0xffff;
            // 24047 gives 5 and 24040 gives 2.
            val i2 = i xor 0x5dea and 0xffff
            // The first request for a slot decodes it and stores the result; later requests go
            // straight to the return.
            if (decodedCache[i2] == null) {
                // The !! throws NullPointerException if decodeSegment never filled this slot.
                val cs = encodedStrings[i2]!!.toCharArray()
                // The low byte of the first char selects an offset from a fixed lookup table,
                // where keys 0 to 254 are listed and any other value gets 116. That offset is
                // subtracted from both key bytes below.
                val i4 = (cs[0].toInt() and 0xff).let {
                    when (it) {
                        0 -> 68
                        1 -> 219
                        2 -> 28
                        3 -> 142
                        4 -> 166
                        5 -> 242
                        6 -> 237
                        7 -> 16
                        8 -> 178
                        9 -> 7
                        10 -> 87
                        11 -> 8
                        12 -> 176
                        13 -> 84
                        14 -> 95
                        15 -> 73
                        16 -> 40
                        17 -> 165
                        18 -> 114
                        19 -> 98
                        20 -> 57
                        21 -> 74
                        22 -> 212
                        23 -> 15
                        24 -> 77
                        25 -> 210
                        26 -> 193
                        27 -> 128
                        28 -> 86
                        29 -> 21
                        30 -> 129
                        31 -> 198
                        32 -> 13
                        33 -> 190
                        34 -> 196
                        35 -> 107
                        36 -> 42
                        37 -> 144
                        38 -> 246
                        39 -> 205
                        40 -> 226
                        41 -> 66
                        42 -> 50
                        43 -> 232
                        44 -> 161
                        45 -> 120
                        46 -> 27
                        47 -> 152
                        48 -> 130
                        49 -> 183
                        50 -> 65
                        51 -> 177
                        52 -> 127
                        53 -> 214
                        54 -> 139
                        55 -> 189
                        56 -> 249
                        57 -> 213
                        58 -> 33
                        59 -> 59
                        60 -> 197
                        61 -> 187
                        62 -> 20
                        63 -> 109
                        64 -> 83
                        65 -> 38
                        66 -> 51
                        67 -> 123
                        68 -> 89
                        69 -> 202
                        70 -> 32
                        71 -> 199
                        72 -> 23
                        73 -> 254
                        74 -> 181
                        75 -> 110
                        76 -> 112
                        77 -> 47
                        78 -> 43
                        79 -> 141
                        80 -> 34
                        81 -> 19
                        82 -> 106
                        83 -> 146
                        84 -> 145
                        85 -> 63
                        86 -> 221
                        87 -> 1
                        88 -> 134
                        89 -> 71
                        90 -> 117
                        91 -> 104
                        92 -> 136
                        93 -> 162
                        94 -> 96
                        95 -> 179
                        96 -> 67
                        97 -> 154
                        98 -> 26
                        99 -> 53
                        100 -> 194
                        101 -> 62
                        102 -> 102
                        103 -> 80
                        104 -> 70
                        105 -> 164
                        106 -> 82
                        107 -> 217
                        108 -> 241
                        109 -> 216
                        110 -> 49
                        111 -> 234
                        112 -> 245
                        113 -> 88
                        114 -> 171
                        115 -> 159
                        116 -> 101
                        117 -> 2
                        118 -> 208
                        119 -> 225
                        120 -> 46
                        121 -> 169
                        122 -> 170
                        123 -> 156
                        124 -> 167
                        125 -> 182
                        126 -> 3
                        127 -> 41
                        128 -> 201
                        129 -> 133
                        130 -> 22
                        131 -> 90
                        132 -> 31
                        133 -> 155
                        134 -> 253
                        135 -> 132
                        136 -> 192
                        137 -> 238
                        138 -> 163
                        139 -> 233
                        140 -> 48
                        141 -> 122
                        142 -> 184
                        143 -> 243
                        144 -> 14
                        145 -> 157
                        146 -> 113
                        147 -> 231
                        148 -> 100
                        149 -> 94
                        150 -> 58
                        151 -> 200
                        152 -> 93
                        153 -> 174
                        154 -> 204
                        155 -> 203
                        156 -> 135
                        157 -> 250
                        158 -> 150
                        159 -> 44
                        160 -> 229
                        161 -> 222
                        162 -> 244
                        163 -> 36
                        164 -> 111
                        165 -> 251
                        166 -> 97
                        167 -> 52
                        168 -> 223
                        169 -> 207
                        170 -> 175
                        171 -> 186
                        172 -> 79
                        173 -> 206
                        174 -> 18
                        175 -> 30
                        176 -> 173
                        177 -> 5
                        178 -> 92
                        179 -> 137
                        180 -> 78
                        181 -> 75
                        182 -> 124
                        183 -> 85
                        184 -> 153
                        185 -> 138
                        186 -> 91
                        187 -> 218
                        188 -> 24
                        189 -> 224
                        190 -> 45
                        191 -> 72
                        192 -> 185
                        193 -> 180
                        194 -> 69
                        195 -> 25
                        196 -> 9
                        197 -> 235
                        198 -> 140
                        199 -> 119
                        200 -> 103
                        201 -> 147
                        202 -> 191
                        203 -> 215
                        204 -> 239
                        205 -> 236
                        206 -> 115
                        207 -> 211
                        208 -> 60
                        209 -> 108
                        210 -> 10
                        211 -> 227
                        212 -> 55
                        213 -> 0
                        214 -> 12
                        215 -> 240
                        216 -> 149
                        217 -> 247
                        218 -> 76
                        219 -> 131
                        220 -> 148
                        221 -> 126
                        222 -> 118
                        223 -> 35
                        224 -> 4
                        225 -> 64
                        226 -> 195
                        227 -> 228
                        228 -> 61
                        229 -> 29
                        230 -> 125
                        231 -> 255
                        232 -> 252
                        233 -> 17
                        234 -> 6
                        235 -> 121
                        236 -> 37
                        237 -> 209
                        238 -> 99
                        239 -> 143
                        240 -> 54
                        241 -> 11
                        242 -> 230
                        243 -> 160
                        244 -> 158
                        245 -> 188
                        246 -> 105
                        247 -> 81
                        248 -> 39
                        249 -> 220
                        250 -> 168
                        251 -> 248
                        252 -> 56
                        253 -> 172
                        254 -> 151
                        else -> 116
                    }
                }
                // Takes the low byte of i1 minus the offset, wrapped into 0..255. For i1 = 27031
                // the low byte is 151, so an offset of 200 would give 151 - 200 + 256 = 207.
                var i5 = (i1 and 0xff) - i4
                if (i5 < 0) {
                    i5 += 256
                }
                // The second key comes from bits 8 to 15 of i1, wrapped the same way; for 27031
                // that byte is 105.
                var i6 = (i1 and 0xffff).ushr(8) - i4
                if (i6 < 0) {
                    i6 += 256
                }
                // Even positions use the first key and odd positions use the second, so the two
                // interleaved halves of the string are decoded by independent key streams.
                for (i7 in cs.indices) {
                    val i8 = i7 % 2
                    val c = cs[i7]
                    if (i8 == 0) {
                        cs[i7] = (c.toInt() xor i5).toChar()
                        // After each char, the key is rotated right by three bits within eight
                        // bits, xored with the char just decoded, and masked back to a byte. Every
                        // later char of the same parity therefore depends on all earlier decoded
                        // ones, and one wrong char corrupts the rest of its stream.
                        i5 = i5.ushr(3) or (i5 shl 5) xor cs[i7].toInt() and 0xff
                    } else {
                        cs[i7] = (c.toInt() xor i6).toChar()
                        i6 = i6.ushr(3) or (i6 shl 5) xor cs[i7].toInt() and 0xff
                    }
                }
                // Stored interned, so every caller receives the same String instance and it
                // compares equal by reference as well as by value.
                decodedCache[i2] = String(cs).intern()
            }
            // Never null at this point, because the branch above fills the slot whenever it was
            // empty.
            return decodedCache[i2]!!
        }
    }
}
