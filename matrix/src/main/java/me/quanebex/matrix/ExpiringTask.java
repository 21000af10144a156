package me.quanebex.matrix;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;

// Runs the wrapped task only if it is executed no later than its deadline
@EqualsAndHashCode
@AllArgsConstructor
public class ExpiringTask implements Runnable {
    private long deadline;
    private Runnable task;

    /**
     * Single-argument form gives the task a 50 ms window starting at construction.
     */
    public ExpiringTask(Runnable run) {
        this.task = run;
        this.deadline = TimeUtils.currentMillis() + 50L;
    }

    @Override
    public void run() {
        // Equal to the deadline still runs; only strictly later skips.
        if(TimeUtils.currentMillis() > deadline)
            return;

        task.run();
    }
}
