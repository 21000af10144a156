/*
 * Check is the base for per-player checks: flag and tryFlag filter a reported violation, adjust
 * its amount, fire a cancellable PlayerViolationEvent, tell the player's other checks through
 * onFlag, and schedule a FlagTask on the server scheduler. FlagTask then builds the alert text,
 * sends it to players with alerts on, optionally logs it off-thread, and adds the amount to the
 * ViolationManager. Text constants come from decryptString, which reads arrays that companion init
 * blocks fill when each companion first loads. checkType must be set before flag or tryFlag runs,
 * because both dereference it with !!.
 */
package me.quanebex.matrix

import me.quanebex.matrix.api.events.PlayerViolationEvent
import org.bukkit.Bukkit
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.entity.Player
import java.util.Objects

/**
 * One instance belongs to one PlayerData; flagCount and lastResetFPS are its own, so rate limiting
 * is per check per player.
 */
abstract class Check(private val playerData: PlayerData) : ViolationListener, CheckDataProvider {

    /**
     * Carries one accepted flag onto the server scheduler so alerting and violation recording
     * happen in run.
     */
    class FlagTask(
        val player: Player?,
        val checkType: CheckPhase,
        violations: Int,
        val component: String,
        val message: String,
        val playerData: PlayerData,
        val playerDataManager: PlayerDataManager,
        val violationManager: ViolationManager
    ) : Runnable {
        /**
         * Writable only inside the class so run can zero it; the zeroed value is both what the
         * alert shows and what addViolation records.
         */
        var violations = violations
            private set

        override fun run() {
            // With no player nothing is sent or recorded.
            if (player == null) return
            //更新信息
            CheckTimer.tick()
            // With protection on, if CheckTimer.lastTickTime is at most 250 ms before now, the
            // listed phases drop their amount to 0, and a console line is written for every phase.
            // For example, a KILLAURA flag of 3 becomes 0 and adds nothing.
            if (PluginInfo.tpsProtection) {
                if (TimeUtil.now() - CheckTimer.lastTickTime <= 250) {
                    //部分检测清零违例度
                    if (checkType in setOf(
                            CheckPhase.KILLAURA,
                            CheckPhase.HITBOX,
                            CheckPhase.MOVE,
                            CheckPhase.BADPACKETS,
                            CheckPhase.INTERACT,
                            CheckPhase.BLOCK,
                            CheckPhase.PHASE,
                            CheckPhase.ELYTRA
                        )
                    ) {
                        violations = 0
                    }
                    ConsoleLogger.log(
                        decryptString(9131, 17502) + checkType.getCheckName() +
                                decryptString(9132, -18346) + playerData.getName() +
                                decryptString(9120, -13841)
                    )
                }
            }

            val playerName = player.name
            val checkName = checkType.getCheckName()
            val ping = PingUtil.getPing(player)
            val tps = DoubleFormat.round(TpsUtil.getTps(), 2)
            // Read before addViolation at the end of run, so this is a preview of the total: 4
            // stored plus 2 now shows 6.
            val toVL = violations + violationManager.getViolations(checkType)
            val lagPoints = playerData.lagPoints.toInt()

            // Each placeholder token in Messages.alertFormat is replaced by one value; the
            // finished text feeds both the in-game alerts and the log.
            val format = Messages.alertFormat
                .replace(decryptString(9133, 17140), playerName)
                .replace(decryptString(9128, -27054), checkName)
                .replace(decryptString(9122, 2362), message)
                .replace(decryptString(9121, 26791), violations.toString())
                .replace(decryptString(9134, -13139), toVL.toString())
                .replace(decryptString(9135, 4611), ping.toString())
                .replace(decryptString(9129, 2750), tps.toString())
                .replace(decryptString(9125, 674), component)
                .replace(decryptString(9130, -16017), playerData.getClientInfo().getLabel())
                .replace(decryptString(9123, -29970), lagPoints.toString())

            // Every receiver with alerts enabled gets the alert, unless it has an alert target
            // that is a different player.
            playerDataManager.getPlayerDataMap().values.forEach {
                if (it.isAlertsEnabled()) {
                    // return@forEach skips only this receiver; the loop carries on with the rest.
                    if (it.getAlertTarget() != null && player.uniqueId != it.getAlertTarget()) return@forEach
                    it.getPlayer().sendMessage(Messages.alertPrefix + format)
                }
            }

            // The file write runs on asyncPool, so logging does not hold up the thread that runs
            // this task.
            if (PluginInfo.logViolations)
                Matrix.getInstance().asyncPool.execute(Runnable {
                    Matrix.getInstance().matrixLogger.log(format)
                })

            //增加违例度
            violationManager.addViolation(playerData, checkType, violations, component, message)
            //end task
        }

        /**
         * init decodes two blocks into encryptedStrings; the second starts at the count returned
         * by the first, so together they fill the 13 slots in order.
         */
        companion object {
            private val TASK_STRING_MASKS = intArrayOf(17, 30, 86, 93, 15, 100, 68)
            private val TASK_STRING_KEYS = intArrayOf(
                208, 20, 252, 239, 205, 27, 153, 186, 197, 36, 81, 1, 132, 254, 112, 35,
                214, 195, 52, 211, 250, 129, 242, 61, 7, 47, 85, 144, 126, 149, 164, 19,
                18, 150, 247, 167, 169, 159, 251, 139, 175, 155, 181, 199, 249, 210, 183, 174,
                171, 11, 53, 215, 93, 30, 140, 96, 176, 107, 133, 177, 58, 223, 24, 213,
                221, 246, 244, 5, 120, 154, 245, 233, 189, 143, 227, 16, 28, 125, 134, 87,
                173, 76, 33, 226, 131, 160, 142, 151, 206, 178, 114, 22, 217, 253, 71, 135,
                75, 196, 179, 38, 2, 51, 121, 49, 104, 243, 91, 203, 100, 241, 106, 236,
                128, 218, 110, 89, 43, 165, 191, 137, 82, 136, 67, 68, 152, 42, 41, 200,
                86, 157, 32, 72, 115, 163, 116, 56, 29, 168, 127, 37, 192, 212, 184, 117,
                14, 73, 97, 98, 113, 60, 146, 158, 69, 48, 40, 8, 187, 65, 23, 240,
                4, 119, 255, 102, 156, 204, 207, 193, 34, 130, 228, 180, 111, 166, 235, 170,
                225, 46, 39, 216, 88, 6, 99, 161, 101, 124, 224, 0, 78, 21, 54, 12,
                74, 172, 50, 84, 232, 80, 55, 57, 45, 190, 147, 25, 201, 148, 122, 79,
                70, 105, 248, 108, 31, 141, 118, 83, 9, 26, 103, 219, 77, 198, 185, 66,
                145, 202, 209, 182, 123, 231, 230, 229, 138, 222, 92, 62, 237, 162, 17, 64,
                109, 3, 44, 95, 194, 188, 238, 13, 90, 220, 94, 63, 59, 234, 15, 10
            )
            /**
             * decryptedStrings caches each decoded entry by the same index, so each entry is
             * decoded at most once.
             */
            private val encryptedStrings = arrayOfNulls<String>(13)
            private val decryptedStrings = arrayOfNulls<String>(13)

            init {
                val count = decodeStringBlock("", 5, 87, TASK_STRING_MASKS, encryptedStrings, 0)
                decodeStringBlock("", 9, 117, TASK_STRING_MASKS, encryptedStrings, count)
            }

            /**
             * The id is XORed with a fixed value and cut to 16 bits to give the array index, which
             * must land in 0..12.
             */
            private fun decryptString(id: Int, seed: Int): String =
                decryptCachedString((id xor 0x23a9) and 0xffff, seed, encryptedStrings, decryptedStrings, TASK_STRING_KEYS)
        }
    }

