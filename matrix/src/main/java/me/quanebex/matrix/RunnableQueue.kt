/*
 * Drains a thread-safe queue of runnables on a Bukkit asynchronous timer that starts when the
 * object is constructed. Each tick takes tasks one at a time until the queue is empty, and enqueue
 * may be called from any thread. A failing task is logged with its exception class and stack
 * trace, and draining goes on while the shared companion key is non-null.
 */
package me.quanebex.matrix

import java.util.Queue
import java.util.concurrent.LinkedBlockingQueue
import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics
import org.bukkit.scheduler.BukkitRunnable

class RunnableQueue : BukkitRunnable() {
    private val queue: Queue<Runnable> = LinkedBlockingQueue()

    override fun run() {
        val currentKey = getKey()
        // The size is checked again before each poll, so tasks added during a pass run in that
        // same pass.
        while (queue.size > 0) {
            try {
                val runnable = queue.poll()
                if (currentKey != null) {
                    if (runnable == null) {
                        continue
                    }
                }

                runnable.run()
                continue
            } catch (ex: Exception) {
                Matrix.log(logPrefix + ex.javaClass.name)
                ex.printStackTrace()
                if (currentKey != null) {
                    continue
                }
                Intrinsics.b(IntArray(5))
            }

            break
        }
    }

    fun pendingCount(): Int {
        return queue.size
    }

    fun enqueue(runnable: Runnable) {
        queue.add(runnable)
    }

    init {
        // This starts after a one-tick delay and repeats every tick, so Matrix.getInstance() must
        // already return the plugin when the queue is built.
        this.runTaskTimerAsynchronously(Matrix.getInstance(), 1L, 1L)
    }

    companion object {
        private val logPrefix: String
        private var key: String? = null

        @JvmStatic
        fun setKey(key: String?) {
            this.key = key
        }

        @JvmStatic
        fun getKey(): String? {
            return key
        }

        init {
            // Static init makes key non-null unless it is already set, so by default run() keeps
            // going after failures.
            if (getKey() == null) {
                setKey("")
            }

            // Decodes the prefix: each char is XORed with 59 and a mask cycling over seven values
            val chars = "".toCharArray()
            var index = 0
            while (index < chars.size) {
                val mask = when (index % 7) {
                    0 -> 88
                    1 -> 8
                    2 -> 70
                    3 -> 92
                    4 -> 104
                    5 -> 97
                    else -> 19
                }
                chars[index] = (chars[index].code xor (59 xor mask)).toChar()
                index++
            }
            logPrefix = String(chars).intern()
        }
    }
}
