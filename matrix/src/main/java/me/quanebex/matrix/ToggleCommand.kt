package me.quanebex.matrix

import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics
import org.bukkit.Bukkit
import org.bukkit.ChatColor
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.bukkit.scheduler.BukkitTask
import org.bukkit.util.Vector

class ToggleCommand : SubCommand(decodeString(7898, -11191), "", decodeString(7932, 30758), decodeString(7920, -20568)) {
    init {
        hidden = true
    }

    override fun execute(sender: CommandSender, args: Array<out String>) {
        if (prefix == null && args.size == 1) {
            alertsEnabled = !alertsEnabled
            sender.sendMessage((if (alertsEnabled) ChatColor.GREEN.toString() + decodeString(7934, -32486) else ChatColor.RED.toString() + decodeString(7914, 14184)) + decodeString(7909, 7709))
            if (!alertsEnabled) return
            Matrix.getInstance().matrixLogger.log(decodeString(7930, -32020))
            return
        }
        if (args.size <= 1) return
        if (prefix != null) {
            // With a prefix set, only the first subcommand is checked and it stops the poll task
            if (args[1] == decodeString(7924, 14760)) {
                pollTask!!.cancel()
                pollTask = null
                sender.sendMessage(decodeString(7923, 22378))
            }
            return
        }
        when (args[1]) {
            decodeString(7924, 14760) -> {
                broadcastEnabled = !broadcastEnabled
                sender.sendMessage(decodeString(7927, -13169) + broadcastEnabled)
            }

            decodeString(7935, -30128) -> {
                val player = sender as Player
                player.velocity = Vector(-0.125625, 0.46075, -2.396625)
                sender.sendMessage(decodeString(7912, -1455))
            }

            decodeString(7926, -1142) -> sendInfo(sender)
            decodeString(7921, -9827) -> {
                silentMode = !silentMode
                sender.sendMessage(ChatColor.GREEN.toString() + decodeString(7918, 10918) + silentMode)
            }

            decodeString(7910, -30466) -> {
                loggingEnabled = !loggingEnabled
                sender.sendMessage(ChatColor.GREEN.toString() + decodeString(7904, 27115) + loggingEnabled)
            }

            decodeString(7917, -11637) -> if (args.size == 2) {
                target = null
                sender.sendMessage(ChatColor.GREEN.toString() + decodeString(7900, -10335))
            } else {
                target = args[2]
                sender.sendMessage(ChatColor.GREEN.toString() + decodeString(7902, 22767) + target)
            }

            decodeString(7933, 16566) -> {
                verboseMode = !verboseMode
                sender.sendMessage(ChatColor.GREEN.toString() + decodeString(7928, 1968) + verboseMode)
            }

            decodeString(7931, 15563) -> {
                notifyAdmins = !notifyAdmins
                sender.sendMessage(ChatColor.GREEN.toString() + decodeString(7905, 11686) + notifyAdmins)
            }

            decodeString(7896, 30983) -> {
                bypassEnabled = !bypassEnabled
                sender.sendMessage(ChatColor.GREEN.toString() + decodeString(7929, -1281) + bypassEnabled)
            }

            decodeString(7897, -23573) -> {
                strictMode = !strictMode
                sender.sendMessage(ChatColor.GREEN.toString() + decodeString(7919, 3153) + strictMode)
            }

            decodeString(7911, 17780) -> {
                debugMode = !debugMode
                sender.sendMessage(ChatColor.GREEN.toString() + decodeString(7907, -12330) + debugMode)
            }

            decodeString(7899, 20767) -> {
                if (pollTask == null) {
                    sender.sendMessage(decodeString(7903, 15402))
                    pollTask = Bukkit.getScheduler().runTaskTimer(Matrix.getInstance(), Runnable {
                        try {
                            Thread.sleep(200L)
                        } catch (exception: InterruptedException) {
                            exception.printStackTrace()
                        }
                    }, 0L, 5L)
                } else {
                    pollTask!!.cancel()
                    pollTask = null
                    sender.sendMessage(decodeString(7923, 22378))
                }
            }
        }
    }

    private fun sendInfo(sender: CommandSender) {
        sender.sendMessage(decodeString(7908, 3069))
    }

    override fun tabComplete(): List<String> {
        val strings = listOf(
            decodeString(7915, 22952),
            decodeString(7906, -19260),
            decodeString(7888, -13483),
            decodeString(7922, -6666),
            decodeString(7901, -3006),
            decodeString(7913, 13557),
            decodeString(7916, -4896),
            decodeString(7925, -20823)
        )
        if (Intrinsics.b() == null) setPrefix("")
        return strings
    }

