package me.quanebex.matrix

class CheckManager(val playerData: PlayerData2) {
    val checks = mutableListOf<AbstractCheck>()

    init {
        addCheck(FirstCheck(playerData))
        addCheck(SecondCheck(playerData))
        addCheck(BadPacketsMovementCheck(playerData))
        addCheck(ThirdCheck(playerData))
        addCheck(FourthCheck(playerData))
        addCheck(FifthCheck(playerData))
        if (ConfigLoader.debugMode) {
            addCheck(DebugModeCheck(playerData))
        } else {
            addCheck(DefaultModeCheck(playerData))
        }
        addCheck(SixthCheck(playerData))
        addCheck(SeventhCheck(playerData))
        addCheck(EighthCheck(playerData))
        addCheck(NinthCheck(playerData))
        addCheck(TenthCheck(playerData))
        addCheck(EleventhCheck(playerData))
        addCheck(TwelfthCheck(playerData))
        addCheck(ThirteenthCheck(playerData))
        addCheck(FourteenthCheck(playerData))
        addCheck(FifteenthCheck(playerData))
        addCheck(SixteenthCheck(playerData))
        addCheck(SeventeenthCheck(playerData))
        if (ServerVersion.minorVersion >= 17) {
            addCheck(ModernServerCheck(playerData))
        } else {
            addCheck(LegacyServerCheck(playerData))
        }
        addCheck(EighteenthCheck(playerData))
        if (ServerVersion.minorVersion >= 9) {
            addCheck(NineteenthCheck(playerData))
        }
        addCheck(TwentiethCheck(playerData))
        addCheck(TwentyFirstCheck(playerData))
        addCheck(TwentySecondCheck(playerData))
        addCheck(TwentyThirdCheck(playerData))
        addCheck(TwentyFourthCheck(playerData))
        addCheck(TwentyFifthCheck(playerData))
        addCheck(TwentySixthCheck(playerData))
        addCheck(TwentySeventhCheck(playerData))
        addCheck(TwentyEighthCheck(playerData))
        addCheck(TwentyNinthCheck(playerData))

        if (ServerVersion.minorVersion >= 13) {
            addCheck(ThirtiethCheck(playerData))
        }

        addCheck(ThirtyFirstCheck(playerData))

        if (ServerVersion.minorVersion >= 9) {
            addCheck(ThirtySecondCheck(playerData))
            addCheck(ThirtyThirdCheck(playerData))
            addCheck(ThirtyFourthCheck(playerData))
        }

        if (ServerVersion.minorVersion == 8) {
            addCheck(ThirtyFifthCheck(playerData))
            addCheck(ThirtySixthCheck(playerData))
            addCheck(ThirtySeventhCheck(playerData))
        }
        addCheck(ThirtyEighthCheck(playerData))
        addCheck(ThirtyNinthCheck(playerData))
        addCheck(FortiethCheck(playerData))

        if (ServerVersion.minorVersion >= 12) {
            addCheck(FortyFirstCheck(playerData))
        }
        addCheck(FortySecondCheck(playerData))
        addCheck(FortyThirdCheck(playerData))
        addCheck(FortyFourthCheck(playerData))
        addCheck(FortyFifthCheck(playerData))
        addCheck(FortySixthCheck(playerData))

        if (ServerVersion.minorVersion >= 9) {
            addCheck(FortySeventhCheck(playerData))
        }
        addCheck(FortyEighthCheck(playerData))
        addCheck(FortyNinthCheck(playerData))
        addCheck(FiftiethCheck(playerData))
        addCheck(FiftyFirstCheck(playerData))
        addCheck(FiftySecondCheck(playerData))
        addCheck(FiftyThirdCheck(playerData))
        addCheck(FiftyFourthCheck(playerData))
        addCheck(FiftyFifthCheck(playerData))
        addCheck(FiftySixthCheck(playerData))
        addCheck(FiftySeventhCheck(playerData))
        addCheck(FiftyEighthCheck(playerData))
        addCheck(FiftyNinthCheck(playerData))
        addCheck(SixtiethCheck(playerData))

        if (!loaded) {
            try {
                checks.forEach(AbstractCheck::loadConfig)
            }catch (e: Exception) {
                e.printStackTrace()
                Matrix.log(loadErrorMessage)
            }
            loaded = true
        }
    }

    private fun addCheck(check: AbstractCheck) = checks.add(check)

    @Suppress("UNCHECKED_CAST")
    fun <T : AbstractCheck> getCheck(check: Class<T>): T? {
        checks.forEach {
            if (it::class.java == check) {
                return it as T
            }
        }

        return null
    }

    companion object {
        @JvmField
        var loaded = false

        private val loadErrorMessage = decode("")

        // XORs each character with 111 and a repeating seven-value key
        private fun decode(encoded: String): String {
            val key = intArrayOf(
                120,
                22,
                64,
                85,
                36,
                52,
                124
            )
            val chars = encoded.toCharArray()
            for (i in chars.indices) {
                chars[i] = (chars[i].code xor (111 xor key[i % 7])).toChar()
            }
            return String(chars).intern()
        }
    }
}
