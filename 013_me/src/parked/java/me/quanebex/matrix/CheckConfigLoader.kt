/*
 * Reads the check configuration and applies it to each CheckType: the entry, enabled flag, display
 * name, violation levels, exemptions and commands per violation level. After the base load, it can
 * swap in the configuration held by a secondary ConfigFile2 when external sources are set, and it
 * calls reset() when the root keys fail a check. It then logs how many checks are enabled and
 * disabled, sets the static enabled and verbose flags, and runs the reload hooks last. Every key
 * and message comes from decodeString, which decodes entries from a table that the companion init
 * fills, and caches each result after its first use.
 */
package me.quanebex.matrix

class CheckConfigLoader : ConfigFile(decodeString(10843, -19047)) {
    /**
     * Loaded only inside load() and only when external configuration is turned on, so it can stay
     * without a configuration.
     */
    private val settings = ConfigFile2()

    override fun load() {
        super.load()
        if (Options.externalConfig && Options.externalSources != null && Options.externalSources.size > 0) {
            // The load is attempted only while no configuration is present, so later reloads reuse
            // the first one that succeeded; a failure is logged and then caught by the null check
            // below.
            if (settings.getConfiguration() == null) {
                try {
                    settings.load()
                } catch (e: Exception) {
                    e.printStackTrace()
                    Matrix.log(decodeString(10820, 11182))
                }
            }
            if (settings.getConfiguration() == null) {
                Matrix.log(decodeString(10817, -25761))
            } else {
                // Replaces the configuration that super.load() read, so every lookup after this
                // point reads the external source.
                configuration = settings.getConfiguration()
            }
        }

        // Resets when the first key is present or the second is missing; the loop below then reads
        // whatever configuration reset() leaves.
        if (configuration.contains(decodeString(10841, 11790)) || !configuration.contains(decodeString(10845, -20352))) {
            Matrix.log(decodeString(10833, -31456))
            Matrix.log(decodeString(10835, 29509))
            reset()
        }

        var amountEnable = 0
        var amountDisable = 0
        for (checkName in configuration.getKeys(false)) {
            // Keys that match no CheckType, or that are not sections, are skipped and counted in
            // neither total.
            val checkType = CheckType.getByName(checkName) ?: continue
            if (!configuration.isConfigurationSection(checkName)) continue

            val section = configuration.getConfigurationSection(checkName) ?: continue

            checkType.setEntry(CheckEntry(checkType, section))

            // A missing key defaults to true, so such checks count as enabled.
            val enable: Boolean = section.getBoolean(decodeString(10821, 27204), true)

            if (enable) {
                amountEnable++
            } else {
                amountDisable++
            }

            // The totals use the configured value before the BADPACKETS override, so a BADPACKETS
            // set to false is still logged as disabled.
            checkType.setEnabled(enable)
            // This check is always kept enabled
            if (checkType == CheckType.BADPACKETS) {
                checkType.setEnabled(true)
            }

            // Without the key, the display name from the previous load or the default stays.
            if (section.contains(decodeString(10818, 16065))) {
                checkType.setDisplayName(section.getString(decodeString(10842, 23625), decodeString(10836, -22729)))
            }
            // The maximum level defaults to 30. The alert level defaults to its current value, so
            // an absent key keeps it unchanged.
            checkType.setMaxViolationLevel(section.getInt(decodeString(10822, -12205), 30))
            checkType.setAlertViolationLevel(section.getInt(decodeString(10834, -8315), checkType.getAlertViolationLevel()))

            if (section.contains(decodeString(10844, -25455))) {
                // A HashSet drops duplicate names. When the key is absent, the exemptions are
                // cleared to null instead of kept.
                checkType.setExemptions(HashSet(section.getStringList(decodeString(10839, 163))))
                if (checkType.getExemptions().size > 0) {
                    Matrix.log(decodeString(10840, 5558) + checkType.getDisplayName() + decodeString(10823, 19040)
                            + checkType.getExemptions().joinToString(""))
                }
            } else {
                checkType.setExemptions(null)
            }

            // Commands per violation level
            val commandsMap: MutableMap<Int, List<String>?> = HashMap()
            // orEmpty() gives zero passes when the section is absent, which leaves an empty map.
            for (num in section.getConfigurationSection(decodeString(10825, 18712))?.getKeys(false).orEmpty()) {
                val commandsSection = section.getConfigurationSection(decodeString(10816, 10642))
                // A key such as "ten" is logged and skipped, while "10" maps to violation level
                // 10.
                if (!NumberUtils.isInteger(num)) {
                    Matrix.log(decodeString(10847, 29615) + checkName + decodeString(10819, -27181))
                    continue
                }
                val vl = num.toInt()
                // A single string becomes a one-item list. A value that is neither a string nor a
                // list gets no map entry.
                if (commandsSection!!.isString(num)) {
                    commandsMap[vl] = applyReplacementsToAll(listOf(commandsSection.getString(num)!!))
                } else if (commandsSection.isList(num)) {
                    commandsMap[vl] = applyReplacementsToAll(commandsSection.getStringList(num))
                }
            }
            // Replaces the commands from the previous load on every load, even with an empty map.
            checkType.setCommands(commandsMap)
        }

        Matrix.log(decodeString(10827, -2198) + amountEnable + decodeString(10846, 27552) + amountDisable + decodeString(10832, -12683))
        // Static fields shared by every caller. enabled defaults to true and verbose to false.
        enabled = configuration.getBoolean(decodeString(10824, -15157), true)
        verbose = configuration.getBoolean(decodeString(10838, -21222), false)
        if (verbose) {
            Matrix.log(decodeString(10837, 29506))
        }
        // Runs after every check type has been updated, so the hooks see the new values.
        ReloadHooks.run()
    }

