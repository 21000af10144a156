/*
 * Helper routines for punishment commands: finding punishment records and online players by name
 * or UUID, checking permissions, enforcing per-permission cooldowns before a punishment is stored,
 * and sending text to the sender, the console or a scope. Each refused check calls
 * BaseCommand.logger.abort and then throws UnreachableException, so a caller never runs past a
 * failed check. submitPunishment calls checkDuplicateBan before saveRecord, so a punishment still
 * inside a cooldown is neither saved nor dispatched. The shared messages table is filled by the
 * static initializer and read by index in several methods, and checked exceptions leave through
 * rethrow without being declared.
 */
package welsara;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import welsara.api.PlayerProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Covers the raw Iterable and List used for the cooldown entries and the generic cast inside
 * rethrow.
 */
@SuppressWarnings("unchecked")
final class CommandResolver {
   /**
    * Strings read by fixed index as debug prefixes, permission nodes, template keys and argument
    * values, so the order of entries in initMessages must match every index used below.
    */
   private static String[] messages;

   static {
      // Runs once when the class loads, before any static method can read messages.
      initMessages();
   }

   /**
    * getPunishment throws when no record exists, so record is never null here; with ignoreAlts, a
    * record with a version-4 UUID found by a plain name is looked up again by that UUID, and that
    * second record is returned.
    */
   public static final PunishmentRecord findPunishment(@NotNull BaseCommand command, @NotNull String name, boolean ignoreAlts) {
      PunishmentRecord record = getPunishment(command, name);
      if (ignoreAlts) {
         String uuid = record.getUuid();
         Character version;
         // Character 14 of a UUID string is its version digit
         boolean versionFour = uuid != null && (version = StringUtils.charAtOrNull(uuid, 14)) != null && version.charValue() == '4';
         // The isUuid guard skips the second lookup when the caller already passed a UUID, which
         // would repeat the same query.
         if (versionFour && !NameUtils.isUuid(name)) {
            String recordUuid = record.getUuid();
            // versionFour already requires a non-null UUID, so this check only restates that for
            // the second read of getUuid.
            Checks.checkNotNull((Object) recordUuid);
            return getPunishment(command, recordUuid);
         }
      }
      return record;
   }

   /**
    * Only names whose type id is 0 are passed to PlayerProvider; any other type is returned
    * unchanged.
    */
   public static final String resolvePlayerName(@NotNull BaseCommand command, @NotNull String playerName) {
      String resolved;
      switch (NameUtils.INSTANCE.getType(playerName).getId()) {
      case 0:
         resolved = PlayerProvider.get().provide(playerName);
         break;
      default:
         resolved = playerName;
         break;
      }
      return resolved;
   }

   /**
    * Default-argument overload: if bit 2 of flags is set, ignoreAlts becomes true whatever was
    * passed, so flags=2 with false still gives true, while flags=0 keeps the argument; marker is
    * never read.
    */
   public static PunishmentRecord findPunishment(BaseCommand command, String name, boolean ignoreAlts, int flags, Object marker) {
      if ((flags & 2) != 0) {
         ignoreAlts = true;
      }

      return findPunishment(command, name, ignoreAlts);
   }

   /**
    * The event is dispatched only after save returns without throwing, so a failed save never
    * announces a punishment.
    */
   public static final void saveRecord(@NotNull BaseCommand command, @NotNull Punishment punishment) throws IOException, SQLException {
      command.getPlugin().getDatabase().save(punishment);
      EventDispatcher.instance.dispatch(command.getServer(), punishment);
   }

   /**
    * When bit 2 of flags is set, the given message is replaced by the template whose key is the
    * upper-cased command name followed by messages[35], and that text is then used by the
    * three-argument overload.
    */
   public static void sendMessage(CommandInfo cmd, String[] args, CharSequence message, int flags, Object marker) {
      if ((flags & 2) != 0) {
         // Locale.ENGLISH keeps the key stable under locales such as Turkish, where 'i'
         // upper-cases differently.
         String name = cmd.getName().toUpperCase(Locale.ENGLISH);
         MessageTemplates template = MessageTemplates.byKey(new StringBuilder().append(name).append(messages[35]).toString());
         message = template;
      }

      sendMessage(cmd, args, message);
   }

