/*
 * Builds message strings by joining a caller-supplied text and a second value with separators from
 * a decoded string table, after resolving brace placeholders in the first text against the live
 * plugin config and notifier. Each builder rejects an empty first text, and the sequence builders
 * also reject an empty sequence. Some builders then run one of the require checks, and all return
 * through identity. Instances wrap one raw string as a CharSequence: toString resolves
 * placeholders on every call, while equality, hashing, length and character access all use the
 * unresolved value.
 */
package welsara;

import org.jetbrains.annotations.NotNull;

public final class MessageText implements CharSequence {
   /**
    * Raw text as given to wrap; it may hold unresolved placeholders and is fixed after
    * construction.
    */
   private final String value;

   /**
    * Accepts any string, including one with placeholders, because resolution is deferred until
    * toString.
    */
   public static final MessageText wrap(String str) {
      return new MessageText(str);
   }

   public static final String appendAssigned(String str, @NotNull CharSequence sequence) {
      // The loop checks str before sequence, and both share one message, so an empty str is
      // reported first; a null str fails on length() with a NullPointerException instead.
      for (CharSequence part : new CharSequence[]{str, sequence}) {
         if (part.length() <= 0) {
            throw new IllegalArgumentException(strings[30]);
         }
      }
      // Validation runs only after both emptiness checks pass and before resolvePlaceholders, so
      // rejected input never reaches the plugin services.
      requireEquals(str, sequence);
      // Only str goes through resolvePlaceholders; the sequence is appended as given, so braces in
      // it stay literal. Example: str "Ban" without '{' and sequence "a=b" yield "Ban" +
      // strings[31] + "a=b".
      return identity(resolvePlaceholders(str) + strings[31] + sequence);
   }

   public static final String appendSeparated(String str, @NotNull CharSequence sequence) {
      for (CharSequence part : new CharSequence[]{str, sequence}) {
         if (part.length() <= 0) {
            throw new IllegalArgumentException(strings[32]);
         }
      }
      // No content check is made here, so the sequence may hold spaces or '=' freely, unlike the
      // builders that call a require method.
      return identity(resolvePlaceholders(str) + strings[33] + sequence);
   }

   public static final String appendQualified(String str, @NotNull CharSequence sequence) {
      for (CharSequence part : new CharSequence[]{str, sequence}) {
         if (part.length() <= 0) {
            throw new IllegalArgumentException(strings[34]);
         }
      }
      // Here the sequence must contain a space, the opposite of what requireSafeToken demands in
      // the suffix and wrap builders.
      requireSpace(str, sequence);
      return identity(resolvePlaceholders(str) + strings[35] + sequence);
   }

   public static final String appendSuffixed(String str, @NotNull CharSequence sequence) {
      for (CharSequence part : new CharSequence[]{str, sequence}) {
         if (part.length() <= 0) {
            throw new IllegalArgumentException(strings[36]);
         }
      }
      requireSafeToken(str, sequence);
      return identity(resolvePlaceholders(str) + strings[37] + sequence);
   }

   public static final String wrapQuoted(String str, @NotNull CharSequence sequence) {
      for (CharSequence part : new CharSequence[]{str, sequence}) {
         if (part.length() <= 0) {
            throw new IllegalArgumentException(strings[38]);
         }
      }
      requireSafeToken(str, sequence);
      // The sequence sits between two table entries, and requireSafeToken has already kept those
      // forbidden characters out of the wrapped part.
      return identity(resolvePlaceholders(str) + strings[39] + sequence + strings[40]);
   }

   public static final String wrapBracketed(String str, @NotNull CharSequence sequence) {
      for (CharSequence part : new CharSequence[]{str, sequence}) {
         if (part.length() <= 0) {
            throw new IllegalArgumentException(strings[24]);
         }
      }
      requireSafeToken(str, sequence);
      // Same pattern as wrapQuoted, with entries 25 and 26 around the sequence and entry 24 as the
      // error message.
      return identity(resolvePlaceholders(str) + strings[25] + sequence + strings[26]);
   }

   public static final String appendMarked(String str, @NotNull CharSequence sequence) {
      for (CharSequence part : new CharSequence[]{str, sequence}) {
         if (part.length() <= 0) {
            throw new IllegalArgumentException(strings[20]);
         }
      }
      return identity(resolvePlaceholders(str) + strings[21] + sequence);
   }

