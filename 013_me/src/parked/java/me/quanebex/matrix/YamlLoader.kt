/*
 * Parses a file as UTF-8 YAML into a Bukkit YamlConfiguration.
 */
package me.quanebex.matrix

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import org.bukkit.configuration.file.YamlConfiguration

object YamlLoader {
    @JvmStatic
    fun loadYaml(file: File): YamlConfiguration? {
        var yamlConfiguration: YamlConfiguration? = null

        try {
            val br = BufferedReader(InputStreamReader(FileInputStream(file), StandardCharsets.UTF_8))
            yamlConfiguration = YamlConfiguration.loadConfiguration(br)
        } catch (e: IOException) {
            e.printStackTrace();
        }
        // Null means opening or reading threw an IOException, which was printed rather than
        // rethrown.
        return yamlConfiguration
    }
}
