/*
 * Sends a player's punishment list to a command sender. It sends a header with the shown and total
 * counts, then one line per punishment, sometimes followed by a second line naming a target. The
 * shown count comes from limitedCount, which parses an argument and caps it by the list size.
 * Non-null player records are fetched from the database and cached per id for the length of one
 * call. The static initializer fills the strings array before any method here can read it.
 */
package welsara;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class PunishmentListPrinter {
   /**
    * Parses the limit from args at index 1, passing count as the fallback, then caps it at the
    * collection size unless the collection is empty; e.g. a parsed 50 over 12 entries gives 12,
    * while over an empty collection it stays 50.
    */
   public static int limitedCount(@NotNull ArgumentLimiter limiter, @NotNull Platform plugin, @NotNull String[] args, @NotNull Collection collection, int count) {
      int limit = ArgumentParser.parseLimit(args, 1, count);
      if (!collection.isEmpty()) {
         int size = collection.size();
         limit = Math.min(limit, size);
      }

      return limit;
   }

   /**
    * A non-null marker always throws; with bit 8 of mask set, the passed count is discarded and
    * replaced by the configured maximum list size before the limiter resolves the final limit.
    */
   public static int limitedCount(ArgumentLimiter limiter, Platform plugin, String[] args, Collection c, int count, int mask, Object marker) {
      if (marker != null) {
         throw new UnsupportedOperationException(strings[0]);
      } else {
         if ((mask & 8) != 0) {
            count = ((ConfigService) plugin.getService(ConfigService.class)).getSettings().getMaxListSize();
         }

         return limiter.resolveLimit(plugin, args, c, count);
      }
   }

   /**
    * Messages and placeholder keys, filled once by initStrings from the static initializer.
    */
   private static String[] strings;

   public static void sendPunishmentList(@NotNull ArgumentLimiter limiter, @NotNull PunishmentRecord record, @NotNull String[] args, @NotNull List list, @NotNull CommandInfo info) throws SQLException {
      ConfigService config = (ConfigService) info.getPlugin().getService(ConfigService.class);
      PunishmentNotifier notifier = (PunishmentNotifier) info.getPlugin().getService(PunishmentNotifier.class);
      PunishmentDatabase database = ((ConnectionHolder) info.getPlugin().getService(ConnectionHolder.class)).openDatabase();
      // Mask 8 makes the configured maximum list size the starting count, so the 0 passed here has
      // no effect.
      int count = limitedCount(limiter, info.getPlugin(), args, list, 0, 8, null);
      // Header: placeholders are filled from the record, then strings[1] is set to the shown count
      // and strings[2] to the full list size.
      MessageSender.send(info,
            PlaceholderFormatter.format((CharSequence) PlaceholderFormatter.format(PlaceholderFormatter.format(limiter.getHeader(), record), (CharSequence) strings[1], Integer.valueOf(count)),
                  (CharSequence) strings[2], Integer.valueOf(list.size())));
      // Read once, so every entry's expiry is judged against the same moment.
      long now = database.currentTime();
      // Caches player records by uuid for this call only; a stored null reads back like a miss, so
      // an id with no record is queried again on each occurrence.
      HashMap map = new HashMap();

      for (Punishment punishment : (List<Punishment>) CollectionUtils.subList(list, count)) {
         String uuid = punishment.getUuid();
         // Entries whose uuid is null or passes the '#' prefix test skip straight to the debug log
         // at the end of the loop body.
         if (uuid != null && !StringUtils.startsWith(uuid, '#', false, 2, null)) {
            String source;
            // An entry is hidden when it is valid later, its source passes the '#' test, and it
            // belongs to someone other than the listed record; hidden entries also fall through to
            // that debug log.
            boolean hidden = punishment.isValidLater() && (source = punishment.getSource()) != null
                  && StringUtils.startsWith(source, '#', false, 2, null)
                  && !Checks.equal((Object) punishment.getUuid(), (Object) record.getUuid());
            if (!hidden) {
               CharSequence strBase = MessageTemplates.forType(punishment.getType());
               Checks.checkNotNull(strBase, strings[4]);
               Object cached = map.get(uuid);
               Object found;
               if (cached == null) {
                  PunishmentRecord loaded = database.lookupRecord(uuid);
                  map.put(uuid, loaded);
                  found = loaded;
               } else {
                  found = cached;
               }

               PunishmentRecord playerRecord = (PunishmentRecord) found;
               // No record exists for this uuid, so the entry is logged in debug mode and nothing
               // is printed for it.
               if (playerRecord == null) {
                  if (config.isDebugEnabled((byte) 100)) {
                     config.log((Object) (strings[5] + punishment));
                  }
                  continue;
               }

               boolean active = PunishmentStatus.isActive(punishment);
               // Only active entries of a type other than UNTIMED get a suffix, chosen by the
               // silent flag.
               if (active && punishment.getType() != PunishmentType.UNTIMED) {
                  CharSequence suffix = punishment.isSilent() ? MessageTemplates.permanentSuffix : MessageTemplates.temporarySuffix;
                  strBase = strBase.toString() + String.valueOf(suffix);
               }

               String server = punishment.getServer();
               // The separator text is appended when the server equals strings[6], or when the
               // entry is inactive and expired at the time read before the loop.
               if (Checks.equal((Object) strings[6], (Object) server) || !active && punishment.isExpiredAt(now)) {
                  strBase = strBase.toString() + String.valueOf(MessageTemplates.separatorText);
               }

               CharSequence line = PlaceholderFormatter.format(PlaceholderFormatter.format(strBase, punishment), playerRecord);
               CharSequence str = null;
               // A second line is built only for a non-empty server that fails the '#' test and a
               // target the notifier can name; a type matching neither switch case gets no label,
               // so it gets no second line.
               if (server != null && !StringUtils.isEmpty(server) && !StringUtils.startsWith(server, '#', false, 2, null)) {
                  String target = notifier.getTargetName(database, punishment);
                  if (target != null) {
                     CharSequence label;
                     switch (PunishmentTypeSwitchMap.$SwitchMap$welsara$PunishmentType[punishment.getType().ordinal()]) {
                        case 1:
                           label = MessageTemplates.bannerLabel;
                           break;
                        case 2:
                           label = MessageTemplates.kickLabel;
                           break;
                        default:
                           label = null;
                           break;
                     }

                     str = label;
                     if (str != null) {
                        // Elapsed time since the start uses a fresh database clock read rather
                        // than now; it fills the strings[7] placeholder before the player
                        // placeholders and the strings[9] target are applied.
                        long duration = database.currentTime() - punishment.getStart();
                        String reason = notifier.formatPlayerPlaceholders(PlaceholderFormatter.format(str, (CharSequence) strings[7],
                              DurationFormatter.format(TimeFormatter.ELAPSED, duration, false, 2, null)).toString(), target, punishment.getOperator());
                        Checks.checkNotNull(reason, strings[8]);
                        CharSequence withTarget = PlaceholderFormatter.format((CharSequence) reason, (CharSequence) strings[9], target);
                        str = PlaceholderFormatter.format(PlaceholderFormatter.format(withTarget, punishment), playerRecord);
                     }
                  }
               }

               // The main line is sent first, followed by the second line when one was built.
               MessageSender.send(info, line);
               if (str != null) {
                  MessageSender.send(info, str);
               }
               continue;
            }
         }

         if (config.isDebugEnabled((byte) 100)) {
            config.log((Object) (strings[3] + punishment));
         }
      }
   }

   /**
    * Decodes the twelve entries that the methods above index from 0 to 11.
    */
   private static final void initStrings() {
      String[] localStrings = new String[]{StringDecoder.decode("", 1731182486), StringDecoder.decode("", 1330732104), StringDecoder.decode("", -776309432), StringDecoder.decode("", 1080014752), StringDecoder.decode("", 996621474), StringDecoder.decode("", -1944145298), StringDecoder.decode("", -1678111978), StringDecoder.decode("", 168713062), StringDecoder.decode("", -205120304), StringDecoder.decode("", -68996166), StringDecoder.decode("", -360181114), StringDecoder.decode("", 1325066491)};
      strings = localStrings;
   }

   /**
    * A non-null marker always throws; with bit 8 set, a null limiter throws a
    * NullPointerException, and otherwise the work is handed to limiter.printList.
    */
   public static void sendPunishmentList(ArgumentLimiter limiter, PunishmentRecord record, String[] args, List list, CommandInfo info, int mask, Object marker) throws SQLException {
      if (marker != null) {
         throw new UnsupportedOperationException(strings[10]);
      } else {
         if ((mask & 8) != 0) {
            if (limiter == null) {
               throw new NullPointerException(strings[11]);
            }

            info = (CommandInfo) limiter;
         }

         limiter.printList(record, args, list, info);
      }
   }

   static {
      // Runs at class load, so strings is filled before any method reads it.
      initStrings();
   }
}
