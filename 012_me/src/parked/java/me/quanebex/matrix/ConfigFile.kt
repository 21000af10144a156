/*
 * Keeps one named YAML file in the Matrix data folder and its configuration in memory.
 * Construction, reload and backupAndRecreate each copy the bundled resource of that name when the
 * file is missing, then load it through YamlUtils; save writes the configuration back.
 */
package me.quanebex.matrix

import org.bukkit.configuration.file.YamlConfiguration
import java.io.File
import java.io.IOException

open class ConfigFile(
    var name: String
) {

    var file: File

    var configuration: YamlConfiguration?

    init {
        this.file = File(Matrix.getInstance().dataFolder, name)
        if (!file.exists()) Matrix.getInstance().saveResource(name, false)
        this.configuration = YamlUtils.loadYaml(file)
    }

    fun save() {
        try {
            // The !! throws if configuration is null; write failures are only printed, so callers
            // never learn a save failed.
            configuration!!.save(file)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun backupAndRecreate() {
        // Moves the current file aside under the backup name so a fresh default can be extracted
        // and loaded.
        file.renameTo(File(Matrix.getInstance().dataFolder, name + BACKUP_SUFFIX))
        file = File(Matrix.getInstance().dataFolder, name)
        if (!file.exists()) Matrix.getInstance().saveResource(name, false)
        configuration = YamlUtils.loadYaml(file)
    }

    fun reload() {
        if (!file.exists()) Matrix.getInstance().saveResource(name, false)
        configuration = YamlUtils.loadYaml(file)
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is ConfigFile) return false
        // Asking the other object's canEqual keeps equals symmetric when a subclass narrows
        // canEqual.
        if (!other.canEqual(this)) return false
        if (file != other.file) return false
        if (configuration != other.configuration) return false
        return name == other.name
    }

    // Lets subclasses refuse equality with instances of this class.
    protected open fun canEqual(other: Any?): Boolean = other is ConfigFile

    override fun hashCode(): Int {
        var result = 1
        // Hashes the fields equals compares, with 43 for a null configuration.
        result = result * 59 + file.hashCode()
        result = result * 59 + (configuration?.hashCode() ?: 43)
        result = result * 59 + name.hashCode()
        return result
    }

    companion object {
        private const val BACKUP_SUFFIX = ""
    }
}
