/*
 * Chooses the version-specific NMSVisitor for the running server and keeps it in visitor, backed
 * by a companion that holds a numeric version and a store of XOR-packed strings. load() asks
 * VersionDetector for the NMS version and compares it against strings returned by decode, so the
 * companion's init must have filled strings and substitutionTable before then. After choosing,
 * load tries a class-loader check that may schedule a delayed log message, then logs the chosen
 * version. decode unpacks each slot at most once and serves later calls from stringCache.
 */
package me.quanebex.matrix.nms

import java.util.Base64

import me.quanebex.matrix.Matrix
import me.quanebex.matrix.NameRemapper
import me.quanebex.matrix.VersionDetector
import me.quanebex.matrix.api.exception.UnknowMinecraftVersionException
import me.quanebex.matrix.nms.versions.v1_12_r1.NMS_V1_12_R1
import me.quanebex.matrix.nms.versions.v1_13_r1.NMS_V1_13_R1
import me.quanebex.matrix.nms.versions.v1_13_r2.NMS_V1_13_R2
import me.quanebex.matrix.nms.versions.v1_14_r1.NMS_V1_14_R1
import me.quanebex.matrix.nms.versions.v1_15_r1.NMS_V1_15_R1
import me.quanebex.matrix.nms.versions.v1_16_r1.NMS_V1_16_R1
import me.quanebex.matrix.nms.versions.v1_16_r2.NMS_V1_16_R2
import me.quanebex.matrix.nms.versions.v1_16_r3.NMS_V1_16_R3
import me.quanebex.matrix.nms.versions.v1_17_r1.NMS_V1_17_R1
import me.quanebex.matrix.nms.versions.v1_8_r3.NMS_V1_8_R3

import org.bukkit.Bukkit

class NMSManager {
    /**
     * Only load() assigns this, because the setter is private. It stays null until a load call
     * reaches a matching branch.
     */
    var visitor: NMSVisitor? = null
        private set

    /**
     * The order matters: the visitor is picked first, then the class-loader check runs, then the
     * final log. An unknown version throws before either of the last two steps.
     */
    fun load() {
        val version = VersionDetector.getNmsVersion()
        visitor = when (version) {
            // Each id maps to a slot through decode, for example id -2696 gives (-2696 xor -2698)
            // = 14, so this branch compares against slot 14.
            decode(-2696, 2449) -> {
                NMS_V1_8_R3()
            }
            decode(-2704, -31642) -> {
                NMS_V1_12_R1()
            }
            decode(-2697, 7362) -> {
                NMS_V1_13_R1()
            }
            decode(-2700, -22721) -> {
                NMS_V1_13_R2()
            }
            decode(-2703, 26911) -> {
                NMS_V1_14_R1()
            }
            decode(-2701, -28994) -> {
                NMS_V1_15_R1()
            }
            decode(-2690, 4206) -> {
                NMS_V1_16_R1()
            }
            decode(-2691, 8694) -> {
                NMS_V1_16_R2()
            }
            decode(-2692, -1432) -> {
                NMS_V1_16_R3()
            }
            // Three separate decoded strings all select the same NMS_V1_17_R1 implementation.
            decode(-2698, 23042), decode(-2699, -15377), decode(-2693, 14195) -> {
                NMS_V1_17_R1()
            }
            else -> {
                // Throwing here leaves visitor at its previous value, which is null on a fresh
                // manager, and skips everything after the when.
                throw UnknowMinecraftVersionException(decode(-2694, 28152) + version)
            }
        }

        // Any Throwable from the lookup, remapping or scheduling is dropped, so a missing class
        // never stops load from reaching its final log.
        try {
            // The class name comes from Base64-decoding encodedClassName, and
            // NameRemapper.remapDescriptor runs on it before Class.forName loads it.
            val cls = Class.forName(NameRemapper.remapDescriptor(String(Base64.getDecoder().decode(encodedClassName))))
            // The identity check passes only when this class was loaded by the plugin's own class
            // loader, not just by a loader with an equal class.
            if (cls.classLoader === Matrix.pluginClassLoader) {
                // The delay is 6000 server ticks. The message is logged once, later, on the
                // scheduler thread, and not during load.
                Bukkit.getScheduler().runTaskLater(
                    Matrix.getInstance(),
                    Runnable { Matrix.getInstance().matrixLogger.log(decode(-2689, -13518)) },
                    6000L
                )
            }
        } catch (ignored: Throwable) {

        }

        Matrix.log(decode(-2702, -31147) + version + "")
    }