   /**
    * Each entry is decoded once at class load, and its position in the array is the index the rest
    * of the class uses.
    */
   private static final void initMessages() {
      messages = new String[]{StringDecoder.decode("", -223761541), StringDecoder.decode("", -1783879503),
            StringDecoder.decode("", 314450405),
            StringDecoder.decode("", -21940692),
            StringDecoder.decode("", 1092505026),
            StringDecoder.decode("", 192906501),
            StringDecoder.decode("", -704045086),
            StringDecoder.decode("", 505417162),
            StringDecoder.decode("", 2028310063),
            StringDecoder.decode("", -399795349),
            StringDecoder.decode("", -237843383),
            StringDecoder.decode("", 1678622151), StringDecoder.decode("", 1161734432),
            StringDecoder.decode("", -1692444836), StringDecoder.decode("", -1586996759),
            StringDecoder.decode("", -382749132),
            StringDecoder.decode("", 1878135895), StringDecoder.decode("", -966358864),
            StringDecoder.decode("", -744675685),
            StringDecoder.decode("", -1699798762), StringDecoder.decode("", 1053831917),
            StringDecoder.decode("", 686483154), StringDecoder.decode("", -1902095133),
            StringDecoder.decode("", 1767264250),
            StringDecoder.decode("", -623112916),
            StringDecoder.decode("", -586144682),
            StringDecoder.decode("", 1038419836), StringDecoder.decode("", 1725402524), StringDecoder.decode("", 721039571),
            StringDecoder.decode("", -1835715197), StringDecoder.decode("", -14683106),
            StringDecoder.decode("", 786363861),
            StringDecoder.decode("", -1965244384), StringDecoder.decode("", -971175179),
            StringDecoder.decode("", 740766598), StringDecoder.decode("", 181641716),
            StringDecoder.decode("", 571582850), StringDecoder.decode("", 1601144672), StringDecoder.decode("", -71426569),
            StringDecoder.decode("", -1438239863),
            StringDecoder.decode("", -379239135), StringDecoder.decode("", 700293418),
            StringDecoder.decode("", -2006786609), StringDecoder.decode("", 2100229658),
            StringDecoder.decode("", 1234187608), StringDecoder.decode("", -943507574),
            StringDecoder.decode("", 14606107), StringDecoder.decode("", 1785036780),
            StringDecoder.decode("", -1683861365),
            StringDecoder.decode("", 928555547), StringDecoder.decode("", -552569539),
            StringDecoder.decode("", 723542792),
            StringDecoder.decode("", -635838214), StringDecoder.decode("", -1330281170),
            StringDecoder.decode("", -1186171369), StringDecoder.decode("", -192931806),
            StringDecoder.decode("", -1049936570), StringDecoder.decode("", -527437993),
            StringDecoder.decode("", -1683323230), StringDecoder.decode("", -1062813180),
            StringDecoder.decode("", 1241287336), StringDecoder.decode("", -1846489361), StringDecoder.decode("", -251311818),
            StringDecoder.decode("", -44715081)};
   }

   /**
    * Input typed as id 1 is compared with each online player's UUID and gives null when none
    * matches; any other input is matched against player names.
    */
   public static final PlatformSender findPlayer(@NotNull BaseCommand command, @NotNull String playerName) {
      if (NameUtils.INSTANCE.getType(playerName).getId() == 1) {
         for (PlatformSender player : command.getServer().getOnlinePlayers()) {
            if (Checks.areEqual((Object) player.getUuid(), (Object) playerName)) {
               return player;
            }
         }
         return null;
      }

      String name = playerName;
      // When this setting is on, both the input and each player name are lower-cased with
      // Locale.ENGLISH and prefix matches are allowed.
      boolean forceCaseSensitive = command.getConfigService().getSettings().isPartialNameMatch();
      if (forceCaseSensitive) {
         name = name.toLowerCase(Locale.ENGLISH);
      }

      // With partial matching, a prefix match is remembered while an exact match still wins
      PlatformSender match = null;
      for (PlatformSender player : command.getServer().getOnlinePlayers()) {
         String pname = player.getName();
         if (forceCaseSensitive) {
            String lowerName = pname.toLowerCase(Locale.ENGLISH);
            // Later prefix matches overwrite earlier ones, so with input "ste" and players Steve
            // then Stella, match ends as Stella unless some name is equal to the input.
            if (StringUtils.startsWith(lowerName, name, false, 2, null)) {
               match = player;
            }
         }

         // An equal name returns at once, so it wins over any prefix match found before or after
         // it.
         if (StringUtils.equals(pname, name, true)) {
            return player;
         }
      }

      // Null when neither an equal name nor, with partial matching on, a prefix match was found.
      return match;
   }

