/*
 * Wraps one YAML file in the plugin data folder, keeping the parsed configuration in memory.
 * Construction, load and backup each call saveResource on the Matrix instance when the file is
 * missing, then parse the file through YamlLoader. The configuration is null whenever that parse
 * failed, so save must only follow a successful load. backup moves the current file aside and
 * reloads from a freshly written one.
 */
package me.quanebex.matrix

import java.io.File
import java.io.IOException
import org.bukkit.configuration.file.YamlConfiguration

class ConfigFile(var name: String) {
    var file = File(Matrix.getInstance().dataFolder, name)
    var configuration: YamlConfiguration? = null

    init {
        if (!file.exists()) Matrix.getInstance().saveResource(name, false)
        this.configuration = YamlLoader.loadYaml(file)
    }

    fun backup() {
        file.renameTo(File(Matrix.getInstance().dataFolder, name + backupSuffix))
        file = File(Matrix.getInstance().dataFolder, name)

        // Once the rename has moved the old file, this path is free, so saveResource writes a new
        // copy that is then parsed.
        if (!file.exists()) Matrix.getInstance().saveResource(name, false)
        this.configuration = YamlLoader.loadYaml(file)
    }

    fun save() {
        try {
            // A null configuration throws here; only write errors are caught, and they are just
            // printed.
            configuration!!.save(file)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun load() {
        if (!file.exists()) Matrix.getInstance().saveResource(name, false)
        this.configuration = YamlLoader.loadYaml(file)
    }

    /**
     * Two instances are equal only when file, parsed configuration and name all match and each
     * side's canEqual accepts the other.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is ConfigFile) return false
        if (!other.canEqual(this)) return false
        if (file != other.file) return false
        if (configuration != other.configuration) return false
        return name == other.name
    }

    // Lets a subclass refuse equality with instances of this type.
    protected fun canEqual(other: Any?): Boolean = other is ConfigFile

    override fun hashCode(): Int {
        var result = 1
        result = result * 59 + file.hashCode()
        // Uses 43 for a null configuration, so unloaded files still hash consistently with equals.
        result = result * 59 + (configuration?.hashCode() ?: 43)
        result = result * 59 + name.hashCode()
        return result
    }

    companion object {
        // XOR-decoded once when the class is loaded.
        private val backupSuffix =
            "".toCharArray().also {
                var i = 0
                val key = 109

                while (i < it.size) {
                    it[i] = (it[i].code xor (key xor "kX8]P\u001D[".toCharArray()[i % 7].code)).toChar()
                    ++i
                }
            }.concatToString()
    }
}
