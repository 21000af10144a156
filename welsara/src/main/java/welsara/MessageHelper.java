/*
 * Handles a sender's message by getting the sender's player details from the checker picked by
 * getPlatform() (0, 1 or 2) and checking the reason's length against the configured maximum. It
 * then looks up punishments in a database session. The session is opened from the connection
 * holder, stored in its per-thread holder while in use, then closed and removed. A geo lookup
 * match, a found punishment or a fallback ban lookup decides which announcement is sent. Each
 * announcement goes out through dispatchMessage. Unless handle returns early, the notifier is told
 * at the end whether an announcement was made.
 */
package welsara;

import java.io.Closeable;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class MessageHelper extends BaseCommand {
    public MessageHelper(@NotNull Platform plugin) {
        super(plugin);
    }

    /**
     * run takes no sender and only delegates to unsupported(), so real work goes through
     * handle(sender).
     */
    @Override
    public void run() { unsupported(); }

    public Void unsupported() {
        return (Void) ErrorFactory.unsupported();
    }

    public final void handle(@NotNull Object sender) {
        try {
            ConfigService config = getConfigService();

            PlayerInfo playerInfo;


            // Each platform value reads PlayerInfo from a different source, and any other value
            // goes through ErrorFactory.unsupported(). The later server and allowed switches use
            // the same three-way split.
            switch (getPlugin().getPlatform()) {

                case 0:
                    playerInfo = WelsaRaCore.instance.toPlayerInfo(sender, false);
                    break;


                case 1:
                    playerInfo = PermissionChecker.instance.getPlayerInfo(sender);
                    break;


                case 2:
                    playerInfo = ProxyChecker.instance.getPlayerInfo(sender);
                    break;


                default:
                    playerInfo = (PlayerInfo) (Object) ErrorFactory.unsupported();
                    break;
            }

            final PlayerInfo info = playerInfo;
            final String reason = info.getReason();
            final String name = info.getName();
            final String target = info.getTarget();

            // The limit is a byte, so it can only be set within -128 to 127.
            byte maxLength = config.getSettings().getMaxReasonLength();
            if (Numbers.compareLength(reason.length(), maxLength) > 0) {
                getPlugin().getLogger().warning(MessageHelper.strings[0] + reason + MessageHelper.strings[1] + SqlFormat.format(maxLength) + MessageHelper.strings[2]);
                // to_server is false here, which makes dispatchMessage's condition true. It then
                // returns true on every path, so an over-long reason always ends handle at this
                // point. For example, a 130-character reason with a limit of 100 gets a reply
                // showing the limit and 130.
                if (dispatchMessage(sender, name, reason, StringUtils.format(ServerConstants.PREFIX, MessageHelper.strings[3] + ServerConstants.MAX + SqlFormat.format(maxLength) + ' ' + ServerConstants.PREFIX + MessageHelper.strings[4] + ServerConstants.LENGTH + ServerConstants.SEP + reason.length()), (Punishment) null, MessageHelper.strings[5], false)) {
                    return;
                }
            }

            final String server;


            // Platform 0 uses the holder's local name. Platforms 1 and 2 ask their checker which
            // server the sender is headed to.
            switch (getPlugin().getPlatform()) {

                case 0:
                    server = getConnectionHolder().getLocalName();
                    break;


                case 1:
                    server = PermissionChecker.instance.getTargetServerName(sender);
                    break;


                case 2:
                    server = ProxyChecker.instance.getTargetServerName(sender);
                    break;


                default:
                    server = (String) (Object) ErrorFactory.unsupported();
                    break;
            }


            // Set only when an announcement is made. It is passed to notifyPunishment at the end.
            boolean proceed = false;

            final ConnectionHolder holder = getConnectionHolder();

            try {
                PunishmentDatabase database = holder.createSession(false);
                // The session is published on the holder so code on this thread can reach it. The
                // outer finally removes it again, even after an early return or an error.
                holder.getConnectionHolder().set(database);
                Closeable closeable = (Closeable) database;
                // Holds whatever the body throws, so closeFinally gets both the closeable and the
                // failure.
                Throwable failure = null;
                try {
                    boolean allowed;


                    switch (getPlugin().getPlatform()) {

                        case 0:
                            // On platform 0 the lookup runs only when identifier checking is
                            // turned off.
                            allowed = !getConfigService().getSettings().isCheckIdentifiers();
                            break;


                        case 1:
                        case 2:
                            Set blockedNames = getConfigService().getSettings().getBlockedNames();


                            // The server name is lowercased with the English locale before the set
                            // lookup, so "Lobby" is checked as "lobby" on every default locale.
                            allowed = !blockedNames.contains(server.toLowerCase(Locale.ENGLISH));
                            break;


                        default:
                            allowed = ((Boolean) (Object) ErrorFactory.unsupported()).booleanValue();
                            break;
                    }

                    if (allowed) {

                        // Looks up a punishment matching the name, target and server. The
                        // remaining arguments are passed exactly as shown.
                        Punishment punishment = PunishmentDatabase.findPunishment$default(database, name, target, null, server, false, false, 52,
                                null);
                        if (config.isDebugEnabled((byte) 3)) {
                            config.logObject((Object) (MessageHelper.strings[9] + reason + MessageHelper.strings[10] + name + MessageHelper.strings[11] + punishment));
                        }

                        // Each debug log is gated by its own level.
                        if (config.isDebugEnabled((byte) 10)) {
                            config.logObject((Object) (MessageHelper.strings[12] + database.getAdjustedTime()));
                        }

                        final GeoIpLookup lookup = getConfigService().getGeoLookup();
                        // If no geo lookup is configured, country stays null and the punishment
                        // branches decide.
                        final String country = lookup != null ? lookup.findMatchingEntry(target) : null;
                        // The order matters. A country match wins first. Next comes a found
                        // punishment that the notifier did not consume as a pending name. Only
                        // then is a fallback BAN lookup done by reason, name and server.
                        if (country != null) {
                            announce(sender, country, name, reason);
                            proceed = true;
                        } else if (punishment != null && !getNotifier().consumePendingName(database, punishment, reason)) {
                            announcePunishment(sender, name, reason, target, punishment, database);
                            proceed = true;
                        } else {
                            Punishment originalPunishment = getNotifier().lookupPunishment(database, reason, name, server, PunishmentType.BAN);
                            // Returning here still runs both finally blocks, so the session is
                            // closed and removed, but notifyPunishment is skipped.
                            if (originalPunishment != null) {
                                announcePunishment(sender, name, reason, target, originalPunishment, database);
                                // Already announced from an existing punishment, so nothing is recorded
                                return;
                            }
                        }
                    }
                } catch (Throwable t) {
                    failure = t;
                    // The failure is rethrown after being recorded, so the caller's catch blocks
                    // still see it.
                    throw t;
                } finally {
                    Closeables.closeFinally(closeable, failure);
                }
            } catch (SQLException e) {
                // Recoverable SQL errors are swallowed, and handling moves on to notifyPunishment
                // with proceed as it stood. Other SQL errors reach the outer handler.
                if (!holder.isRecoverableError((Throwable) e)) {
                    throw e;
                }
            } finally {

                holder.getConnectionHolder().remove();

            }

            // The notifier gets the reason, target, name and server along with whether an
            // announcement was made.
            getNotifier().notifyPunishment(reason, target, name, server, proceed);
        } catch (ConfigException e) {
            ConfigService.logError$default(getConfigService(), e, 0, 2, (Object) null);
        } catch (NullPointerException e) {
            Platform plugin = getPlugin();
            // A null pointer is rethrown only while the plugin is enabled but not yet ready. In
            // every other state it is logged like a config error.
            if (plugin.isEnabled() && !plugin.isReady()) {
                throw e;
            }
            ConfigService.logError$default(getConfigService(), e, 0, 2, (Object) null);
        } catch (SQLException e) {
            // Non-recoverable SQL errors from the session are handed to the connection holder's
            // report.
            getConnectionHolder().report((Throwable) e);
        }

    }

    /**
     * handle calls this with the country as senderName, the player name as reason and the reason
     * text as target. The country is substituted into the format template. A broadcast is sent
     * only if the message was dispatched and broadcasting is enabled.
     */
    private void announce(Object sender, String senderName, String reason, String target) {
        String msg = MessageTemplates.formats.replace(strings[19], senderName);

        if (dispatchMessage(sender, reason, target, msg, null, strings[18], true)) {
            if (getConfigService().getSettings().isBroadcastEnabled()) {
                getNotifier().runBroadcast(reason, StringUtils.format(MessageTemplates.TEMPLATE, strings[21], senderName, strings[22],
                        target), true);
            }
        }
    }

    /**
     * handle passes the player name as target and its own target as sender_name. The message text
     * is built from the punishment's specs.
     */
    private void announcePunishment(Object sender, String target, String reason, String sender_name, Punishment punishment, PunishmentDatabase database) {
        CharSequence msg = getNotifier().buildWithSpecs(punishment, reason, target, sender_name, -1, database);

        if (dispatchMessage(sender, target, reason, msg, null, strings[18], true)) {
            if (getConfigService().getSettings().isBroadcastEnabled()) {
                // When broadcasting is enabled, the broadcast is queued as an action on the
                // connection holder instead of being sent here.
                getConnectionHolder().dispatch((Action) (new BroadcastAction(punishment, reason, target, sender_name)));
            }

            // Platforms 1 and 2 also queue the punishment's broadcast template back to the sender.
            if (getPlugin().getPlatform() == 1 || getPlugin().getPlatform() == 2) {
                CharSequence formattedMessage = PlaceholderFormatter.format(MessageTemplates.BROADCAST, punishment);
                getConnectionHolder().dispatch((Action) (new SendMessageAction(sender, formattedMessage)));
            }
        }
    }

    /**
     * The caller is sent the message when one of three things holds: the punishment is for this
     * target, no BAN exists for the target on the current connection, or to_server is false. The
     * announce paths pass a null punishment, so for them only the BAN check decides. If none
     * holds, the message is only logged and false is returned.
     */
    private boolean dispatchMessage(Object sender, String target, String reason, CharSequence msg, Punishment punishment, String spamRecord, boolean to_server) {
        if ((punishment != null && Checks.areEqual(punishment.getTarget(), target)) || !getConnectionHolder().currentConnection().exists(target, PunishmentType.BAN) || !to_server) {
            switch (getPlugin().getPlatform()) {

                case 0:
                    WelsaRaCore.denyWithDefaults(WelsaRaCore.instance, sender, msg, null, false, spamRecord, 12, (Object) null);
                    break;


                case 1:
                    PermissionChecker.sendPrefixedMessage$default(PermissionChecker.instance, sender, msg, null, false, 12, (Object) null);
                    break;

                case 2:
                    ProxyChecker.sendMessage(ProxyChecker.instance, sender, msg, false, 4, (Object) null);
                    break;

                default:
                    ErrorFactory.unsupported();
            }


            // True is returned after the switch on every platform branch.
            return true;
        } else {

            getPlugin().getLogger().info(strings[16] + reason + strings[17]);

            return false;
        }

    }

    /**
     * Message fragments are indexed by position across the class. Each one is produced by
     * StringDecoder when the class is initialized.
     */
    private static final String[] strings = {StringDecoder.decode("",
            -243953667), StringDecoder.decode("", -1259565858), StringDecoder.decode("",
            -649106411), StringDecoder.decode("",
            1473254974), StringDecoder.decode("",
            -1212071686), StringDecoder.decode("", 1140489913), StringDecoder.decode("", 428973844), StringDecoder.decode("", -2008744849), StringDecoder.decode("",
            510921128), StringDecoder.decode("", -794043979), StringDecoder.decode("", 51764560), StringDecoder.decode("", -1149555225), StringDecoder.decode("",
            1157570282), StringDecoder.decode("", -1269144007), StringDecoder.decode("", -1364625669), StringDecoder.decode("",
            603919295), StringDecoder.decode("", 88408748), StringDecoder.decode("", -996292147), StringDecoder.decode("", 389487422), StringDecoder.decode("", -222880860), StringDecoder.decode("",
            -485129090), StringDecoder.decode("", -203631925), StringDecoder.decode("", -1452473288), StringDecoder.decode("", -1656631321)};

}