    /**
     * strings is only stored and returned here; the decode tables below are separate and serve
     * decryptString.
     */
    companion object {
        private var strings: Array<String>? = null
        fun getStrings() = strings
        fun setStrings(value: Array<String>?) {
            strings = value
        }

        private val STRING_MASKS = intArrayOf(114, 58, 32, 85, 97, 73, 69)
        private val STRING_KEYS = intArrayOf(
            149, 30, 51, 56, 192, 175, 241, 194, 12, 154, 102, 62, 136, 160, 8, 120,
            141, 68, 166, 3, 249, 122, 96, 233, 114, 11, 183, 58, 179, 119, 207, 65,
            39, 1, 81, 215, 117, 52, 131, 245, 157, 21, 206, 223, 244, 193, 252, 104,
            84, 227, 150, 82, 212, 10, 90, 138, 97, 228, 24, 53, 55, 6, 20, 71,
            231, 201, 118, 145, 225, 168, 238, 184, 153, 77, 16, 208, 69, 37, 226, 135,
            180, 199, 75, 128, 144, 246, 41, 213, 240, 188, 173, 49, 222, 91, 98, 167,
            93, 218, 121, 109, 197, 36, 189, 116, 61, 106, 195, 156, 205, 44, 164, 105,
            242, 254, 174, 185, 26, 187, 198, 200, 86, 124, 169, 83, 18, 63, 146, 74,
            28, 171, 73, 196, 15, 159, 25, 5, 57, 47, 248, 170, 203, 35, 216, 234,
            255, 251, 33, 103, 172, 2, 48, 126, 13, 67, 152, 253, 163, 95, 89, 134,
            79, 137, 9, 191, 7, 236, 0, 161, 38, 87, 34, 14, 181, 132, 237, 72,
            243, 101, 45, 235, 214, 178, 127, 66, 142, 177, 230, 108, 107, 112, 85, 229,
            29, 133, 182, 59, 148, 115, 210, 22, 202, 129, 60, 111, 162, 247, 147, 143,
            224, 92, 27, 31, 50, 250, 40, 94, 155, 46, 165, 140, 80, 113, 211, 110,
            88, 54, 125, 190, 221, 130, 209, 219, 23, 99, 43, 186, 176, 217, 158, 64,
            123, 32, 232, 19, 70, 151, 204, 239, 78, 139, 100, 76, 4, 42, 17, 220
        )
        private val encryptedStrings = arrayOfNulls<String>(8)
        private val decryptedStrings = arrayOfNulls<String>(8)

        init {
            val count = decodeStringBlock("", 18, 111, STRING_MASKS, encryptedStrings, 0)
            decodeStringBlock("", 19, 74, STRING_MASKS, encryptedStrings, count)
        }

        /**
         * Same index scheme as FlagTask's, with 8 slots and its own key table.
         */
        private fun decryptString(id: Int, seed: Int): String =
            decryptCachedString((id xor 0xffffcb15.toInt()) and 0xffff, seed, encryptedStrings, decryptedStrings, STRING_KEYS)
    }

