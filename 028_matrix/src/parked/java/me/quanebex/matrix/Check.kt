package me.quanebex.matrix

import me.quanebex.matrix.api.events.PlayerViolationEvent
import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics
import org.bukkit.Bukkit
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.entity.Player

abstract class Check(val playerData: PlayerData): Flaggable, ViolationListener {
    companion object {
        @JvmStatic
        var stamp: String? = ""
        private const val MAX_WINDOW_COUNT = 50

        private val encodedStrings: Array<String?> = arrayOfNulls(8)
        private val decodedStrings: Array<String?> = arrayOfNulls(8)

        init {
            val next = unpackStrings("", '\u000b'.code, 12, encodedStrings, 0)
            unpackStrings("", '\u000f'.code, 69, encodedStrings, next)
        }

        /**
         * Splits a length-prefixed blob into chunks and unmasks each chunk with the given key.
         * Returns the next free index of the target array.
         */
        private fun unpackStrings(blob: String, firstLength: Int, key: Int, target: Array<String?>, start: Int): Int {
            var index = start
            var length = firstLength
            var position = -1
            while (true) {
                position++
                val chars = blob.substring(position, position + length).toCharArray()
                for (j in chars.indices) {
                    val mask = when (j % 7) {
                        0 -> 114
                        1 -> 75
                        2 -> 19
                        3 -> 90
                        4 -> 97
                        5 -> 38
                        else -> 89
                    }
                    chars[j] = (chars[j].code xor (key xor mask)).toChar()
                }
                target[index++] = String(chars).intern()
                position += length
                if (position >= blob.length) {
                    return index
                }
                length = blob[position].code
            }
        }

        /**
         * Decodes the stored string with the given id once and caches the result.
         */
        private fun decryptString(id: Int, seed: Int): String {
            val index = (id xor 0xcfd) and 0xffff
            if (decodedStrings[index] == null) {
                val chars = encodedStrings[index]!!.toCharArray()
                val base = when (chars[0].code and 0xff) {
                    0 -> 114; 1 -> 245; 2 -> 86; 3 -> 43; 4 -> 182; 5 -> 13; 6 -> 162; 7 -> 149
                    8 -> 166; 9 -> 123; 10 -> 10; 11 -> 57; 12 -> 232; 13 -> 238; 14 -> 147; 15 -> 148
                    16 -> 138; 17 -> 230; 18 -> 48; 19 -> 1; 20 -> 142; 21 -> 9; 22 -> 136; 23 -> 251
                    24 -> 191; 25 -> 240; 26 -> 40; 27 -> 130; 28 -> 39; 29 -> 22; 30 -> 208; 31 -> 135
                    32 -> 71; 33 -> 89; 34 -> 131; 35 -> 56; 36 -> 231; 37 -> 220; 38 -> 110; 39 -> 210
                    40 -> 94; 41 -> 99; 42 -> 252; 43 -> 124; 44 -> 204; 45 -> 76; 46 -> 173; 47 -> 120
                    48 -> 200; 49 -> 170; 50 -> 144; 51 -> 115; 52 -> 137; 53 -> 203; 54 -> 75; 55 -> 42
                    56 -> 239; 57 -> 60; 58 -> 74; 59 -> 178; 60 -> 93; 61 -> 223; 62 -> 77; 63 -> 155
                    64 -> 184; 65 -> 111; 66 -> 11; 67 -> 106; 68 -> 125; 69 -> 87; 70 -> 164; 71 -> 169
                    72 -> 140; 73 -> 101; 74 -> 121; 75 -> 225; 76 -> 244; 77 -> 103; 78 -> 35; 79 -> 36
                    80 -> 201; 81 -> 25; 82 -> 133; 83 -> 143; 84 -> 205; 85 -> 218; 86 -> 91; 87 -> 198
                    88 -> 221; 89 -> 229; 90 -> 53; 91 -> 171; 92 -> 227; 93 -> 73; 94 -> 233; 95 -> 24
                    96 -> 254; 97 -> 246; 98 -> 23; 99 -> 69; 100 -> 214; 101 -> 228; 102 -> 151; 103 -> 63
                    104 -> 197; 105 -> 126; 106 -> 185; 107 -> 226; 108 -> 62; 109 -> 157; 110 -> 172; 111 -> 90
                    112 -> 17; 113 -> 176; 114 -> 51; 115 -> 30; 116 -> 219; 117 -> 98; 118 -> 207; 119 -> 67
                    120 -> 249; 121 -> 145; 122 -> 175; 123 -> 190; 124 -> 179; 125 -> 97; 126 -> 180; 127 -> 0
                    128 -> 141; 129 -> 20; 130 -> 161; 131 -> 108; 132 -> 54; 133 -> 216; 134 -> 177; 135 -> 32
                    136 -> 243; 137 -> 100; 138 -> 27; 139 -> 16; 140 -> 113; 141 -> 49; 142 -> 146; 143 -> 102
                    144 -> 34; 145 -> 119; 146 -> 50; 147 -> 195; 148 -> 224; 149 -> 79; 150 -> 241; 151 -> 160
                    152 -> 45; 153 -> 107; 154 -> 5; 155 -> 235; 156 -> 52; 157 -> 242; 158 -> 237; 159 -> 84
                    160 -> 83; 161 -> 213; 162 -> 38; 163 -> 26; 164 -> 212; 165 -> 64; 166 -> 14; 167 -> 168
                    168 -> 118; 169 -> 187; 170 -> 156; 171 -> 199; 172 -> 82; 173 -> 59; 174 -> 58; 175 -> 81
                    176 -> 234; 177 -> 150; 178 -> 189; 179 -> 6; 180 -> 183; 181 -> 122; 182 -> 21; 183 -> 47
                    184 -> 41; 185 -> 19; 186 -> 3; 187 -> 37; 188 -> 112; 189 -> 78; 190 -> 222; 191 -> 65
                    192 -> 167; 193 -> 70; 194 -> 193; 195 -> 188; 196 -> 72; 197 -> 117; 198 -> 132; 199 -> 29
                    200 -> 2; 201 -> 109; 202 -> 128; 203 -> 236; 204 -> 158; 205 -> 96; 206 -> 46; 207 -> 88
                    208 -> 163; 209 -> 165; 210 -> 255; 211 -> 154; 212 -> 12; 213 -> 181; 214 -> 116; 215 -> 217
                    216 -> 192; 217 -> 31; 218 -> 153; 219 -> 253; 220 -> 196; 221 -> 104; 222 -> 85; 223 -> 105
                    224 -> 55; 225 -> 95; 226 -> 159; 227 -> 61; 228 -> 202; 229 -> 68; 230 -> 15; 231 -> 129
                    232 -> 174; 233 -> 250; 234 -> 248; 235 -> 209; 236 -> 139; 237 -> 127; 238 -> 28; 239 -> 152
                    240 -> 206; 241 -> 44; 242 -> 8; 243 -> 247; 244 -> 66; 245 -> 33; 246 -> 194; 247 -> 215
                    248 -> 18; 249 -> 7; 250 -> 4; 251 -> 134; 252 -> 186; 253 -> 92; 254 -> 211
                    else -> 80
                }
                var even = (seed and 0xff) - base
                if (even < 0) {
                    even += 256
                }
                var odd = ((seed and 0xffff) ushr 8) - base
                if (odd < 0) {
                    odd += 256
                }
                for (j in chars.indices) {
                    if (j % 2 == 0) {
                        chars[j] = (chars[j].code xor even).toChar()
                        even = (((even ushr 3) or (even shl 5)) xor chars[j].code) and 0xff
                    } else {
                        chars[j] = (chars[j].code xor odd).toChar()
                        odd = (((odd ushr 3) or (odd shl 5)) xor chars[j].code) and 0xff
                    }
                }
                decodedStrings[index] = String(chars).intern()
            }
            return decodedStrings[index]!!
        }
    }

