/*
 * Turns punishment records into chat text and delivers it to players, the console and server-wide
 * broadcasts. It also decides who may punish and who is exempt from punishment. formatMessage does
 * the core work by filling placeholders from a Punishment, and formatWithSender, buildWithDefault,
 * buildWithSpecs and formatReason add sender-specific placeholders on top of its result. Delivery
 * goes either through broadcastMessage, which loops over online players and filters them by
 * permission, or through sendMessage for a single recipient. onEnable must run first, because it
 * fills core, errorReporter and the prefix texts that nearly every other method dereferences.
 */
package welsara;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import lombok.NonNull;

import org.jetbrains.annotations.Nullable;

class PunishmentNotifier extends Component {

    static {
        // Fills the shared string table when the class loads, before any instance exists; every
        // placeholder key, permission node and NullPointerException message below is read from it
        // by index.
        initDecodedStrings();
    }

    /**
     * Upper bound passed to listPunishments when the delayed join task lists a player's bans.
     */
    protected static final int MAX_LIST_SIZE = 512;
    /**
     * Assigned in onEnable; it reports caught exceptions and also opens the database connection
     * used by the delayed join task.
     */
    protected ConnectionHolder errorReporter;
    /**
     * Source of settings, logging and date formats; it is null until onEnable, which
     * getTimezoneOffset tolerates by returning zero.
     */
    protected ConfigService core;
    /**
     * Filled only on platform 0 by loadHostCaches and cleared in onDisable; while it is null,
     * matchesPunishment on platform 0 returns false.
     */
    protected @Nullable Object cachedHostOne;
    protected @Nullable Object cachedHostTwo;
    /**
     * The broadcast and notify prefix, suffix and separator fields are assigned together by
     * setPrefixes from the configured language.
     */
    protected CharSequence broadcastPrefix;
    protected CharSequence broadcastSuffix;
    protected CharSequence broadcastSeparator;
    protected CharSequence notifyPrefix;
    protected CharSequence notifySuffix;
    /**
     * At most one task is held here; scheduleBroadcast cancels the previous task before storing a
     * new one, and onDisable cancels whatever remains.
     */
    @Nullable
    protected BroadcastTask pendingBroadcast;
    protected int pendingCount;
    /**
     * Starts as the immutable empty set from Collections.emptySet in the constructor.
     */
    protected Set pendingUuids;
    /**
     * Thread-safe set backed by ConcurrentHashMap; shouldSuppress uses the return value of add to
     * tell a first occurrence from a repeat.
     */
    protected final Set recentKeys;
    /**
     * Holds lowercase names; consumePendingName removes each one at most once, which is what makes
     * its action happen only once per name.
     */
    protected final Set pendingNames;
    /**
     * Created in onEnable from the plugin instance.
     */
    protected @NonNull MessageHelper sessionHelper;

    /**
     * Builds the text in a fixed order: time values are computed first, then placeholders are
     * replaced one at a time, then PlaceholderFormatter runs, then the active flag and the
     * template are filled, and the reason comes last. Because the reason is inserted last,
     * placeholder-like text inside a reason is not expanded by the earlier replacements. An empty
     * template returns a fixed table string without reading the punishment.
     */
    public @NonNull String formatMessage(@NonNull Punishment punish, @NonNull CharSequence template, long now, @Nullable PunishmentDatabase db) {
        if (punish == null) {
            throw new NullPointerException(decodedStrings[90]);
        }
        if (template == null) {
            throw new NullPointerException(decodedStrings[91]);
        }
        if (template.length() == 0) {
            return decodedStrings[92];
        }
        // A null db is only logged, not rejected; it is still passed on to PlaceholderFormatter
        // further down.
        if (db == null) {
            core.log(decodedStrings[93], 0);
        }
        String msg = template.toString();
        boolean permanent = punish.isPermanent();
        String uuid = punish.getIdentifier();
        String type = punish.getType().name().toLowerCase(Locale.ENGLISH);
        String operator = punish.getOperator();
        String server = punish.getServerName();
        CharSequence start = formatDate(punish.getStart());
        String scope = punish.getScope();
        // A missing scope is replaced by a fixed table string so the scope placeholder never
        // receives null.
        if (scope == null) {
            scope = decodedStrings[94];
        }
        // Permanent punishments always show NEVER, whatever their stored end time.
        CharSequence end = permanent ? MessageTemplates.NEVER : formatDate(punish.getEnd());
        long until = punish.getUntil();
        // An until value of zero or below counts as unset and shows NONE instead of a date.
        CharSequence untilText = until <= 0L ? MessageTemplates.NONE : formatDate(until);
        // duration is the time elapsed since the start; remaining is the time left until the end
        // and becomes negative once the end has passed.
        long duration = now - punish.getStart();
        long remaining = punish.getEnd() - now;
        // Adjust the remaining time of freshly created punishments and round up sub-second values
        if (duration <= 1600L) {
            // For example, with a start 1000 ms ago and 59000 ms to the end, duration 1000 is
            // within 1600, so remaining becomes 59000 + 1000 + 450 = 60450.
            remaining += duration + 450L;
        }
        // For example, a remaining time of 300 ms becomes 1299 here, so TimeFormatter is given at
        // least a full second.
        if (remaining < 1000L) {
            remaining += 999L;
        }
        Object durationText;
        // The expiry check uses the same now, so an expired punishment shows EXPIRED and the
        // adjusted remaining time is ignored.
        if (punish.isExpiredAt(now)) {
            durationText = MessageTemplates.EXPIRED;
        } else {
            durationText = TimeFormatter.instance.format(remaining);
        }
        // Uses an online player's nickname when UUID lookup is on; otherwise it keeps the target
        // id stored in the punishment.
        String playerDisplay = resolveDisplayName(punish.getTargetId(), uuid);
        msg = Placeholders.replace(msg, decodedStrings[95], MessageTemplates.DEFAULT_TEXT);
        msg = Placeholders.replace(msg, decodedStrings[96], MessageTemplates.DEFAULT_REASON);
        msg = Placeholders.replace(msg, decodedStrings[97], durationText);
        // Player placeholders are resolved before the scope, operator and server keys, so values
        // inserted later are not scanned for player keys.
        msg = formatPlayerPlaceholders(msg, playerDisplay, uuid);
        msg = Placeholders.replace(msg, decodedStrings[98], scope);
        msg = Placeholders.replace(msg, decodedStrings[99], toDisplayText((Object) operator));
        msg = Placeholders.replace(msg, decodedStrings[100], toDisplayText((Object) server));
        msg = Placeholders.replace(msg, decodedStrings[101], Long.valueOf(punish.getId()));
        msg = Placeholders.replace(msg, decodedStrings[102], start);
        msg = Placeholders.replace(msg, decodedStrings[103], end);
        msg = Placeholders.replace(msg, decodedStrings[104], untilText);
        // The start date is inserted for a second key as well, so both keys give the same text.
        msg = Placeholders.replace(msg, decodedStrings[105], start);
        // Total length is end minus start; for example, a start of 0 and an end of 3600000 formats
        // one hour, while permanent punishments show NEVER.
        msg = Placeholders.replace(msg, decodedStrings[106], permanent ? MessageTemplates.NEVER : TimeFormatter.instance.format(punish.getEnd() - punish.getStart()));
        msg = Placeholders.replace(msg, decodedStrings[107], TimeFormatter.instance.format(duration));
        msg = Placeholders.replace(msg, decodedStrings[108], punish.getSequence());
        msg = Placeholders.replace(msg, decodedStrings[109], toDisplayText(Boolean.valueOf(permanent)));
        msg = Placeholders.replace(msg, decodedStrings[110], toDisplayText(Boolean.valueOf(punish.isSilent())));
        msg = Placeholders.replace(msg, decodedStrings[111], toDisplayText(Boolean.valueOf(punish.isDeleted())));
        msg = Placeholders.replace(msg, decodedStrings[112], type);
        // PlaceholderFormatter runs on text that already has the punishment fields filled, so it
        // only sees the keys that are still left.
        msg = PlaceholderFormatter.format(msg, db);
        msg = Placeholders.replace(msg, decodedStrings[113], toDisplayText(Boolean.valueOf(punish.isActive())));
        // The template text is looked up only when its key is present and a messages source
        // exists; a punishment without a template leaves the key in place.
        if (msg.contains(decodedStrings[114]) && core.getMessages() != null) {
            String template2 = punish.getTemplate();
            if (template2 != null) {
                msg = Placeholders.replace(msg, decodedStrings[115], core.getMessages().getString(template2, null));
            }
        }
        // MessageTemplates.format is applied once to the whole finished text, after the reason has
        // been inserted.
        return MessageTemplates.format(Placeholders.replace(msg, decodedStrings[116], punish.getReason()));
    }