    companion object {
        /**
         * This starts at 0, but the companion init sets it to 44 before any caller can read it.
         */
        private var version: Int = 0

        @JvmStatic
        fun setVersion(version: Int) {
            this.version = version
        }

        @JvmStatic
        fun getVersion(): Int {
            return version
        }

        @JvmStatic
        fun getVersionFlag(): Int {
            // With the value 44 set in init this returns 0. Only after setVersion(0) does it
            // return 106.
            return if (version == 0) {
                106
            } else {
                0
            }
        }

        /**
         * Every entry starts at 113, and only the first tableValues.size entries are later
         * overwritten by init.
         */
        private val substitutionTable: IntArray = IntArray(256) { 113 }

        // per-position keys used when unpacking the string blobs
        private val charKeys: IntArray = intArrayOf(109, 34, 113, 52, 116, 117, 14)

        /**
         * Holds the packed form of each slot, indexed 0 to 14. A slot is null when no blob entry
         * filled it.
         */
        private val strings: Array<String?>

        /**
         * Holds unpacked results, one per slot in strings, filled lazily by decode.
         */
        private val stringCache: Array<String?>

        private val encodedClassName: ByteArray

        init {
            setVersion(44)

            // each blob is a run of entries, each one preceded by its length (the first one is 8 long),
            // XOR-ed with the blob's key and a per-position key
            val decoded = arrayOfNulls<String>(15)
            var count = 0
            // Each blob has its own key, and count carries over between blobs, so together they
            // fill at most 15 slots. More entries would run past the array.
            for ((packed, blobKey) in arrayOf("" to 85, "" to 126)) {
                if (packed.isEmpty()) continue
                var length = 8
                var offset = 0
                while (true) {
                    // An entry whose length goes past the blob's end makes substring throw, so
                    // each length prefix must fit within what remains.
                    val chars = packed.substring(offset, offset + length).toCharArray()
                    for (j in chars.indices) {
                        // The index j restarts at 0 for each entry. For blob key 85 the first char
                        // is XOR-ed with 85 xor 109 = 56.
                        chars[j] = (chars[j].code xor (blobKey xor charKeys[j % 7])).toChar()
                    }
                    decoded[count++] = String(chars).intern()
                    offset += length
                    if (offset >= packed.length) {
                        break
                    }
                    // The next entry's length is the code of the single char after the previous
                    // entry, and offset then steps past that char.
                    length = packed[offset].code
                    offset++
                }
            }
            strings = decoded
            stringCache = arrayOfNulls(15)
            encodedClassName = ByteArray(0)

            val tableValues: IntArray = intArrayOf(
                15,
                36,
                78,
                121,
                140,
                28,
                86,
                100,
                200,
                50,
                149,
                115,
                182,
                185,
                239,
                91,
                129,
                9,
                195,
                204,
                66,
                236,
                205,
                230,
                190,
                33,
                111,
                160,
                122,
                143,
                231,
                153,
                229,
                218,
                220,
                77,
                214,
                32,
                207,
                79,
                240,
                76,
                219,
                82,
                109,
                215,
                223,
                193,
                234,
                119,
                158,
                10,
                206,
                156,
                247,
                37,
                141,
                64,
                2,
                201,
                68,
                161,
                187,
                74,
                216,
                107,
                56,
                35,
                8,
                130,
                108,
                152,
                232,
                196,
                104,
                131,
                181,
                30,
                25,
                165,
                253,
                52,
                251,
                13,
                90,
                60,
                62,
                106,
                65,
                170,
                194,
                176,
                213,
                92,
                40,
                19,
                168,
                38,
                166,
                197,
                125,
                144,
                243,
                137,
                27,
                46,
                212,
                61,
                101,
                189,
                237,
                47,
                180,
                103,
                11,
                186,
                67,
                221,
                12,
                48,
                227,
                16,
                228,
                22,
                87,
                191,
                146,
                155,
                178,
                151,
                209,
                1,
                134,
                105,
                110,
                249,
                198,
                245,
                225,
                177,
                120,
                49,
                81,
                159,
                44,
                150,
                53,
                142,
                179,
                174,
                5,
                192,
                20,
                162,
                233,
                29,
                147,
                45,
                18,
                127,
                202,
                123,
                73,
                6,
                80,
                171,
                199,
                116,
                42,
                24,
                136,
                128,
                89,
                238,
                126,
                148,
                138,
                72,
                252,
                203,
                23,
                4,
                99,
                172,
                75,
                83,
                93,
                96,
                70,
                208,
                112,
                114,
                88,
                139,
                98,
                242,
                84,
                135,
                184,
                241,
                210,
                164,
                163,
                21,
                97,
                118,
                211,
                157,
                175,
                255,
                244,
                102,
                0,
                222,
                145,
                154,
                41,
                85,
                58,
                235,
                69,
                124,
                94,
                226,
                7,
                71,
                55,
                39,
                43,
                63,
                95,
                57,
                34,
                26,
                167,
                117,
                250,
                59,
                246,
                31,
                133,
                224,
                54,
                248,
                254,
                169,
                17,
                51,
                217,
                173,
                132,
                3,
                14,
                188,
                183
            )
            // The table values are copied over the default-filled array after the loop, so decode
            // must not run before init has finished.
            System.arraycopy(tableValues, 0, substitutionTable, 0, tableValues.size)
        }

        // decodes and caches the string stored at the slot selected by id, using seed as the key source
        private fun decode(id: Int, seed: Int): String {
            // The id is turned into a slot index by XOR with -2698, so id -2698 gives slot 0 and
            // id -2689 gives slot 9.
            val key = (id xor -2698) and 0xffff
            if (stringCache[key] != null) {
                // A cached slot is returned whatever seed is passed now, so the seed given on the
                // first call for an id decides the result.
                return stringCache[key]!!
            }

            // An empty slot returns "$" followed by the id and is not cached.
            val field = strings[key]?.toCharArray() ?: return "$" + id

            // The low byte of the first packed char picks the base key, and both byte keys below
            // are offset by it.
            val key1 = substitutionTable[field[0].code and 0xff]
            // The result wraps into 0 to 255. For example, with seed 2449 the low byte is 145 and
            // the next byte is 9, so if key1 is 200, key2 is 201 and key4 is 65.
            var key2 = ((seed and 0xff) - key1).let {
                if (it < 0) {
                    it + 256
                } else {
                    it
                }
            }

            var key4 = (((seed and 0xffff) ushr 8) - key1).let {
                if (it < 0) {
                    it + 256
                } else {
                    it
                }
            }

            // Even positions use key2 and odd positions use key4. After each char, its key is
            // rotated right by 3 within 8 bits and XOR-ed with the char just unpacked, for example
            // 201 rotates to 57.
            for (i in field.indices) {
                if (i % 2 == 0) {
                    field[i] = (field[i].code xor key2).toChar()
                    key2 = (((key2 ushr 3) or (key2 shl 5)) xor field[i].code) and 0xff
                } else {
                    field[i] = (field[i].code xor key4).toChar()
                    key4 = (((key4 ushr 3) or (key4 shl 5)) xor field[i].code) and 0xff
                }
            }

            // The result is interned before caching, so repeated lookups return the same String
            // instance that load compares with ==.
            stringCache[key] = String(field).intern()
            return stringCache[key]!!
        }
    }

}