   /**
    * Passes if the sender holds at least one of the nodes; an empty array makes anyMatch false, so
    * the sender is always refused.
    */
   public static final void requireAnyPermission(@NotNull BaseCommand sender, @NotNull PlatformSender commandSender, @NotNull String[] permissions) {
      if (!Arrays.asList(permissions).stream().anyMatch((permission) -> {
         return commandSender.hasPermission(permission);
      })) {
         BaseCommand.logger.abort((Object) MessageTemplates.NO_PERMISSION);
         throw new UnreachableException();
      }
   }

   public static final void requirePermission(@NotNull BaseCommand command, @NotNull PlatformSender commandSender, @NotNull String permission) {
      if (!commandSender.hasPermission(permission)) {
         BaseCommand.logger.abort((Object) MessageTemplates.NO_PERMISSION);
         throw new UnreachableException();
      }
   }

   /**
    * Bit 4 of flags replaces fallback with the configured default scope before delegating; marker
    * is not read.
    */
   public static String resolveMessage(BaseCommand command, PlatformSender commandSender, String[] permission, String fallback, int flags, Object marker) {
      if ((flags & 4) != 0) {
         fallback = command.getConfigService().getSettings().getDefaultScope();
      }

      return resolveMessage(command, commandSender, permission, fallback);
   }

   /**
    * Finds the cooldown for the sender from the configured entries, then refuses the punishment if
    * an active one of the same type for the same target, or by the same executor, falls inside
    * that cooldown.
    */
   public static final void checkDuplicateBan(@NotNull CommandInfo cmd, @NotNull Punishment punishment, @Nullable String reason) {
      try {
         // A punishment without an executor UUID stops the check here, since the second cooldown
         // query needs that UUID.
         if (punishment.getExecutorUuid() == null) {
            throw new AssertionError();
         }

         PunishmentDatabase database = cmd.getPlugin().getDatabase();
         // The punishment's own date serves as "now" for every window comparison below, not the
         // clock at the time of the check.
         long current = punishment.getDate();
         Iterable iterable = cmd.getConfigService().getSettings().getCooldowns();
         // PunishmentComparator gets the command, punishment and reason, so entry priority can
         // depend on them; only the first matching entry after sorting counts.
         List sorted = CollectionUtils.sortedWith(iterable, new PunishmentComparator(cmd, punishment, reason));
         ConfigService service = cmd.getConfigService();
         if (service.isDebug()) {
            service.debug(sorted);
         }

         // First entry that applies to everyone or whose permission the sender holds
         PunishmentEntry entry = null;
         for (Object element : sorted) {
            PunishmentEntry it = (PunishmentEntry) element;
            ConfigService debugService = cmd.getConfigService();
            if (debugService.isDebug()) {
               StringBuilder builder = new StringBuilder().append(messages[0]).append(it.getPermission()).append(' ');
               PlatformSender sender = cmd.getSender();
               String permission = it.getPermission();
               debugService.debug((Object) builder.append(sender.hasPermission(permission)).toString());
            }

            // An entry whose permission equals messages[1] applies without any permission check.
            if (Checks.areEqual((Object) it.getPermission(), (Object) messages[1]) || cmd.getSender().hasPermission(it.getPermission())) {
               entry = it;
               break;
            }
         }

         if (entry != null) {
            long cooldown = entry.getCooldown();
            ConfigService logService = cmd.getConfigService();
            if (logService.isDebugEnabled((byte) 5)) {
               StringBuilder builder = new StringBuilder().append(cmd.getSender().getName()).append(messages[2]);
               String type = punishment.getType().toString().toLowerCase(Locale.ENGLISH);
               logService.debug((Object) builder.append(type).append(messages[6])
                     .append(DurationFormatter.format(TimeFormatter.DEFAULT, cooldown, false, 2, null)).append('.').toString());
            }

            // A cooldown of zero or less skips both queries, so the punishment always passes.
            if (cooldown > 0L) {
               PlatformSender sender = cmd.getSender();
               // One fixed bypass node plus a node made from messages[8] and the lower-cased type
               // name; holding either one skips both cooldown queries.
               String[] bypassPermissions = new String[]{messages[7],
                     messages[8] + punishment.getType().toString().toLowerCase(Locale.ENGLISH)};
               boolean bypassed = false;
               for (String permission : bypassPermissions) {
                  if (sender.hasPermission(permission)) {
                     bypassed = true;
                     break;
                  }
               }

               if (!bypassed) {
                  // The first query covers the same target by UUID and IP, the same type and the
                  // same scope; a hit must be active, strictly older than current and no more than
                  // cooldown milliseconds old.
                  Punishment previous = PunishmentDatabase.findPunishment$default(database, punishment.getUuid(), punishment.getIp(), punishment.getType(), punishment.getServerScope(), true, false, 32, null);
                  if (previous != null && previous.isActive() && current > previous.getDate() && current - previous.getDate() <= cooldown) {
                     String template = MessageTemplates.COOLDOWN.format(messages[12], reason);
                     // With cooldown 60000, previous date 1000 and current 41000, the gap 40000 is
                     // within the window and remaining is 41000 - 1000 - 61000 = -20000, shown as
                     // 20 after abs and division by 1000.
                     long remaining = current - previous.getDate() - (cooldown + 1000);
                     BaseCommand.logger.abort((Object) PlaceholderFormatter.format(
                           (CharSequence) PlaceholderFormatter.replace(template, messages[14], Long.valueOf(Math.abs(remaining) / 1000)),
                           previous));
                     throw new UnreachableException();
                  }

                  // The second query covers the executor's own recent punishment of this type in
                  // this scope, so one executor is limited even across different targets.
                  previous = database.findRecentByExecutor(punishment.getExecutorUuid(), punishment.getType(), punishment.getServerScope());
                  if (previous != null && previous.isActive() && current > previous.getDate() && current - previous.getDate() <= cooldown) {
                     String template = MessageTemplates.COOLDOWN.format(messages[15], reason);
                     long remaining = current - previous.getDate() - (cooldown + 1000);
                     BaseCommand.logger.abort((Object) PlaceholderFormatter.format(
                           (CharSequence) PlaceholderFormatter.replace(template, messages[17], Long.valueOf(Math.abs(remaining) / 1000)),
                           previous));
                     throw new UnreachableException();
                  }
               }
            }
         }
      } catch (Throwable thrown) {
         // Every failure, including the abort path and the AssertionError, leaves unchanged
         // through rethrow.
         throw rethrow(thrown);
      }
   }

