/*
 * Builds tab-completion suggestions for a command from its current arguments, choosing the source
 * by how many arguments are positional. With one positional argument it offers online player
 * names. With two, it picks a punishment type from the raw input and offers names from history
 * entries of that type that the sender may see. Both paths stop at a configured limit, can log the
 * input and result in debug mode, and return an empty list on a CommandException.
 */
package welsara;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class TabCompleter {
   /**
    * Filled once by the static initializer; complete reads entries 44 through 59 as the texts for
    * its null checks, so indexes must stay in step with that method.
    */
   private static String[] messages;
   private static final String HEADER_TEXT = "";
   private static final String BORDER_TOP = "###########################################################";
   private static final String LINE_FIRST = "";
   private static final String LINE_SECOND = "";
   private static final String LINE_THIRD = "";
   private static final String LINE_FOURTH = "";
   private static final String LINE_FIFTH = "";
   private static final String LINE_SIXTH = "";
   private static final String LINE_SEVENTH = "";
   private static final String BORDER_BOTTOM = "###########################################################";

   static {
      initMessages();
   }

   private static final void initMessages() {
      // Indexes are positional: inserting or reordering entries shifts which text each check in
      // complete reports.
      messages = new String[]{StringDecoder.decode("", -1114807946), StringDecoder.decode("", -788200319), StringDecoder.decode("", -1533311699), StringDecoder.decode("", 1772478473), StringDecoder.decode("", -977176662), StringDecoder.decode("", 273972228), StringDecoder.decode("", 1182507353), StringDecoder.decode("", -1472590664), StringDecoder.decode("", -475695705), StringDecoder.decode("", 1531899332), StringDecoder.decode("", 2111822656), StringDecoder.decode("", -1717711789), StringDecoder.decode("", -1934484208), StringDecoder.decode("", 649646715), StringDecoder.decode("", -247553550), StringDecoder.decode("", -1359941272), StringDecoder.decode("", 1940112436), StringDecoder.decode("", -1361529472), StringDecoder.decode("", -700620490), StringDecoder.decode("", 1298296556), StringDecoder.decode("", -1610129852), StringDecoder.decode("", -1437701173), StringDecoder.decode("", -1848819961), StringDecoder.decode("", -448202774), StringDecoder.decode("", -429294686), StringDecoder.decode("", -1861125441), StringDecoder.decode("", 881637160), StringDecoder.decode("", 2125900149), StringDecoder.decode("", 1751200396), StringDecoder.decode("", -2141599043), StringDecoder.decode("", -1689740879), StringDecoder.decode("", 219503005), StringDecoder.decode("", 1849620589), StringDecoder.decode("", 1256408085), StringDecoder.decode("", -2064988986), StringDecoder.decode("", -1965536003), StringDecoder.decode("", 259710767), StringDecoder.decode("", 186976745), StringDecoder.decode("", -1125952948), StringDecoder.decode("", 1860135277), StringDecoder.decode("", 305065305), StringDecoder.decode("", 1335962104), StringDecoder.decode("", 528455058), StringDecoder.decode("", -609053450), StringDecoder.decode("", 590717230), StringDecoder.decode("", -1079960302), StringDecoder.decode("", -449191802), StringDecoder.decode("", 41253669), StringDecoder.decode("", -2063454293), StringDecoder.decode("", 697778121), StringDecoder.decode("", -62546277), StringDecoder.decode("", -1896544580), StringDecoder.decode("", 629702001), StringDecoder.decode("", -600165099), StringDecoder.decode("", 2128090235), StringDecoder.decode("", 771821125), StringDecoder.decode("", -1500094674), StringDecoder.decode("", -2066525610), StringDecoder.decode("", -1046146748), StringDecoder.decode("", 1558981426)};
   }

   /**
    * Returns at most the configured tab-complete limit of names. It matches case-insensitively
    * against the lowercased last argument, and the source of the names depends on the positional
    * count.
    */
   public final List complete(@Nullable RegisteredCommand source, @NotNull String input, @NotNull PlatformSender sender, @NotNull Platform plugin, @NotNull String[] args) {
      try {
         ConfigService service = (ConfigService) plugin.getService(ConfigService.class);
         // The limit is checked before each add, so the list never grows past it; with a limit of
         // 0 the first match returns an empty list.
         int completionGlobalLimit = service.getSettings().getTabCompleteLimit();
         ArrayList result = new ArrayList<>();
         String lastArg = (String) ArrayUtilsKt.last(args);
         Locale locale = Locale.ENGLISH;
         Checks.notNull(locale, messages[44]);
         // A null last argument raises NullPointerException, which the CommandException handler
         // does not catch, so it reaches the caller.
         if (lastArg == null) {
            throw new NullPointerException(messages[45]);
         }

         // Lowercasing with a fixed English locale keeps matching independent of the server's
         // default locale.
         String lastArgLower = lastArg.toLowerCase(locale);
         Checks.notNull(lastArgLower, messages[46]);

         // arguments starting with '-' are flags and do not count as positions
         int flagCount = 0;
         for (String arg : args) {
            if (StringUtils.startsWithChar(arg, '-', false, 2, null)) {
               flagCount++;
            }
         }

         // For example, args ["-s", "Ste"] give flagCount 1 and positionalCount 1, so player names
         // are offered. Any count other than 1 or 2 leaves the result empty.
         int positionalCount = args.length - flagCount;
         if (positionalCount == 1) {
            for (PlatformSender player : plugin.getOnlinePlayers()) {
               Checks.notNull(player, messages[47]);
               String name = player.getName();
               Checks.notNull(name, messages[48]);
               Locale nameLocale = Locale.ENGLISH;
               Checks.notNull(nameLocale, messages[49]);
               if (name == null) {
                  throw new NullPointerException(messages[50]);
               }

               String nameLower = name.toLowerCase(nameLocale);
               Checks.notNull(nameLower, messages[51]);
               // With a limit of 2 and three online names starting with "ste", the third match
               // finds two results already collected and returns them.
               if (StringUtils.startsWith(nameLower, lastArgLower, false, 2, null)) {
                  if (result.size() >= completionGlobalLimit) {
                     return (List) result;
                  }

                  result.add(player.getName());
               }
            }
         } else if (positionalCount == 2) {
            PunishmentType matchedType = null;
            // The first type in allTypes order that matches wins, because of the break.
            for (PunishmentType type : PunishmentType.allTypes()) {
               String typeName = type.toString();
               Locale typeLocale = Locale.ENGLISH;
               Checks.notNull(typeLocale, messages[52]);
               if (typeName == null) {
                  throw new NullPointerException(messages[53]);
               }

               String typeLower = typeName.toLowerCase(typeLocale);
               Checks.notNull(typeLower, messages[54]);
               // The type's lowercased text is compared to the whole input as given, without
               // lowercasing it. If a type lowercases to "mute", an input beginning or ending with
               // "mute" selects it.
               if (StringUtils.startsWith(input, typeLower, false, 2, null) || StringUtils.endsWith(input, typeLower, false, 2, null)) {
                  matchedType = type;
                  break;
               }
            }

            // When no type matches, nothing is added and only the debug logging below runs.
            if (matchedType != null) {
               Iterable entries = service.getHistory().getEntries();
               Collection matching = new ArrayList<>();
               // Keeps only entries whose type is the same instance as the matched type,
               // preserving the history's order.
               for (Object entry : entries) {
                  if (((PunishmentHistory) entry).getType() == matchedType) {
                     matching.add(entry);
                  }
               }

               for (PunishmentHistory history : (List<PunishmentHistory>) matching) {
                  String historyName = history.getName();
                  Locale historyLocale = Locale.ENGLISH;
                  Checks.notNull(historyLocale, messages[55]);
                  if (historyName == null) {
                     throw new NullPointerException(messages[56]);
                  }

                  String historyLower = historyName.toLowerCase(historyLocale);
                  Checks.notNull(historyLower, messages[57]);
                  if (StringUtils.startsWith(historyLower, lastArgLower, false, 2, null)) {
                     // The limit is tested before the visibility filter, so reaching it returns
                     // even if the current entry would have been skipped.
                     if (result.size() >= completionGlobalLimit) {
                        return (List) result;
                     }

                     String targetName = history.getTarget().getScope();
                     // Entries with a null target scope are always offered. Others are offered
                     // only when the sender can see that scope.
                     if (targetName != null && !sender.canSee(targetName)) {
                        continue;
                     }

                     result.add(history.getName());
                  }
               }
            }
         }

         // Debug mode logs the raw input first, then the suggestions rendered as an array string.
         if (service.isDebug()) {
            service.debug((Object) input);
         }

         if (service.isDebug()) {
            Object[] completions = result.toArray(new String[0]);
            if (completions == null) {
               throw new NullPointerException(messages[58]);
            }

            String completionsText = Arrays.toString(completions);
            Checks.notNull(completionsText, messages[59]);
            service.debug((Object) completionsText);
         }

         return (List) result;
      } catch (CommandException e) {
         // A CommandException anywhere in the body yields an empty suggestion list instead of
         // propagating.
         return CollectionUtils.emptyList();
      }
   }

   /**
    * The private constructor is reached only through the public one below.
    */
   private TabCompleter() {
   }

   /**
    * Accepts a marker argument without using it and delegates to the private constructor.
    */
   public TabCompleter(ConstructorMarker marker) {
      this();
   }
}
