/*
 * Binds a named YAML file in the plugin data folder to a loaded configuration, first copying the
 * bundled resource into place when the file is missing and isFlagCleared returns true. Reload
 * re-reads the file with the same rule, save writes the current configuration back to the file,
 * and backupAndReload moves the file to a suffixed name before reloading so the file can be
 * recreated from the resource. Equality and hashing use the file, the configuration and the name.
 */
package me.quanebex.matrix

import java.io.File
import java.io.IOException

import org.bukkit.configuration.file.YamlConfiguration

open class BaseModule : Any {
    var configFile: File
    var configuration: YamlConfiguration
    var fileName: String

    constructor(name: String) {
        fileName = name
        configFile = File(
            Matrix.getInstance().dataFolder,
            name
        )
        if (!isFlagCleared()) {
            if (!configFile.exists()) {
                Matrix.getInstance().saveResource(
                    name,
                    false
                )
            }
        }
        configuration = YamlLoader.load(configFile)
    }

    /**
     * The result of renameTo is ignored, so if the move fails, reload simply re-reads the same
     * file.
     */
    fun backupAndReload() {
        configFile.renameTo(
            File(
                Matrix.getInstance().dataFolder,
                fileName + backupSuffix
            )
        )
        configFile = File(
            Matrix.getInstance().dataFolder,
            fileName
        )
        reload()
    }

    fun save() {
        try {
            configuration.save(configFile)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun reload() {
        if (!isFlagCleared()) {
            if (!configFile.exists()) {
                Matrix.getInstance().saveResource(
                    fileName,
                    false
                )
            }
        }
        configuration = YamlLoader.load(configFile)
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is BaseModule) return false
        // canEqual lets a subclass refuse equality with a plain BaseModule, which keeps equals
        // symmetric.
        if (!other.canEqual(this)) return false
        if (configFile != other.configFile) return false
        if (configuration != other.configuration) return false
        return fileName == other.fileName
    }

    protected open fun canEqual(other: Any?): Boolean {
        return other is BaseModule
    }

    override fun hashCode(): Int {
        var result = 1
        // Each field's hash is folded in with multiplier 59, in the same order that equals
        // compares the fields.
        result = result * 59 + (configFile?.hashCode() ?: 43)
        result = result * 59 + (configuration?.hashCode() ?: 43)
        result = result * 59 + (fileName?.hashCode() ?: 43)
        return result
    }

    companion object {
        // Set once during class initialization; while it is set, missing files are restored from the jar
        var flag: Boolean

        /**
         * flag starts false, so isFlagCleared returns true and flag is set to true before any
         * instance is built.
         */
        init {
            flag = false
            if (isFlagCleared()) {
                flag = true
            }
        }

        fun isFlagCleared(): Boolean {
            return !flag
        }

        private val backupSuffix: String = run {
            val cs = "".toCharArray()
            for (i in cs.indices) {
                cs[i] = (cs[i].code xor (1 xor (when (i % 7) {
                    0 -> ','.code
                    1 -> '/'.code
                    2 -> '\u0005'.code
                    3 -> '*'.code
                    4 -> '\u001A'.code
                    5 -> 'w'.code
                    else -> '~'.code
                }))).toChar()
            }
            String(cs)
        }
    }
}