    /**
     * Null until assigned; getCheckConfig, flag and tryFlag throw if it is still null.
     */
    var checkType: CheckPhase? = null

    //flag计数
    private var flagCount = 0
    //flag计数最后一次重置时间

    private var lastResetFPS: Long = 0

    fun getPlayer() = playerData.getPlayer()

    fun getPlayerData() = playerData

    fun getLagPoints() = playerData.lagPoints.toInt()

    fun getLagLevel() = LagLevel.fromLagPoints(getLagPoints())

    /**
     * Throws if checkType has not been set.
     */
    fun getCheckConfig(): ConfigurationSection? = checkType!!.getConfigHolder().getSection()

    fun getViolationLevel() = playerData.getViolationManager().getViolations(checkType)

    /**
     * Rate limit: each call counts up, and a call more than 1000 ms after the last reset sets the
     * count back to 0. Within a window, the resetting call plus the next 50 go through, and later
     * calls return early.
     */
    fun flag(component: String, message: String, violations: Int) {
        if (violations < 0) return
        flagCount++
        if (TimeUtil.now() - lastResetFPS > 1000) {
            flagCount = 0
            lastResetFPS = TimeUtil.now()
        }

        if (flagCount > 50) return
        if (getPlayer() == null) return
        // Components listed in PluginInfo.ignoredComponents never produce a violation.
        if (PluginInfo.ignoredComponents?.contains(component) == true) return
        if (playerData.isExempt(checkType)) return

        var violationsWraped = violations
        // A configured amount for the component replaces the caller's value completely, including
        // 0.
        if (PluginInfo.componentViolations?.get(component) != null) {
            violationsWraped = PluginInfo.componentViolations!![component]!!
        }
        if (PluginInfo.tpsProtection) {
            // When TPS is at or below minTps, the listed phases have their amount halved by
            // integer division (3 becomes 1), and a console line is written for any phase.
            if (TpsUtil.getTps() <= PluginInfo.minTps) {
                if (checkType in setOf<CheckPhase?>(
                        CheckPhase.MOVE, CheckPhase.BADPACKETS,
                        CheckPhase.INTERACT, CheckPhase.BLOCK, CheckPhase.PHASE
                    )
                ) {
                    violationsWraped /= 2
                }

                ConsoleLogger.log(
                    decryptString(-13545, -12384) + checkType!!.getCheckName() +
                            decryptString(-13546, -9544) + playerData.getName() +
                            decryptString(-13549, 10963)
                )
            }
        }

        val playerDataManager = Matrix.getInstance().playerDataManager
        val violationManager = playerData.getViolationManager()
        val checkManager = playerData.getCheckManager()
        // Throws a NullPointerException with a message if either manager is missing, before the
        // event is fired.
        Objects.requireNonNull(violationManager, decryptString(-13551, -14229))
        Objects.requireNonNull(checkManager, decryptString(-13547, -18257))

        // 调用API事件
        // Call API event
        val event =
            PlayerViolationEvent(playerData.getPlayer(), component, this.checkType!!.getApiType(), message, violationsWraped)
        // Listeners can cancel the flag or change its amount; everything after this uses the
        // amount the event holds.
        Bukkit.getPluginManager().callEvent(event)
        if (event.isCancelled) return
        violationsWraped = event.violations

        // Notify the other checks of this player.
        // 通知该玩家的其他检测器。
        checkManager.getChecks().forEach { if (it !== this && it != null) it.onFlag(this, component, message, violationsWraped) }

        //玩家掉线
        //player left game
        val player = getPlayer() ?: return

        //添加历史
        //add history.
        playerData.getHistory().add(checkType!!.getCheckName() + decryptString(-13548, -6062) + message)

        // 开始任务
        // start task
        Bukkit.getScheduler().runTask(
            Matrix.getInstance(),
            FlagTask(
                player,
                checkType!!,
                violationsWraped,
                component,
                message,
                playerData,
                playerDataManager,
                violationManager
            )
        )
    }

