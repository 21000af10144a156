/*
 * Hands each submitted task to a fixed pool of ten worker threads, so it runs off the calling
 * thread.
 */
package me.quanebex.matrix;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public
class AsyncExecutor {

    private ThreadPoolExecutor pool = (ThreadPoolExecutor)Executors.newFixedThreadPool(10);

    public void execute(Runnable runnable) {
        this.pool.execute(runnable);
    }
}
