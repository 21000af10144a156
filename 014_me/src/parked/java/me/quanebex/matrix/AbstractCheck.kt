/*
 * Turns a check's detection into a recorded violation for one player. Subclasses call flag or
 * tryFlag with a component name, a message and a value. The call passes through a per-instance
 * rate limit, configuration filters, per-component weights and low-TPS scaling, then fires a
 * cancellable PlayerViolationEvent. After the event, every other check of the same player is told
 * through onOtherFlag, and an AlertTask is queued on the server main thread. That task may zero
 * the value after a recent lag spike, fills the alert format, sends it to players with alerts on,
 * optionally broadcasts it, and only then adds the value to the ViolationManager. Log and alert
 * texts come from encoded string tables in two companion objects, each decoded lazily and cached
 * per slot.
 */
package me.quanebex.matrix

import me.quanebex.matrix.api.events.PlayerViolationEvent
import org.bukkit.Bukkit
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.entity.Player

/**
 * 检测模块的抽象父类，提供所有检测器共用的功能和属性
 * 包括违规标记、VL管理、配置加载等核心功能
 */
abstract class AbstractCheck(val playerData: PlayerData) : Checkable, ViolationSource {

    /** 一秒内的标记次数，用于限制报告频率 */
    private var violationCount: Int = 0

    /** 上次重置计数的时间 */
    private var lastResetFPS: Long = 0

    /** 当前检测模块的类型 */
    var checkType: CheckType? = null

    /** 获取被检测的玩家对象 */
    val player: Player?
        get() = playerData.getPlayer()

    /** 获取玩家当前的延迟严重程度点数 */
    val lagPoints: Int
        get() = playerData.lagPoints.toInt()

    /** 获取玩家在当前检测类型上的累计违规值 */
    val threshold: Int
        get() = playerData.getViolationManager().getViolations(checkType)

    /** 根据延迟点数获取延迟严重程度类别 */
    val category: CheckCategory
        get() = CheckCategory.fromLagPoints(lagPoints)

    /** 获取当前检测类型的配置节 */
    val configSection: ConfigurationSection?
        get() = checkType!!.getConfig().getSection()

    /**
     * 加载检测配置
     * 子类可以覆盖此方法来实现自定义配置加载
     */
    open fun loadConfig() {
        // 默认不做任何操作，由子类实现
    }

    /**
     * 标记玩家违规，使用自定义违规值
     *
     * @param component 违规组件标识
     * @param message 违规消息
     * @param violations 违规值
     */
    fun flag(component: String, message: String, violations: Int) {
        // The value is held in a local because the component weight, TPS scaling and event
        // listeners may each replace it before it is stored.
        var vl = violations
        // 跳过负值违规
        if (vl < 0) return

        // 控制报告频率
        violationCount++
        if (TimeUtil.currentTime() - lastResetFPS > 1000L) {
            // The counter is incremented before this reset, so the first call of a new window ends
            // with a count of 0. Because lastResetFPS starts at 0, the very first call on a new
            // check always opens a window.
            violationCount = 0
            lastResetFPS = TimeUtil.currentTime()
        }
        // Worked count: the first call of a window resets to 0, and calls 2 to 51 reach counts 1
        // to 50 and pass. The 52nd call sees 51 and returns silently, so at most 51 calls per
        // window go further. Dropped calls still raise violationCount, which equals and hashCode
        // read.
        if (violationCount > 50) return

        // 获取玩家数据管理器
        val playerDataManager = Matrix.getInstance().getPlayerDataManager()

        // 获取违规管理器
        val violationManager = playerData.getViolationManager()

        // 检查玩家是否存在
        if (playerData.getPlayer() == null) return

        // 跳过被忽略的违规组件
        if (Settings.ignoredComponents?.contains(component) == true) return

        // 跳过豁免此检测的玩家
        if (playerData.isExempt(checkType)) return

        // 应用特定组件的调整值
        vl = Settings.componentViolations?.get(component) ?: vl

        // 服务器TPS调整
        if (Settings.lagProtection) {
            // Runs only when lag protection is on and the measured TPS is at or below the
            // configured minimum. It comes after the per-component override, so an override value
            // is halved too.
            if (MathUtil.getTps() <= Settings.minTps) {
                // 低TPS时将部分检测的违规值减半
                if (checkType in arrayOf(
                        CheckType.MOVE,
                        CheckType.BADPACKETS,
                        CheckType.INTERACT,
                        CheckType.BLOCK,
                        CheckType.PHASE
                    )
                )
                    // Integer division rounds down, so 5 becomes 2 and 1 becomes 0. Check types
                    // outside the listed five keep their value unchanged.
                    vl /= 2

                // Written for every flag while TPS is low, whether or not this check type was
                // halved above.
                Logger.log(
                    decryptString(-1492, -11518) + checkType!!.getCheckName() + decryptString(
                        -1490,
                        21964
                    ) + playerData.getPlayerName() + decryptString(-1496, 19480)
                )
            }
        }
        // 触发玩家违规事件
        val event = PlayerViolationEvent(
            this.playerData.getPlayer(), component, this.checkType!!.toApiType(), message, vl
        )
        // Listeners run synchronously inside this call and may cancel the flag or change its
        // value. The value read back from the event afterwards is what the other checks, the log
        // entry and the alert receive.
        Bukkit.getPluginManager().callEvent(event)

        // 如果事件被取消则不继续处理
        if (event.isCancelled) return

        // 更新违规值并通知其他检测模块
        vl = event.violations

        // 通知所有其他检测模块有新的违规
        for (otherCheck in this.playerData.getCheckManager()!!.checks) {
            // 跳过自身和空项
            if (otherCheck === this || otherCheck == null) continue
            // The loop runs before the online test below, so other checks hear about the flag even
            // when no log entry or alert follows.
            otherCheck.onOtherFlag(this, component, message, vl)
        }

        // 玩家已离线则不发送警报
        val onlinePlayer = player ?: return

        // 记录违规信息
        playerData.getViolationLog().record(checkType!!.getCheckName() + decryptString(-1493, -15228) + message)

        // 在主线程上发送警报
        Bukkit.getScheduler().runTask(
            Matrix.getInstance(),
            AlertTask(
                player = onlinePlayer,
                checkType = checkType!!,
                violations = vl,
                component = component,
                message = message,
                playerData = playerData,
                playerDataManager = playerDataManager,
                violationManager = violationManager
            )
        )
    }