    /**
     * Follows flag with these differences: it uses System.currentTimeMillis, zeroes the amount for
     * every phase under low TPS and logs nothing, does not require the managers to be non-null,
     * and adds no history entry. It returns true when a task is scheduled or the rate limit is
     * hit.
     */
    fun tryFlag(component: String, message: String, violations: Int): Boolean {
        if (violations < 0) return false
        flagCount++
        if (System.currentTimeMillis() - lastResetFPS > 1000) {
            flagCount = 0
            lastResetFPS = System.currentTimeMillis()
        }

        // Rate-limited calls report true even though no task is scheduled.
        if (flagCount > 50) return true
        if (getPlayer() == null) return false
        if (PluginInfo.ignoredComponents?.contains(component) == true) return false
        if (playerData.isExempt(checkType)) return false

        var violationsWraped = violations
        if (PluginInfo.componentViolations?.get(component) != null) {
            violationsWraped = PluginInfo.componentViolations!![component]!!
        }
        if (PluginInfo.tpsProtection) {
            if (TpsUtil.getTps() <= PluginInfo.minTps) {
                // The amount becomes 0, but the event, the notification of other checks and the
                // task still go ahead.
                violationsWraped = 0
            }
        }

        val playerDataManager = Matrix.getInstance().playerDataManager
        val violationManager = playerData.getViolationManager()

        // 调用API事件
        // Call API event
        val event =
            PlayerViolationEvent(playerData.getPlayer(), component, this.checkType!!.getApiType(), message, violationsWraped)
        Bukkit.getPluginManager().callEvent(event)
        if (event.isCancelled) return false
        violationsWraped = event.violations

        // Notify the other checks of this player.
        // 通知该玩家的其他检测器。
        playerData.getCheckManager().getChecks().forEach { if (it !== this && it != null) it.onFlag(this, component, message, violationsWraped) }

        //玩家掉线
        //player left game
        val player = getPlayer() ?: return false

        // 开始任务
        // start task
        Bukkit.getScheduler().runTask(
            Matrix.getInstance(),
            FlagTask(
                player,
                checkType!!,
                violationsWraped,
                component,
                message,
                playerData,
                playerDataManager,
                violationManager
            )
        )
        // Reached only once a FlagTask has been handed to the scheduler.
        return true
    }

