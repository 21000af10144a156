/*
 * Builds, for one player's data, an ordered list of FlagCheck instances, choosing some of them by
 * the server's minor version and the verbose setting. Callers can then read that list or look up
 * one check by its exact class. The constructor does all the work: it fills the list, then asks
 * every check to load its config, but only in the first manager built while the companion flag is
 * unset. That configLoaded flag lives in the companion, so all managers share this once-only
 * state.
 */
package me.quanebex.matrix

class CheckManager
    /*
     * 创建一个检测管理器
     */
constructor(private val playerData: PlayerData) {
    // Holds checks in the order they were added; getChecks returns this order, and get returns the
    // first exact class match in it.
    private val checks = ArrayList<FlagCheck>()

    init {
        checks.add(FirstBaseCheck(playerData))
        checks.add(SecondBaseCheck(playerData))
        checks.add(ThirdBaseCheck(playerData))
        checks.add(FourthBaseCheck(playerData))
        checks.add(FifthBaseCheck(playerData))
        checks.add(SixthBaseCheck(playerData))
        addCheck(SeventhBaseCheck(playerData))
        if (MatrixConfig.verbose) {
            addCheck(VerboseOnlyCheck(playerData))
        } else {
            addCheck(NonVerboseCheck(playerData))
        }
        checks.add(FirstMainCheck(playerData))
        checks.add(SecondMainCheck(playerData))
        checks.add(ThirdMainCheck(playerData))
        checks.add(FourthMainCheck(playerData))
        checks.add(FifthMainCheck(playerData))
        checks.add(SixthMainCheck(playerData))
        checks.add(SeventhMainCheck(playerData))
        checks.add(EighthMainCheck(playerData))
        checks.add(NinthMainCheck(playerData))
        checks.add(TenthMainCheck(playerData))
        checks.add(EleventhMainCheck(playerData))
        addCheck(TwelfthMainCheck(playerData))
        // Exactly one of PreV17Check or V17Check is added: minor 16 takes PreV17Check, while 17
        // and above take V17Check.
        if (ServerVersion.minor() < 17) {//1-16
            addCheck(PreV17Check(playerData))
        } else {//1-17
            addCheck(V17Check(playerData))
        }
        checks.add(FirstMidCheck(playerData))
        if (ServerVersion.minor() >= 9)
            addCheck(FirstV9Check(playerData))
        checks.add(SecondMidCheck(playerData))
        checks.add(ThirdMidCheck(playerData))
        checks.add(FourthMidCheck(playerData))
        checks.add(FifthMidCheck(playerData))
        checks.add(SixthMidCheck(playerData))
        checks.add(SeventhMidCheck(playerData))
        checks.add(EighthMidCheck(playerData))
        checks.add(NinthMidCheck(playerData))
        checks.add(TenthMidCheck(playerData))
        checks.add(EleventhMidCheck(playerData))
        if (ServerVersion.minor() >= 13)
            addCheck(V13Check(playerData))
        addCheck(TwelfthMidCheck(playerData))
        if (ServerVersion.minor() >= 9) {
            addCheck(SecondV9Check(playerData))
            addCheck(ThirdV9Check(playerData))
            addCheck(FourthV9Check(playerData))
        }
        // Worked case: on minor 8 the three V8 checks are added and every V9, V12 and V13 check is
        // skipped; on minor 12 the V9 and V12 checks are added but not V13.
        if (ServerVersion.minor() == 8) {
            checks.add(FirstV8Check(playerData))
            checks.add(SecondV8Check(playerData))
            checks.add(ThirdV8Check(playerData))
        }
        checks.add(FirstLateCheck(playerData))
        checks.add(SecondLateCheck(playerData))
        checks.add(ThirdLateCheck(playerData))
        if (ServerVersion.minor() >= 12) {
            addCheck(V12Check(playerData))
        }
        checks.add(FourthLateCheck(playerData))
        checks.add(FifthLateCheck(playerData))
        checks.add(SixthLateCheck(playerData))
        checks.add(SeventhLateCheck(playerData))
        checks.add(EighthLateCheck(playerData))
        if (ServerVersion.minor() >= 9)
            addCheck(FifthV9Check(playerData))
        checks.add(FirstFinalCheck(playerData))
        checks.add(SecondFinalCheck(playerData))
        checks.add(ThirdFinalCheck(playerData))
        checks.add(FourthFinalCheck(playerData))
        checks.add(FifthFinalCheck(playerData))
        checks.add(SixthFinalCheck(playerData))
        checks.add(SeventhFinalCheck(playerData))
        checks.add(EighthFinalCheck(playerData))
        checks.add(NinthFinalCheck(playerData))
        checks.add(TenthFinalCheck(playerData))
        checks.add(EleventhFinalCheck(playerData))
        checks.add(TwelfthFinalCheck(playerData))
        checks.add(ThirteenthFinalCheck(playerData))
        // configs are loaded only by the first manager created
        if (!configLoaded) {
            try {
                // If one loadConfig throws, the loop stops, so checks after it in the list are not
                // loaded.
                checks.forEach { it.loadConfig() }
            } catch (e: Exception) {
                e.printStackTrace()
                Matrix.log(decodedKey)
            }
        }
        // Set even when loading threw, so later managers do not retry a failed load.
        configLoaded = true
    }

    /*
     * 添加检测类
     */
    private fun addCheck(check: FlagCheck) {
        checks.add(check)
    }

    /*
     * 返回这个管理器的检测列表
     */
    fun getChecks(): List<FlagCheck> {
        // Returns the backing list itself, not a copy, typed as read-only.
        return checks
    }

    /*
     * 获得玩家信息
     */
    fun getPlayerData(): PlayerData {
        return playerData
    }

    /*
     * 获得检测类
     */
    operator fun <T : FlagCheck> get(clazz: Class<T>): T? {
        for (check in checks) {
            // Compares exact runtime classes, so an instance of a subclass of clazz does not
            // match; with no match the result is null.
            if (check::class.java == clazz) {
                return check as T
            }
        }
        return null
    }

    companion object {
        /**
         * JvmField exposes the flag to Java code as a plain static field with no getter or setter.
         */
        @JvmField
        var configLoaded = false

        // message decoded once at class load
        private val decodedKey = String("".toCharArray().mapIndexed { i, c -> (c.toInt() xor(47 xor intArrayOf(124,69,16,118,37,120,116)[i%7])).toChar() }.toCharArray()).intern()
    }
}
