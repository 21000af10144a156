/*
 * Runs submitted Runnables on a fixed pool of 10 threads; extra tasks wait in the queue until a
 * thread is free.
 */
package me.quanebex.matrix;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

//run task async
public class TaskRunner {
    private ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(10);

    public void execute(Runnable runnable){
        executor.execute(runnable);
    }
}
