/*
 * Flags pillar-style scaffolding on Bukkit block placements by timing how fast a player stacks
 * blocks straight up beneath themselves. onPlace filters out flying, levitation, jump boost and
 * nearby support. It then recognises a block placed directly on top of the previous one at the
 * same x and z, checks that the player stands over it, and hands it to checkPlaceSpeed.
 * checkPlaceSpeed averages the last five placement delays and flags, or cancels, the placement
 * when they are too short. Thresholds and flag state live in the companion object and are shared
 * by every instance, while position and timing history is kept per instance.
 */
package me.quanebex.matrix

import java.util.ArrayDeque
import java.util.Queue
import kotlin.math.pow
import kotlin.math.sqrt
import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics
import org.bukkit.block.Block
import org.bukkit.entity.Player
import org.bukkit.event.block.BlockPlaceEvent
import org.bukkit.potion.PotionEffectType

/**
 * 延迟
 * 比较一般化的
 */
class ScaffoldCheck2(playerData: PlayerData):AbstractCheck(playerData) {
    /**
     * Everything here is static, so loadConfig on any instance overwrites the thresholds that
     * every instance uses.
     */
    companion object {
        // 样本大小(放太大误判率越大)
        private const val sampleSize = 5

        /**
         * Incremented once per constructed check whenever Intrinsics.b() returns non-null;
         * getAlertOffset only tests whether it is still zero.
         */
        private var checkFlag: Int = 0

        fun setCheckFlag(h: Int) {
            checkFlag = h
        }

        fun getCheckFlag(): Int {
            return checkFlag
        }

        /**
         * Returns 34 while checkFlag is zero, and 0 once any instance has incremented it.
         */
        fun getAlertOffset(): Int {
            return if (getCheckFlag() == 0) {
                34
            } else {
                0
            }
        }

        // 配置
        private var buildThreshold = 0

        /**
         * Passed as the level argument to flag.
         */
        private var alertLevel = 0

        private var enabled = false

        // 解码时按位置轮换的异或值
        private val chunkMask = intArrayOf(20, 32, 60, 9, 4, 122, 21)

        // 按首字符查出解码偏移
        private val keyTable = intArrayOf(
            88,
            112,
            45,
            253,
            218,
            19,
            194,
            195,
            146,
            181,
            238,
            131,
            119,
            79,
            47,
            245,
            102,
            84,
            250,
            111,
            11,
            177,
            215,
            144,
            12,
            169,
            180,
            137,
            81,
            82,
            199,
            200,
            20,
            10,
            154,
            95,
            48,
            28,
            151,
            158,
            44,
            69,
            236,
            35,
            93,
            67,
            221,
            86,
            87,
            251,
            21,
            97,
            198,
            33,
            192,
            240,
            25,
            188,
            227,
            106,
            43,
            230,
            91,
            204,
            130,
            39,
            105,
            3,
            175,
            239,
            244,
            241,
            162,
            164,
            114,
            16,
            219,
            255,
            103,
            223,
            70,
            129,
            126,
            76,
            127,
            49,
            53,
            80,
            51,
            26,
            213,
            99,
            235,
            210,
            249,
            54,
            108,
            138,
            136,
            66,
            68,
            101,
            226,
            178,
            143,
            191,
            15,
            134,
            179,
            123,
            170,
            246,
            29,
            135,
            72,
            116,
            231,
            206,
            64,
            57,
            163,
            50,
            207,
            118,
            150,
            0,
            212,
            100,
            172,
            254,
            5,
            216,
            40,
            166,
            153,
            7,
            61,
            27,
            242,
            9,
            201,
            220,
            184,
            225,
            141,
            156,
            186,
            94,
            1,
            6,
            214,
            122,
            234,
            243,
            65,
            4,
            133,
            205,
            124,
            148,
            30,
            217,
            78,
            92,
            18,
            75,
            157,
            109,
            24,
            74,
            125,
            41,
            23,
            208,
            165,
            85,
            58,
            233,
            222,
            17,
            107,
            161,
            171,
            155,
            2,
            152,
            197,
            149,
            132,
            104,
            232,
            183,
            37,
            115,
            160,
            32,
            83,
            190,
            117,
            121,
            189,
            59,
            22,
            176,
            90,
            77,
            113,
            159,
            196,
            209,
            203,
            173,
            56,
            185,
            252,
            120,
            36,
            110,
            31,
            89,
            8,
            13,
            174,
            224,
            73,
            237,
            182,
            211,
            145,
            42,
            142,
            62,
            63,
            167,
            193,
            38,
            140,
            14,
            52,
            248,
            229,
            187,
            228,
            71,
            46,
            202,
            98,
            60,
            96,
            139,
            247,
            34,
            55,
            168,
            128,
            147
        )

        /**
         * Nine slots, matching the nine indices 0 to 8 that decode computes from the ids used in
         * this class.
         */
        private val encodedStrings: Array<String?> = arrayOfNulls(9)

        private val decodedStrings = arrayOfNulls<String>(9)

        // 从两段长度前缀的数据里拆出编码字符串
        init {
            // Walks the current data in length-prefixed chunks. Each chunk's characters are XORed
            // with key XOR chunkMask[k % 7] and interned into the next slot, and the character
            // after the chunk gives the next chunk length. When the first data runs out, the loop
            // switches once to a second part with chunk length 9 and key 99. It stops as soon as
            // the current data is empty.
            var count = 0
            var data = ""
            var length = data.length
            var chunkLength = 36
            var key = 17
            var pos = -1
            var secondPart = false
            while (true) {
                pos++
                if (data.isEmpty()) break
                val chars = data.substring(pos, pos + chunkLength).toCharArray()
                for (k in chars.indices) {
                    chars[k] = (chars[k].code xor (key xor chunkMask[k % 7])).toChar()
                }
                encodedStrings[count++] = String(chars).intern()
                pos += chunkLength
                if (pos < length) {
                    chunkLength = data[pos].code
                    continue
                }
                if (secondPart) break
                secondPart = true
                data = ""
                length = data.length
                chunkLength = 9
                key = 99
                pos = -1
            }
        }

        // 按编号和种子解码字符串, 结果缓存
        private fun decode(id: Int, seed: Int): String {
            // Maps the id to a slot. For example, -28568 is 0xFFFF9068; XOR 0xFFFF906A gives 2, so
            // it reads slot 2. The nine ids used in this class land on 0 through 8.
            val index = (id xor 0xffff906a.toInt()) and 0xffff
            if (decodedStrings[index] == null) {
                // A slot with no encoded entry yields "$" followed by the id instead of throwing,
                // and nothing is cached in that case.
                val chars = encodedStrings[index]?.toCharArray() ?: return "\$" + id
                // The first encoded character picks the shift from keyTable. The low byte of seed
                // drives even positions and the second byte drives odd positions, each reduced by
                // the shift and wrapped into 0 to 255. For seed 22058 (0x562A), the even key
                // starts at 42 minus the shift and the odd key at 86 minus the shift.
                val shift = keyTable[chars[0].code and 0xff]
                var evenKey = (seed and 0xff) - shift
                if (evenKey < 0) evenKey += 256
                var oddKey = ((seed and 0xffff) ushr 8) - shift
                if (oddKey < 0) oddKey += 256
                for (k in chars.indices) {
                    if (k % 2 == 0) {
                        chars[k] = (chars[k].code xor evenKey).toChar()
                        // After each character the key is rotated right by three bits within a
                        // byte and XORed with the character just produced, so each output depends
                        // on all earlier outputs of the same parity.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[k].code) and 0xff
                    } else {
                        chars[k] = (chars[k].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[k].code) and 0xff
                    }
                }
                // Cached, so later calls return the stored string and ignore the seed they pass.
                decodedStrings[index] = String(chars).intern()
            }
            return decodedStrings[index]!!
        }
    }