    /**
     * On platform 0 with plugin messaging enabled, text goes through WelsaRaCore; on any other
     * setup it goes straight to the sender.
     */
    public void sendMessage(PlatformSender sender, String text) {
        if (this.plugin.getPlatform() == 0 && this.core.getSettings().isUsePluginMessages()) {
            WelsaRaCore.instance.sendPluginMessage(sender, text);
        } else {
            sender.sendMessage(text);
        }
    }

    /**
     * Indexed table of strings; every index used in the methods depends on the element order in
     * initDecodedStrings.
     */
    private static String[] decodedStrings;

    private static final String UNUSED_EMPTY = "";
    private static final String separatorTop = "###########################################################";
    private static final String bannerFirstLine = "";
    private static final String bannerSecondLine = "";
    private static final String bannerThirdLine = "";
    private static final String bannerFourthLine = "";
    private static final String bannerFifthLine = "";
    private static final String bannerSixthLine = "";
    private static final String bannerSeventhLine = "";
    private static final String separatorBottom = "###########################################################";

    /**
     * Runs once from the static initializer; the position of each element fixes the index the
     * methods use to read it.
     */
    private static final void initDecodedStrings() {
        decodedStrings = new String[]{StringDecoder.decode("", -163948088), StringDecoder.decode("", 1483923114), StringDecoder.decode("", 1319190137), StringDecoder.decode("", 114867046), StringDecoder.decode("", -394806421), StringDecoder.decode("", -979587), StringDecoder.decode("", -7321882), StringDecoder.decode("", 1367888712), StringDecoder.decode("", -2107110043), StringDecoder.decode("", 1405645268), StringDecoder.decode("", 296141438), StringDecoder.decode("", -1836422272), StringDecoder.decode("", 1128596913), StringDecoder.decode("", 837003961), StringDecoder.decode("", -2114824809), StringDecoder.decode("", -1286017788), StringDecoder.decode("", 93667127), StringDecoder.decode("", 1118287762), StringDecoder.decode("", -1520832624), StringDecoder.decode("", 705153580), StringDecoder.decode("", 1468648847), StringDecoder.decode("", -397616565), StringDecoder.decode("", -503141964), StringDecoder.decode("", -2125980251), StringDecoder.decode("", 1068188151), StringDecoder.decode("", 1885117687), StringDecoder.decode("", -1791225114), StringDecoder.decode("", 1157490660), StringDecoder.decode("", 1480556072), StringDecoder.decode("", -1001327896), StringDecoder.decode("", 541737348), StringDecoder.decode("", 1284692682), StringDecoder.decode("", -1475053608), StringDecoder.decode("", -739130575), StringDecoder.decode("", -125869829), StringDecoder.decode("", 790036828), StringDecoder.decode("", -1217844752), StringDecoder.decode("", -477565351), StringDecoder.decode("", 2001259604), StringDecoder.decode("", -841030294), StringDecoder.decode("", -1217637505), StringDecoder.decode("", -1689748074), StringDecoder.decode("", 1388830873), StringDecoder.decode("", -1749539204), StringDecoder.decode("", -635218608), StringDecoder.decode("", -762126605), StringDecoder.decode("", 1836220435), StringDecoder.decode("", 1887045900), StringDecoder.decode("", -1779362599), StringDecoder.decode("", 1757349337), StringDecoder.decode("", 947520946), StringDecoder.decode("", -89294745), StringDecoder.decode("", -569677538), StringDecoder.decode("", 112217109), StringDecoder.decode("", -1279348336), StringDecoder.decode("", -1953830029), StringDecoder.decode("", 885152236), StringDecoder.decode("", 1238545076), StringDecoder.decode("", 201441751), StringDecoder.decode("", 21468506), StringDecoder.decode("", -220112445), StringDecoder.decode("", -1768679483), StringDecoder.decode("", 1720259249), StringDecoder.decode("", -2040003872), StringDecoder.decode("", -2009019998), StringDecoder.decode("", -354821198), StringDecoder.decode("", -941347217), StringDecoder.decode("", -1641420246), StringDecoder.decode("", -214264034), StringDecoder.decode("", 568571861), StringDecoder.decode("", 967972731), StringDecoder.decode("", -1020177828), StringDecoder.decode("", 765876865), StringDecoder.decode("", 1852163288), StringDecoder.decode("", -266848478), StringDecoder.decode("", 222547546), StringDecoder.decode("", 1209999495), StringDecoder.decode("", -1135997524), StringDecoder.decode("", 1062736102), StringDecoder.decode("", 366649936), StringDecoder.decode("", 975210705), StringDecoder.decode("", 939623446), StringDecoder.decode("", 1100067104), StringDecoder.decode("", -2058407484), StringDecoder.decode("", 277952322), StringDecoder.decode("", 1988958185), StringDecoder.decode("", 1585838823), StringDecoder.decode("", -415929190), StringDecoder.decode("", 455222874), StringDecoder.decode("", -1634482426), StringDecoder.decode("", -18055424), StringDecoder.decode("", 1466918965), StringDecoder.decode("", -319983857), StringDecoder.decode("", -791310309), StringDecoder.decode("", 896866037), StringDecoder.decode("", -1173055342), StringDecoder.decode("", 911943875), StringDecoder.decode("", 1390923543), StringDecoder.decode("", -2045315110), StringDecoder.decode("", 815116038), StringDecoder.decode("", 780361035), StringDecoder.decode("", 1037778149), StringDecoder.decode("", -685577006), StringDecoder.decode("", 1152756487), StringDecoder.decode("", -1931676275), StringDecoder.decode("", 154096184), StringDecoder.decode("", 966816219), StringDecoder.decode("", -953930609), StringDecoder.decode("", 935110533), StringDecoder.decode("", 1780042684), StringDecoder.decode("", 1312874857), StringDecoder.decode("", 184706790), StringDecoder.decode("", 1920132196), StringDecoder.decode("", 201517882), StringDecoder.decode("", 2000756747), StringDecoder.decode("", 1959515878), StringDecoder.decode("", 1613865336), StringDecoder.decode("", 1476118668), StringDecoder.decode("", -955443713), StringDecoder.decode("", 1562522003), StringDecoder.decode("", 1688846477), StringDecoder.decode("", 520060103), StringDecoder.decode("", -1525499877), StringDecoder.decode("", 914046059), StringDecoder.decode("", -1469252620), StringDecoder.decode("", -326947434), StringDecoder.decode("", -1199494490), StringDecoder.decode("", 1735019235), StringDecoder.decode("", 909106276), StringDecoder.decode("", 1613922301), StringDecoder.decode("", 264528436), StringDecoder.decode("", -1942975410), StringDecoder.decode("", -714468003), StringDecoder.decode("", -1468045268), StringDecoder.decode("", 148006900)};
    }