   public static final String appendTagged(String str, @NotNull CharSequence sequence) {
      for (CharSequence part : new CharSequence[]{str, sequence}) {
         if (part.length() <= 0) {
            throw new IllegalArgumentException(strings[22]);
         }
      }
      return identity(resolvePlaceholders(str) + strings[23] + sequence);
   }

   public static final String appendNumber(String str, @NotNull Number number) {
      // Only the text is checked; the number is appended through string concatenation using its
      // toString, so an Integer 5 adds "5" and a Double 5.0 adds "5.0".
      for (CharSequence part : new CharSequence[]{str}) {
         if (part.length() <= 0) {
            throw new IllegalArgumentException(strings[44]);
         }
      }
      return identity(resolvePlaceholders(str) + strings[45] + number);
   }

   // Throws unless the sequence contains a space.
   public static final void requireSpace(String str, @NotNull CharSequence sequence) {
      if (!StringUtils.contains(sequence, ' ', false, 2, null)) {
         throw new IllegalArgumentException(strings[49]);
      }
   }

   // Throws when the sequence contains a space or one of '=', '>', '<', ','.
   public static final void requireSafeToken(String str, @NotNull CharSequence sequence) {
      // The && chain stops at the first forbidden character found, but every case ends in the same
      // message.
      boolean safe = !StringUtils.contains(sequence, ' ', false, 2, null)
              && !StringUtils.contains(sequence, '=', false, 2, null)
              && !StringUtils.contains(sequence, '>', false, 2, null)
              && !StringUtils.contains(sequence, '<', false, 2, null)
              && !StringUtils.contains(sequence, ',', false, 2, null);
      if (!safe) {
         throw new IllegalArgumentException(strings[47]);
      }
   }

   // Throws unless the sequence contains an '=' sign.
   public static final void requireEquals(String str, @NotNull CharSequence sequence) {
      if (!StringUtils.contains(sequence, '=', false, 2, null)) {
         throw new IllegalArgumentException(strings[50]);
      }
   }

   public static String resolvePlaceholders(String string) {
      // Without a '{' the text is returned untouched and no service lookup happens, so plain text
      // never depends on the plugin services.
      if (StringUtils.contains(string, '{', false, 2, null)) {
         // Services are looked up on every call, so a changed layout or notifier affects the next
         // resolution.
         ConfigService config = (ConfigService)Plugins.instance.getPlugin().services().get(ConfigService.class);
         PunishmentNotifier notifier = (PunishmentNotifier)Plugins.instance.getPlugin().services().get(PunishmentNotifier.class);
         String layout = config.getSettings().getLayout();
         String boundLeft = strings[0];
         String boundRight = strings[1];
         // The bound pair defaults to entries 0 and 1 and switches to 3 and 4 only when the layout
         // equals entry 2.
         if (Checks.equal((Object)layout, (Object)strings[2])) {
            boundLeft = strings[3];
            boundRight = strings[4];
         }

         // Replacements run in order on the running output, so text inserted by one step can be
         // matched by a later key; reordering them may change results.
         String output = string;
         output = StringReplacer.instance.replace(output, strings[5], boundLeft);
         output = StringReplacer.instance.replace(output, strings[6], boundRight);
         // Picks entry 10 when the layout equals entry 8 and entry 9 otherwise, a different
         // comparison from the bound switch above.
         output = StringReplacer.instance.replace(output, strings[7], !Checks.equal((Object)layout, (Object)strings[8]) ? strings[9] : strings[10]);
         // The key in entry 11 becomes the notifier's prefix and suffix with a '?' between them,
         // read at call time.
         output = StringReplacer.instance.replace(output, strings[11], new StringBuilder().append(notifier.notifyPrefix).append('?').append(notifier.notifySuffix).toString());
         return output;
      } else {
         return string;
      }
   }

   /**
    * Returns its argument unchanged; every builder routes its result through here.
    */
   public static String identity(@NotNull String value) {
      return value;
   }

   @Override
   public String toString() {
      // Resolved fresh on each call, so one instance may print differently after a layout change,
      // while length and charAt keep reporting the raw value.
      return resolvePlaceholders(this.value);
   }

   private MessageText(String value) {
      this.value = value;
   }

   @Override
   public int hashCode() {
      return hashOf(this.value);
   }

   /**
    * A null value hashes to 0; hashing the raw value keeps it consistent with equals.
    */
   public static int hashOf(String value) {
      return value != null ? value.hashCode() : 0;
   }

   @Override
   public boolean equals(Object other) {
      return valueEquals(this.value, other);
   }

