/*
 * Wraps one YAML file in the plugin's data folder. Construction and load() copy the bundled
 * resource when the file is missing, but only while the static flag is false, then parse it with
 * ConfigLoader.loadYaml. backupAndReload moves the current file aside under a suffixed name and
 * loads a fresh copy. save writes the configuration back. The one static flag, shared by every
 * instance, changes resource copying, equals and hashCode, and hashCode itself can invert it.
 */
package me.quanebex.matrix

import java.io.File
import java.io.IOException
import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics
import org.bukkit.configuration.file.YamlConfiguration

open class ConfigFile(name: String) {
    var name: String? = name
    /**
     * Resolved against the data folder once here; backupAndReload later replaces it with a new
     * File of the same name.
     */
    var file: File? = File(Matrix.getInstance().dataFolder, name)
    var configuration: YamlConfiguration? = null

    init {
        if (isFlagClear()) {
            if (!file!!.exists()) {
                // Passing false means saveResource does not overwrite an existing file.
                Matrix.getInstance().saveResource(name, false);
            }
        }
        configuration = ConfigLoader.loadYaml(file!!)
    }

    fun backupAndReload() {
        // The flag is read before renaming, so a flag change during the rename cannot affect
        // whether the resource is copied.
        val flag = isFlagClear()
        // renameTo's result is ignored: if the rename fails, the original file still exists, so
        // nothing is copied and its old contents reload.
        file!!.renameTo(File(Matrix.getInstance().dataFolder, name.toString() + backupSuffix))
        file = File(Matrix.getInstance().dataFolder, name)
        if (flag && !file!!.exists()) {
            Matrix.getInstance().saveResource(name, false)
        }
        configuration = ConfigLoader.loadYaml(file!!)
    }

    fun save() {
        try {
            configuration!!.save(file)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun load() {
        if (isFlagClear()) {
            if (!file!!.exists()) {
                Matrix.getInstance().saveResource(name, false)
            }
        }
        configuration = ConfigLoader.loadYaml(file!!)
    }

    companion object {
        @JvmStatic
        var flag = false

        private val backupSuffix: String

        @JvmStatic
        fun isFlagClear(): Boolean {
            return !flag
        }

        init {
            if (!isFlagClear()) {
                flag = true;
            }
            // Decodes the suffix appended to the file name when backing it up
            val chars = "".toCharArray()
            var index = 0
            while (index < chars.size) {
                val key = when (index % 7) {
                    0 -> 2
                    1 -> 8
                    2 -> 64
                    3 -> 14
                    4 -> 95
                    5 -> 77
                    else -> 29
                }
                chars[index] = (chars[index].code xor (39 xor key)).toChar()
                index++
            }
            backupSuffix = String(chars).intern()
        }
    }

    override fun equals(other: Any?): Boolean {
        val clear = isFlagClear()
        if(clear && other === this) {
            return true;
        }
        if(clear && other !is ConfigFile) {
            return false;
        }
        other as ConfigFile
        // With the flag set, only the two instances' files are compared
        if (!clear) {
            return this.file!! == other.file
        }
        // canEqual lets a subclass refuse equality in both directions.
        if(!other.canEqual(this)) {
            return false;
        }
        // Two null files count as equal; one null and one set count as unequal.
        if(if (this.file == null) (if (other.file == null) false else true) else this.file != other.file)
        return false;
        if(if (this.configuration == null) (if (other.configuration == null) false else true) else this.configuration != other.configuration)
        return false;
        if(if (this.name == null) (if (other.name == null) false else true) else this.name != other.name)
        return false;
        return true;
    }

    protected open fun canEqual(other: Any?): Boolean {
        return other is ConfigFile;
    }

    override fun hashCode(): Int {
        val set = flag
        var result: Int = 1;
        // With the flag clear and all three fields null, the result is ((1*59+43)*59+43)*59+43 =
        // 357642.
        result = result * 59 + (if (!set && this.file == null) 43 else this.file!!.hashCode())
        result = result * 59 + (if (!set && this.configuration == null) 43 else this.configuration!!.hashCode())
        result = result * 59 + (if (!set && this.name == null) 43 else this.name!!.hashCode())
        // When Intrinsics.b() returns non-null, each hashCode call inverts the shared flag.
        if (Intrinsics.b() != null) {
            flag = !set
        }
        return result;
    }
}
