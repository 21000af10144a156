/*
 * Singleton watchdog on a java.util.Timer that checks once a second how long it has been since
 * touch was last called. start creates and schedules the single instance after a one-second delay.
 * Once the Spigot timeout less one second passes without a touch, run calls stop, which cancels
 * the timer and clears the instance so start can build a fresh one.
 */
package me.quanebex.matrix;

import java.util.Timer;
import java.util.TimerTask;

import org.spigotmc.SpigotConfig;

public final class TickTimer extends TimerTask {
    private long timeoutMillis;
    private Timer timer;
    private long lastTickTime;
    private static TickTimer instance;
    
    public static TickTimer getInstance() {
        return instance;
    }
    
    public static void touch() {
        if (TickTimer.instance != null) {
            TickTimer.instance.lastTickTime = System.currentTimeMillis();
        }
    }
    
    @Override
    public void run() {
        // Stops the timer once no touch happened within the server timeout (less one second)
        if (this.lastTickTime != 0L && System.currentTimeMillis() > this.lastTickTime + (this.timeoutMillis) - 1000L) {
            stop();
        }
    }
    
    public long getLastTickTime() {
        return this.lastTickTime;
    }
    
    public static void stop() {
        if (TickTimer.instance != null) {
            TickTimer.instance.timer.cancel();
        }
        TickTimer.instance = null;
    }
    
    public static void start() {
        if (TickTimer.instance != null) {
            return;
        }
        TickTimer.instance = new TickTimer();
        TickTimer.instance.timer.schedule(TickTimer.instance, 1000L, 1000L);
    }
    
    private TickTimer() {
        this.timeoutMillis = SpigotConfig.timeoutTime * 1000L;
        this.timer = new Timer();
    }
}