    /**
     * Returns the same instance each time; it holds a configuration only if load() has loaded one.
     */
    fun getSettings(): ConfigFile2 {
        return settings
    }

    companion object {
        @JvmField
        var enabled = false

        @JvmField
        var verbose = false

        private val STRING_KEYS = intArrayOf(3, 86, 101, 7, 117, 25, 83)

        private val encodedStrings: Array<String?>
        private val decodedStrings = arrayOfNulls<String>(27)

        // Unpacks the encoded string constants from two length-prefixed blobs
        init {
            // Each chunk's length is the character just before it. Every character is xored with
            // salt xor STRING_KEYS[index % 7], and the result fills the next of the 27 slots.
            // After the first blob, a second blob is read with its own first length and salt, and
            // then the loop stops.
            val strings = arrayOfNulls<String>(27)
            var count = 0
            var blob = ""
            var length = blob.length
            var chunkLength = 'I'.code
            var position = -1
            var salt = 78
            var lastBlob = false
            while (true) {
                position++
                val chars = blob.substring(position, position + chunkLength).toCharArray()
                var index = 0
                do {
                    chars[index] = (chars[index].code xor (salt xor STRING_KEYS[index % 7])).toChar()
                    index++
                } while (index < chars.size)
                strings[count++] = String(chars).intern()
                position += chunkLength
                if (position < length) {
                    chunkLength = blob[position].code
                    continue
                }
                if (lastBlob) {
                    break
                }
                blob = ""
                length = blob.length
                chunkLength = '\u001b'.code
                position = -1
                salt = 29
                lastBlob = true
            }
            encodedStrings = strings
        }

        @JvmStatic
        fun applyReplacements(cmd: String): String {
            // Replacements run in map iteration order, each on the output of the last, so text a
            // replacement inserts can be rewritten by a later key. An empty map returns the input
            // unchanged.
            if (Messages.replacements.size > 0) {
                var r = cmd
                Messages.replacements.forEach { (key, value) -> r = r.replace(key, value) }
                return r
            }
            return cmd
        }

        @JvmStatic
        @Throws(Exception::class)
        fun applyReplacementsToAll(commands: List<String>?): List<String>? {
            // A null list is passed through as null; otherwise the order of the list is kept.
            if (commands == null) {
                return null
            }
            return commands.map { applyReplacements(it) }
        }

        private fun decodeString(paramInt: Int, paramInt2: Int): String {
            // The 16-bit slot index: 10833 xor 0x2a51 gives 0, and 10843 gives 10.
            val i = paramInt xor 0x2a51 and 65535
            if (decodedStrings[i] == null) {
                val arrayOfChar = encodedStrings[i]!!.toCharArray()

                val keyL = paramInt2 and 0xFF
                // The second argument is masked to 16 bits and split into its low and high bytes;
                // a negative value is masked the same way.
                val keyH = paramInt2 and 0xFFFF shr 8

                // The low byte of the first encoded character selects a table value. It is
                // subtracted mod 256 from both key bytes to seed two separate streams.
                val xorL = DECODE_TABLE[arrayOfChar[0].toInt() and 0xFF]
                var initL = (keyL - xorL) and 0xFF
                var initH = (keyH - xorL) and 0xFF

                for (idx in arrayOfChar.indices) {
                    val c: Char = arrayOfChar[idx]
                    // Even positions use the low stream and odd positions the high one. After each
                    // character, its stream is rotated left by 5 within 8 bits and xored with the
                    // decoded character.
                    if (idx % 2 == 0) {
                        arrayOfChar[idx] = (c.toInt() xor initL).toChar()
                        initL = ((initL shl 5) or (initL ushr 3))
                        initL = (initL xor arrayOfChar[idx].toInt()) and 0xFF
                    } else {
                        arrayOfChar[idx] = (c.toInt() xor initH).toChar()
                        initH = ((initH shl 5) or (initH ushr 3))
                        initH = (initH xor arrayOfChar[idx].toInt()) and 0xFF
                    }
                }
                // Cached and interned, so each slot is decoded once and returns the same String
                // instance afterwards.
                decodedStrings[i] = String(arrayOfChar).intern()
            }
            return decodedStrings[i]!!
        }

        /**
         * 256 entries, indexed by a byte value. It is declared after the init block, which never
         * reads it; decodeString reads it only when called.
         */
        private val DECODE_TABLE = intArrayOf(
                133, 144,  31, 109, 198,  63,  50, 145,  82, 246, 139, 189,  73, 112, 233,  25,
                121, 172,  46, 206,  66,  32,  84, 241, 101, 192, 215, 159, 217,  55, 122, 130,
                140,  91,  92,  37,  64, 195, 244, 107, 116,  77, 113,  57,   1, 128, 129,  54,
                 44, 186, 253, 119, 210, 207,   9,  80,   5,  74, 190, 166, 151, 124,  47, 105,
                221,  24,  10, 154,  70, 193,  18,  79, 248, 229, 213, 251,  62,  13, 162, 132,
                 22, 184,  88, 103, 106, 170,  20,  90,  26, 234, 177, 245,  67, 202, 185, 127,
                 98, 148, 227,  17, 104, 197,   0, 243, 208, 131,  53, 136, 181,  93, 137,  41,
                 38,  85,  94, 232, 118,  42, 150,  36, 125,  33, 212, 158, 214,  19,  56, 156,
                178, 183, 146, 187, 168, 142,  51, 220, 157,  16, 120,  87,  39,  48, 203, 196,
                 99, 161, 152, 123, 117,  81, 226,  58, 169,  86, 250, 238,  75,   4,  40,  69,
                201, 255, 209,  30, 218,   2, 164, 228, 249, 100, 200,  12,   7,  11, 111,  83,
                138, 174,  76,   3, 153,  28, 115,  89, 173, 230, 141, 171,  65,  52, 114, 211,
                216, 224, 235, 102, 180, 231, 155, 240, 182,  29,  68, 242,  61,  96,  49, 225,
                  6,  71, 237, 188, 179,  21, 222, 167,   8,  95,  78, 223, 194, 254,  43,  72,
                135, 165, 134, 176, 110,  45, 147, 175, 239,  14, 247, 108,  60, 160, 126,  27,
                219,  59, 191, 205,  34, 143, 163,  97,  23,  35, 236, 204, 199,  15, 252, 149
        )
    }
}