    private var checkType: CheckType? = null

    /**
     * Time Window Counter
     * If counter is bigger than {MAX_WINDOW_COUNT(usually 50)} ignore following violations
     */
    private var violationCount = 0
    private var lastResetFPS = 0L

    fun getPlayer(): Player? {
        return playerData.player
    }


    /**
     * Handle a violation with the specified information.
     *
     * @param component The sub check that flagged.
     * @param message The debug information.
     * @param violations The amount to flag with.
     */
    fun handleViolation(component: String, message: String, violations: Int){
        var budgetVl = violations

        // Handle extreme circumstances by ignoring the violation.
        if (budgetVl < 0) {
            return
        }

        // Increment the flag count.
        violationCount++

        // Time passed since the flag count was last reset.
        val timeSinceStart = TimeUtil.now() - lastResetFPS

        // Reset the flag count once more than a second has passed.
        if (timeSinceStart > 1000) {

            // Reset the flag count.
            violationCount = 0
            // Update the reset time.
            lastResetFPS = TimeUtil.now()
        }

        // In the case of time window, stop the violation process.
        if (violationCount > MAX_WINDOW_COUNT) return
        // Stop here if player is offline
        if (playerData.player == null) return

        // Ignore subChecks
        if (Config.disabledComponents?.contains(component) == true) return

        // Stop here if player has the bypass permission.
        if (playerData.hasBypass(checkType)) return

        // A mapping used for differentiated violations, use modified amount
        Config.customViolations?.get(component)?.let {
            // Use the configured amount instead.
            budgetVl = it
        }

        if (Config.tpsProtection) {

            // In case of low TPS we may avoid flagging players for certain checks.
            if (TpsMonitor.currentTps() <= Config.minTps) {
                // Safety first, we shouldn't flag our player just because the TPS were lower than expected.
                val safe = listOf(
                    CheckType.MOVE,
                    CheckType.BADPACKETS,
                    CheckType.INTERACT,
                    CheckType.BLOCK,
                    CheckType.PHASE
                ).contains(checkType)

                if (safe) {
                    // Ignore the amount for these check types.
                    budgetVl = 0
                }

                // Report the problem caused by low TPS.
                Logger.log(decryptString(3322, 7632) + checkType!!.displayName + decryptString(3325, 11197) + playerData.playerName + decryptString(3321, 24529))

            }
        }

        val matrix = Matrix.getInstance()
        val playerDataManager = matrix.playerDataManager
        val violationManager = playerData.violationManager
        val checkManager = playerData.checkManager

        val event = PlayerViolationEvent(
            playerData.player,
            component,
            checkType!!.toApiType(),
            message,
            budgetVl
        )
        Bukkit.getPluginManager().callEvent(event)
        if (event.isCancelled) {
            return
        }
        budgetVl = event.violations

        for (it in checkManager.checks)
            if (it != this)
                it?.onViolation(this, component, message, budgetVl)


        val player = playerData.player ?: return

        // Create the alert task so we can schedule it.
        val taskRunnable = AlertTask(
            player,
            this.checkType!!,
            budgetVl,
            component,
            message,
            playerData,
            playerDataManager,
            violationManager)
        // Record the alert in the player's history.
        playerData.alertHistory.add(checkType!!.displayName + decryptString(3326, -5708) + message)
        // Run the alert on the next tick.
        Bukkit.getScheduler().runTask(matrix, taskRunnable)
    }