    /**
     * Unlike formatMessage, this rejects a null db and takes now from db.getTime, so the database
     * clock rather than the local clock decides expiry and remaining time.
     */
    public @NonNull String formatMessageDefault(@NonNull Punishment punish, @NonNull CharSequence template, @NonNull PunishmentDatabase db) {
        if (punish == null) {
            throw new NullPointerException(decodedStrings[87]);
        }
        if (template == null) {
            throw new NullPointerException(decodedStrings[88]);
        }
        if (db == null) {
            throw new NullPointerException(decodedStrings[89]);
        }
        return formatMessage(punish, template, db.getTime(), db);
    }

    /**
     * Hands delivery to plugin.runSync; message.toString runs only when the task executes, so a
     * mutable CharSequence changed in the meantime sends its later content.
     */
    public void sendMessageAsync(PlatformSender sender, CharSequence message) {
        this.plugin.runSync(() -> this.sendMessage(sender, message.toString()));
    }

    /**
     * Runs the BroadcastRunnable directly on the calling thread, unlike scheduleBroadcast, which
     * starts a task and keeps a reference to it.
     */
    public void runBroadcast(@NonNull String type, @NonNull CharSequence template, boolean silent) {
        if (type == null) {
            throw new NullPointerException(decodedStrings[68]);
        }
        if (template == null) {
            throw new NullPointerException(decodedStrings[69]);
        }
        new BroadcastRunnable(this.plugin, type, template, silent).run();
    }

    @Nullable
    public Punishment lookupPunishment(PunishmentDatabase db, String key, @Nullable String senderId, @Nullable String target, PunishmentType type) {
        if (!this.core.getSettings().isPunishmentEnabled()) {
            return null;
        }
        try {
            PunishmentRecord record = db.getRecord(key);
            if (record == null) {
                return null;
            }
            String uuid = record.getUuid();
            this.core.log((byte) 10, decodedStrings[40] + uuid);
            // Excludes the case where the record belongs to the sender itself.
            if (uuid != null && uuid.equals(senderId)) {
                return null;
            }
            Punishment punish = db.findPunishment(uuid, null, type, target, false);
            this.core.log((byte) 10, type.getLabel() + decodedStrings[41] + punish);
            if (punish == null) {
                return null;
            }
            this.plugin.getLogger().info(decodedStrings[42] + key + decodedStrings[43] + type.getKey() + decodedStrings[44]);
            return punish;
        } catch (Exception ex) {
            this.errorReporter.report(ex);
            return null;
        }
    }