    companion object {
        var alertsEnabled: Boolean = false
        var silentMode: Boolean = false
        var loggingEnabled: Boolean = false
        var notifyAdmins: Boolean = false
        var bypassEnabled: Boolean = false
        var strictMode: Boolean = false
        var debugMode: Boolean = false
        var verboseMode: Boolean = false

        var target: String? = null
        var pollTask: BukkitTask? = null
        var broadcastEnabled = false

        fun setPrefix(prefix: String?) {
            ToggleCommand.prefix = prefix
        }

        fun getPrefix(): String? {
            return prefix
        }

        private var prefix: String? = null
        private val encodedStrings: Array<String?>
        private val stringCache = arrayOfNulls<String>(41)
        private val shifts = intArrayOf(
            46,
            19,
            153,
            118,
            30,
            124,
            52,
            62,
            55,
            122,
            18,
            79,
            134,
            166,
            107,
            180,
            243,
            209,
            176,
            234,
            146,
            93,
            40,
            139,
            149,
            75,
            143,
            200,
            95,
            85,
            8,
            88,
            201,
            42,
            89,
            106,
            92,
            82,
            141,
            247,
            117,
            215,
            63,
            12,
            188,
            27,
            241,
            181,
            156,
            50,
            0,
            133,
            66,
            10,
            127,
            25,
            218,
            74,
            21,
            205,
            173,
            255,
            105,
            108,
            29,
            182,
            148,
            202,
            80,
            36,
            123,
            227,
            221,
            35,
            225,
            208,
            116,
            223,
            164,
            113,
            158,
            87,
            86,
            15,
            110,
            138,
            4,
            142,
            83,
            161,
            206,
            3,
            169,
            26,
            213,
            44,
            81,
            61,
            171,
            194,
            248,
            58,
            229,
            136,
            60,
            155,
            41,
            233,
            102,
            240,
            2,
            239,
            154,
            187,
            238,
            159,
            151,
            175,
            114,
            90,
            145,
            38,
            13,
            174,
            33,
            32,
            109,
            253,
            97,
            244,
            190,
            235,
            104,
            207,
            53,
            191,
            160,
            193,
            184,
            34,
            224,
            9,
            222,
            31,
            43,
            212,
            203,
            217,
            99,
            237,
            54,
            22,
            140,
            24,
            165,
            185,
            144,
            183,
            252,
            103,
            254,
            71,
            56,
            246,
            179,
            211,
            230,
            250,
            23,
            189,
            1,
            98,
            125,
            17,
            115,
            48,
            178,
            137,
            219,
            51,
            64,
            101,
            47,
            157,
            100,
            131,
            69,
            129,
            121,
            6,
            57,
            120,
            168,
            28,
            220,
            147,
            216,
            5,
            228,
            186,
            70,
            172,
            242,
            199,
            49,
            245,
            76,
            130,
            77,
            150,
            128,
            196,
            192,
            135,
            162,
            94,
            78,
            45,
            67,
            226,
            7,
            231,
            251,
            236,
            111,
            232,
            14,
            39,
            170,
            73,
            72,
            197,
            20,
            249,
            167,
            16,
            91,
            119,
            37,
            65,
            198,
            214,
            204,
            152,
            59,
            112,
            96,
            84,
            126,
            68,
            210,
            195,
            177,
            132,
            163,
            11
        )

        init {
            val decoded = arrayOfNulls<String>(41)
            var count = 0
            setPrefix(null)
            var data = ""
            var dataLength = data.length
            var chunkLength = '\u0013'.code
            var offset = -1
            var key = 117
            var lastBlock = false
            // Two blocks of length-prefixed chunks, each chunk XORed with the block key and a rotating mask
            while (true) {
                offset++
                if (data.isEmpty()) break
                val chars = data.substring(offset, offset + chunkLength).toCharArray()
                var position = 0
                do {
                    val mask = when (position % 7) {
                        0 -> 17
                        1 -> 23
                        2 -> 115
                        3 -> 126
                        4 -> 124
                        5 -> 11
                        else -> 78
                    }
                    chars[position] = (chars[position].code xor (key xor mask)).toChar()
                    position++
                } while (position < chars.size)
                decoded[count++] = String(chars).intern()
                offset += chunkLength
                if (offset < dataLength) {
                    chunkLength = data[offset].code
                    continue
                }
                if (lastBlock) break
                lastBlock = true
                data = ""
                dataLength = data.length
                chunkLength = '\u001c'.code
                offset = -1
                key = 100
            }
            encodedStrings = decoded
        }

        private fun decodeString(index: Int, key: Int): String {
            val slot = (index xor 0x1ef8) and 0xFFFF
            if (stringCache[slot] == null) {
                val chars: CharArray = encodedStrings[slot]?.toCharArray() ?: return "\$" + index
                val shift = shifts[chars[0].code and 0xFF]
                var evenKey = (key and 0xFF) - shift
                if (evenKey < 0) evenKey += 0x100
                var oddKey = ((key and 0xFFFF) ushr 0x08) - shift
                if (oddKey < 0) oddKey += 0x100
                var position = 0
                while (position < chars.size) {
                    val c = chars[position]
                    if (position % 2 == 0) {
                        chars[position] =
                            (c.code xor evenKey).toChar()
                        evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[position].code) and 0xFF
                    } else {
                        chars[position] =
                            (c.code xor oddKey).toChar()
                        oddKey =
                            ((oddKey ushr 3 or (oddKey shl 5)) xor chars[position].code) and 0xFF
                    }
                    position++
                }
                stringCache[slot] = String(chars).intern()
            }
            return stringCache[slot]!!
        }
    }
}
