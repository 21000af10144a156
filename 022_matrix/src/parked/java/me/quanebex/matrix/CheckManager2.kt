/*
 * Loads per-check settings into each CheckType whenever the module reloads. reload may first
 * replace the module config with the one held in the ConfigManager field, then may reset it if a
 * marker key check fails. After that it walks every top-level section whose name resolves to a
 * CheckType. The companion holds two global default flags, a lazily filled cache of decoded text,
 * and placeholder replacement for punishment commands.
 */
package me.quanebex.matrix

import java.util.Arrays
import java.util.HashMap

/**
 * The name passed to BaseModule comes from the same decoded-string cache that reload uses.
 */
open class CheckManager2 : BaseModule(decrypt(-5152, 982)) {

    /**
     * Owned by this instance and loaded at most once: reload calls load only while
     * getConfiguration still returns null, and later reloads reuse it.
     */
    private val settings = ConfigManager()

    override fun reload() {
        super.reload()
        // The shared settings replace the module config only when BungeeCord mode is on and at
        // least one server is listed. Otherwise the module keeps its own config.
        if (BungeeCordSettings.enabled && BungeeCordSettings.servers != null && BungeeCordSettings.servers.size > 0) {
            if (settings.getConfiguration() == null) {
                try {
                    settings.load()
                } catch (e: Exception) {
                    e.printStackTrace()
                    // A failed load is logged and not rethrown, so the null check below still
                    // runs.
                    Matrix.log(decrypt(-5128, 30833))
                }
            }
            if (settings.getConfiguration() == null) {
                Matrix.log(decrypt(-5141, -28398))
            }
            setConfig(settings.getConfiguration())
        }

        // The config is reset when one key is present or another is missing, and two log lines are
        // written first.
        if (getConfig().contains(decrypt(-5126, -32606)) || !getConfig().contains(decrypt(-5129, 5986))) {
            Matrix.log(decrypt(-5149, 12870))
            Matrix.log(decrypt(-5138, 11036))
            reset()
        }

        var amountEnable = 0
        var amountDisable = 0

        for (checkName in getConfig().getKeys(false)) {
            // Names that do not resolve to a CheckType are skipped silently, as are plain values
            // that are not sections.
            val checkType = CheckType.fromName(checkName) ?: continue

            if (!getConfig().isConfigurationSection(checkName)) continue
            val configurationSection = getConfig().getConfigurationSection(checkName) ?: continue

            CheckSettings2(checkType, configurationSection).also {
                checkType.setSettings(it)
            }

            // Enabled defaults to true when the key is absent. Each check adds one to exactly one
            // of the two counters.
            val enable = configurationSection.getBoolean(decrypt(-5122, 6642), true)
            if (enable) amountEnable++ else amountDisable++
            checkType.setEnabled(enable)

            // The counters above already used the configured value, so a disabled BADPACKETS entry
            // is counted as disabled even though it ends up enabled.
            if (checkType == CheckType.BADPACKETS) checkType.setEnabled(true) // BADPACKETS always stays enabled

            if (configurationSection.contains(decrypt(-5147, -15310))) {
                checkType.setStringSetting(configurationSection.getString(decrypt(-5121, 19815), decrypt(-5151, -2664)))
            }
            // Duration falls back to 30 and the max level to the type's own default when the keys
            // are absent.
            checkType.setDuration(configurationSection.getInt(decrypt(-5146, 28272), 30))
            checkType.setMaxLevel(configurationSection.getInt(decrypt(-5123, -30613), checkType.getDefaultMaxLevel()))

            if (configurationSection.contains(decrypt(-5143, 7308))) {
                checkType.setExclusions(configurationSection.getStringList(decrypt(-5127, 28640)).toHashSet())
                if (checkType.getExclusions().isNotEmpty()) {
                    Matrix.log(decrypt(-5132, -18415) + checkType.getName() + decrypt(-5140, 30389) + checkType.getExclusions().joinToString(""))
                }
            } else {
                // Clearing to null means an earlier reload's exclusions do not linger once the key
                // is removed.
                checkType.setExclusions(null)
            }

            //Load commands
            val commandsMap = HashMap<Int, List<String>?>()

            // Each key of the commands subsection is a violation level. With no subsection,
            // orEmpty yields no keys and an empty map is still set.
            for (num in configurationSection.getConfigurationSection(decrypt(-5137, 6427))?.getKeys(false).orEmpty()) {
                val commandsSection = configurationSection.getConfigurationSection(decrypt(-5139, -11151))
                // A key such as "5" maps to level 5. A key such as "five" is logged with the check
                // name and skipped.
                if (!TextUtil.isInteger(num)) {
                    Matrix.log(decrypt(-5148, -4625) + checkName + decrypt(-5142, -16565))
                    continue
                }
                val vl = num.toInt()
                // A single string becomes a one-element list. Values that are neither string nor
                // list are left out of the map.
                if (commandsSection!!.isString(num)) {
                    commandsMap[vl] = applyReplacementsToList(Arrays.asList(commandsSection.getString(num)!!))
                } else if (commandsSection.isList(num)) {
                    commandsMap[vl] = applyReplacementsToList(commandsSection.getStringList(num))
                }
            }

            checkType.setCommands(commandsMap)
        }
        Matrix.log(decrypt(-5144, 554) + amountEnable + decrypt(-5130, -379) + amountDisable + decrypt(-5145, 16416))
        // Both global flags are reread on every reload, so a key removed from the config returns
        // the flag to its default.
        defaultOnOption = getConfig().getBoolean(decrypt(-5150, 19129), true)
        defaultOffOption = getConfig().getBoolean(decrypt(-5124, -3574), false)

        if (defaultOffOption) {
            Matrix.log(decrypt(-5125, 21837))
        }

        // Runs once after all checks are configured.
        CollisionResult.refresh()
    }