    /**
     * Called on each other check of the same player when this one flags; the default does nothing.
     */
    open fun onFlag(check: Check, component: String, message: String, violations: Int) {}

    open fun loadConfig() {}

    /**
     * Equality includes flagCount and lastResetFPS, so two checks that were equal can stop being
     * equal once either one is flagged.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is Check) return false
        if (!other.canEqual(this)) return false
        if (flagCount != other.flagCount) return false
        if (lastResetFPS != other.lastResetFPS) return false
        if (getPlayerData() != other.getPlayerData()) return false
        return checkType == other.checkType
    }

    /**
     * Subclasses override this so equals stays symmetric across check types.
     */
    protected open fun canEqual(other: Any?): Boolean = other is Check

    /**
     * Hashes the fields that equals compares, with prime 59; a null checkType contributes 43, and
     * the value changes when flag or tryFlag updates the counters.
     */
    override fun hashCode(): Int {
        val prime = 59
        var result = 1
        result = result * prime + flagCount
        // Folds the 64-bit time into 32 bits by XORing its high half onto its low half.
        result = result * prime + (lastResetFPS ushr 32 xor lastResetFPS).toInt()
        result = result * prime + getPlayerData().hashCode()
        result = result * prime + (checkType?.hashCode() ?: 43)
        return result
    }
}

// Decodes one block of packed strings: each entry is XOR-masked and followed by the length of the next entry.
private fun decodeStringBlock(
    data: String,
    firstLength: Int,
    key: Int,
    masks: IntArray,
    out: Array<String?>,
    start: Int
): Int {
    // Each entry is followed by one char that gives the length of the next entry, and the returned
    // count is the next free slot in out.
    var count = start
    var position = 0
    var length = firstLength
    while (true) {
        val chars = data.substring(position, position + length).toCharArray()
        for (index in chars.indices) {
            // index restarts at 0 for each entry, so the mask cycle over masks[0..6] begins fresh
            // for every entry.
            chars[index] = (chars[index].code xor (key xor masks[index % 7])).toChar()
        }
        out[count++] = String(chars).intern()
        position += length
        // Stops once position reaches the end, so data must end exactly after a complete entry.
        if (position >= data.length) return count
        length = data[position].code
        position++
    }
}

// Decrypts a packed string on first use and caches the result.
private fun decryptCachedString(
    index: Int,
    seed: Int,
    encrypted: Array<String?>,
    cache: Array<String?>,
    keys: IntArray
): String {
    // A cached result is returned at once; the decode below runs only on the first request for an
    // index.
    cache[index]?.let { return it }
    val chars = encrypted[index]!!.toCharArray()
    // The low byte of the first char picks the key from the 256-entry table.
    val key = keys[chars[0].code and 0xff]
    // The even and odd starting keys are the seed's low and high bytes minus the key, wrapped into
    // 0..255. For example, a low byte of 10 with key 30 gives -20, which becomes 236.
    var even = (seed and 0xff) - key
    if (even < 0) {
        even += 256
    }
    var odd = ((seed and 0xffff) ushr 8) - key
    if (odd < 0) {
        odd += 256
    }
    // Even and odd positions use separate running keys; after each char, its key is rotated right
    // by 3 within 8 bits and XORed with the decoded char, so each char depends on the earlier
    // chars of the same parity.
    for (position in chars.indices) {
        if (position % 2 == 0) {
            chars[position] = (chars[position].code xor even).toChar()
            even = ((even ushr 3 or (even shl 5)) xor chars[position].code) and 0xff
        } else {
            chars[position] = (chars[position].code xor odd).toChar()
            odd = ((odd ushr 3 or (odd shl 5)) xor chars[position].code) and 0xff
        }
    }
    // Interned and stored so later calls with this index return the same instance.
    val result = String(chars).intern()
    cache[index] = result
    return result
}
