// Stand-in server's scheduler: synchronous tasks run on the server's ticks, asynchronous ones on a thread pool
// once their tick comes.
package org.bukkit.craftbukkit.v1_12_R1.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class CraftScheduler implements BukkitScheduler {
    private final List<CraftTask> tasks = new ArrayList<>();
    private final AtomicInteger ids = new AtomicInteger(1);
    private final AtomicInteger running = new AtomicInteger();
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "Craft Scheduler Thread");
        thread.setDaemon(true);
        return thread;
    });
    private final Logger logger;
    private long currentTick;

    public CraftScheduler(Logger logger) {
        this.logger = logger;
    }

    private synchronized CraftTask schedule(Plugin plugin, Runnable task, boolean sync, long delay, long period) {
        if (plugin == null) {
            throw new IllegalArgumentException("Plugin cannot be null");
        }
        if (task == null) {
            throw new IllegalArgumentException("Task cannot be null");
        }
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        }
        CraftTask created = new CraftTask(ids.getAndIncrement(), plugin, task, sync, currentTick + Math.max(1, delay), period <= 0 ? -1 : period);
        tasks.add(created);
        return created;
    }

    /** Runs what is due on this tick. */
    public void mainThreadHeartbeat(long tick) {
        List<CraftTask> due = new ArrayList<>();
        synchronized (this) {
            currentTick = tick;
            for (CraftTask task : tasks) {
                if (!task.cancelled && !task.done && task.nextRun <= tick) {
                    due.add(task);
                }
            }
        }
        for (CraftTask task : due) {
            if (task.sync) {
                run(task);
            } else {
                running.incrementAndGet();
                executor.execute(() -> {
                    try {
                        run(task);
                    } finally {
                        running.decrementAndGet();
                    }
                });
            }
            synchronized (this) {
                if (task.period > 0) {
                    task.nextRun = tick + task.period;
                } else {
                    task.done = true;
                }
            }
        }
        synchronized (this) {
            tasks.removeIf(t -> t.cancelled || t.done);
        }
    }

    private void run(CraftTask task) {
        if (task.cancelled && task.period > 0) {
            return;
        }
        try {
            task.task.run();
        } catch (Throwable t) {
            logger.log(Level.WARNING, "Task #" + task.id + " for " + task.owner.getDescription().getFullName() + " generated an exception", t);
        }
    }

    /** Waits a little for asynchronous tasks that are running. */
    public void awaitAsync(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (running.get() > 0 && System.currentTimeMillis() < end) {
            Thread.onSpinWait();
        }
    }

    public void shutdown() {
        synchronized (this) {
            tasks.clear();
        }
        executor.shutdown();
        try {
            executor.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, true, 0, -1);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, true, delay, -1);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, true, delay, period);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return schedule(plugin, task, false, 0, -1);
    }

    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, false, delay, -1);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, false, delay, period);
    }

    @Override
    public <T> java.util.concurrent.Future<T> callSyncMethod(Plugin plugin, java.util.concurrent.Callable<T> task) {
        java.util.concurrent.FutureTask<T> future = new java.util.concurrent.FutureTask<>(task);
        runTask(plugin, future);
        return future;
    }

    @Override
    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task) {
        return runTask(plugin, task).getTaskId();
    }

    @Override
    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
        return runTaskLater(plugin, task, delay).getTaskId();
    }

    @Override
    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        return runTaskTimer(plugin, task, delay, period).getTaskId();
    }

    @Override
    public synchronized void cancelTask(int taskId) {
        for (CraftTask task : tasks) {
            if (task.id == taskId) {
                task.cancelled = true;
            }
        }
    }

    @Override
    public synchronized void cancelTasks(Plugin plugin) {
        for (CraftTask task : tasks) {
            if (task.owner == plugin) {
                task.cancelled = true;
            }
        }
    }

    @Override
    public synchronized boolean isQueued(int taskId) {
        for (CraftTask task : tasks) {
            if (task.id == taskId && !task.cancelled && !task.done) {
                return true;
            }
        }
        return false;
    }
}
