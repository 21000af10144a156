/*
 * Runs queued Runnable jobs off the server's main thread. Creating an instance schedules run()
 * asynchronously every tick, starting one tick later, and enqueue() adds jobs that each pass
 * drains in FIFO order. If a job throws, the exception's class name and stack trace are logged,
 * and draining goes on only while the companion token is non-null. SyncTaskQueue reads and resets
 * the same token.
 */
package me.quanebex.matrix

import java.util.Queue
import java.util.concurrent.LinkedBlockingQueue

import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics

import org.bukkit.scheduler.BukkitRunnable

class AsyncTaskQueue : BukkitRunnable() {
    /**
     * LinkedBlockingQueue lets other threads call enqueue while the async timer thread polls.
     */
    private var pendingTasks: Queue<Runnable> = LinkedBlockingQueue<Runnable>()

    companion object {
        private var token: String? = null

        // This leaves the token non-null once the class has loaded, which is the state in which
        // run() keeps draining after a failed job.
        init {
            if (getToken() == null) {
                setToken("")
            }
        }

        // Stored encoded and decoded once when the class loads.
        private val logPrefix: String = run {
            val chars = "".toCharArray()
            val keys = intArrayOf(66, 36, 71, 80, 26, 117, 72)
            var i = 0
            do {
                chars[i] = (chars[i].code xor (89 xor keys[i % 7])).toChar()
                i++
            } while (i < chars.size)
            String(chars).intern()
        }

        fun setToken(token: String?) {
            this.token = token
        }

        fun getToken(): String? {
            return token
        }
    }

    init {
        // Construction alone starts the timer, with a one-tick delay and a one-tick period.
        runTaskTimerAsynchronously(Matrix.getInstance(), 1L, 1L)
    }

    override fun run() {
        val token = getToken()

        // The size is read again on each pass, so jobs added during a drain run in that same pass.
        while (pendingTasks.size > 0) {
            try {
                val task = pendingTasks.poll()

                if (token != null && task == null) {
                    continue
                }

                task!!.run()
                continue
            } catch (e: Exception) {
                Matrix.log(logPrefix + e.javaClass.name)
                e.printStackTrace()
                if (token != null) {
                    continue
                }
                Intrinsics.b("")
            }
            break
        }
    }

    /**
     * This counts jobs still waiting, not the one now running.
     */
    val pendingCount get() = pendingTasks.size

    fun enqueue(task: Runnable) {
        pendingTasks.add(task)
    }
}
