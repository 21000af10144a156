/*
 * Stops a once-per-second timer when nothing has called touch within the Spigot timeout. start
 * creates the single instance and schedules it, touch records the time, and run compares that time
 * with the deadline. stop cancels the timer and clears the instance, so touch does nothing after
 * that.
 */
package me.quanebex.matrix;

import java.util.Timer;
import java.util.TimerTask;

import lombok.Getter;
import org.spigotmc.SpigotConfig;

/**
 * 活动超时检测定时器
 */
public final class ActivityWatchdog extends TimerTask {
    @Getter
    private static ActivityWatchdog instance;

    @Getter
    private long lastActivity;
    private long timeoutMillis;
    private Timer timer;

    private ActivityWatchdog() {
        this.timer = new Timer();
        this.timeoutMillis = 1000L * SpigotConfig.timeoutTime;
    }

    public static void start() {
        if(instance != null) {
            return;
        }
        instance = new ActivityWatchdog();
        instance.timer.schedule(instance, 1000L, 1000L);
    }

    public static void stop() {
        if(instance != null)
            instance.timer.cancel();
        instance = null;
    }

    public static void touch() {
        if(instance == null)
            return;
        instance.lastActivity = System.currentTimeMillis();
    }

    @Override
    public void run() {
        if (this.lastActivity == 0L) { //没开始
            return;
        }

        // Because 1000 ms is subtracted, a timeoutTime of 60 makes stop run once more than 59 s
        // have passed since the last touch.
        if(System.currentTimeMillis() > lastActivity + timeoutMillis - 1000L){
            stop();

        }
    }
}
