/*
 * Measures the gaps between relevant packets and folds them into the shared state's tickJitter.
 * Each relevant packet passes through accept to recordTick, which stores gaps of up to 1000 ms.
 * After 20 gaps, updateDrift averages each gap's distance from 50 ms and clears the batch.
 */
package me.quanebex.matrix;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;

import java.util.ArrayList;
import java.util.List;

public class PacketTimingListener extends AbstractPacketListener {
   private long lastTickTime;
   private final List<Long> tickSamples = new ArrayList<>(40);
   private long lastCheckTime;

   @Override
   public boolean accept(PacketType type, PacketContainer packet) {
      if (!PacketFilter.isRelevant(type)) {
         return false;
      } else {
         recordTick();


         return false;
      }
   }

   private void updateDrift() {
      // If more than 2000 ms have passed since the last check, this only restarts the check timer,
      // and recordTick then drops the batch.
      if (Clock.currentTimeMillis() - lastCheckTime > 2000L) {
         lastCheckTime = Clock.currentTimeMillis();
         return;
      } else {
         lastCheckTime = Clock.currentTimeMillis();
      }

      double jitter = 0;
      for (long sample : tickSamples)
         jitter += Math.abs(sample - 50);
      // Only recordTick calls this, at 20 or more samples, so the division never sees zero.
      double average = jitter / tickSamples.size();
      // Moves tickJitter a third of the way toward the batch average: 6 with an average of 12
      // gives 6 + 6/3 = 8.
      getState().tickJitter += (average - getState().tickJitter) / 3;
   }

   private void recordTick() {
      long now = System.currentTimeMillis();
      long delta = now - lastTickTime;

      // A gap over 1000 ms restarts timing without adding a sample.
      if (delta > 1000L) {
         lastTickTime = System.currentTimeMillis();
         return;
      }

      tickSamples.add(delta);

      if (tickSamples.size() >= 20) {
         updateDrift();
         tickSamples.clear();
      }

      lastTickTime = System.currentTimeMillis();
   }

   public PacketTimingListener(CheckContext context) {
      super(context);
      setName(Config.defaultName);
   }

   // XORs the characters from the last one backwards, alternating between two keys.
   public static String decodeString(String encoded) {
      String[] flags = Config.flags();
      char[] arr = new char[encoded.length()];
      int index = arr.length - 1;
      int k = (3 ^ 5) << 3 ^ (2 ^ 5);
      int k2 = 5 << 4 ^ 4 << 1;
      while (index >= 0) {
         arr[index] = (char) (encoded.charAt(index) ^ k);
         index--;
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