    /**
     * A bypassing sender is always granted, even when the feature is disabled. Otherwise the
     * feature must be enabled and the sender must hold either the general node or the node made by
     * appending the lowercase type name, so type BAN checks the prefix followed by "ban".
     */
    public boolean hasPunishPermission(PlatformSender sender, PunishmentType type) {
        if (sender.isBypassing()) {
            return true;
        }
        if (!this.core.getSettings().isEnabled()) {
            this.core.log((byte) 1, decodedStrings[9]);
            return false;
        }
        boolean granted = sender.hasPermission(decodedStrings[10]) || sender.hasPermission(decodedStrings[11] + type.name().toLowerCase(Locale.ENGLISH));
        if (granted && this.core.isDebugEnabled((byte) 1)) {
            this.core.log((Object) (sender.getDisplayName() + decodedStrings[12]));
        }
        return granted;
    }

    /**
     * Cancels any pending task before replacing it, so two broadcast tasks never run side by side
     * from this field; template may be null, as onEnable passes.
     */
    public void scheduleBroadcast(@NonNull String type, @Nullable CharSequence template, boolean silent) {
        if (type == null) {
            throw new NullPointerException(decodedStrings[63]);
        }
        if (this.pendingBroadcast != null) {
            this.pendingBroadcast.cancel();
        }
        this.pendingBroadcast = new BroadcastTask(this.plugin, template, type, silent);
        this.pendingBroadcast.start();
    }

    @Nullable
    private final String resolveDisplayName(@Nullable String storedName, @Nullable String uuid) {
        if (this.core.getSettings().isUuidLookup() && uuid != null) {
            PlatformSender online = this.findOnlinePlayer(uuid);
            if (online != null) {
                return online.getNickname();
            }
        }
        return storedName;
    }

    /**
     * Grants access for the general node or for the node made by appending the category; for two
     * specific categories, one extra fallback node is checked when both of those fail.
     */
    public boolean hasNotifyPermission(PlatformSender sender, String category) {
        boolean hasAll = sender.hasPermission(decodedStrings[13]) || sender.hasPermission(decodedStrings[14] + category);
        if (!hasAll) {
            if (category.equals(decodedStrings[15])) {
                hasAll = sender.hasPermission(decodedStrings[16]);
            } else if (category.equals(decodedStrings[17])) {
                hasAll = sender.hasPermission(decodedStrings[18]);
            }
        }
        return hasAll;
    }

    @Nullable
    public PlatformSender findOnlinePlayer(@NonNull String name) {
        if (name == null) {
            throw new NullPointerException(decodedStrings[34]);
        }
        for (PlatformSender player : this.plugin.getOnlinePlayers()) {
            if (!player.getName().equals(name)) continue;
            return player;
        }
        return null;
    }

    /**
     * Does nothing unless notifications are enabled and the sender holds the required node. The
     * label placeholder is replaced before formatWithSender, so the label text itself goes through
     * the later placeholder passes.
     */
    public void sendPunishmentInfo(PlatformSender sender, Punishment punishment, PunishmentDatabase db, int position) {
        if (!this.core.getSettings().isNotifyEnabled()) {
            return;
        }
        PunishmentFormatter formatter = (PunishmentFormatter) this.plugin.getService(PunishmentFormatter.class);
        if (sender.hasPermission(decodedStrings[70])) {
            CharSequence template = formatter.formatEntry(punishment, db, position, -1);
            if (template == null) {
                template = MessageTemplates.NO_INFO;
            }
            CommandInfo.sendMessage(sender, this.formatWithSender(punishment, sender, Placeholders.replace(template, decodedStrings[71], this.core.getSettings().getLabel()), db.getTime(), db));
        }
    }

    /**
     * Passes the sender's display id into the displayName slot and the sender's name into the
     * playerName slot of formatPlayerPlaceholders.
     */
    public String formatWithPlayer(CharSequence template, PlatformSender sender) {
        return this.formatPlayerPlaceholders(template.toString(), SenderHelper.getDisplayId(sender), sender.getName());
    }

    @Nullable
    public String getTargetName(@NonNull PunishmentDatabase db, @NonNull Punishment punish) throws SQLException {
        if (db == null) {
            throw new NullPointerException(decodedStrings[45]);
        }
        if (punish == null) {
            throw new NullPointerException(decodedStrings[46]);
        }
        String targetName = punish.getTargetName();
        if (targetName == null) {
            return null;
        }
        if (targetName.equals(decodedStrings[47])) {
            return this.core.getSettings().getConsoleName();
        }
        String uuid = punish.getUuid();
        if (this.core.getSettings().isUuidLookup() && uuid != null) {
            return uuid;
        }
        PunishmentRecord record = db.getRecord(targetName);
        return record == null ? null : record.getName();
    }