    fun getConfigManager(): ConfigManager = settings

    companion object {
        @JvmField
        var defaultOnOption = false

        @JvmField
        var defaultOffOption = false

        private val SEEDS = intArrayOf(234, 151, 38, 207, 84, 175, 57, 214, 63, 7, 44, 35, 215, 228, 102, 172, 124, 150, 246, 195, 119, 80, 206, 55, 163, 108, 130, 91, 4, 125, 178, 212, 29, 56, 216, 67, 87, 36, 205, 104, 93, 159, 34, 122, 144, 179, 180, 17, 74, 42, 22, 20, 222, 248, 204, 28, 189, 188, 113, 135, 140, 137, 224, 26, 156, 64, 240, 200, 196, 129, 69, 239, 165, 95, 132, 99, 12, 241, 167, 181, 15, 164, 187, 231, 158, 128, 252, 162, 123, 82, 133, 66, 126, 51, 255, 154, 39, 6, 46, 197, 194, 92, 198, 249, 227, 10, 203, 48, 54, 149, 109, 118, 131, 242, 90, 9, 220, 221, 31, 250, 107, 86, 62, 3, 253, 173, 111, 16, 89, 235, 202, 191, 243, 134, 176, 160, 251, 223, 110, 217, 174, 201, 244, 49, 155, 94, 53, 157, 218, 106, 236, 177, 45, 148, 8, 170, 192, 11, 139, 75, 112, 245, 50, 2, 97, 72, 76, 171, 147, 19, 58, 83, 60, 145, 141, 27, 184, 41, 237, 85, 190, 225, 68, 79, 254, 88, 25, 143, 18, 32, 43, 61, 13, 101, 116, 23, 247, 208, 24, 117, 78, 30, 153, 138, 168, 238, 229, 232, 121, 230, 100, 59, 186, 127, 37, 226, 211, 14, 233, 185, 40, 21, 81, 209, 213, 0, 105, 77, 199, 1, 219, 96, 120, 142, 193, 183, 152, 114, 5, 136, 52, 71, 182, 210, 73, 115, 70, 98, 161, 146, 169, 33, 103, 47, 166, 65)

        private val CHUNK_KEYS = intArrayOf(77, 4, 86, 69, 107, 88, 1)

        /**
         * Filled once by init. decrypt reads it by index and never writes it.
         */
        private val encryptedStrings: Array<String?>
        /**
         * A cache with 27 slots: each slot is decoded on first use and then returned as-is.
         */
        private val decryptedStrings: Array<String?>

        // Unpacks the length-prefixed chunks of the packed string table
        init {
            val strings = arrayOfNulls<String>(27)
            var count = 0
            var packed = ""
            var length = packed.length
            var chunkLength = 63
            var chunkKey = 60
            var position = -1
            var secondPart = false
            while (true) {
                position++
                val chars = packed.substring(position, position + chunkLength).toCharArray()
                var index = 0
                do {
                    // Each char is XORed with chunkKey combined with a per-position key, and
                    // CHUNK_KEYS repeats every 7 chars.
                    chars[index] = (chars[index].code xor (chunkKey xor CHUNK_KEYS[index % 7])).toChar()
                    index++
                } while (index < chars.size)
                strings[count++] = String(chars).intern()
                position += chunkLength
                if (position < length) {
                    // The char right after a chunk gives the length of the next chunk. The loop's
                    // position++ then steps past that length char.
                    chunkLength = packed[position].code
                    continue
                }
                // When the first packed string runs out, the same loop runs once more with new
                // length and key values.
                if (secondPart) break
                packed = ""
                length = packed.length
                chunkLength = 5
                chunkKey = 115
                position = -1
                secondPart = true
            }
            encryptedStrings = strings
            decryptedStrings = arrayOfNulls(27)
        }

        private fun decrypt(id: Int, key: Int): String {
            // The id is mapped to a slot. For example, -5152 is 0xFFFFEBE0, and XOR with
            // 0xFFFFEBEE gives 14.
            val index = (id xor 0xFFFFEBEE.toInt()) and 0xFFFF
            if (decryptedStrings[index] == null) {
                val chars = encryptedStrings[index]!!.toCharArray()
                // The first char of the stored string picks a seed, which is subtracted from both
                // key bytes modulo 256. For example, key 982 (0x03D6) gives bytes 214 and 3 before
                // the subtraction.
                val seed = SEEDS[chars[0].code and 0xFF]
                var evenKey = (key and 0xFF) - seed
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((key and 0xFFFF) ushr 8) - seed
                if (oddKey < 0) {
                    oddKey += 256
                }
                for (position in chars.indices) {
                    if (position % 2 == 0) {
                        chars[position] = (chars[position].code xor evenKey).toChar()
                        // After each decoded char, the key is rotated right by 3 within 8 bits and
                        // XORed with that char, so every output depends on the ones before it.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xFF
                    } else {
                        chars[position] = (chars[position].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xFF
                    }
                }
                decryptedStrings[index] = String(chars).intern()
            }
            return decryptedStrings[index]!!
        }

        // Apply replacements
        @JvmStatic
        fun applyReplacements(command: String): String {
            return if (Messages.replacements.isNotEmpty()) {
                // Replacements are applied one after another in map iteration order, so a later
                // placeholder can match text put in by an earlier replacement.
                val modifiedCommand = Messages.replacements.entries.fold(command) { cmd, (placeholder, replacement) ->
                    cmd.replace(placeholder, replacement)
                }
                modifiedCommand
            } else {
                command
            }
        }

        // Apply replacements to list (if applicable)
        @JvmStatic
        @Throws(Exception::class)
        fun applyReplacementsToList(commands: List<String>?): List<String>? {
            // A null list gives null. Otherwise a new list is returned with each command replaced
            // in turn.
            return commands?.map { applyReplacements(it) }
        }
    }
}
