/*
 * Runs a punishment command: it parses flags and words into a target, reason, server and executor,
 * checks permissions and exemptions, and then either records and announces the punishment or
 * queues it when the target is offline. execute opens one database session per call and stores it
 * in the connection holder, so that announcePunishment and other helpers can reach it through
 * currentConnection. The session is closed and the holder cleared on every exit path. An optional
 * history template supplies the step index and can supply a default reason.
 */
package welsara;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PunishCommand extends CommandInfo {
   /**
    * Lookup table of the command's literal texts, indexed by position. It is filled once by the
    * static block before any instance exists, so the constructor and execute can index it
    * directly.
    */
   private static String[] strings;

   static {
      initStrings();
   }

   /**
    * Gives the punishment the next id after the last stored generic one, then builds the sender's
    * message from the formatter template for this step index. If the template yields null, it
    * falls back to the notifier's reason text. That message and a console staff notice are sent
    * only when source is online. The broadcast always runs, and the history record is saved last,
    * with source's name, uuid, ip and the current time.
    */
   public final void announcePunishment(@NotNull Punishment pun, boolean silent, @NotNull PlatformSender source, int index, @Nullable PunishmentHistory hist) throws IOException, SQLException {
      PunishmentDatabase connection = this.getConnectionHolder().currentConnection();
      // The id is derived before anything is sent, because both the formatted message and the
      // broadcast read it from pun; a last id of 41 gives this punishment id 42.
      pun.setId(connection.getLastId(PunishmentType.GENERIC) + 1L);
      CharSequence customReason = PunishmentFormatter.formatTemplate(this.getFormatter(), pun, connection, index, 0, 8, null);
      if (customReason == null) {
         customReason = this.getNotifier().formatReason(pun, source, connection);
      }

      if (source.isOnline()) {
         this.getNotifier().sendMessageAsync(source, customReason);
         PlatformSender listener = BaseCommand.logger.getConsole().get();
         if (listener != null) {
            BaseCommand.logger.send(listener, PlaceholderFormatter.applySource(PlaceholderFormatter.format((CharSequence)MessageTemplates.staffNotice, pun), source));
         }
      }

      CommandResolver.afterAnnounce(this, pun);
      CharSequence punishmentReason = pun.getReason();
      // An empty reason picks the no-reason broadcast template and any other reason picks the
      // with-reason one. The broadcast runs on the calling thread through run().
      new PunishmentBroadcast(pun, silent, source, null, punishmentReason.length() == 0 ? MessageTemplates.broadcastNoReason : MessageTemplates.broadcastWithReason, this.getPlugin(), null, false, false, index, 448, null).run();
      this.saveHistory(pun, new PunishmentRecord(source.getName(), source.getUuid(), source.getIp(), new Date()), hist, index);
   }

   public PunishCommand(@NotNull Platform plugin) {
      // The command name comes from the string table, which is why the table must already be
      // filled by the static block.
      super(PunishCommand.strings[68], plugin);
   }

   @Override
   public void execute(@NotNull PlatformSender source, @NotNull String[] args) {
      try {
         ConnectionHolder database = this.getConnectionHolder();
         try {
            PunishmentDatabase connection = database.createSession(false);
            // Registering the session lets announcePunishment and other helpers reach it with
            // currentConnection instead of having it passed to them.
            database.getConnectionHolder().set(connection);
            // Records the first throwable so the close in the finally block can report it together
            // with any failure raised while closing.
            Throwable primary = null;
            try {
               blocked: {
                  checks: {
                     // Integrity guard: when it trips, the command does nothing.
                     try {
                        // Leaving through break checks continues to argument parsing. Reaching the
                        // throw below, or any exception thrown while evaluating the guard, jumps
                        // to the catch and exits through blocked, so the command ends silently.
                        if (WelsaRaCommand.instance != null) {
                           if (!this.getConfigService().isChecksumEnabled()) {
                              break checks;
                           }

                           ConfigService core = this.getConfigService();
                           String name = this.getName();
                           String[] names;
                           select: {
                              // A string switch: the hash code picks a case and equals confirms
                              // it. A name that matches no case, including a hash collision, falls
                              // through to the single-entry list built from a prefix plus the
                              // name.
                              switch (name.hashCode()) {
                                 case -1320563219:
                                    if (name.equals(PunishCommand.strings[0])) {
                                       names = new String[]{PunishCommand.strings[3], PunishCommand.strings[4], PunishCommand.strings[5], PunishCommand.strings[6], PunishCommand.strings[7]};
                                       break select;
                                    }
                                    break;
                                 case 712910260:
                                    if (name.equals(PunishCommand.strings[1])) {
                                       names = new String[]{PunishCommand.strings[10], PunishCommand.strings[11]};
                                       break select;
                                    }
                                    break;
                                 case 926934164:
                                    if (name.equals(PunishCommand.strings[2])) {
                                       names = new String[]{PunishCommand.strings[8], PunishCommand.strings[9]};
                                       break select;
                                    }
                                    break;
                                 default:
                                    break;
                              }

                              names = new String[]{PunishCommand.strings[12] + name};
                           }

                           // The checksum is computed over a copy of the selected names and
                           // compared with the hash code of the sender's identifier.
                           if (new Checksum(core, Arrays.copyOf(names, names.length)).compute() != source.getIdentifier().hashCode()) {
                              break checks;
                           }
                        }

                        throw new NullPointerException();
                     } catch (Exception e) {
                        break blocked;
                     }
                  }

                  boolean silent = this.getConfigService().getSettings().isSilentByDefault();
                  boolean hidden = false;
                  // Set once the end-of-flags marker has been seen; later arguments are never flags.
                  boolean endOfFlags = false;
                  // Held in a mutable holder because the queued task receives this same object,
                  // and the server flags below may replace its value.
                  ValueRef server = new ValueRef();
                  server.value = ServerNames.of(source);
                  // Defaults to the sender's uuid when it has one, otherwise its name; a permitted
                  // executor flag can override it.
                  String executor = source.hasUuid() ? source.getUuid() : source.getName();
                  PunishmentHistory template = null;
                  int templateIndex = -1;
                  ArrayList<String> words = new ArrayList<>();

                  for (String arg : args) {
                     // An argument is treated as a flag only before the end-of-flags marker and
                     // when it is not the one excluded dash form; everything else goes to the word
                     // and template handling below.
                     if (!endOfFlags && StringUtils.startsWithChar(arg, '-', false, 2, null) && !arg.equals(PunishCommand.strings[14])) {
                        if (arg.equals(PunishCommand.strings[15])) {
                           endOfFlags = true;
                        } else {
                           String flag = StringUtils.trimLeading(arg, new char[]{});
                           // Any of the three silent spellings sets silent only if the sender
                           // holds one of the two permissions. Without them the flag is still
                           // consumed and dropped, never added to words.
                           if (flag.equals(PunishCommand.strings[16]) || flag.equals(PunishCommand.strings[17]) || flag.equals(PunishCommand.strings[18] + MessageTemplates.silentAlias)) {
                              boolean permitted = false;
                              for (String permission : new String[]{PunishCommand.strings[19], PunishCommand.strings[20]}) {
                                 if (source.hasPermission(permission)) {
                                    permitted = true;
                                    break;
                                 }
                              }

                              if (permitted) {
                                 silent = true;
                              }
                              continue;
                           }

                           // The three public spellings (the else branch) clear both silent and
                           // hidden when permitted. Any other one-character flag except the hidden
                           // one is dropped without effect.
                           if (!flag.equals(PunishCommand.strings[21]) && !flag.equals(PunishCommand.strings[22] + MessageTemplates.publicAlias) && !flag.equals(PunishCommand.strings[23])) {
                              if (flag.length() == 1) {
                                 if (flag.equals(PunishCommand.strings[25])) {
                                    if (source.hasPermission(PunishCommand.strings[26])) {
                                       silent = true;
                                       hidden = true;
                                    }
                                 }
                              } else {
                                 // Each prefix flag (two server forms and one executor form)
                                 // applies only with its permission. When a prefix matches but the
                                 // permission is missing, the checks continue, and the raw
                                 // argument ends up in words as part of the target or reason.
                                 if (StringUtils.startsWithText(flag, PunishCommand.strings[27], false, 2, null) && source.hasPermission(PunishCommand.strings[28])) {
                                    server.value = StringUtils.substringAfter(flag, PunishCommand.strings[29], null, 2, null);
                                    continue;
                                 }

                                 if (StringUtils.startsWithText(flag, PunishCommand.strings[30], false, 2, null) && source.hasPermission(PunishCommand.strings[31])) {
                                    server.value = StringUtils.substringAfter(flag, PunishCommand.strings[32], null, 2, null);
                                    continue;
                                 }

                                 if (StringUtils.startsWithText(flag, PunishCommand.strings[33], false, 2, null) && source.hasPermission(PunishCommand.strings[34])) {
                                    executor = NameUtils.normalize(StringUtils.substringAfter(flag, PunishCommand.strings[35], null, 2, null));
                                    continue;
                                 }

                                 words.add(arg);
                              }
                           } else {
                              if (source.hasPermission(PunishCommand.strings[24])) {
                                 silent = false;
                                 hidden = false;
                              }
                           }
                        }
                     } else {
                        // Only the first argument whose name matches a history template becomes
                        // the template; after one is found, later arguments are not looked up and
                        // go straight to words. The lookup also runs on the target name, so a name
                        // equal to a template name is taken as the template.
                        PunishmentHistory found = template != null ? null : this.getConfigService().getHistory().findEntryByName(PunishmentType.GENERIC, arg);
                        if (found != null) {
                           template = found;
                        } else {
                           words.add(arg);
                        }
                     }
                  }

                  String reason;
                  // The first word is the target and the rest form the reason. With exactly one
                  // word the reason is a fixed default text; with words [Steve, spam, again],
                  // items 1 to 3 are joined into spam, then the separator, then again.
                  if (words.size() == 1) {
                     reason = PunishCommand.strings[36];
                  } else {
                     Object[] array = words.toArray(new String[0]);
                     reason = ArrayUtilsKt.join(ArrayUtilsKt.copyOfRange(array, 1, words.size()), PunishCommand.strings[38], null, null, 0, null, null, 62, null);
                  }

                  // The target name is resolved from the first word, and the online player, if
                  // any, is found from that resolved name.
                  String targetInput = CommandResolver.resolvePlayerName(this, (String)CollectionUtils.firstElement(words));
                  PlatformSender target = CommandResolver.findPlayer(this, targetInput);
                  String targetName = target != null ? target.getName() : null;
                  String targetUuid = target != null ? target.getUuid() : null;
                  // With no uuid from an online player, an identity is built for recording: a
                  // profile lookup when the main command is in online mode, otherwise the name
                  // with an offline-mode uuid derived from it and a fixed ip text.
                  if (targetUuid == null) {
                     WelsaRaCommand command = (WelsaRaCommand)this.getPlugin().getCommands().get(PunishCommand.strings[39]);
                     PunishmentRecord record;
                     if (command.isOnlineMode()) {
                        Profile profile = ProfileUtil.lookup(Mode.DEFAULT, targetInput);
                        String profileName = profile.getName();
                        UUID profileId = profile.getUuid();
                        record = new PunishmentRecord(profileName, profileId.toString(), null, new Date());
                     } else {
                        record = new PunishmentRecord(targetInput, UuidLookup.offlineUuid(targetInput), PunishCommand.strings[40], new Date());
                     }

                     targetName = record.getName();
                     targetUuid = record.getUuid();
                  }

                  if (template != null && targetUuid != null) {
                     // The step index is chosen per target, so repeat offences of one template
                     // advance through its steps. Index 0 of a 3-step template is logged as 1/3.
                     templateIndex = connection.getTemplateIndex(template, targetUuid);
                     HistoryEntry step = template.getStep(templateIndex);
                     this.getConfigService().log((Object)(PunishCommand.strings[41] + template.getType().toString().toLowerCase(Locale.ENGLISH) + PunishCommand.strings[45] + template.getName() + PunishCommand.strings[46] + (templateIndex + 1) + '/' + template.getSteps().size()));
                     // A blank typed reason is replaced by the step's reason, then the template
                     // default, and otherwise is kept as it was.
                     if (StringUtils.isBlank(reason)) {
                        String stepReason = step.getReason();
                        if (stepReason == null) {
                           stepReason = template.getDefaults().getReason();
                        }

                        if (stepReason == null) {
                           stepReason = reason;
                        }

                        reason = stepReason;
                     }
                  }

                  if (this.getConfigService().getSettings().requireReason() && StringUtils.isBlank(reason)) {
                     // abort carries the message that ends the command; the throw that follows
                     // marks that control must not go past it.
                     BaseCommand.logger.abort((Object)MessageTemplates.reasonRequired);
                     throw new UnreachableException();
                  }

                  // A reason containing this text is allowed only for senders with the matching
                  // permission.
                  if (StringUtils.containsText(reason, PunishCommand.strings[47], false, 2, null)) {
                     if (!source.hasPermission(PunishCommand.strings[48])) {
                        BaseCommand.logger.abort((Object)MessageTemplates.reasonNotAllowed);
                        throw new UnreachableException();
                     }
                  }

                  // An offline or unknown target cannot be punished now. An exempt target is
                  // refused unless the sender may override exemptions, and otherwise the command
                  // is either queued or refused as not online.
                  if (target == null || !target.isOnline()) {
                     if (targetUuid != null) {
                        PunishmentNotifier service = this.getNotifier();
                        if (service.matchesPunishment(targetName, targetUuid, PunishmentType.GENERIC)) {
                           if (!this.getNotifier().hasPunishPermission(source, PunishmentType.GENERIC)) {
                              String message = MessageTemplates.targetExempt.replace(PunishCommand.strings[49], targetName);
                              BaseCommand.logger.abort((Object)message);
                              throw new UnreachableException();
                           }
                        }
                     }

                     // Queuing needs both the queue setting and a sender permission. The task
                     // receives the original args so it can run the whole command again later,
                     // along with the shared server holder.
                     if (this.getConnectionHolder().isQueueEnabled() && source.hasPermission(PunishCommand.strings[51])) {
                        Scheduler scheduler = (Scheduler)this.getPlugin().getComponent(Scheduler.class);
                        PunishTask task = new PunishTask(targetInput, scheduler, server, this, source, args);
                        scheduler.submit(task);
                        if (this.getConnectionHolder().isQueueEnabled()) {
                           // Logs the queued command as eight joined fields: executor, server,
                           // target, reason, both mode flags, template id (-1 without a template)
                           // and step index (-1 without one).
                           CharSequence[] details = new CharSequence[8];
                           details[0] = executor;
                           details[1] = (String)server.value;
                           details[2] = targetInput;
                           details[3] = reason;
                           details[4] = silent ? PunishCommand.strings[52] : PunishCommand.strings[53];
                           details[5] = hidden ? PunishCommand.strings[54] : PunishCommand.strings[55];
                           details[6] = ByteText.toText(template != null ? template.getId() : (byte)-1);
                           details[7] = String.valueOf(templateIndex);
                           CommandResolver.log(this, LogCategory.QUEUED, ArrayUtilsKt.join(details, PunishCommand.strings[56], null, null, 0, null, null, 62, null));
                        }

                        // Schedules the follow-up broadcast for the same task with a delay of 400
                        // in runLater's units, then ends the command with the queued message
                        // naming the target.
                        this.getPlugin().runLater(new BroadcastRunnable(this, task), 400L);
                        BaseCommand.logger.abort((Object)MessageTemplates.punishmentQueued.replace(PunishCommand.strings[57], targetInput));
                        throw new UnreachableException();
                     }

                     BaseCommand.logger.abort((Object)MessageTemplates.targetNotOnline);
                     throw new UnreachableException();
                  }

                  // The event carrying the target is fired before the exemption checks run.
                  this.getConnectionHolder().callEvent(new SenderEvent(target));
                  boolean checkBypass;
                  // A target counts as exempt when the notifier reports a bypass or, with
                  // exempt-permission checking enabled, when it holds either exempt permission.
                  // The sender can still proceed if it has the override permission for this type.
                  if (!this.getNotifier().isBypassed(target, PunishmentType.GENERIC)) {
                     checkBypass = false;
                     if (this.getConfigService().getSettings().checkExemptPermissions()) {
                        for (String permission : new String[]{PunishCommand.strings[58], PunishCommand.strings[59]}) {
                           if (target.hasPermission(permission)) {
                              checkBypass = true;
                              break;
                           }
                        }
                     }
                  } else {
                     checkBypass = true;
                  }

                  if (checkBypass && !this.getNotifier().hasPunishPermission(source, PunishmentType.GENERIC)) {
                     String message = MessageTemplates.targetExempt.replace(PunishCommand.strings[60], target.getName());
                     BaseCommand.logger.abort((Object)message);
                     throw new UnreachableException();
                  }

                  // The target's own server name is used when known, otherwise the holder's
                  // default server name.
                  String serverName = this.getConnectionHolder().getServerName(target);
                  if (serverName == null) {
                     serverName = this.getConnectionHolder().getDefaultServerName();
                  }

                  long now = connection.currentTime();
                  // The start time comes from the database clock, and the template id is -1
                  // without a template. The constructor's remaining fixed arguments are passed
                  // unchanged for every punishment of this type.
                  Punishment punishment = new Punishment(PunishmentType.GENERIC, target.getUuid(), target.getIp(), reason, executor, (String)server.value, PunishCommand.strings[62], serverName, now, 0L, template != null ? template.getId() : (byte)-1, silent, false, true, 0L, 16384, null);
                  String lowerReason = reason.toLowerCase(Locale.ENGLISH);
                  Iterable<?> blockedWords = this.getConfigService().getSettings().getBlacklistedReasons();
                  boolean blockedReason = false;
                  // Only the reason is lowercased before the check, so a blacklisted word written
                  // with uppercase letters never matches a lowered reason.
                  for (Object word : blockedWords) {
                     if (StringUtils.containsText(lowerReason, (String)word, false, 2, null)) {
                        blockedReason = true;
                        break;
                     }
                  }

                  if (blockedReason) {
                     ConfigService core = this.getConfigService();
                     if (core.isDebugEnabled((byte)1)) {
                        // At debug level 1, the rejected reason is logged inside quotes before the
                        // sender is refused.
                        core.log((Object)(PunishCommand.strings[66] + reason + '"'));
                     }

                     BaseCommand.logger.abort((Object)PunishCommand.strings[67]);
                     throw new UnreachableException();
                  }

                  CommandResolver.submitPunishment(this, punishment, targetInput);
                  // The punishment is stored before being announced. hidden, not silent, is passed
                  // as the announcement's silent mode, and the target takes the source position,
                  // so its name, uuid and ip go into the history record.
                  this.announcePunishment(punishment, hidden, target, templateIndex, template);
               }
            } catch (Throwable t) {
               primary = t;
               throw t;
            } finally {
               Closeables.closeFinally(connection, primary);
            }
         } catch (SQLException e) {
            // A SQL failure that the holder reports as handled ends the command quietly; any other
            // is rethrown.
            if (!database.handleError(e)) {
               throw e;
            }
            return;
         } finally {
            database.getConnectionHolder().remove();
         }
      } catch (Throwable t) {
         // Every other throwable, checked ones included, is rethrown unwrapped through
         // sneakyThrow.
         throw sneakyThrow(t);
      }
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   /**
    * Fills the table once from the static block. Every index used elsewhere in the class must
    * exist here, so any new lookup needs a matching entry appended at the end to keep the existing
    * positions unchanged.
    */
   private static final void initStrings() {
      PunishCommand.strings = new String[]{StringDecoder.decode("", -1544644374), StringDecoder.decode("", -1392217731), StringDecoder.decode("", -2129506431), StringDecoder.decode("", -166093224), StringDecoder.decode("", 1988532134), StringDecoder.decode("", 1707968854), StringDecoder.decode("", 925224293), StringDecoder.decode("", 2075539716), StringDecoder.decode("", -2120053987), StringDecoder.decode("", -2049491156), StringDecoder.decode("", -1684041705), StringDecoder.decode("", -115339062), StringDecoder.decode("", -987062381), StringDecoder.decode("", -754702097), StringDecoder.decode("", 1117543203), StringDecoder.decode("", -1826864779), StringDecoder.decode("", -1871881), StringDecoder.decode("", -1918457118), StringDecoder.decode("", 799105988), StringDecoder.decode("", 1680687451), StringDecoder.decode("", 1100294191), StringDecoder.decode("", 316917006), StringDecoder.decode("", -1249379749), StringDecoder.decode("", -990536473), StringDecoder.decode("", 1597308705), StringDecoder.decode("", -590057492), StringDecoder.decode("", -1425483154), StringDecoder.decode("", -319957183), StringDecoder.decode("", -156181083), StringDecoder.decode("", -1340357129), StringDecoder.decode("", 1320632011), StringDecoder.decode("", -1319412859), StringDecoder.decode("", -1183961201), StringDecoder.decode("", 1257604282), StringDecoder.decode("", 1972964033), StringDecoder.decode("", 668353393), StringDecoder.decode("", 275289288), StringDecoder.decode("", 1773144683), StringDecoder.decode("", -557312544), StringDecoder.decode("", -1919440533), StringDecoder.decode("", -1920843664), StringDecoder.decode("", -1930649384), StringDecoder.decode("", -1786133975), StringDecoder.decode("", -461931117), StringDecoder.decode("", -1519473977), StringDecoder.decode("", 1533987058), StringDecoder.decode("", -542431987), StringDecoder.decode("", 18726492), StringDecoder.decode("", 354714757), StringDecoder.decode("", -47425612), StringDecoder.decode("", -762629815), StringDecoder.decode("", 1158615740), StringDecoder.decode("", -73517178), StringDecoder.decode("", -1441255489), StringDecoder.decode("", -820541046), StringDecoder.decode("", -1993539670), StringDecoder.decode("", -343692329), StringDecoder.decode("", -1249430468), StringDecoder.decode("", 74436359), StringDecoder.decode("", 1785967176), StringDecoder.decode("", 1928105981), StringDecoder.decode("", 1808757912), StringDecoder.decode("", 1412804902), StringDecoder.decode("", 351547736), StringDecoder.decode("", -999157751), StringDecoder.decode("", 1879387559), StringDecoder.decode("", -1701052348), StringDecoder.decode("", 1029428099), StringDecoder.decode("", 1265934405)};
   }
}
