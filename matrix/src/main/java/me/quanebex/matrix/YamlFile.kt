/*
 * Wraps one named YAML resource in the plugin data folder, copying the bundled default there when
 * the file is absent and keeping a loaded YamlConfiguration in memory. save writes that
 * configuration back and only prints IO errors, while load re-reads it from disk. rotateBackup
 * renames the current file with a suffix decoded once by XOR, writes the default again and
 * reloads. equals and hashCode compare file, configuration and name, with canEqual keeping
 * equality symmetric for subclasses.
 */
package me.quanebex.matrix

import java.io.File
import java.io.IOException

import org.bukkit.configuration.file.YamlConfiguration

open class YamlFile(var name: String) {

    var file = File(Matrix.getInstance().dataFolder, name)

    companion object {
        var state = 0

        private val backupSuffix = XOR("")!!.intern()

        // 解密字符串常量
        private fun XOR(plainText: String, offset: Int = 66): String {
            val bytes = plainText.toCharArray()
            for (i in bytes.indices) {
                // Same scheme as HashUtil with other keys and offset 66, e.g. position 0 applies
                // 52 xor 66 = 118.
                val xorImp = when (i % 7) {
                    0 -> 52
                    1 -> 'D'.code
                    2 -> 'I'.code
                    3 -> 23
                    4 -> 5
                    5 -> 127
                    else -> '-'.code
                }
                bytes[i] = (bytes[i].code xor (xorImp xor offset)).toChar()
            }
            return bytes.concatToString()
        }
    }

    /**
     * After the rename the field again points at the original path, so the default resource is
     * written there and the new configuration comes from it.
     */
    fun rotateBackup() {
        // 旧文件
        file.renameTo(File(Matrix.getInstance().dataFolder, name + backupSuffix))

        // 创建新文件
        file = File(Matrix.getInstance().dataFolder, name)
        if (!file.exists()) Matrix.getInstance().saveResource(name, false)

        // 重新加载
        configuration = YamlLoader.load(file)
    }

    /**
     * Initializers run in textual order, so this block creates the file before the configuration
     * property below loads it.
     */
    init {
        if (!file.exists()) Matrix.getInstance().saveResource(name, false)
    }

    var configuration: YamlConfiguration = YamlLoader.load(file)

    fun save() {
        try {
            configuration.save(file)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    open fun load() {
        if (!file.exists()) Matrix.getInstance().saveResource(name, false)
        configuration = YamlLoader.load(file)
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is YamlFile) return false
        // A subclass that overrides canEqual can refuse equality with a plain YamlFile in both
        // directions.
        if (!other.canEqual(this)) return false
        if (file != other.file) return false
        if (configuration != other.configuration) return false
        return name == other.name
    }

    protected open fun canEqual(other: Any?): Boolean {
        return other is YamlFile
    }

    override fun hashCode(): Int {
        var result = 1
        // Uses the same three fields as equals, so equal objects get equal hash codes.
        result = result * 59 + file.hashCode()
        result = result * 59 + configuration.hashCode()
        result = result * 59 + name.hashCode()
        return result
    }
}