   public static boolean valueEquals(String value, Object other) {
      // Only another MessageText can match, and only by raw value, so raw texts that differ but
      // resolve to the same output are unequal, and a plain String never matches.
      if (other instanceof MessageText && Checks.equal((Object)value, (Object)((MessageText)other).getValue())) {
         return true;
      }

      return false;
   }

   public final String getValue() {
      return this.value;
   }

   public int getLength() {
      return lengthOf(this.value);
   }

   public static int lengthOf(String value) {
      // Counts raw, unresolved characters, so the result can differ from toString().length(); a
      // null value throws NullPointerException here.
      return value.length();
   }

   @Override
   public final int length() {
      return getLength();
   }

   public char charAtIndex(int index) {
      return charAtIndex(this.value, index);
   }

   public static char charAtIndex(String value, int index) {
      // Indexes the raw value, so bounds follow String.charAt and ignore any placeholder
      // expansion.
      return value.charAt(index);
   }

   @Override
   public final char charAt(int index) {
      return charAtIndex(index);
   }

   @Override
   public CharSequence subSequence(int startIndex, int endIndex) {
      return subSequenceOf(this.value, startIndex, endIndex);
   }

   public static CharSequence subSequenceOf(String value, int startIndex, int endIndex) {
      // The result is a slice of the raw string, not a MessageText, so its toString gives raw text
      // without placeholder resolution.
      return value.subSequence(startIndex, endIndex);
   }

   /**
    * Shared table filled once by initStrings; builders, checks and resolvePlaceholders read it by
    * fixed positions.
    */
   private static String[] strings;
   private static final String blankOne = "";
   private static final String hashBanner = "###########################################################";
   private static final String blankTwo = "";
   private static final String blankThree = "";
   private static final String blankFour = "";
   private static final String blankFive = "";
   private static final String blankSix = "";
   private static final String blankSeven = "";
   private static final String blankEight = "";
   private static final String hashBannerTwo = "###########################################################";

   // Decodes the text table used by the placeholder and builder methods.
   private static final void initStrings() {
      // Each entry is decoded from its own key, and positions must stay stable because every
      // caller reads by index.
      strings = new String[]{StringDecoder.decode("", 1498863911), StringDecoder.decode("", -872252402), StringDecoder.decode("", -49067864), StringDecoder.decode("", 1575636057), StringDecoder.decode("", -1880677239), StringDecoder.decode("", -1566458550), StringDecoder.decode("", -577381443), StringDecoder.decode("", -1484430605), StringDecoder.decode("", 1738744069), StringDecoder.decode("", 1789686679), StringDecoder.decode("", -1616371040), StringDecoder.decode("", -1501298005), StringDecoder.decode("", 605126179), StringDecoder.decode("", -1020123387), StringDecoder.decode("", -703007104), StringDecoder.decode("", 1297046771), StringDecoder.decode("", -2004248345), StringDecoder.decode("", -1474025225), StringDecoder.decode("", -490991184), StringDecoder.decode("", -2140714670), StringDecoder.decode("", 1077950908), StringDecoder.decode("", -771286971), StringDecoder.decode("", 686434706), StringDecoder.decode("", -1759656037), StringDecoder.decode("", -1488348031), StringDecoder.decode("", -478035904), StringDecoder.decode("", 1816990071), StringDecoder.decode("", 2130099202), StringDecoder.decode("", -375004369), StringDecoder.decode("", 638690032), StringDecoder.decode("", 1251325409), StringDecoder.decode("", -1167976829), StringDecoder.decode("", 1008764664), StringDecoder.decode("", -267910846), StringDecoder.decode("", 862921002), StringDecoder.decode("", -18155617), StringDecoder.decode("", 1471995398), StringDecoder.decode("", 792722997), StringDecoder.decode("", 1663688003), StringDecoder.decode("", -29986759), StringDecoder.decode("", -493690164), StringDecoder.decode("", -614791259), StringDecoder.decode("", 482574069), StringDecoder.decode("", 1419928710), StringDecoder.decode("", 648193202), StringDecoder.decode("", -1523632644), StringDecoder.decode("", -325030762), StringDecoder.decode("", -919049447), StringDecoder.decode("", -1593111648), StringDecoder.decode("", -925823661), StringDecoder.decode("", -1926054912)};
   }

   static {
      // Runs when the class is initialized, so the table is filled before any static method can
      // read it.
      initStrings();
   }
}
