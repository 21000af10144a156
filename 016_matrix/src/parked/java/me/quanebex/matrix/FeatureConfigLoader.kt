/*
 * Reads per-check settings from the module's configuration and pushes them onto each matching
 * CheckType. It sets the enable flag, message, limit, exclusion set and violation-level commands,
 * and counts how many checks end up enabled or disabled. On `reload`, the loader first runs the
 * base reload, then may replace the configuration with the one held by its own `ConfigStore`, then
 * walks every top-level section. The companion holds a string table that `decodeString` decodes on
 * first use and caches, plus the text-replacement helpers used on command strings.
 */
package me.quanebex.matrix

import java.util.stream.Collectors

/**
 * The module name given to `BaseModule` comes from the companion's string table, so the
 * companion's initializer has already run by the time the constructor executes.
 */
class FeatureConfigLoader : BaseModule(decodeString(-1996, 18498)) {
    /**
     * Created once per loader; `getStore` hands out this same instance, so callers share its
     * loaded state.
     */
    private val store = ConfigStore()

    fun getStore(): ConfigStore {
        return store
    }

    override fun reload() {
        super.reload()

        // If Config is loaded, we check if we have pending data
        if (Config.loaded) {
            // The store is consulted only when the global config is loaded and has at least one
            // pending entry; otherwise the configuration set by `super.reload()` is kept.
            if (Config.pending != null && Config.pending!!.size > 0) {
                // If store hasn't loaded config yet, ask it to load
                if (store.config == null) {
                    try {
                        // A failed load is printed and logged but not rethrown, so the reload
                        // continues with whatever `store.config` holds.
                        store.load()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Matrix.log(decodeString(-2004, -24659))
                    }
                }

                if (store.config == null) Matrix.log(decodeString(-2016, -21758))
                // Runs even when the store still has no config; the log line above is the only
                // signal of that case.
                setConfig(store.config)
            }
        }

        // Initial load or pending load has finished
        if ((getConfig().contains(decodeString(-1994, 856)) || !getConfig()
                .contains(decodeString(-1987, 26904)))
        ) {
            Matrix.log(decodeString(-1985, 12363))
            Matrix.log(decodeString(-2001, 15869))

            // `postLoad` runs when the first key is present or the second is absent, so a
            // configuration that has neither key also triggers it.
            postLoad()
        }
        var amountEnable = 0
        var amountDisable = 0

        // Only direct child keys are visited; a key counts toward the totals only if it names a
        // CheckType and is itself a section.
        for (checkName in getConfig().getKeys(false)) {
            val checkType = CheckType.Companion.fromName(checkName) ?: continue
            if (!getConfig().isConfigurationSection(checkName)) continue
            val section = getConfig().getConfigurationSection(checkName) ?: continue
            checkType.setFeatureSetting(FeatureSetting(checkType, section))

            // A missing flag counts as enabled, so a section that lists only a message still
            // enables its check.
            val isEnabled = section.getBoolean(decodeString(-2007, 798), true)
            if (isEnabled) amountEnable++
            else amountDisable++

            checkType.setEnabled(isEnabled)

            if (section.contains(decodeString(-1986, -5811))) {
                val msg =
                    section.getString(decodeString(-2002, -14522), decodeString(-2006, -19770))
                checkType.setMessage(msg)
            }
            if (section.contains(decodeString(-1989, -13899))) {
                checkType.setLimit(section.getInt(decodeString(-2005, -10574)))
            }
            if (section.contains(decodeString(-2000, -801))) {
                checkType.setExcluded(HashSet(section.getStringList(decodeString(-1992, 22368))))
                val excludedCount: Int = checkType.getExcluded().size
                if (excludedCount > 0) {
                    Matrix.log(decodeString(-2003, -30359) + checkType.getName() + decodeString(-2008, 7184) +
                        checkType.getExcluded().joinToString(""))
                }
            } else {
                // Clearing to null, rather than leaving the old set, keeps a previous reload's
                // exclusions from lingering after the key is removed.
                checkType.setExcluded(null)
            }

            // Maps a violation level to the commands run at it; it is rebuilt from scratch each
            // reload and replaces the check's previous map.
            val commands = HashMap<Int?, List<String?>?>()
            // Keys are taken from one child section while the values are read from `commSection`
            // below; a missing key section yields no iterations.
            for (number in section.getConfigurationSection(decodeString(-1995, 8582))?.getKeys(false).orEmpty()) {
                val commSection = section.getConfigurationSection(decodeString(-1997, 7615))
                // Non-numeric keys are logged with the check name and skipped instead of failing
                // the whole check.
                if (!MathUtil.isNumeric(number)) {
                    Matrix.log(decodeString(-1998, -3191) + checkName + decodeString(-1988, -28338))
                    continue
                }
                // Keys such as "5" and "05" both become 5, and whichever comes later in iteration
                // order overwrites the earlier entry.
                val vl = number.toInt()
                // A single string is wrapped into a one-element list so both shapes store a list;
                // a value of any other type is ignored.
                if (commSection!!.isString(number)) {
                    val command = commSection.getString(number)
                    commands.put(vl, replaceTexts(listOf(command)))
                } else if (commSection.isList(number)) {
                    val commandsList = commSection.getStringList(number)
                    commands.put(vl, replaceTexts(commandsList))
                }
            }
            checkType.setCommands(commands)
        }
        Matrix.log(
            (decodeString(-1991, 21996) + amountEnable + decodeString(-1990, -20580) + amountDisable +
                decodeString(-1999, -20512))
        )

        // Read after all checks are applied; defaults to true when the key is missing.
        enabled = getConfig().getBoolean(decodeString(-1993, -31097), true)

        CollisionUtil.update()
    }

