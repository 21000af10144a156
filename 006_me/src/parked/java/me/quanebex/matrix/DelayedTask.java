/*
 * Wraps a Runnable with an absolute deadline read from Clock.now, so running it later does nothing
 * once that deadline has passed. Two instances are equal when both deadline and wrapped task
 * match, and hashCode is built from the same two fields. A separate static helper XORs the
 * characters of a string.
 */
package me.quanebex.matrix;

public class DelayedTask implements Runnable{
	private long timestamp;
	private Runnable task;
	
	public DelayedTask(Runnable task) {
		this.task = task;
		// The default deadline is 50 ms after construction, so any run after that is skipped.
		this.timestamp = Clock.now()+50L;
	}
	
	public DelayedTask(long timestamp, Runnable task) {
		this.timestamp = timestamp;
		this.task = task;
	}

	public boolean canEqual(Object other) {
		return other instanceof DelayedTask;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof DelayedTask)) {
			return false;
		}
		DelayedTask other = (DelayedTask) o;
		// Checking in the reverse direction lets a subclass that overrides canEqual refuse
		// equality on both sides.
		if (!other.canEqual(this)) {
			return false;
		}
		if (this.timestamp != other.timestamp) {
			return false;
		}
		Runnable thisTask = this.task;
		Runnable otherTask = other.task;
		if (thisTask == null) {
			return otherTask == null;
		}
		return thisTask.equals(otherTask);
	}

	@Override
	public int hashCode() {
		int result = 1;
		// Folds the high 32 bits of the timestamp into the low bits. For example, timestamp 0 with
		// a null task gives 59, then 59*59+43 = 3524.
		result = result * 59 + (int) (timestamp >>> 32 ^ timestamp);
		result = result * 59 + (task == null ? 43 : task.hashCode());
		return result;
	}

	// Alternates two xor keys, starting from the last character
	public static String xorTransform(final String input) {
		final String start = input;
		final char[] outPut = new char[start.length()];
		final int firstKey = 3 << 3 ^ (3 ^ 5);
		final int secondKey = (2 ^ 5) << 3 ^ (3 ^ 5);
		int i = start.length() - 1;

		while (i >= 0) {
			outPut[i] = (char) (start.charAt(i) ^ firstKey);
			i -= 1;
			// With odd-length input this stop prevents reading index -1. Applying the transform
			// twice restores the input, because XOR undoes itself.
			if (i < 0) {
				break;
			}
			outPut[i] = (char) (start.charAt(i) ^ secondKey);
			i -= 1;
		}

		return new String(outPut);
	}
	
	// Runs the task only while the deadline has not passed
	@Override
	public void run() {
		if(Clock.now()<=timestamp) {
			task.run();
		}
	}
}