    /**
     * Returns true when the player is exempt from this punishment type. The checks run in this
     * order: the name is normalized, then the global switch is tested, then the static bypass
     * list, then platform-specific permissions. Debug logging brackets the platform checks, and on
     * an unknown platform core flag 2 is set and false is returned.
     */
    public boolean matchesPunishment(@NonNull String uuid, @NonNull String playerName, @NonNull PunishmentType type) {
        if (uuid == null) {
            throw new NullPointerException(decodedStrings[51]);
        }
        if (playerName == null) {
            throw new NullPointerException(decodedStrings[52]);
        }
        if (type == null) {
            throw new NullPointerException(decodedStrings[53]);
        }
        String typeKey = type.getKey();
        playerName = NameUtils.normalize(playerName);
        // Standalone mode, or disabled bypass checking, returns false before even the static
        // bypass list is consulted.
        if (this.core.getSettings().isStandalone() || !this.core.getSettings().isCheckBypass()) {
            this.core.log((byte) 1, decodedStrings[54]);
            return false;
        }
        if (this.checkBypassList(uuid, playerName, type)) {
            return true;
        }
        if (this.core.isDebugEnabled((byte) 1)) {
            this.core.log((Object) (uuid + decodedStrings[55]));
        }
        boolean result = false;
        switch (this.plugin.getPlatform()) {
            case 0: {
                UUID targetId;
                try {
                    // On platform 0 the normalized name must be a UUID string; a plain name is
                    // logged and treated as not exempt.
                    targetId = UUID.fromString(playerName);
                } catch (IllegalArgumentException ex) {
                    this.core.log(ex, 0);
                    return false;
                }
                result = this.cachedHostOne != null && UuidCache.instance.checkCached(this.plugin, playerName, targetId, typeKey, this.cachedHostOne, this.core);
                break;
            }
            case 1:
            case 2: {
                // Online players on platforms 1 and 2 are judged only by their live permissions,
                // and the offline lookup below is skipped.
                PlatformSender p = this.findOnlinePlayer(playerName);
                if (p != null) {
                    result = p.hasPermission(decodedStrings[56]) || p.hasPermission(decodedStrings[57] + typeKey.toLowerCase(Locale.ENGLISH));
                    break;
                }
                if (this.plugin.getPlatform() == 1) {
                    // Every exempt name is checked without stopping at the first hit; once result
                    // is true, it stays true.
                    for (String name : this.core.getSettings().getExemptNames()) {
                        if (PermissionChecker.instance.hasPermission(uuid, playerName, name)) {
                            result = true;
                        }
                    }
                    result = result || PermissionChecker.instance.hasPermissionExact(uuid, playerName, decodedStrings[58]) || PermissionChecker.instance.hasPermissionExact(uuid, playerName, decodedStrings[59] + typeKey);
                }
                break;
            }
            default: {
                this.core.setFlag((byte) 2, true);
                break;
            }
        }
        if (this.core.isDebugEnabled((byte) 1)) {
            this.core.log((Object) (uuid + decodedStrings[60] + result));
        }
        return result;
    }

    /**
     * Global broadcasts are dropped when notifications are disabled, but non-global ones are still
     * sent. The error-record placeholder is filled, the text is optionally echoed to the console,
     * and an event is dispatched before any player gets it. A null permission reaches every online
     * player; otherwise only players with notify permission receive it, plus the sender even
     * without that permission.
     */
    public void broadcastMessage(@Nullable PlatformSender sender, @NonNull CharSequence template, @Nullable String permission, boolean global) {
        if (template == null) {
            throw new NullPointerException(decodedStrings[0]);
        }
        ConfigSettings settings = this.core.getSettings();
        if (!settings.isNotifyEnabled() && global) {
            if (this.core.isDebugEnabled((byte) 10)) {
                this.core.log((Object) (decodedStrings[1] + template + decodedStrings[2]));
            }
            return;
        }
        String outcome = template.toString();
        if (outcome.contains(decodedStrings[3])) {
            KeyedRecord errors = this.errorReporter.getRecord();
            outcome = Placeholders.replace(outcome, decodedStrings[4], MessageTemplates.format(String.valueOf(errors)));
        }
        if (settings.isConsoleEcho()) {
            CommandInfo.sendMessage(this.plugin.getConsole(), outcome);
        }
        EventDispatcher.instance.dispatchMessage(this.plugin, outcome, permission);
        // For this one permission value, delivery stops after the console echo and the event, so
        // no player receives the message.
        if (decodedStrings[5].equals(permission)) {
            return;
        }
        boolean includeSender = sender != null;
        PlatformSender[] players = this.plugin.getOnlinePlayers();
        if (permission == null) {
            for (PlatformSender player : players) {
                CommandInfo.sendMessage(player, outcome);
            }
        } else {
            for (PlatformSender player : players) {
                // The sender is matched by reference equality against the online player array.
                if (!this.hasNotifyPermission(player, permission) && (!includeSender || player != sender)) continue;
                CommandInfo.sendMessage(player, outcome);
            }
        }
    }

    /**
     * The holder from core.getDateFormats is discarded and fetched again when its pattern no
     * longer equals MessageTemplates.DATE_PATTERN, so a changed pattern takes effect on the next
     * call. A value of -1 returns NEVER. Otherwise the timezone offset is added before formatting,
     * so an offset of 3600000 shifts 12:00 to 13:00.
     */
    public CharSequence formatDate(long millis) {
        DateFormatHolder holder = (DateFormatHolder) this.core.getDateFormats().get();
        if (!((String) holder.getPattern()).equals(MessageTemplates.DATE_PATTERN.toString())) {
            this.core.getDateFormats().remove();
            holder = (DateFormatHolder) this.core.getDateFormats().get();
        }
        if (millis == -1L) {
            return MessageTemplates.NEVER;
        }
        return ((SimpleDateFormat) holder.getFormat()).format(new Date(millis + this.getTimezoneOffset()));
    }

    @Nullable
    public CharSequence toDisplayText(@Nullable Object value) {
        if (value == null) {
            return MessageTemplates.NONE;
        }
        String text = String.valueOf(value);
        if (text.equals(decodedStrings[117])) {
            return MessageTemplates.TRUE_TEXT;
        }
        if (text.equals(decodedStrings[118])) {
            return MessageTemplates.FALSE_TEXT;
        }
        if (text.equals(decodedStrings[119])) {
            return MessageTemplates.NULL_TEXT;
        }
        return text;
    }

    /**
     * Runs only on platform 0, as the last step of onEnable; matchesPunishment needs cachedHostOne
     * filled by it.
     */
    private final void loadHostCaches() {
        if (this.plugin.getPlatform() == 0) {
            this.cachedHostOne = UuidCache.instance.fetchHost(decodedStrings[121]);
            this.cachedHostTwo = UuidCache.instance.fetchHost(decodedStrings[122]);
        }
    }

