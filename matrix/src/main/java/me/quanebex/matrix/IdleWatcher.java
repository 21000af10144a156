/*
 * Singleton timer task that checks once a second for recent calls to touch. It cancels its timer
 * and clears the instance once the last touch is older than the Spigot timeout minus one second.
 * start must run first, because touch does nothing without an instance.
 */
package me.quanebex.matrix;

import java.util.Timer;
import java.util.TimerTask;

import lombok.Getter;

import org.spigotmc.SpigotConfig;

public final class IdleWatcher extends TimerTask {

    @Getter
    private static IdleWatcher instance;

    @Getter
    private long lastActivity;

    private long timeoutMillis = SpigotConfig.timeoutTime * 1000L;

    private Timer timer;

    public static void start() {
        if (instance != null) return;
        instance = new IdleWatcher();
        instance.timer.schedule(instance, 1000L, 1000L);
    }

    public static void stop() {
        if (instance != null) instance.timer.cancel();
        instance = null;
    }
    public static void touch() {
        if (instance != null) instance.lastActivity = System.currentTimeMillis();
    }
    @Override
    public void run() {
        // No timeout is measured until touch has been called at least once.
        if (lastActivity == 0L) return;
        // With a 60 s timeout, this stops after about 59 s without a touch.
        boolean hasTimedOut = System.currentTimeMillis() > lastActivity + timeoutMillis - 1000L;
        if (hasTimedOut) stop();
    }

    private IdleWatcher() {
        timer = new Timer();
    }
}
