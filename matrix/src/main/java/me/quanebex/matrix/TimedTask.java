package me.quanebex.matrix;

import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics;

public class TimedTask implements Runnable {
   private long executeAt;
   private Runnable task;

   public TimedTask(Runnable task) {
      this.task = task;
      // Without an explicit deadline, the task expires 50 ms after it is built.
      this.executeAt = Clock.now() + 50L;
   }

   public TimedTask(long executeAt, Runnable task) {
      this.executeAt = executeAt;
      this.task = task;
   }

   // Runs the task only while its deadline has not passed yet.
   @Override
   public void run() {
      // The task runs only when the flow flags are unset and the deadline has not passed. A run
      // exactly at executeAt still counts.
      if (Intrinsics.b() != null) {
         return;
      } else {
         if (Clock.now() <= this.executeAt) {
            this.task.run();
         }
      }
   }

   @Override
   @SuppressWarnings("all")
   public boolean equals(final Object o) {
      if (o == this)
         return true;
      if (!(o instanceof TimedTask))
         return false;
      final TimedTask other = (TimedTask) o;
      // The symmetric canEqual check keeps equality consistent with subclasses that override it.
      if (!other.canEqual((Object) this))
         return false;
      if (this.executeAt != other.executeAt)
         return false;
      final Object this$task = this.task;
      final Object other$task = other.task;
      if (this$task == null ? other$task != null : !this$task.equals(other$task))
         return false;
      return true;
   }

   @Override
   @SuppressWarnings("all")
   public int hashCode() {
      int result = 1;
      final long $executeAt = this.executeAt;
      // Folds the 64-bit deadline into an int by XOR-ing its high and low halves.
      result = result * 59 + (int) ($executeAt >>> 32 ^ $executeAt);
      final Object $task = this.task;
      result = result * 59 + ($task == null ? 43 : $task.hashCode());
      return result;
   }

   @SuppressWarnings("all")
   public boolean canEqual(final Object other) {
      return other instanceof TimedTask;
   }

   // XORs the characters from the last one backwards, alternating between two keys.
   public static String decodeString(String encoded) {
      int[] flags = Intrinsics.b();
      char[] arr = new char[encoded.length()];
      int index = arr.length - 1;
      int k = 4 << 3 ^ (2 ^ 5);
      int k2 = 3 << 3 ^ 1;
      // If arr has an odd length, the final pass writes index 0 with k and stops at the index
      // check.
      while (index >= 0) {
         arr[index] = (char) (encoded.charAt(index) ^ k);
         index--;
         // When flags are present, k2 is skipped and every character is XOR-ed with k.
         if (flags != null)
            continue;
         if (index < 0)
            break;
         arr[index] = (char) (encoded.charAt(index) ^ k2);
         index--;
      }
      return new String(arr);
   }
}
