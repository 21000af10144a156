/*
 * Holds a named index/level/size record stamped with its creation time; equality and hashing leave
 * the timestamp out, so records built at different moments with equal fields compare equal.
 */
package me.quanebex.matrix;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@EqualsAndHashCode
public class Descriptor {
   @Getter
   @EqualsAndHashCode.Exclude
   private final long timestamp = Clock.now();
   @Getter
   private final String name;
   @Getter
   private final int index;
   @Getter
   private final int level;
   @Getter
   private final int size;

   public Descriptor(final String name, final int index, final int level, final int size) {
      this.name = name;
      this.index = index;
      this.level = level;
      this.size = size;
   }

   public static long accessTimestamp(Descriptor descriptor) {
      return descriptor.timestamp;
   }
}
