package me.quanebex.matrix;

/**
 * When the server last ticked, as the tick task records it: a long gap since then means the server lagged.
 */
public class ServerTicks {
    private static final ServerTicks INSTANCE = new ServerTicks();
    private volatile long lastTick = System.currentTimeMillis();

    public static ServerTicks getInstance() {
        return INSTANCE;
    }

    public static void update() {
        INSTANCE.lastTick = System.currentTimeMillis();
    }

    public long getLastTick() {
        return lastTick;
    }
}