   /**
    * Aborts with the message only when there are no arguments; with any arguments it does nothing.
    */
   public static final void sendMessage(@NotNull CommandInfo cmd, @NotNull String[] args, @NotNull CharSequence message) {
      if (args.length == 0) {
         BaseCommand.logger.abort((Object) message);
         throw new UnreachableException();
      }
   }

   public static final String resolveMessage(@NotNull BaseCommand command, @NotNull PlatformSender commandSender, @NotNull String[] permission, @NotNull String fallback) {
      PlaceholderFormatterHolder holder = Placeholders.FACTORY;
      String serverName = command.getPlugin().getServerName();
      // The array is copied before it is wrapped in a list, so later changes to the caller's array
      // don't reach the placeholders.
      Placeholders placeholders = holder.create(commandSender, CollectionUtils.listOf(Arrays.copyOf(permission, permission.length)), false, serverName);
      CharSequence text = placeholders.getText();
      // If the placeholders produce null or empty text, the fallback string is resolved for the
      // sender instead.
      return text == null || text.length() == 0 ? Placeholders.FACTORY.resolve(commandSender, fallback, serverName) : placeholders.getText();
   }

   /**
    * Same as requirePermission, with the command's own sender.
    */
   public static final void requireCommandPermission(@NotNull CommandInfo cmd, @NotNull String validNode) {
      requirePermission(cmd, cmd.getSender(), validNode);
   }