    companion object {
        /**
         * Module-wide flag shared through the companion and overwritten on every `reload`.
         */
        var enabled: Boolean = false

        private val SUBSTITUTION = intArrayOf(
            181, 94, 176, 29, 26, 110, 188, 169, 241, 121,
            50, 120, 102, 243, 163, 92, 76, 142, 214, 240,
            107, 53, 210, 3, 80, 174, 13, 97, 68, 228,
            172, 39, 45, 11, 197, 255, 2, 9, 23, 162,
            165, 60, 239, 135, 206, 56, 38, 175, 150, 57,
            237, 113, 7, 119, 130, 213, 226, 70, 49, 156,
            5, 21, 194, 88, 139, 125, 58, 182, 234, 95,
            52, 244, 78, 201, 67, 141, 81, 74, 32, 37,
            63, 111, 48, 73, 127, 164, 183, 115, 222, 192,
            10, 71, 27, 55, 200, 157, 31, 190, 75, 209,
            79, 24, 33, 149, 132, 72, 117, 246, 173, 204,
            42, 40, 216, 143, 233, 96, 160, 43, 64, 4,
            44, 147, 161, 186, 221, 148, 6, 196, 122, 134,
            82, 20, 252, 99, 185, 154, 129, 103, 89, 152,
            235, 217, 118, 191, 41, 247, 25, 19, 223, 133,
            215, 86, 184, 93, 108, 171, 230, 170, 84, 155,
            146, 245, 136, 35, 242, 159, 251, 168, 137, 207,
            231, 18, 87, 253, 62, 46, 177, 140, 30, 15,
            90, 0, 145, 106, 112, 229, 212, 98, 85, 105,
            178, 219, 1, 104, 153, 47, 22, 114, 232, 220,
            179, 8, 34, 203, 238, 250, 205, 167, 225, 51,
            249, 101, 69, 83, 16, 65, 138, 109, 199, 128,
            195, 91, 17, 116, 151, 198, 189, 77, 202, 131,
            100, 54, 187, 166, 28, 218, 193, 59, 224, 124,
            208, 123, 126, 61, 254, 236, 144, 211, 12, 248,
            227, 14, 180, 158, 66, 36
        )
        private val TABLE_MASKS = intArrayOf(8, 47, 119, 115, 64, 22, 41)
        private val encodedStrings: Array<String?>
        private val decodedStrings: Array<String?>

        init {
            // Unpacks two length-prefixed, XOR-masked blobs into the string table
            val table = arrayOfNulls<String>(25)
            var count = 0
            var blob = ""
            var length = blob.length
            var segmentLength = '\u000e'.code
            var index = -1
            var key = 110
            var secondBlob = false
            // Each pass XORs a segment of `segmentLength` chars from `index` and stores it as the
            // next table entry. The char just after a segment gives the next segment's length.
            // When the first blob runs out, the loop restarts once on the second blob with its own
            // key and first length, then stops.
            while (true) {
                index++
                val chars = blob.substring(index, index + segmentLength).toCharArray()
                var j = 0
                do {
                    // Each char is XORed with the current blob key combined with one of the seven
                    // masks, cycling by position.
                    chars[j] = (chars[j].code xor (key xor TABLE_MASKS[j % 7])).toChar()
                    j++
                } while (j < chars.size)
                table[count++] = String(chars).intern()
                index += segmentLength
                if (index < length) {
                    segmentLength = blob[index].code
                    continue
                }
                if (secondBlob) break
                blob = ""
                length = blob.length
                segmentLength = '?'.code
                index = -1
                key = 21
                secondBlob = true
            }
            encodedStrings = table
            decodedStrings = arrayOfNulls(25)
        }

        // Lazily decodes and caches an entry of the string table
        private fun decodeString(id: Int, seed: Int): String {
            // Turns an id into a table slot; for example, -1992 maps to slot 0 and -1996 to slot
            // 12.
            val slot = (id xor 0xfffff838.toInt()) and 0xffff
            if (decodedStrings[slot] == null) {
                val chars = encodedStrings[slot]!!.toCharArray()
                // The first stored char selects a base from the substitution table, and both keys
                // are derived from the seed relative to it.
                val base = SUBSTITUTION[chars[0].code and 0xff]
                var evenKey = (seed and 0xff) - base
                if (evenKey < 0) {
                    evenKey += 256
                }
                // The even key comes from the seed's low byte and the odd key from bits 8–15, each
                // wrapped into 0..255. For example, seed 798 gives bytes 30 and 3, so with a base
                // of 40 the even key is 30 − 40 + 256 = 246.
                var oddKey = ((seed and 0xffff) ushr 8) - base
                if (oddKey < 0) {
                    oddKey += 256
                }
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor evenKey).toChar()
                        // After each char, its key is rotated right by 3 within 8 bits and mixed
                        // with the decoded char, so every output depends on all earlier chars at
                        // the same parity.
                        evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[i].code) and 0xff
                    } else {
                        chars[i] = (chars[i].code xor oddKey).toChar()
                        oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[i].code) and 0xff
                    }
                }
                // Cached per slot, so each string is decoded at most once and later calls return
                // the interned copy.
                decodedStrings[slot] = String(chars).intern()
            }
            return decodedStrings[slot]!!
        }

        fun replaceText(cmd: String?): String? {
            var cmd = cmd
            // Replacements are applied one after another in map order, so a later pattern also
            // sees text produced by an earlier one; with no replacements the input is returned
            // unchanged.
            if (Messages.replacements.size > 0) {
                for (entry in Messages.replacements.entries) {
                    cmd = cmd!!.replace(entry.key, entry.value)
                }
            }
            return cmd
        }


        /**
         * A null list stays null; otherwise a new list is returned in the same order with each
         * entry passed through `replaceText`.
         */
        fun replaceTexts(commands: List<String?>?): List<String?>? {
            if (commands == null) {
                return null
            }
            return commands.stream()
                .map { command: String? -> replaceText(command) }
                .collect(Collectors.toList())
        }
    }
}