    /**
     * 尝试标记玩家违规，返回是否成功标记
     *
     * @param component 违规组件标识
     * @param message 违规消息
     * @param violations 违规值
     * @return 是否成功标记违规
     */
    fun tryFlag(component: String, message: String, violations: Int): Boolean {
        // Follows the same pipeline as flag but reports an outcome. It returns false for a
        // negative input, a missing player, an ignored component, an exempt player, a cancelled
        // event, or a player gone by the time the alert is built. It writes no violation log
        // entry.
        var vl: Int = violations
        if (vl < 0) return false

        // Control reporting frequency
        violationCount++
        if (System.currentTimeMillis() - this.lastResetFPS > 1000L) {
            // Uses System.currentTimeMillis while flag reads TimeUtil.currentTime. Both methods
            // share violationCount and lastResetFPS, so calls to either count toward the same
            // one-second window.
            violationCount = 0
            lastResetFPS = System.currentTimeMillis()
        }
        if (violationCount > 50) return true

        // Get required managers
        val playerDataManager = Matrix.getInstance().getPlayerDataManager()
        // Taken here and handed to AlertTask, which uses this same ViolationManager both for the
        // running total in the message and for storing the final value.
        val violationManager = this.playerData.getViolationManager()

        // Check if player exists
        if (this.playerData.getPlayer() == null) return false

        // Skip ignored components
        if (Settings.ignoredComponents?.contains(component) == true) return false

        // Skip players exempt from this check
        if (playerData.isExempt(this.checkType)) return false

        // Apply component-specific adjustment
        if (Settings.componentViolations != null) {
            // The weight is looked up only when the map exists, and an entry replaces the caller's
            // value outright rather than scaling it. For example, a caller's 3 with a configured
            // entry of 1 becomes 1.
            val weight = Settings.componentViolations!![component]
            if (weight != null) vl = weight
        }

        // Server TPS adjustment
        if (Settings.lagProtection && MathUtil.getTps() <= Settings.minTps) {
            // Here low TPS zeroes the value for every check type instead of halving a chosen few,
            // and no log line is written. The event, the other checks and the alert still run with
            // 0.
            vl = 0 // Don't punish while TPS is low
        }
        // Fire player violation event
        val event = PlayerViolationEvent(
            this.playerData.getPlayer(),
            component,
            this.checkType!!.toApiType(),
            message,
            vl
        )
        // A listener that sets a new value here changes both what onOtherFlag receives and what
        // the queued AlertTask later stores.
        Bukkit.getPluginManager().callEvent(event)

        // Don't continue if event was cancelled
        if (event.isCancelled) return false

        // Update violations and notify other checks
        vl = event.violations

        // Notify all other checks about this new violation
        for (otherCheck in this.playerData.getCheckManager()!!.checks) {
            // Skip self and empty entries
            if (otherCheck === this || otherCheck == null) continue
            otherCheck.onOtherFlag(this, component, message, vl)
        }


        // Send alert on the main thread
        Bukkit.getScheduler().runTask(
            Matrix.getInstance(),
            AlertTask(
                player = player ?: return false,
                checkType = checkType!!,
                violations = vl,
                component = component,
                message = message,
                playerData = this.playerData,
                playerDataManager = playerDataManager,
                violationManager = violationManager
            )
        )
        // Reached only after runTask has queued the alert. If the player went offline, the ?:
        // return false inside the argument list leaves before runTask is called, but after the
        // event and the other checks have already run.
        return true
    }