    /**
     * The broadcast texts and the notify texts are chosen by two separate language comparisons, so
     * the two sets can fall into different branches for the same language code.
     */
    public void setPrefixes(String language) {
        if (language.equals(decodedStrings[22])) {
            this.broadcastPrefix = decodedStrings[23];
            this.broadcastSuffix = decodedStrings[24];
            this.broadcastSeparator = decodedStrings[25];
        } else {
            this.broadcastPrefix = decodedStrings[26];
            this.broadcastSuffix = decodedStrings[27];
            this.broadcastSeparator = decodedStrings[28];
        }
        if (language.equals(decodedStrings[29])) {
            this.notifyPrefix = decodedStrings[30];
            this.notifySuffix = decodedStrings[31];
        } else {
            this.notifyPrefix = decodedStrings[32];
            this.notifySuffix = decodedStrings[33];
        }
    }

    /**
     * Each entry is split at most once, into a name-or-uuid part and an optional type. The name
     * part must equal the player name exactly or equal the uuid ignoring case, and the type is
     * compared ignoring case.
     */
    private final boolean checkBypassList(@NonNull String uuid, @NonNull String playerName, @NonNull PunishmentType type) {
        if (uuid == null) {
            throw new NullPointerException(decodedStrings[123]);
        }
        if (playerName == null) {
            throw new NullPointerException(decodedStrings[124]);
        }
        if (type == null) {
            throw new NullPointerException(decodedStrings[125]);
        }
        String typeKey = type.getKey();
        for (String entry : this.core.getSettings().getBypassList()) {
            String[] tokens = entry.split(decodedStrings[126], 2);
            String match = tokens[0];
            // An entry without the separator gives tokens.length 1, so it matches every punishment
            // type for that player.
            if (!match.equals(playerName) && !match.equalsIgnoreCase(uuid) || tokens.length != 1 && !tokens[1].equalsIgnoreCase(typeKey)) continue;
            if (this.core.isDebugEnabled((byte) 1)) {
                this.core.log((Object) (uuid + decodedStrings[127]));
            }
            return true;
        }
        return false;
    }

    /**
     * Asks the formatter for an entry at position -1 and, when none is given, falls back to the
     * permanent or temporary label before applying sender placeholders.
     */
    public @NonNull CharSequence buildWithDefault(@NonNull Punishment punishment, PlatformSender sender, PunishmentDatabase db) {
        if (punishment == null) {
            throw new NullPointerException(decodedStrings[35]);
        }
        PunishmentFormatter formatter = (PunishmentFormatter) this.plugin.getService(PunishmentFormatter.class);
        CharSequence template = formatter.formatEntry(punishment, db, -1, 0);
        if (template == null) {
            template = punishment.isPermanent() ? MessageTemplates.PERMANENT_LABEL : MessageTemplates.TEMPORARY_LABEL;
        }
        return this.formatWithSender(punishment, sender, template, db.getTime(), db);
    }

    /**
     * Never returns null. For result sets that isDatabaseException accepts, the column is read as
     * text and parsed, and a null, empty or unparsable value gives the current time. Otherwise
     * getTimestamp is used, and null there also becomes the current time.
     */
    public java.util.@NonNull Date readDate(@NonNull ResultSet result, @NonNull String column) throws SQLException {
        if (result == null) {
            throw new NullPointerException(decodedStrings[37]);
        }
        if (column == null) {
            throw new NullPointerException(decodedStrings[38]);
        }
        java.util.Date value = null;
        if (this.isDatabaseException(result)) {
            try {
                String text = result.getString(column);
                if (text == null || text.isEmpty()) {
                    return new java.util.Date();
                }
                value = ((SimpleDateFormat) DateParser.instance.get()).parse(text);
            } catch (Exception ex) {
                this.core.log(ex, 0);
                return new java.util.Date();
            }
        } else {
            value = result.getTimestamp(column);
        }
        if (value == null) {
            value = new java.util.Date();
        }
        return value;
    }

    /**
     * Passes the sender's display name as the uuid argument and its name as the player name to
     * matchesPunishment.
     */
    public boolean isBypassed(@NonNull PlatformSender sender, @NonNull PunishmentType type) {
        if (sender == null) {
            throw new NullPointerException(decodedStrings[49]);
        }
        if (type == null) {
            throw new NullPointerException(decodedStrings[50]);
        }
        return this.matchesPunishment(sender.getDisplayName(), sender.getName(), type);
    }

    /**
     * An empty reason selects NO_REASON_TEXT and any other reason selects REASON_TEXT; the reason
     * string is inserted into either one before sender formatting.
     */
    public String formatReason(Punishment punishment, PlatformSender sender, PunishmentDatabase db) {
        String reason = punishment.getReason().toString();
        String message = Placeholders.replace((reason.isEmpty() ? MessageTemplates.NO_REASON_TEXT : MessageTemplates.REASON_TEXT).toString(), decodedStrings[39], reason);
        return this.formatWithSender(punishment, sender, message, db.getTime(), db);
    }

    /**
     * Returns true when the same channel and key combination was seen before. A null key or a
     * notify limit of zero or less never suppresses, and in those cases nothing is recorded.
     */
    public boolean shouldSuppress(byte channel, @Nullable String key) {
        if (key == null) {
            return false;
        }
        if (this.core.getSettings().getNotifyLimit() <= 0) {
            return false;
        }
        // the channel is added numerically to 58 before the key is appended
        boolean cached = !this.recentKeys.add(channel + 58 + key);
        if (this.core.isDebugEnabled((byte) 10)) {
            this.core.log((Object) (decodedStrings[120] + key));
        }
        return cached;
    }

    /**
     * A DatabaseException is judged by its toString content; any other non-null object is judged
     * by the prefix of its class name, and null gives false. readDate passes a ResultSet, so the
     * class-name branch decides there.
     */
    public boolean isDatabaseException(@Nullable Object candidate) {
        if (candidate instanceof DatabaseException) {
            return candidate.toString().contains(decodedStrings[61]);
        }
        return candidate != null && candidate.getClass().getName().startsWith(decodedStrings[62]);
    }

