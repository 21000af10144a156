/*
 * Wraps a Runnable with an expiry time taken from Clock.now(). Calling run forwards to the wrapped
 * task only while the clock has not passed that time and the guard registry returns null. Equality
 * and hashing combine the expiry with the wrapped task.
 */
package me.quanebex.matrix;

public class DelayedTask implements Runnable {
   private long expiresAt;
   private Runnable task;

   public boolean canEqual(Object o) {
      return (o instanceof DelayedTask);
   }

   public DelayedTask(long expiresAt, Runnable runnable) {
      this.expiresAt = expiresAt;
      this.task = runnable;
   }

   @Override
   public boolean equals(Object o) {
		Guard[] checks = GuardRegistry.getGuards();
		if(checks == null && o == this) return true;
		if(checks == null && !(o instanceof DelayedTask)) return false;
		DelayedTask other = (DelayedTask) o;
		boolean canEqual = other.canEqual((Object) this);
		if(checks != null ? canEqual : !canEqual) return false;
		if(checks == null && this.expiresAt != other.expiresAt)
			return false;
		Object this$task = this.task;
		Object other$task = other.task;
		if(checks != null) return this$task.equals(other$task);
		if(this$task != null ? !this$task.equals(other$task) : other$task != null) return false;
		return true;
	}

	@Override
	public void run() {
		Guard[] checks = GuardRegistry.getGuards();
		// The task runs only when no guards are returned and the current time is at or before
		// expiresAt. A later call does nothing, and nothing reschedules it.
		if(checks == null && Clock.now() <= this.expiresAt) {
			this.task.run();
		}
	}

	public DelayedTask(Runnable task) {
		this.task = task;
		// The expiry defaults to 50 clock units after construction; created at 1000, the task runs
		// only until 1050.
		expiresAt = Clock.now() + 50L;
	}

	@Override
	public int hashCode() {
      final int PRIME = 59;
      int result = 1;
      long expiresAt = this.expiresAt;
      Guard[] checks = GuardRegistry.getGuards();
      // Folds the 64-bit expiry into an int by XORing its high and low halves, then mixes in the
      // task hash with multiplier 59. A null task adds 43 when no guards are returned.
      result = result * PRIME + (int)(expiresAt >>> 32 ^ expiresAt);
      Object task = this.task;
      result = result * PRIME + (checks == null && task == null ? 43 : task.hashCode());

      return result;
   }
}
