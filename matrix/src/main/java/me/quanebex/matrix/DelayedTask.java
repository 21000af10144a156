/*
 * Wraps a Runnable with a deadline in Clock time and runs it only when called no later than that
 * deadline; later calls do nothing. The one-argument constructor sets the deadline 50 ms after
 * now. equals and hashCode compare both deadline and task, and canEqual lets subclasses refuse
 * equality. decodeXor is a standalone static helper that uses no instance state.
 */
package me.quanebex.matrix;

public class DelayedTask implements Runnable
{
    private long runAt;
    private Runnable task;

    public DelayedTask(final long runAt, final Runnable task) {
        this.runAt = runAt;
        this.task = task;
    }

    // Decodes from the last character backwards, alternating the two XOR masks
    public static String decodeXor(final String encoded) {
        final int mask = (2 ^ 5) << 3 ^ 2;
        final int nameMask = 5 << 4 ^ 1;
        final char[] chars = new char[encoded.length()];
        // Counting from the end, alternate positions use mask and the rest use nameMask; for a
        // 3-character input, indices 2 and 0 take mask and index 1 takes nameMask.
        int i = encoded.length() - 1;
        while (i >= 0) {
            chars[i] = (char)(encoded.charAt(i--) ^ mask);
            if (i >= 0) {
                chars[i] = (char)(encoded.charAt(i--) ^ nameMask);
            }
        }
        return new String(chars);
    }

    public DelayedTask(final Runnable task) {
        this.task = task;
        this.runAt = Clock.now() + 50L;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof DelayedTask)) {
            return false;
        }
        final DelayedTask otherTask = (DelayedTask)o;
        if (!otherTask.canEqual(this)) {
            return false;
        }
        if (this.runAt != otherTask.runAt) {
            return false;
        }
        final Runnable thisTask = this.task;
        final Runnable otherRunnable = otherTask.task;
        if (thisTask == null) {
            if (otherRunnable == null) {
                return true;
            }
        }
        else if (thisTask.equals(otherRunnable)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final long $runAt = this.runAt;
        // Folds the 64-bit deadline into 32 bits by XORing its high half into the low half; a null
        // task adds 43.
        result = result * 59 + (int)($runAt >>> 32 ^ $runAt);
        final Runnable $task = this.task;
        result = result * 59 + (($task == null) ? 43 : $task.hashCode());
        return result;
    }

    public boolean canEqual(final Object other) {
        return other instanceof DelayedTask;
    }

    @Override
    public void run() {
        // Only a time strictly after runAt skips the task; a call at exactly runAt still runs it.
        if (Clock.now() > this.runAt) {
            return;
        }
        this.task.run();
    }
}
