/*
 * Wraps a Runnable with a deadline so it runs only if invoked by that time; equality and hashing
 * combine the deadline with the wrapped task, and a static helper reverses a character XOR
 * transform.
 */
package me.quanebex.matrix;

import lombok.AllArgsConstructor;

/**
 * Lombok generates a constructor taking the due time and task in field order.
 */
@AllArgsConstructor
public class ScheduledTask implements Runnable
{
    private long dueTime;
    private Runnable task;

    public ScheduledTask(Runnable task) {
        this.task = task;
        // The deadline is set 50 units of Clock.now() after construction.
        this.dueTime = Clock.now() + 50L;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ScheduledTask)) return false;
        ScheduledTask other = (ScheduledTask) o;
        // Checking canEqual lets a subclass that overrides it refuse equality in both directions.
        if (!other.canEqual(this)) return false;
        if (this.dueTime != other.dueTime) return false;
        Runnable thisTask = this.task;
        Runnable otherTask = other.task;
        return thisTask == null ? otherTask == null : thisTask.equals(otherTask);
    }

    public boolean canEqual(Object other) {
        return other instanceof ScheduledTask;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Folds the 64-bit due time into an int by XORing its high and low halves.
        result = result * 59 + (int) (dueTime >>> 32 ^ dueTime);
        result = result * 59 + (task == null ? 43 : task.hashCode());
        return result;
    }

    // XORs the characters from the last one backwards, alternating between two keys.
    public static String decode(final String b) {
        final char[] arr = new char[b.length()];
        int i2 = 2;
        int i3 = 4 << 4 ^ (3 << 2 ^ 1);
        // Pairs are taken from the end, so for an odd length the first character gets i2.
        for (int n = b.length() - 1; n >= 0; ) {
            arr[n] = (char)(b.charAt(n) ^ i2);
            n--;
            if (n < 0) break;
            arr[n] = (char)(b.charAt(n) ^ i3);
            n--;
        }
        return new String(arr);
    }

    // Runs the task only while its due time has not passed.
    @Override
    public void run() {
        // A call exactly at the due time still runs the task; only a strictly later time skips it.
        if (Clock.now() > dueTime) return;
        task.run();
    }
}