    /**
     * Try to handle a violation with the specified information if not exceeded thresh-hold.
     */
    fun tryViolation(component: String, message: String, violations: Int): Boolean {
        var budgetVl = violations

        // Handle extreme circumstances by ignoring the violation.
        if (budgetVl < 0) {
            return false
        }

        // Increment the flag count.
        violationCount++

        // Time passed since the flag count was last reset.
        val timeSinceStart = System.currentTimeMillis() - lastResetFPS

        // Reset the flag count once more than a second has passed.
        if (timeSinceStart > 1000) {
            // Reset the flag count.
            violationCount = 0
            // Update the reset time.
            lastResetFPS = System.currentTimeMillis()
        }

        // In the case of time window, stop the violation process.
        if (violationCount > MAX_WINDOW_COUNT) return true

        // Stop here if player is offline
        if (playerData.player == null) return false
        // Ignore subChecks
        if (Config.disabledComponents?.contains(component) == true) return false
        // Stop here if player has the bypass permission.
        if (playerData.hasBypass(checkType)) return false

        // A mapping used for differentiated violations, use modified amount
        Config.customViolations?.get(component)?.let {
            // Use the configured amount instead.
            budgetVl = it
        }
        // In case of low TPS we may avoid flagging players for certain checks.
        if (Config.tpsProtection && TpsMonitor.currentTps() <= Config.minTps) {
            // Ignore the amount while the TPS is low.
            budgetVl = 0
        }


        val matrix = Matrix.getInstance()
        val playerDataManager = matrix.playerDataManager
        val violationManager = playerData.violationManager

        val event = PlayerViolationEvent(playerData.player, component, checkType!!.toApiType(), message, budgetVl)
        Bukkit.getPluginManager().callEvent(event)
        if (event.isCancelled) {
            return false
        }
        budgetVl = event.violations

        for (it in playerData.checkManager.checks) if (it != this) it?.onViolation(this, component, message, budgetVl)

        val player = playerData.player ?: return false

        // Create the alert task so we can schedule it.
        val taskRunnable = AlertTask(player,
            this.checkType!!,
            budgetVl,
            component,
            message,
            playerData,
            playerDataManager,
            violationManager)
        // Run the alert on the next tick.
        Bukkit.getScheduler().runTask(matrix, taskRunnable)
        return true
    }

