/*
 * Loads a Bukkit YAML configuration from a file through an explicit UTF-8 reader, turning a
 * failure to open the file into a printed stack trace and a null result.
 */
package me.quanebex.matrix

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import org.bukkit.configuration.file.YamlConfiguration

object ConfigLoader {
    // Reads the file as UTF-8; returns null if it cannot be opened.
    @JvmStatic
    fun loadYaml(file: File): YamlConfiguration? {
        var config: YamlConfiguration? = null
        try {
            val reader = BufferedReader(
                InputStreamReader(
                    FileInputStream(file),
                    StandardCharsets.UTF_8
                )
            )
            config = YamlConfiguration.loadConfiguration(reader)
        } catch (e: IOException) {
            // A missing or unreadable file reaches here as an IOException from FileInputStream, so
            // callers must check for null.
            e.printStackTrace()
        }
        return config
    }
}
