// Stand-in for the proxy's scheduler (BungeeCord's scheduler.BungeeScheduler): each task runs on its plug-in's own
// threads, as on the proxy, once its delay (in ticks of 50 ms) has passed; the proxy ticks it.
package net.md_5.bungee.scheduler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public final class BungeeScheduler implements TaskScheduler {
    private final AtomicInteger ids = new AtomicInteger();
    private final AtomicInteger running = new AtomicInteger();
    private final List<BungeeTask> tasks = new ArrayList<>();
    private long currentTick;

    /** Starts the tasks that are due. */
    public void tick() {
        List<BungeeTask> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            for (Iterator<BungeeTask> it = tasks.iterator(); it.hasNext(); ) {
                BungeeTask task = it.next();
                if (task.nextRun <= currentTick) {
                    due.add(task);
                    if (task.period > 0) {
                        task.nextRun = currentTick + task.period;
                    } else {
                        it.remove();
                    }
                }
            }
        }
        for (BungeeTask task : due) {
            running.incrementAndGet();
            try {
                task.owner.getExecutorService().execute(() -> {
                    try {
                        task.task.run();
                    } catch (Throwable e) {
                        task.owner.getLogger().log(java.util.logging.Level.WARNING, "Task " + task + " encountered an exception", e);
                    } finally {
                        running.decrementAndGet();
                    }
                });
            } catch (RuntimeException e) {
                running.decrementAndGet();
            }
        }
    }

    /** Waits, at most that long, for the tasks that are running to end. */
    public void awaitRunning(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (running.get() > 0 && System.currentTimeMillis() < end) {
            Thread.onSpinWait();
        }
    }

    @Override
    public ScheduledTask runAsync(Plugin owner, Runnable task) {
        return schedule(owner, task, 0, TimeUnit.MILLISECONDS);
    }

    @Override
    public ScheduledTask schedule(Plugin owner, Runnable task, long delay, TimeUnit unit) {
        return schedule(owner, task, delay, 0, unit);
    }

    @Override
    public synchronized ScheduledTask schedule(Plugin owner, Runnable task, long delay, long period, TimeUnit unit) {
        BungeeTask scheduled = new BungeeTask(ids.incrementAndGet(), owner, task, currentTick + unit.toMillis(delay) / 50,
                period > 0 ? Math.max(1, unit.toMillis(period) / 50) : 0);
        tasks.add(scheduled);
        return scheduled;
    }

    @Override
    public synchronized void cancel(int id) {
        tasks.removeIf(task -> task.id == id);
    }

    @Override
    public void cancel(ScheduledTask task) {
        cancel(task.getId());
    }

    @Override
    public synchronized int cancel(Plugin owner) {
        int before = tasks.size();
        tasks.removeIf(task -> task.owner == owner);
        return before - tasks.size();
    }

    @Override
    public Unsafe unsafe() {
        return new Unsafe() {
            @Override
            public ExecutorService getExecutorService(Plugin plugin) {
                return plugin.getExecutorService();
            }
        };
    }

    private final class BungeeTask implements ScheduledTask {
        private final int id;
        private final Plugin owner;
        private final Runnable task;
        private final long period;
        private long nextRun;

        BungeeTask(int id, Plugin owner, Runnable task, long nextRun, long period) {
            this.id = id;
            this.owner = owner;
            this.task = task;
            this.nextRun = nextRun;
            this.period = period;
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public Plugin getOwner() {
            return owner;
        }

        @Override
        public Runnable getTask() {
            return task;
        }

        @Override
        public void cancel() {
            BungeeScheduler.this.cancel(id);
        }
    }
}