    override fun onViolation(check: Check, component: String, message: String, violations: Int){
    }

    /**
     * get violation thresh-hold for this check
     */
    fun getThreshold(): Int {
        return playerData.violationManager.getThreshold(checkType)
    }

    /**
     * get config section of this check type
     */
    val config: ConfigurationSection
        get() = this.checkType!!.configHolder.section

    /**
     * load values of this check from config section
     */
    open fun loadConfig(){

    }

    fun getDataValue(): Int {
        return playerData.lagPoints.toInt()
    }

    fun getCategory(): CheckCategory {
        return CheckCategory.fromValue(getDataValue())
    }

    override fun getCheckType(): CheckType? {
        return checkType
    }

    fun setCheckType(checkType: CheckType?) {
        this.checkType = checkType
    }



    class AlertTask(val player: Player,
                    val checkType: CheckType,
                    violations: Int,
                    val component: String,
                    val message: String,
                    val playerData: PlayerData?,
                    val playerDataManager: PlayerDataManager,
                    val violationManager: ViolationManager) : Runnable{
        var violations = violations
            private set

        init {
            if (Intrinsics.b() != null) {
                stamp = ""
            }
        }

        companion object {
            private val encodedTaskStrings: Array<String?> = arrayOfNulls(13)
            private val decodedTaskStrings: Array<String?> = arrayOfNulls(13)

            init {
                val next = unpackTaskStrings("", '\b'.code, 64, encodedTaskStrings, 0)
                unpackTaskStrings("", '\u0007'.code, 108, encodedTaskStrings, next)
            }

            /**
             * Splits a length-prefixed blob into chunks and unmasks each chunk with the given key.
             * Returns the next free index of the target array.
             */
            private fun unpackTaskStrings(blob: String, firstLength: Int, key: Int, target: Array<String?>, start: Int): Int {
                var index = start
                var length = firstLength
                var position = -1
                while (true) {
                    position++
                    val chars = blob.substring(position, position + length).toCharArray()
                    for (j in chars.indices) {
                        val mask = when (j % 7) {
                            0 -> 12
                            1 -> 43
                            2 -> 33
                            3 -> 126
                            4 -> 27
                            5 -> 46
                            else -> 106
                        }
                        chars[j] = (chars[j].code xor (key xor mask)).toChar()
                    }
                    target[index++] = String(chars).intern()
                    position += length
                    if (position >= blob.length) {
                        return index
                    }
                    length = blob[position].code
                }
            }

            /**
             * Decodes the stored string with the given id once and caches the result.
             */
            private fun decryptTaskString(id: Int, seed: Int): String {
                val index = (id xor 0xffffe198.toInt()) and 0xffff
                if (decodedTaskStrings[index] == null) {
                    val chars = encodedTaskStrings[index]!!.toCharArray()
                    val base = when (chars[0].code and 0xff) {
                        0 -> 160; 1 -> 246; 2 -> 9; 3 -> 240; 4 -> 190; 5 -> 155; 6 -> 196; 7 -> 59
                        8 -> 180; 9 -> 136; 10 -> 0; 11 -> 185; 12 -> 105; 13 -> 205; 14 -> 140; 15 -> 152
                        16 -> 225; 17 -> 13; 18 -> 84; 19 -> 206; 20 -> 91; 21 -> 254; 22 -> 128; 23 -> 143
                        24 -> 199; 25 -> 231; 26 -> 118; 27 -> 244; 28 -> 45; 29 -> 72; 30 -> 181; 31 -> 127
                        32 -> 228; 33 -> 174; 34 -> 79; 35 -> 99; 36 -> 73; 37 -> 189; 38 -> 145; 39 -> 222
                        40 -> 60; 41 -> 50; 42 -> 188; 43 -> 195; 44 -> 43; 45 -> 85; 46 -> 4; 47 -> 193
                        48 -> 137; 49 -> 250; 50 -> 230; 51 -> 165; 52 -> 208; 53 -> 47; 54 -> 239; 55 -> 103
                        56 -> 39; 57 -> 146; 58 -> 159; 59 -> 115; 60 -> 183; 61 -> 35; 62 -> 217; 63 -> 220
                        64 -> 237; 65 -> 113; 66 -> 6; 67 -> 10; 68 -> 25; 69 -> 56; 70 -> 64; 71 -> 86
                        72 -> 46; 73 -> 2; 74 -> 17; 75 -> 176; 76 -> 111; 77 -> 34; 78 -> 78; 79 -> 65
                        80 -> 89; 81 -> 66; 82 -> 62; 83 -> 171; 84 -> 108; 85 -> 44; 86 -> 69; 87 -> 58
                        88 -> 98; 89 -> 71; 90 -> 139; 91 -> 49; 92 -> 30; 93 -> 116; 94 -> 209; 95 -> 138
                        96 -> 162; 97 -> 38; 98 -> 194; 99 -> 184; 100 -> 177; 101 -> 166; 102 -> 80; 103 -> 123
                        104 -> 82; 105 -> 125; 106 -> 75; 107 -> 191; 108 -> 31; 109 -> 211; 110 -> 8; 111 -> 249
                        112 -> 112; 113 -> 41; 114 -> 255; 115 -> 24; 116 -> 81; 117 -> 107; 118 -> 218; 119 -> 247
                        120 -> 109; 121 -> 238; 122 -> 124; 123 -> 175; 124 -> 106; 125 -> 15; 126 -> 142; 127 -> 23
                        128 -> 114; 129 -> 213; 130 -> 120; 131 -> 76; 132 -> 131; 133 -> 28; 134 -> 192; 135 -> 53
                        136 -> 219; 137 -> 229; 138 -> 54; 139 -> 253; 140 -> 241; 141 -> 37; 142 -> 252; 143 -> 214
                        144 -> 141; 145 -> 179; 146 -> 61; 147 -> 235; 148 -> 40; 149 -> 163; 150 -> 233; 151 -> 203
                        152 -> 204; 153 -> 93; 154 -> 14; 155 -> 153; 156 -> 95; 157 -> 70; 158 -> 158; 159 -> 48
                        160 -> 169; 161 -> 147; 162 -> 7; 163 -> 11; 164 -> 94; 165 -> 151; 166 -> 221; 167 -> 236
                        168 -> 134; 169 -> 100; 170 -> 216; 171 -> 202; 172 -> 223; 173 -> 68; 174 -> 201; 175 -> 161
                        176 -> 226; 177 -> 77; 178 -> 172; 179 -> 96; 180 -> 207; 181 -> 33; 182 -> 144; 183 -> 251
                        184 -> 212; 185 -> 133; 186 -> 110; 187 -> 126; 188 -> 227; 189 -> 67; 190 -> 74; 191 -> 234
                        192 -> 149; 193 -> 20; 194 -> 198; 195 -> 135; 196 -> 19; 197 -> 243; 198 -> 3; 199 -> 232
                        200 -> 132; 201 -> 119; 202 -> 52; 203 -> 164; 204 -> 210; 205 -> 215; 206 -> 22; 207 -> 129
                        208 -> 101; 209 -> 130; 210 -> 224; 211 -> 168; 212 -> 92; 213 -> 88; 214 -> 5; 215 -> 187
                        216 -> 16; 217 -> 36; 218 -> 186; 219 -> 83; 220 -> 55; 221 -> 21; 222 -> 87; 223 -> 122
                        224 -> 170; 225 -> 167; 226 -> 51; 227 -> 97; 228 -> 173; 229 -> 26; 230 -> 200; 231 -> 157
                        232 -> 117; 233 -> 178; 234 -> 245; 235 -> 156; 236 -> 57; 237 -> 27; 238 -> 18; 239 -> 148
                        240 -> 1; 241 -> 121; 242 -> 150; 243 -> 182; 244 -> 32; 245 -> 154; 246 -> 29; 247 -> 248
                        248 -> 12; 249 -> 90; 250 -> 104; 251 -> 63; 252 -> 42; 253 -> 197; 254 -> 242
                        else -> 102
                    }
                    var even = (seed and 0xff) - base
                    if (even < 0) {
                        even += 256
                    }
                    var odd = ((seed and 0xffff) ushr 8) - base
                    if (odd < 0) {
                        odd += 256
                    }
                    for (j in chars.indices) {
                        if (j % 2 == 0) {
                            chars[j] = (chars[j].code xor even).toChar()
                            even = (((even ushr 3) or (even shl 5)) xor chars[j].code) and 0xff
                        } else {
                            chars[j] = (chars[j].code xor odd).toChar()
                            odd = (((odd ushr 3) or (odd shl 5)) xor chars[j].code) and 0xff
                        }
                    }
                    decodedTaskStrings[index] = String(chars).intern()
                }
                return decodedTaskStrings[index]!!
            }
        }

        override fun run() {
            // Do not run anything if the player is offline.
            if (player == null) return
            AlertTimer.tick()

            // While the server lags we may avoid flagging players for certain checks.
            if (Config.tpsProtection) {
                val after = TimeUtil.now() - AlertTimer.lastTick
                if (after <= Constants.maxAlertDelay) {
                    // Ignore the amount for these check types while the server lags.
                    if (listOf(
                            CheckType.KILLAURA, CheckType.HITBOX, CheckType.MOVE, CheckType.BADPACKETS, CheckType.INTERACT,
                            CheckType.BLOCK, CheckType.PHASE, CheckType.ELYTRA
                        ).contains(checkType)) {
                        violations = 0
                    }
                    // Report the lag.
                    Logger.log(decryptTaskString(-7783, -4184) + checkType.displayName + decryptTaskString(-7792, -31312) + playerData!!.playerName + decryptTaskString(-7791, 31944))

                }
            }

            // Create the alert message that will be sent to staff.

            val playerName = this.player.name
            val checkName = checkType.displayName
            val ping = PingUtil.getPing(this.player)
            val tps = MathUtil.round(TpsMonitor.currentTps(), 2)
            val toVL = this.violations + this.violationManager.getThreshold(this.checkType)
            val lagPoints = playerData!!.lagPoints.toInt()
            val format = MessageConfig.alertFormat.replace(decryptTaskString(-7784, -27047), playerName)
                .replace(decryptTaskString(-7789, 28743), checkName)
                .replace(decryptTaskString(-7781, 7608), message)
                .replace(decryptTaskString(-7780, -27147), violations.toString())
                .replace(decryptTaskString(-7788, -5294), toVL.toString())
                .replace(decryptTaskString(-7778, -5116), ping.toString())
                .replace(decryptTaskString(-7782, -30525), tps.toString())
                .replace(decryptTaskString(-7777, 31776), component)
                .replace(decryptTaskString(-7779, -10841), playerData.sessionInfo.description)
                .replace(decryptTaskString(-7790, 19664), lagPoints.toString())

            // Send the message to all staff members with alerts enabled.

            playerDataManager.playerDataMap.values.forEach{
                if (it.isAlertsEnabled && (it.alertTarget == null || it.alertTarget == this.player.uniqueId) ) it.player.sendMessage(MessageConfig.prefix + format)
            }

            // Log the alert that has just been sent if the option is enabled.
            if (Config.logAlerts) {
                Matrix.getInstance().asyncPool.execute {
                    Matrix.getInstance().matrixLogger.log(format)
                }
            }
            // Increment the flag count.

            violationManager.addViolation(playerData, checkType, violations, component, message)

        }
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        if (other !is Check) {
            return false
        }
        if (!other.canEqual(this)) {
            return false
        }
        if (violationCount != other.violationCount) {
            return false
        }
        if (lastResetFPS != other.lastResetFPS) {
            return false
        }
        if (playerData != other.playerData) {
            return false
        }
        val `this$checkType`: Any? = checkType
        val `other$checkType`: Any? = other.checkType
        if (`this$checkType` == null) {
            if (`other$checkType` != null) {
                return false
            }
        } else if (`this$checkType` != `other$checkType`) {
            return false
        }
        return true
    }

    protected open fun canEqual(other: Any?): Boolean {
        return other is Check
    }

    override fun hashCode(): Int {
        val PRIME = 59
        var result = 1
        result = result * PRIME + violationCount
        val `$lastResetFPS` = lastResetFPS
        result = result * PRIME + ((`$lastResetFPS` ushr 32) xor `$lastResetFPS`).toInt()
        result = result * PRIME + playerData.hashCode()
        val `$checkType` = checkType
        result = result * PRIME + (`$checkType`?.hashCode() ?: 43)
        return result
    }

}