    // 一些变量
    private var lastX = 0
    private var lastY = 0
    private var lastZ = 0
    // 脚的高度
    private var lastFeetY = 0.0
    // 最后一次是类怕类设方块的时间
    private var lastPlaceTime = TimeUtil.now()
    // 类怕努设的时机
    private var lastFlatPlaceTime = 0L
    // 后面用来均值计算
    private val delays: Queue<Long> = ArrayDeque()

    /**
     * Registers the check as SCAFFOLD and raises the shared checkFlag when Intrinsics.b() returns
     * non-null.
     */
    init {
        this.checkType = CheckType.SCAFFOLD
        if (Intrinsics.b() != null) {
            setCheckFlag(getCheckFlag() + 1)
        }
    }

    /**
     * 计算一个给定的方块与玩家的位置信息的距离哲
     * @return 欧几里得距离和x,z平面的距离
     */
    private fun measureDistance(player: Player, placing: Block): Pair2<Double, Double> {
        // Distances run from the player's location to the centre of the block. With the player
        // centred over a block at y 64 and feet at 64.42, yd is 0.08, the horizontal distance is 0
        // and the full distance is 0.08.
        val playerPosition = player.location
        val blockX = placing.x + 0.5
        val blockY = placing.y + 0.5
        val blockZ = placing.z + 0.5
        val xd = blockX - playerPosition.x
        val yd = blockY - playerPosition.y
        val zd = blockZ - playerPosition.z
        // 计算距离
        return Pair2(
            // 三维欧几里得距离
            sqrt(xd.pow(2) + yd.pow(2) + zd.pow(2)),
            // 水平断
            sqrt(xd.pow(2) + zd.pow(2))
        )
    }