    /**
     * 当其他检测模块标记违规时被调用
     * 可被子类覆盖以实现跨检测模块交互
     *
     * @param check 触发违规的检测模块
     * @param component 违规组件标识
     * @param message 违规消息
     * @param violations 违规值
     */
    open fun onOtherFlag(check: AbstractCheck, component: String, message: String, violations: Int) {
        // 默认实现为空，由子类覆盖
    }

    /**
     * Two checks are equal only when they share playerData and checkType and also hold the same
     * rate-limit count and window start. Equality between two instances can therefore change as
     * flag runs.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is AbstractCheck) return false
        // Asking the other side's canEqual as well lets a subclass that narrows canEqual refuse
        // equality with a plain AbstractCheck, which keeps equals symmetric.
        if (!other.canEqual(this)) return false
        if (violationCount != other.violationCount) return false
        if (lastResetFPS != other.lastResetFPS) return false
        if (playerData != other.playerData) return false
        return checkType == other.checkType
    }

    /**
     * A subclass that adds its own fields to equals overrides this to accept only its own type.
     */
    protected open fun canEqual(other: Any?): Boolean = other is AbstractCheck

    /**
     * Starts at 1 and multiplies by 59 before each field. With violationCount 0 the first step
     * gives 1*59+0 = 59. The rate-limit fields take part, so the hash value moves as flag runs.
     */
    override fun hashCode(): Int {
        var result = 1
        result = result * 59 + violationCount
        // Folds the 64-bit timestamp into 32 bits by XOR-ing its high half into its low half
        // before truncating.
        result = result * 59 + (lastResetFPS ushr 32 xor lastResetFPS).toInt()
        result = result * 59 + playerData.hashCode()
        // A null checkType contributes the fixed 43, so a check without a type still hashes
        // consistently.
        result = result * 59 + (checkType?.hashCode() ?: 43)
        return result
    }

    /**
     * 违规警报任务类
     * 由调度器在主线程上执行，用于发送违规警报
     */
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

        /** 本次违规值，服务器出现延迟尖峰时可能被清零 */
        var violations: Int = violations
            /**
             * Only run changes this value, and only to 0, so what gets stored is either the value
             * from the flag call or 0.
             */
            private set

