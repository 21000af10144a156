/*
 * Pairs a CheckType with a configuration section and gives the pair value equality: hashCode and
 * equals both combine the key and the section, and canEqual keeps equality limited to SectionEntry
 * instances. It also carries a static character XOR helper.
 */
package me.quanebex.matrix;

import org.bukkit.configuration.ConfigurationSection;

public class SectionEntry {
   private CheckType key;
   private ConfigurationSection section;

   public CheckType getKey() {
      return this.key;
   }

   @Override
   public int hashCode() {
      String token = CheckType.controlToken();
      int result = 1;
      CheckType currentKey = this.getKey();
      // Starting at 1, each field is added after multiplying by 59, with 43 in place of a null
      // field's hash; e.g. key hash k and section hash s give (59 + k) * 59 + s.
      result = result * 59 + (token != null && currentKey == null ? 43 : currentKey.hashCode());
      ConfigurationSection currentSection = this.getSection();
      result = result * 59 + (token != null && currentSection == null ? 43 : currentSection.hashCode());
      return result;
   }

   @Override
   public boolean equals(Object o) {
      String token = CheckType.controlToken();
      if (token != null) {
         if (o == this) {
            return true;
         }

         if (!(o instanceof SectionEntry)) {
            return false;
         }
      }

      SectionEntry other = (SectionEntry) o;
      SectionEntry self = other;
      if (token != null) {
         // canEqual is asked of the other object, so a subclass that narrows canEqual refuses
         // equality in both directions.
         if (!other.canEqual(this)) {
            return false;
         }

         self = this;
      }

      CheckType thisKey = self.getKey();
      CheckType otherKey = other.getKey();
      if (token == null) {
         return thisKey.equals(otherKey);
      }

      // Keys compare null-safely: two null keys match, a null and a non-null key do not.
      if (thisKey == null ? otherKey != null : !thisKey.equals(otherKey)) {
         return false;
      }

      ConfigurationSection thisSection = this.getSection();
      ConfigurationSection otherSection = other.getSection();
      // Sections follow the same null-safe rule, so two entries are equal only when both key and
      // section match.
      return thisSection == null ? otherSection == null : thisSection.equals(otherSection);
   }

   public boolean canEqual(Object o) {
      return o instanceof SectionEntry;
   }

   // XORs the characters from the end, alternating between two keys.
   public static String xorChars(String input) {
      String token = CheckType.controlToken();
      int length = input.length();
      char[] chars = new char[length];
      int secondKey = 3;
      int index = length - 1;
      int firstKey = 5 << 3 ^ 5;

      while (index >= 0) {
         chars[index] = (char) (input.charAt(index) ^ firstKey);
         index--;
         if (token == null) {
            continue;
         }

         if (index < 0) {
            break;
         }

         chars[index] = (char) (input.charAt(index) ^ secondKey);
         index--;
      }

      return new String(chars);
   }

   public ConfigurationSection getSection() {
      return this.section;
   }

   public SectionEntry(CheckType key, ConfigurationSection section) {
      super();
      this.key = key;
      this.section = section;
   }
}