    /**
     * 检查放置的速度
     */
    private fun checkPlaceSpeed(event: BlockPlaceEvent, placed: Block, against: Block, distance: Pair2<Double, Double>) {
        // lastPlaceTime starts at construction and is updated only here. Each delay is therefore
        // the gap since the previous placement that passed onPlace's filters, or since creation on
        // the first call.
        val nowTime = TimeUtil.now()
        // The window holds the newest five delays. The early return lets it grow to five before
        // any check, and the poll at the end trims it back to four, so the next call again
        // averages five.
        val delay = nowTime - lastPlaceTime
        // 更新最后的时间
        lastPlaceTime = nowTime
        // 添加到队列里头
        delays.add(delay)
        // 缓冲区还没好
        if (delays.size < sampleSize) return
        // 计算一下均值
        val averageDelay = LocationUtil3.averageLong(delays.toList())
        // 搭路加上灵敏
        var expected = (300 - 3).toLong()
        /*
         * 如果小于500毫秒说明是首方块后面的方块
         */
        if (TimeUtil.now() - lastFlatPlaceTime <= 500L) {
            // Within 500 ms of a sideways placement, the limit drops from 297 ms to 97 ms.
            expected -= 200
        }
        // 不合法
        if (averageDelay < expected) {
            // Example: delays of 150, 160, 140, 170 and 130 average 150 ms, which is below 297.
            // With ping under 160 and TPS above 19, the placement is flagged.
            if (PingUtil.getPing(event.player) < 160) {
                // 服务器没卡
                if (TpsMonitor.getTps() > 19) {
                    this.flag(
                        decode(-28568, 22058),
                        decode(-28566, -12121) + delay + expected +
                                decode(-28562, 28621) + Format.format(distance.valueB) +
                                decode(-28565, 20941) + Format.format(distance.valueA) +
                                decode(-28574, 32386) + averageDelay +
                                decode(-28563, 24540) + placed.type.isBlock + "", alertLevel
                    )
                    // The placement is blocked only once the violation count reaches
                    // buildThreshold, which defaults to 10 in loadConfig; lower counts only flag.
                    if (getViolationCount() >= buildThreshold) {
                        event.setBuild(false)
                        event.isCancelled = true
                    }
                }
            }
        }
        // 删除第一条数据
        delays.poll()
    }

    override fun loadConfig() {
        // Keys come from decode. buildThreshold defaults to 10, enabled to true, and alertLevel to
        // Bukkit's getInt default of 0.
        buildThreshold =
            config!!.getInt(decode(-28561, 17372), 10)
        val alertOffset = getAlertOffset()
        enabled =
            config!!.getBoolean(decode(-28564, -5126), true)
        alertLevel =
            config!!.getInt(decode(-28567, 9235))
        // Intrinsics.b("") is called only when getAlertOffset returned 0, that is, after checkFlag
        // has been incremented.
        if (alertOffset == 0) {
            Intrinsics.b("")
        }
    }

    override fun onPlace(event: BlockPlaceEvent) {
        // Every early return here also skips the history update at the end. lastX, lastY, lastZ
        // and lastFeetY therefore keep the values from the last placement that got past these
        // filters.
        if (event.isCancelled) return
        if (!enabled) return
        val placed = event.blockPlaced
        val player = event.player
        // 飞行
        if (player.isFlying) return
        // 有漂浮状态
        if (ServerVersion.getMinorVersion() >= 12) {
            if (player.hasPotionEffect(PotionEffectType.LEVITATION)) return
        }
        // 附近有支持
        if (PlayerEnvironment.hasSupportNearby(player.location)) return
        // 跳跃药水
        if (player.hasPotionEffect(PotionEffectType.JUMP)) return
        val against: Block = event.getBlockAgainst()
        // 疑似搭路
        if (placed.y == lastY + 1 && placed.x == lastX && placed.z == lastZ &&
            against.x == placed.x && against.z == placed.z && against.y == placed.y - 1
        ) {
            // Reached only for a pillar: the new block sits exactly one above the previous one at
            // the same x and z, and was placed against the block directly below it.
            val distance = this.measureDistance(player, placed)
            // 不在移动范围内
            if (distance.valueA < 1.13 && distance.valueB < 1.36) {
                //飞的 超过了Y轴
                val playerY = player.location.y
                // The feet must be strictly above the placed block's y and at most two blocks
                // above it.
                if (playerY > placed.y && playerY <= placed.y + 2) {
                    // 不是半砖
                    if (playerY != lastFeetY) {
                        // Skipped when the feet height equals the one recorded at the previous
                        // placement, so the player must have moved vertically since then.
                        checkPlaceSpeed(event, placed, against, distance)
                    }
                }
            }
        }

        // 类怕播放逻辑
        if (placed.y == against.y) lastFlatPlaceTime = TimeUtil.now()
        // Recorded after the check so that the next placement compares against this one.
        // lastFlatPlaceTime marks placements whose block shares its y with the block it was placed
        // against.
        this.lastX = placed.x
        this.lastY = placed.y
        this.lastZ = placed.z
        lastFeetY = player.location.y
    }
}
