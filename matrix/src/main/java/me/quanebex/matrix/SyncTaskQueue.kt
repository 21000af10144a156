/*
 * Runs queued Runnable jobs on the server's main thread, which makes it the place for work that
 * touches Bukkit state. Creating an instance starts a one-tick timer through runTaskTimer. Each
 * tick drains the queue in FIFO order. A failing job sends only its exception class name to the
 * console, and draining goes on while AsyncTaskQueue's token is non-null. After the drain, the
 * token may be set to an empty string.
 */
package me.quanebex.matrix

import java.util.ArrayDeque
import java.util.Queue

import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics

import org.bukkit.Bukkit
import org.bukkit.scheduler.BukkitRunnable

class SyncTaskQueue : BukkitRunnable() {
    companion object {
        // Stored encoded and decoded once when the class loads.
        private val logPrefix: String = run {
            val chars = "".toCharArray()
            val keys = intArrayOf(99, 112, 13, 110, 60, 110, 84)
            var i = 0
            do {
                chars[i] = (chars[i].code xor (113 xor keys[i % 7])).toChar()
                i++
            } while (i < chars.size)
            String(chars).intern()
        }
    }

    /**
     * ArrayDeque has no locking, unlike the async queue, so enqueue and run() share it only when
     * both run on the server thread.
     */
    private val pendingTasks: Queue<Runnable> = ArrayDeque<Runnable>()

    init {
        runTaskTimer(Matrix.getInstance(), 1L, 1L)
    }

    val pendingCount get() = pendingTasks.size

    override fun run() {
        val token = AsyncTaskQueue.getToken()

        // Jobs enqueued by a running job are drained in the same tick.
        while (pendingTasks.size > 0) {
            try {
                val task = pendingTasks.poll()

                if (token != null && task == null) {
                    continue
                }

                task!!.run()
                continue
            } catch (e: Exception) {
                // Unlike AsyncTaskQueue, no stack trace is printed here.
                Bukkit.getConsoleSender().sendMessage(logPrefix + e.javaClass.name)
                if (token != null) {
                    continue
                }
            }
            break
        }

        if (Intrinsics.b() != null) {
            AsyncTaskQueue.setToken("")
        }
    }

    fun enqueue(task: Runnable) {
        pendingTasks.add(task)
    }
}