   /**
    * Returns a copy of rawArgs with one extra last slot whose value is chosen from message after
    * its prefixes are stripped; for rawArgs ["a","b"] the result has length 3 and index 2 is
    * filled.
    */
   public static final String[] normalizeArgs(@NotNull TabCompleter completer, @NotNull String message, @NotNull String[] rawArgs) {
      int i = rawArgs.length;
      String[] normalizedArgs = new String[i + 1];
      // Mask 14 marks the offset and index arguments as defaulted, so all of rawArgs is copied
      // starting at index 0.
      ArrayUtilsKt.copyInto$default(rawArgs, normalizedArgs, 0, 0, 0, 14, null);
      boolean hasFirstPrefix = StringUtils.startsWith(message, messages[38], false, 2, null);
      if (hasFirstPrefix) {
         // The first prefix is removed as a fixed four characters.
         message = message.substring(4);
      }

      boolean hasSecondPrefix = StringUtils.startsWith(message, messages[41], false, 2, null);
      if (hasSecondPrefix) {
         message = message.substring(messages[42].length());
      }

      matched: {
         // The hash narrows the candidate and equals confirms it; several names map to the same
         // value, such as messages[45], [49] and [50] all giving messages[56].
         switch (message.hashCode()) {
         case -1396405339:
            if (message.equals(messages[45])) {
               normalizedArgs[i] = messages[56];
               break matched;
            }
            break;
         case -1182108736:
            if (message.equals(messages[52])) {
               normalizedArgs[i] = messages[57];
               break matched;
            }
            break;
         case -1062781696:
            if (message.equals(messages[51])) {
               normalizedArgs[i] = messages[57];
               break matched;
            }
            break;
         case -840405966:
            if (message.equals(messages[54])) {
               normalizedArgs[i] = messages[59];
               break matched;
            }
            break;
         case -840127329:
            if (message.equals(messages[48])) {
               normalizedArgs[i] = messages[61];
               break matched;
            }
            break;
         case 3363353:
            if (message.equals(messages[53])) {
               normalizedArgs[i] = messages[58];
               break matched;
            }
            break;
         case 3641990:
            if (message.equals(messages[46])) {
               normalizedArgs[i] = messages[60];
               break matched;
            }
            break;
         case 93503862:
            if (message.equals(messages[50])) {
               normalizedArgs[i] = messages[56];
               break matched;
            }
            break;
         case 100403592:
            if (message.equals(messages[49])) {
               normalizedArgs[i] = messages[56];
               break matched;
            }
            break;
         case 111426262:
            if (message.equals(messages[47])) {
               normalizedArgs[i] = messages[55];
               break matched;
            }
            break;
         default:
            break;
         }

         // No known name matched
         if (hasSecondPrefix) {
            // With the second prefix and no known name, rawArgs itself is returned, so the caller
            // gets the original length and no extra slot.
            return rawArgs;
         }
         // Without the second prefix, an unknown name still fills the extra slot with
         // messages[62].
         normalizedArgs[i] = messages[62];
      }

      if (hasFirstPrefix) {
         // The suffix is appended to whichever value filled the slot, matched or the messages[62]
         // default.
         normalizedArgs[i] = Checks.concat(normalizedArgs[i], (Object) messages[63]);
      }

      return normalizedArgs;
   }

   /**
    * Turns a missing record into the exception from playerNotFound, so callers never receive null.
    */
   private static final PunishmentRecord getPunishment(BaseCommand command, String name) {
      try {
         PunishmentRecord record = command.getPlugin().getDatabase().findRecord(name);
         if (record != null) {
            return record;
         }
         throw BaseCommand.logger.playerNotFound();
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   public static final void sendConsole(@NotNull BaseCommand command, @NotNull CharSequence message) {
      // When no console sender is available, the message is silently dropped.
      PlatformSender console = BaseCommand.logger.getConsole().get();
      if (console != null) {
         BaseCommand.logger.send(console, message);
      }
   }

   public static final void sendToScope(@NotNull BaseCommand command, @NotNull Target target, @NotNull CharSequence message) {
      // Mask 4 marks the long argument as defaulted, so the 0L given here is not the value used.
      PunishmentDatabase.broadcast(command.getPlugin().getDatabase(), target, message, 0L, 4, null);
   }

   // Checks the cooldowns, then stores the punishment and tells the other servers
   public static final void submitPunishment(@NotNull CommandInfo cmd, @NotNull Punishment punishment, @NotNull String target) {
      // getReason must not be null, since toString is called on it before the cooldown check.
      try {
         checkDuplicateBan(cmd, punishment, punishment.getReason().toString());
         saveRecord(cmd, punishment);
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   public static final void afterAnnounce(@NotNull CommandInfo cmd, @NotNull Punishment punishment) {
      // Logged at level 1 as the command name, a colon and the punishment's string form.
      cmd.getConfigService().log((byte) 1, cmd.getName() + ": " + punishment);
   }

   public static final void log(@NotNull CommandInfo cmd, @NotNull LogCategory category, @NotNull CharSequence message) {
      // Written at info level as the category in square brackets followed by the message.
      cmd.getPlugin().getLogger().info("[" + category + "] " + message);
   }

   // Rethrows any throwable without declaring it
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast to T is erased at runtime, so any throwable, checked or not, is thrown unchanged;
      // the RuntimeException return type lets callers write "throw rethrow(x)" so the compiler
      // treats the branch as ended, though the method never returns.
      throw (T) thrown;
   }
}