    /**
     * Returns zero when core is missing or when either timezone setting turns it off. Otherwise it
     * adds Calendar.ZONE_OFFSET (15) and DST_OFFSET (16) for the current moment, so a UTC+1 zone
     * in daylight time gives 3600000 + 3600000 = 7200000.
     */
    public long getTimezoneOffset() {
        if (this.core == null) {
            return 0L;
        }
        if (this.core.getSettings().isTimezoneDisabled()) {
            return 0L;
        }
        if (!this.core.getSettings().isTimezoneEnabled()) {
            return 0L;
        }
        Calendar cal = Calendar.getInstance();
        return cal.get(15) + cal.get(16);
    }

    /**
     * The player name key is replaced first. Name and host values start from table defaults and
     * are looked up only on platform 0, and only when the message contains one of their keys. An
     * online player is found by name; otherwise a UUID-shaped name is parsed. A null value, or one
     * equal to a marker string, falls back to a table string.
     */
    public String formatPlayerPlaceholders(String message, String displayName, String playerName) {
        message = Placeholders.replace(message, decodedStrings[72], playerName);
        String messageName = decodedStrings[73];
        String messageIpAddress = decodedStrings[74];
        if (this.plugin.getPlatform() == 0 && playerName != null && (message.contains(decodedStrings[75]) || message.contains(decodedStrings[76]))) {
            PlatformSender player = this.findOnlinePlayer(playerName);
            if (player != null) {
                messageName = UuidCache.instance.getCachedName(player.getUuid());
                messageIpAddress = UuidCache.instance.getCachedHost(player.getUuid());
            } else if (NameUtils.isUuid(playerName)) {
                try {
                    UUID uuid = UUID.fromString(playerName);
                    messageName = UuidCache.instance.getCachedName(uuid);
                    messageIpAddress = UuidCache.instance.getCachedHost(uuid);
                } catch (IllegalArgumentException ex) {
                    this.core.log(ex, 0);
                }
            }
        }
        if (messageName == null || messageName.equals(decodedStrings[77])) {
            messageName = decodedStrings[78];
        }
        if (messageIpAddress == null || messageIpAddress.equals(decodedStrings[79])) {
            messageIpAddress = decodedStrings[80];
        }
        message = Placeholders.replace(message, decodedStrings[81], MessageTemplates.format(messageName));
        message = Placeholders.replace(message, decodedStrings[82], MessageTemplates.format(messageIpAddress));
        // The display name always receives ServerConstants.SUFFIX, so a null display name still
        // produces text that ends with the suffix.
        message = Placeholders.replace(message, decodedStrings[83], displayName + ServerConstants.SUFFIX);
        return message;
    }

    /**
     * Runs the full formatMessage pass first, then the sender-aware PlaceholderFormatter, so
     * sender keys see text with every punishment field already filled.
     */
    public @NonNull String formatWithSender(@NonNull Punishment punish, @NonNull PlatformSender sender, @NonNull CharSequence template, long now, @Nullable PunishmentDatabase db) {
        if (punish == null) {
            throw new NullPointerException(decodedStrings[84]);
        }
        if (sender == null) {
            throw new NullPointerException(decodedStrings[85]);
        }
        if (template == null) {
            throw new NullPointerException(decodedStrings[86]);
        }
        String formatted = this.formatMessage(punish, template, now, db);
        return PlaceholderFormatter.format(sender, formatted, db);
    }

    /**
     * Possibly runs NotifyRunnable at once, then stops if the punishment is silent. Otherwise it
     * records the notification and schedules a delayed task (64 in runLater's units). That task
     * acts only if the target is online, and may store the player's data key, show config override
     * notices, and list active bans with their count logged.
     */
    public void notifyPunishment(String type, @Nullable String displayName, String targetName, @Nullable String senderId, boolean silent) {
        String name = NameUtils.normalize(targetName);
        ConfigSettings settings = this.core.getSettings();
        PunishmentFormatter tracker = (PunishmentFormatter) this.plugin.getService(PunishmentFormatter.class);
        // On platform 0, NotifyRunnable runs whenever core is enabled and the setting is not
        // local-only, silent or not. On platforms 1 and 2 it runs only for silent punishments, and
        // only when the matching checker is available.
        if (!this.core.isDisabled() && this.plugin.getPlatform() == 0 && !settings.isLocalOnly() || silent && this.plugin.getPlatform() == 1 && PermissionChecker.instance.isAvailable() || silent && this.plugin.getPlatform() == 2 && ProxyChecker.instance.isActive()) {
            new NotifyRunnable(this.plugin, type, name, displayName).run();
        }
        if (silent) {
            return;
        }
        tracker.recordNotify(type, name, displayName, senderId);
        this.plugin.runLater(() -> {
            try {
                PlatformSender player = this.findOnlinePlayer(name);
                if (player == null) {
                    return;
                }
                // On platform 0 the player's data key is stored unless the player holds either of
                // two exempt nodes; a null data key stores nothing.
                if (this.plugin.getPlatform() == 0 && !player.hasPermission(decodedStrings[128]) && !player.hasPermission(decodedStrings[129])) {
                    PlayerDataStore store = (PlayerDataStore) this.plugin.getService(PlayerDataStore.class);
                    String host = player.getDataKey();
                    if (host != null) {
                        store.store(type, player.getName(), host);
                    }
                }
                if (player.hasPermission(decodedStrings[130])) {
                    ConfigFile primary = this.plugin.getConfigFile();
                    ConfigFile secondary = this.core.getBackend().getConfig();
                    if (primary.getOverride() != null) {
                        CommandInfo.sendMessage(player, MessageTemplates.PRIMARY_NOTICE);
                    }
                    if (secondary != null && secondary.getOverride() != null) {
                        CommandInfo.sendMessage(player, MessageTemplates.SECONDARY_NOTICE);
                    }
                }
                if (player.hasPermission(decodedStrings[131])) {
                    PunishmentDatabase databaseInstance = this.errorReporter.openDatabase();
                    try {
                        // Fetches up to MAX_LIST_SIZE bans and removes expired ones afterwards,
                        // which is why emptiness is checked both before and after the filter.
                        List punishments = databaseInstance.listPunishments(player, PunishmentType.BAN, true, MAX_LIST_SIZE);
                        if (punishments.isEmpty()) {
                            return;
                        }
                        punishments.removeIf((Predicate<Punishment>) Punishment::isExpired);
                        if (punishments.isEmpty()) {
                            return;
                        }
                        // The target is marked in the database before the header and the entries
                        // are sent.
                        databaseInstance.markTarget(name);
                        CommandInfo.sendMessage(player, PlaceholderFormatter.format(player, MessageTemplates.LIST_HEADER, databaseInstance));
                        // Current time is read once, so every listed entry is formatted against
                        // the same moment.
                        long nowTime = databaseInstance.getTime();
                        for (Punishment item : (List<Punishment>) punishments) {
                            CharSequence entry = tracker.formatEntry(item, databaseInstance, -1, -1);
                            if (entry == null) {
                                entry = MessageTemplates.DEFAULT_LIST_ITEM;
                            }
                            CommandInfo.sendMessage(player, this.formatWithSender(item, player, entry, nowTime, databaseInstance));
                        }
                        int count = punishments.size();
                        // The count picks between two table strings, one used when the count is
                        // exactly 1 and the other in every other case.
                        this.plugin.getLogger().info(String.format(decodedStrings[132], player.getDisplayName(), count, count == 1 ? decodedStrings[133] : decodedStrings[134]));
                    } finally {
                        // Runs on the early returns for an empty list as well, so the connection
                        // is closed on every path once it is opened.
                        if (databaseInstance != null) {
                            databaseInstance.close();
                        }
                    }
                }
            } catch (Exception ex) {
                // Exceptions are reported rather than thrown out of the scheduled task.
                this.errorReporter.report(ex);
            }
        }, 64L);
    }