        /**
         * 任务执行方法
         * 处理违规逻辑：格式化消息、发送警报、更新VL记录
         */
        override fun run() {
            // 检查玩家是否存在
            if (player == null) return

            // 更新延迟尖峰状态
            LagSpikeDetector.update()

            // 服务器状态调整
            if (Settings.lagProtection) {
                // 如果最近有延迟尖峰则减少惩罚
                if (TimeUtil.currentTime() - LagSpikeDetector.lastSpikeTime <= 250L) {
                    // 对敏感检测模块将违规值降为0
                    if (this.checkType in arrayOf(
                            CheckType.KILLAURA,
                            CheckType.HITBOX,
                            CheckType.MOVE,
                            CheckType.BADPACKETS,
                            CheckType.INTERACT,
                            CheckType.BLOCK,
                            CheckType.PHASE,
                            CheckType.ELYTRA
                        )
                    ) violations = 0

                    // The spike window is 250 ms after LagSpikeDetector.lastSpikeTime, which the
                    // update call refreshes just before. A spike 200 ms ago zeroes the value for
                    // the eight listed types, while one 300 ms ago leaves it alone. This log line
                    // is written for any check type inside the window.
                    Logger.log(
                        decryptString(
                            16661,
                            -10312
                        ) + this.checkType.getCheckName() + decryptString(
                            16664,
                            19766
                        ) + this.playerData.getPlayerName() + decryptString(
                            16668,
                            -2641
                        )
                    )
                }
            }

            // 准备格式化所需数据
            var playerName = this.player.name
            // The placeholder values are gathered once up front, so every replace call below uses
            // the same snapshot.
            val checkName = this.checkType.getCheckName()
            // Ping is read for the flagged player, not for the receivers of the alert.
            val playerPing = PingUtil.getPing(this.player)
            // TPS is rounded to two decimal places for display only, and the stored violation is
            // unaffected.
            val currentTPS = NumberUtils.roundDoubleToPlaces(MathUtil.getTps(), 2)
            // The stored total is read before addViolation runs at the end of run, so adding this
            // flag's value shows the total after it: 10 stored plus 3 now gives 13. After a
            // lag-spike reset the sum adds 0.
            val totalViolations = violations + violationManager.getViolations(this.checkType)
            // Lag points are truncated to an Int for the placeholder, the same conversion the
            // lagPoints property of the check uses.
            val lagPoints = playerData.lagPoints.toInt()

            // 格式化警报消息
            var alertMessage: String = Messages.alertFormat.replace(
                decryptString(16670, -21946),
                playerName
            ).replace(decryptString(16658, -4241), checkName).replace(
                decryptString(16671, 6198),
                this.message
            ).replace(
                decryptString(16669, 4408),
                violations.toString()
            ).replace(
                decryptString(16656, 32108),
                totalViolations.toString()
            )
                .replace(decryptString(16659, 16631), playerPing.toString())
                .replace(decryptString(16663, 12387), currentTPS.toString())
                .replace(decryptString(16660, -26513), this.component)
                .replace(
                    decryptString(16657, -24343),
                    playerData.getClient().getName()
                )
                .replace(
                    decryptString(16662, 22952),
                    lagPoints.toString()
                )

            // 通知开启了警报的玩家
            for (receiver: PlayerData? in playerDataManager.getPlayerDataMap().values) {
                // Every entry of the player data map is a potential receiver, but only those with
                // alerts switched on get the message.
                if (!receiver!!.hasAlertsEnabled()) continue
                // A receiver with an alert target set sees only alerts whose flagged player has
                // that UUID. A receiver with no target sees alerts about everyone.
                if (receiver.getAlertTarget() != null && receiver.getAlertTarget()?.equals(
                        player.uniqueId
                    ) == false
                ) continue
                // The prefix is added per send, so the broadcast below carries the formatted text
                // without it.
                receiver.getPlayer()
                    .sendMessage(Messages.prefix + alertMessage)
            }

            // 转发警报消息
            if (Settings.broadcastAlerts) {
                // The broadcast is handed to the plugin's task runner rather than done inline,
                // with the same alertMessage the receivers saw. It is submitted before
                // addViolation records the value.
                Matrix.getInstance().getTaskRunner()
                    .submit { Matrix.getInstance().getAlertBroadcaster().broadcast(alertMessage) }
            }

            // 更新VL记录
            violationManager.addViolation(
                this.playerData,
                this.checkType,
                this.violations,
                this.component,
                this.message
            )
        }

        /**
         * Holds the encoded table behind the placeholder tokens and spike log text used in run.
         * Each entry is decoded once on first use and then served from the cache.
         */
        companion object {
            /**
             * Filled once in init with every segment of the packed strings, in reading order, so a
             * segment's position in this array is its slot number.
             */
            private val encodedStrings: Array<String>
            /**
             * Thirteen slots, one per decoded entry. A computed slot must stay below 13 or the
             * array access fails.
             */
            private val stringCache: Array<String?> = arrayOfNulls(13)

            init {
                val list: MutableList<String> = ArrayList()
                // 两段加密数据，各自有首段长度和异或种子
                for ((packed, firstLength, seed) in listOf(Triple("", 11, 103), Triple("", 9, 42))) {
                    // 加密数据的总长度
                    val packedLength = packed.length
                    // The first segment's length comes with its packed string, and each later
                    // length is read from the character just before that segment.
                    var segmentLength = firstLength
                    // Starting at -1 lets the increment at the top of the loop land on index 0 for
                    // the first segment. On later rounds the same increment steps past the length
                    // character.
                    var position = -1

                    // Worked layout: with a first length of 11, the segment takes indices 0 to 10
                    // and position becomes 11. The next length is read from index 11, and after
                    // the increment the next segment starts at 12.
                    while (true) {
                        position++
                        var segment = packed.substring(position, position + segmentLength)
                        val chars: CharArray = segment.toCharArray()
                        for (index in chars.indices) {
                            val key: Int

                            // The per-character constant cycles with period seven by index, so
                            // index 7 uses the same constant as index 0, and each constant is
                            // XORed with the packed string's seed.
                            when (index % 7) {
                                0 -> key = 99
                                1 -> key = 1
                                2 -> key = 127
                                3 -> key = 47
                                4 -> key = 103
                                5 -> key = 117
                                else -> key = 35
                            }

                            // The character code is XORed with the combined key and written back
                            // into the array as a char.
                            chars[index] = ((chars[index].code xor (key xor seed))).toChar()
                        }

                        // Interning lets identical segment texts share one String instance.
                        segment = (String(chars)).intern()
                        list.add(segment)
                        position += segmentLength
                        // The loop stops once position reaches or passes the end of the packed
                        // string after a segment. Otherwise the character at position gives the
                        // length of the next segment.
                        if (position >= packedLength) break
                        segmentLength = packed[position].code
                    }
                }

                // Copies the collected list into a fixed array, so lookups in decryptString are
                // plain index reads.
                encodedStrings =
                    (list.toTypedArray()).toList().toTypedArray()
            }

            /**
             * Turns a call-site id into a slot and returns that slot's text, decoding it only on
             * the first request. Because the cache is keyed by slot alone, the seed matters only
             * on that first call.
             */
            private fun decryptString(id: Int, seed: Int): String {
                // XOR with 16660 and a 16-bit mask map the ids used in run onto slots: 16660 gives
                // 0, 16661 gives 1, 16671 gives 11. Together the thirteen ids used there cover
                // slots 0 through 12 once each.
                val slot: Int = (id xor 16660) and 65535

                // Only an empty slot is decoded. A filled one skips straight to the return.
                if (stringCache[slot] == null) {
                    val chars: CharArray = encodedStrings[slot].toCharArray()
                    val offset: Int

                    // The low byte of the first encoded character selects one of 256 offsets. A
                    // character above 255 is reduced to its low byte first.
                    offset = when ((chars[0].code) and 255) {
                        0 -> 20
                        1 -> 253
                        2 -> 225
                        3 -> 254
                        4 -> 219
                        5 -> 66
                        6 -> 47
                        7 -> 170
                        8 -> 181
                        9 -> 216
                        10 -> 86
                        11 -> 184
                        12 -> 29
                        13 -> 238
                        14 -> 115
                        15 -> 235
                        16 -> 12
                        17 -> 230
                        18 -> 116
                        19 -> 213
                        20 -> 108
                        21 -> 124
                        22 -> 37
                        23 -> 77
                        24 -> 183
                        25 -> 134
                        26 -> 105
                        27 -> 251
                        28 -> 91
                        29 -> 10
                        30 -> 196
                        31 -> 110
                        32 -> 250
                        33 -> 175
                        34 -> 89
                        35 -> 30
                        36 -> 24
                        37 -> 113
                        38 -> 13
                        39 -> 60
                        40 -> 41
                        41 -> 176
                        42 -> 153
                        43 -> 51
                        44 -> 11
                        45 -> 132
                        46 -> 33
                        47 -> 135
                        48 -> 44
                        49 -> 68
                        50 -> 214
                        51 -> 4
                        52 -> 194
                        53 -> 204
                        54 -> 220
                        55 -> 103
                        56 -> 78
                        57 -> 0
                        58 -> 193
                        59 -> 109
                        60 -> 96
                        61 -> 224
                        62 -> 71
                        63 -> 76
                        64 -> 247
                        65 -> 242
                        66 -> 35
                        67 -> 165
                        68 -> 72
                        69 -> 138
                        70 -> 226
                        71 -> 205
                        72 -> 217
                        73 -> 98
                        74 -> 164
                        75 -> 228
                        76 -> 207
                        77 -> 144
                        78 -> 133
                        79 -> 143
                        80 -> 127
                        81 -> 197
                        82 -> 156
                        83 -> 147
                        84 -> 3
                        85 -> 92
                        86 -> 126
                        87 -> 249
                        88 -> 102
                        89 -> 5
                        90 -> 160
                        91 -> 16
                        92 -> 125
                        93 -> 6
                        94 -> 232
                        95 -> 95
                        96 -> 169
                        97 -> 185
                        98 -> 130
                        99 -> 218
                        100 -> 245
                        101 -> 90
                        102 -> 94
                        103 -> 14
                        104 -> 100
                        105 -> 221
                        106 -> 237
                        107 -> 97
                        108 -> 59
                        109 -> 64
                        110 -> 252
                        111 -> 178
                        112 -> 233
                        113 -> 190
                        114 -> 17
                        115 -> 52
                        116 -> 45
                        117 -> 69
                        118 -> 131
                        119 -> 121
                        120 -> 137
                        121 -> 255
                        122 -> 150
                        123 -> 180
                        124 -> 88
                        125 -> 222
                        126 -> 70
                        127 -> 74
                        128 -> 148
                        129 -> 231
                        130 -> 157
                        131 -> 73
                        132 -> 122
                        133 -> 31
                        134 -> 46
                        135 -> 200
                        136 -> 7
                        137 -> 2
                        138 -> 58
                        139 -> 21
                        140 -> 123
                        141 -> 49
                        142 -> 223
                        143 -> 43
                        144 -> 81
                        145 -> 38
                        146 -> 240
                        147 -> 166
                        148 -> 36
                        149 -> 82
                        150 -> 25
                        151 -> 209
                        152 -> 63
                        153 -> 19
                        154 -> 80
                        155 -> 177
                        156 -> 146
                        157 -> 248
                        158 -> 67
                        159 -> 22
                        160 -> 199
                        161 -> 79
                        162 -> 151
                        163 -> 18
                        164 -> 8
                        165 -> 119
                        166 -> 56
                        167 -> 48
                        168 -> 187
                        169 -> 40
                        170 -> 212
                        171 -> 154
                        172 -> 42
                        173 -> 75
                        174 -> 152
                        175 -> 195
                        176 -> 128
                        177 -> 62
                        178 -> 234
                        179 -> 65
                        180 -> 202
                        181 -> 117
                        182 -> 171
                        183 -> 111
                        184 -> 32
                        185 -> 50
                        186 -> 246
                        187 -> 104
                        188 -> 112
                        189 -> 215
                        190 -> 57
                        191 -> 26
                        192 -> 85
                        193 -> 198
                        194 -> 139
                        195 -> 55
                        196 -> 167
                        197 -> 27
                        198 -> 201
                        199 -> 87
                        200 -> 179
                        201 -> 159
                        202 -> 9
                        203 -> 129
                        204 -> 172
                        205 -> 136
                        206 -> 149
                        207 -> 54
                        208 -> 141
                        209 -> 114
                        210 -> 28
                        211 -> 186
                        212 -> 210
                        213 -> 106
                        214 -> 168
                        215 -> 142
                        216 -> 211
                        217 -> 84
                        218 -> 99
                        219 -> 118
                        220 -> 155
                        221 -> 189
                        222 -> 244
                        223 -> 23
                        224 -> 192
                        225 -> 241
                        226 -> 243
                        227 -> 140
                        228 -> 61
                        229 -> 173
                        230 -> 163
                        231 -> 101
                        232 -> 107
                        233 -> 158
                        234 -> 208
                        235 -> 206
                        236 -> 203
                        237 -> 239
                        238 -> 161
                        239 -> 1
                        240 -> 182
                        241 -> 162
                        242 -> 34
                        243 -> 174
                        244 -> 120
                        245 -> 191
                        246 -> 227
                        247 -> 83
                        248 -> 15
                        249 -> 145
                        250 -> 93
                        251 -> 53
                        252 -> 39
                        253 -> 188
                        254 -> 236
                        else -> 229
                    }

                    // The seed's low byte minus the offset gives the key for even positions,
                    // wrapped into 0 to 255. For example, a low byte of 10 with an offset of 30
                    // gives -20, which becomes 236.
                    var evenKey: Int = ((seed) and 255) - offset
                    if (evenKey < 0)
                        evenKey += 256
                    // The seed's second byte gives the odd-position key the same way. The 65535
                    // mask drops the sign bits of a negative seed before the shift.
                    var oddKey: Int = ((seed and 65535) ushr 8) - offset
                    if (oddKey < 0)
                        oddKey += 256
                    var index = 0
                    while (index < chars.size) {
                        if (index % 2 == 0) {
                            // After each even character is decoded, the key is rebuilt from the
                            // decoded code and the key shifted left 5 and right 3, then masked to
                            // 8 bits. Each key therefore depends on every earlier character of its
                            // parity. A key of 1 with a decoded code of 65 gives 65 xor 32 = 97.
                            chars[index] = ((chars[index].code xor evenKey)).toChar()
                            evenKey = (((chars[index].code) xor (evenKey shl 5 or (evenKey ushr 3)))) and 255
                        } else {
                            // Odd positions keep a separate key chain, so even and odd characters
                            // evolve independently.
                            chars[index] = ((chars[index].code xor oddKey)).toChar()
                            oddKey = (((chars[index].code) xor (oddKey shl 5 or (oddKey ushr 3)))) and 255
                        }
                        index++
                    }

                    // The decoded text is interned and cached. Later calls for this slot return it
                    // without reading encodedStrings again.
                    stringCache[slot] = (String(chars)).intern()
                }
                return stringCache[slot]!!
            }
        }
    }

    /**
     * Holds the table behind the log strings used in flag. It uses the same layout and decoding
     * steps as AlertTask's table, but with its own constants, eight slots and a slot base of
     * -1492.
     */
    companion object {
        private val encodedStrings: Array<String>
        private val stringCache: Array<String?>

        init {
            // Eight slots, enough for the slots that the ids passed from flag produce.
            stringCache = arrayOfNulls(8)

            val list: MutableList<String> = ArrayList()
            // 两段加密数据，各自有首段长度和异或种子
            for ((packed, firstLength, seed) in listOf(Triple("", 18, 109), Triple("", 18, 25))) {
                // 加密数据的总长度
                val packedLength = packed.length
                var segmentLength = firstLength
                var position = -1

                // Segments are cut as in AlertTask's table, starting from a given first length of
                // 18 for both packed strings.
                while (true) {
                    position++
                    var segment = packed.substring(position, position + segmentLength)
                    val chars: CharArray = segment.toCharArray()
                    for (index in chars.indices) {
                        val key: Int

                        // The seven cycling constants differ from AlertTask's, so segments are
                        // only readable with this table's values.
                        when (index % 7) {
                            0 -> key = 53
                            1 -> key = 36
                            2 -> key = 88
                            3 -> key = 59
                            4 -> key = 45
                            5 -> key = 99
                            else -> key = 84
                        }

                        chars[index] = ((chars[index].code xor (key xor seed))).toChar()
                    }

                    segment = (String(chars)).intern()
                    list.add(segment)
                    position += segmentLength
                    if (position >= packedLength) break
                    segmentLength = packed[position].code
                }
            }

            // Slot order is the order in which segments were read, the first packed string's
            // segments coming before the second's.
            encodedStrings = (list.toTypedArray())
        }

        private fun decryptString(
            id: Int,
            seed: Int
        ): String {
            // The ids passed from flag map inside the eight-entry cache: -1492 gives 0, -1490
            // gives 2, -1496 gives 4 and -1493 gives 7.
            val slot: Int = (id xor -1492) and 65535

            if (stringCache[slot] == null) {
                val chars: CharArray = encodedStrings[slot].toCharArray()
                val offset: Int

                // The lookup works like AlertTask's, but this table pairs each byte with different
                // offsets, so the two decoders cannot stand in for each other.
                offset = when ((chars[0].code) and 255) {
                    0 -> 44
                    1 -> 132
                    2 -> 160
                    3 -> 5
                    4 -> 116
                    5 -> 0
                    6 -> 101
                    7 -> 189
                    8 -> 23
                    9 -> 29
                    10 -> 108
                    11 -> 213
                    12 -> 123
                    13 -> 203
                    14 -> 235
                    15 -> 251
                    16 -> 214
                    17 -> 254
                    18 -> 172
                    19 -> 143
                    20 -> 206
                    21 -> 33
                    22 -> 31
                    23 -> 47
                    24 -> 175
                    25 -> 154
                    26 -> 87
                    27 -> 210
                    28 -> 52
                    29 -> 85
                    30 -> 50
                    31 -> 77
                    32 -> 144
                    33 -> 81
                    34 -> 64
                    35 -> 75
                    36 -> 166
                    37 -> 148
                    38 -> 192
                    39 -> 168
                    40 -> 250
                    41 -> 176
                    42 -> 178
                    43 -> 46
                    44 -> 135
                    45 -> 171
                    46 -> 30
                    47 -> 115
                    48 -> 197
                    49 -> 88
                    50 -> 196
                    51 -> 241
                    52 -> 28
                    53 -> 7
                    54 -> 59
                    55 -> 90
                    56 -> 186
                    57 -> 155
                    58 -> 247
                    59 -> 205
                    60 -> 130
                    61 -> 42
                    62 -> 133
                    63 -> 224
                    64 -> 10
                    65 -> 16
                    66 -> 153
                    67 -> 14
                    68 -> 39
                    69 -> 208
                    70 -> 111
                    71 -> 48
                    72 -> 182
                    73 -> 71
                    74 -> 253
                    75 -> 4
                    76 -> 140
                    77 -> 211
                    78 -> 76
                    79 -> 114
                    80 -> 63
                    81 -> 107
                    82 -> 145
                    83 -> 245
                    84 -> 134
                    85 -> 105
                    86 -> 43
                    87 -> 35
                    88 -> 248
                    89 -> 67
                    90 -> 225
                    91 -> 38
                    92 -> 230
                    93 -> 119
                    94 -> 194
                    95 -> 117
                    96 -> 142
                    97 -> 99
                    98 -> 20
                    99 -> 252
                    100 -> 51
                    101 -> 179
                    102 -> 183
                    103 -> 40
                    104 -> 68
                    105 -> 212
                    106 -> 70
                    107 -> 207
                    108 -> 222
                    109 -> 239
                    110 -> 193
                    111 -> 217
                    112 -> 124
                    113 -> 216
                    114 -> 1
                    115 -> 157
                    116 -> 69
                    117 -> 57
                    118 -> 231
                    119 -> 37
                    120 -> 89
                    121 -> 22
                    122 -> 218
                    123 -> 2
                    124 -> 41
                    125 -> 100
                    126 -> 223
                    127 -> 131
                    128 -> 36
                    129 -> 79
                    130 -> 9
                    131 -> 165
                    132 -> 45
                    133 -> 184
                    134 -> 11
                    135 -> 204
                    136 -> 162
                    137 -> 8
                    138 -> 226
                    139 -> 27
                    140 -> 26
                    141 -> 25
                    142 -> 180
                    143 -> 109
                    144 -> 49
                    145 -> 163
                    146 -> 137
                    147 -> 102
                    148 -> 242
                    149 -> 12
                    150 -> 97
                    151 -> 128
                    152 -> 82
                    153 -> 138
                    154 -> 169
                    155 -> 190
                    156 -> 159
                    157 -> 74
                    158 -> 21
                    159 -> 161
                    160 -> 244
                    161 -> 120
                    162 -> 234
                    163 -> 181
                    164 -> 104
                    165 -> 73
                    166 -> 94
                    167 -> 236
                    168 -> 126
                    169 -> 95
                    170 -> 122
                    171 -> 34
                    172 -> 233
                    173 -> 129
                    174 -> 96
                    175 -> 91
                    176 -> 191
                    177 -> 200
                    178 -> 13
                    179 -> 238
                    180 -> 32
                    181 -> 18
                    182 -> 110
                    183 -> 202
                    184 -> 83
                    185 -> 177
                    186 -> 15
                    187 -> 141
                    188 -> 220
                    189 -> 62
                    190 -> 55
                    191 -> 3
                    192 -> 118
                    193 -> 249
                    194 -> 60
                    195 -> 127
                    196 -> 151
                    197 -> 199
                    198 -> 84
                    199 -> 229
                    200 -> 167
                    201 -> 228
                    202 -> 187
                    203 -> 147
                    204 -> 92
                    205 -> 232
                    206 -> 103
                    207 -> 150
                    208 -> 80
                    209 -> 136
                    210 -> 54
                    211 -> 65
                    212 -> 170
                    213 -> 188
                    214 -> 98
                    215 -> 255
                    216 -> 201
                    217 -> 198
                    218 -> 227
                    219 -> 158
                    220 -> 61
                    221 -> 66
                    222 -> 173
                    223 -> 146
                    224 -> 174
                    225 -> 219
                    226 -> 215
                    227 -> 106
                    228 -> 139
                    229 -> 86
                    230 -> 209
                    231 -> 156
                    232 -> 112
                    233 -> 78
                    234 -> 164
                    235 -> 19
                    236 -> 53
                    237 -> 113
                    238 -> 246
                    239 -> 125
                    240 -> 72
                    241 -> 237
                    242 -> 58
                    243 -> 93
                    244 -> 152
                    245 -> 17
                    246 -> 6
                    247 -> 121
                    248 -> 221
                    249 -> 56
                    250 -> 195
                    251 -> 185
                    252 -> 149
                    253 -> 24
                    254 -> 243
                    else -> 240
                }

                // The even and odd keys come from the seed's two low bytes minus the offset,
                // wrapped into 0 to 255 exactly as in AlertTask.
                var evenKey: Int = ((seed) and 255) - offset
                if (evenKey < 0)
                    evenKey += 256
                var oddKey: Int = ((seed and 65535) ushr 8) - offset
                if (oddKey < 0)
                    oddKey += 256
                var index = 0
                while (index < chars.size) {
                    // Each parity advances its own key from the character it has just decoded,
                    // using the same shift-and-mask update.
                    if (index % 2 == 0) {
                        chars[index] = ((chars[index].code xor evenKey)).toChar()
                        evenKey = (((chars[index].code) xor (evenKey shl 5 or (evenKey ushr 3)))) and 255
                    } else {
                        chars[index] = ((chars[index].code xor oddKey)).toChar()
                        oddKey = (((chars[index].code) xor (oddKey shl 5 or (oddKey ushr 3)))) and 255
                    }
                    index++
                }

                // Interned and cached, so each of the eight slots is decoded at most once.
                stringCache[slot] = (String(chars)).intern()
            }

            // The !! cannot fail here, because the branch above fills any empty slot before this
            // read.
            return stringCache[slot]!!
        }
    }
}