    @Override
    public void onEnable() {
        this.core = (ConfigService) this.plugin.getService(ConfigService.class);
        this.core.onEnable();
        this.sessionHelper = new MessageHelper(this.plugin);
        this.setPrefixes(this.core.getSettings().getLanguage());
        this.errorReporter = (ConnectionHolder) this.plugin.getService(ConnectionHolder.class);
        if (this.pendingBroadcast == null) {
            this.scheduleBroadcast(decodedStrings[48], null, false);
        }
        new StartupTask(this.plugin).run();
        this.loadHostCaches();
    }

    /**
     * The name is lowercased before removal. Only a successful removal adds the punishment as the
     * console and logs it, so a second call with the same name returns false; the isEmpty test
     * just skips the removal when nothing is pending.
     */
    public boolean consumePendingName(PunishmentDatabase db, Punishment punish, String name) {
        if (!this.pendingNames.isEmpty() && this.pendingNames.remove(name.toLowerCase(Locale.ENGLISH))) {
            PlatformSender console = this.plugin.getConsole();
            db.addPunishment(console.getName(), console.getDisplayName(), decodedStrings[19], punish, true);
            this.plugin.getLogger().info(decodedStrings[20] + name + decodedStrings[21]);
            return true;
        }
        return false;
    }

    /**
     * Works like buildWithDefault but uses an explicit position and passes the given sender fields
     * to PlaceholderFormatter; senderId fills its first two arguments.
     */
    public @NonNull CharSequence buildWithSpecs(@NonNull Punishment punishment, @Nullable String senderId, @Nullable String senderName, @Nullable String targetId, int position, PunishmentDatabase db) {
        if (punishment == null) {
            throw new NullPointerException(decodedStrings[36]);
        }
        PunishmentFormatter formatter = (PunishmentFormatter) this.plugin.getService(PunishmentFormatter.class);
        CharSequence template = formatter.formatEntry(punishment, db, position, 0);
        if (template == null) {
            template = punishment.isPermanent() ? MessageTemplates.PERMANENT_LABEL : MessageTemplates.TEMPORARY_LABEL;
        }
        String base = this.formatMessage(punishment, template, db.getTime(), db);
        return PlaceholderFormatter.format(senderId, senderId, senderName, targetId, base, db);
    }

    /**
     * Always a global broadcast with no sender, so it is dropped entirely when notifications are
     * disabled.
     */
    public void broadcastToServer(@NonNull CharSequence message, @Nullable String permission) {
        if (message == null) {
            throw new NullPointerException(decodedStrings[8]);
        }
        this.broadcastMessage(null, message, permission, true);
    }

    /**
     * Only the sets are created here; core, errorReporter and the prefix texts stay null until
     * onEnable.
     */
    public PunishmentNotifier(Platform plugin) {
        super(plugin);
        this.pendingUuids = Collections.emptySet();
        this.recentKeys = Collections.newSetFromMap(new ConcurrentHashMap());
        this.pendingNames = Collections.newSetFromMap(new ConcurrentHashMap());
    }

    @Override
    public void onDisable() {
        this.cachedHostOne = null;
        if (this.pendingBroadcast != null) {
            this.pendingBroadcast.cancel();
        }
    }

    /**
     * Reads four columns; the name is normalized, and the date goes through readDate, so it is
     * never null.
     */
    public @NonNull PunishmentRecord readRecord(ResultSet result) throws SQLException {
        return new PunishmentRecord(result.getString(decodedStrings[64]), NameUtils.normalize(result.getString(decodedStrings[65])), result.getString(decodedStrings[66]), this.readDate(result, decodedStrings[67]));
    }

    /**
     * Rejects null arguments, then passes the target's name through broadcastToServer as the
     * permission that filters recipients.
     */
    public void sendBroadcast(@NonNull CharSequence text, @NonNull Target target) {
        if (text == null) {
            throw new NullPointerException(decodedStrings[6]);
        }
        if (target == null) {
            throw new NullPointerException(decodedStrings[7]);
        }
        this.broadcastToServer(text, target.getName());
    }
}
