/*
 * Adapts the rest of the plugin onto the Bukkit server API. It looks up plugins and their
 * dependents, checks and registers outgoing messaging channels, runs work on the main thread,
 * reads players, and acts on login, chat and command events. Most server lookups go through the
 * object from Plugins.instance.getPlugin(), cast to a Bukkit Plugin by asPlugin.
 * getPluginsDependingOn, findPlugin and isAvailable use the static Bukkit server instead.
 * Null-check messages, defaults and log text come from the static strings table, which the static
 * initializer fills before it creates the single instance. Event methods take Object, branch on
 * the runtime type and reject other types through throwUnsupported.
 */
package welsara;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.event.Cancellable;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.jetbrains.annotations.NotNull;

/**
 * WelsaRa' Bukkit-specific implementation.
 */
@Flags(value = 0)
final class WelsaRaCore {
    @NotNull
    protected static final String emptyString = "";

    private static final String bannerTop = "###########################################################";
    private static final String bannerBottom = "###########################################################";

    /**
     * The only instance. The static block creates it after the strings table is filled, so no
     * method can run against an empty table.
     */
    protected static final @NotNull WelsaRaCore instance;

    /**
     * Indexed by position throughout the class, from 0 to 35. Each index must keep meaning the
     * same entry that initStrings puts there.
     */
    private static String[] strings;

    /**
     * Private so that the static instance is the only one.
     */
    private WelsaRaCore() {}

    @NotNull private static final String spacerEmpty0 = "";
    @NotNull private static final String spacerEmpty1 = "";
    @NotNull private static final String spacerEmpty2 = "";
    @NotNull private static final String spacerEmpty3 = "";
    @NotNull private static final String spacerEmpty4 = "";
    @NotNull private static final String spacerEmpty5 = "";
    @NotNull private static final String spacerEmpty6 = "";
    @NotNull private static final String spacerEmpty7 = "";

    /**
     * Works in three passes over the server's plugins: collect every description, keep those whose
     * hard or soft depend list contains the name, then map them to plugin names. Order follows
     * getPlugins(). Each description is tested once, so a plugin listing the name in both lists
     * appears once. With plugins A (depend [X]), B (softdepend [X]) and C, the query "X" returns
     * [A, B]. With no matches it returns an empty list.
     */
    @NotNull
    public final List getPluginsDependingOn(@NotNull String str) {
        PluginDescriptionFile description;
        Server server = Bukkit.getServer();
        Checks.checkNotNullValue(server, strings[14]);
        
        PluginManager pluginManager = server.getPluginManager();
        Checks.checkNotNullValue(pluginManager, strings[15]);
        Plugin[] plugins = pluginManager.getPlugins();
        Checks.checkNotNullValue(plugins, strings[16]);
        Plugin[] pluginsCopy = plugins;
        Collection collection = new ArrayList<>(pluginsCopy.length);
        for (Plugin plugin : pluginsCopy) {
            Collection descriptions = collection;
            Checks.checkNotNullValue(plugin, strings[17]);
            descriptions.add(plugin.getDescription());
        }
        Iterable dependents = (List) collection;
        Collection matching = new ArrayList<>();
        Iterator iterator2 = dependents.iterator();
        while (iterator2.hasNext()) {
            Object element = iterator2.next();
            description = (PluginDescriptionFile) element;
            Checks.checkNotNullValue(description, strings[18]);
            if (description.getDepend().contains(str) || 
                description.getSoftDepend().contains(str)) {
                matching.add(element);
            }
        }
        Iterable matchingDescriptions = (List) matching;
        Collection names = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(matchingDescriptions, 10));
        Iterator iterator3 = matchingDescriptions.iterator();
        while (iterator3.hasNext()) {
            Collection collection3 = names;
            Object object4 = iterator3.next();
            description = (PluginDescriptionFile) object4;
            Checks.checkNotNullValue(description, strings[19]);
            String value = description.getName();
            collection3.add(value);
        }
        return (List) names;
    }

    /**
     * Checks only this plugin's registration for the channel, not whether other plugins have
     * registered it.
     */
    public final boolean hasOutgoingChannel(@NotNull String str) {
        Server server = asPlugin(Plugins.instance.getPlugin()).getServer();
        Checks.checkNotNullValue(server, strings[21]);
        return server.getMessenger().isOutgoingChannelRegistered(asPlugin(Plugins.instance.getPlugin()), str);
    }

    public final boolean isOnlineMode() {
        Server server = asPlugin(Plugins.instance.getPlugin()).getServer();
        Checks.checkNotNullValue(server, strings[9]);
        return server.getOnlineMode();
    }

    /**
     * True when the plugin manager knows a plugin by that name, whether or not it is enabled.
     */
    public final boolean isPluginLoaded(@NotNull String str) {
        Server server = asPlugin(Plugins.instance.getPlugin()).getServer();
        Checks.checkNotNullValue(server, strings[23]);
        return server.getPluginManager().getPlugin(str) != null;
    }

    /**
     * Lets callers decide whether work must be handed to callSync or can run directly.
     */
    public final boolean isPrimaryThread() {
        Server server = asPlugin(Plugins.instance.getPlugin()).getServer();
        Checks.checkNotNullValue(server, strings[22]);
        return server.isPrimaryThread();
    }

    /**
     * Each set bit of mask replaces one argument with a default before delegating to deny: 2 sets
     * reason to strings[32], 4 sets prefix to strings[33], 8 forces cancel to true, and 0x10 sets
     * result to strings[34]. For example, mask 0x0A (2|8) swaps in the default reason and forces
     * cancellation, but keeps the caller's prefix and result.
     */
    public static void denyWithDefaults(WelsaRaCore core, Object event, CharSequence reason, String prefix, boolean cancel, String result, int mask, Object marker) {
        if ((mask & 2) != 0) {
            reason = strings[32];
        }
        if ((mask & 4) != 0) {
            prefix = strings[33];
        }
        if ((mask & 8) != 0) {
            cancel = true;
        }
        if ((mask & 0x10) != 0) {
            result = strings[34];
        }
        core.deny(event, reason, prefix, cancel, result);
    }

    /**
     * For pre-login and login events, result goes through Result.valueOf, so it must exactly name
     * a constant of that event's Result enum or IllegalArgumentException is thrown. Prefix and
     * cancel are ignored there. For other cancellable events, chat has its recipients cleared and
     * the prefix put before the message. A command is rebuilt as '/' + prefix + original, so
     * "/spawn" with prefix "x" becomes "/x/spawn".
     */
    public final void deny(@NotNull Object event, @NotNull CharSequence reason, @NotNull String prefix, boolean cancel, @NotNull String result) {
        if (event instanceof AsyncPlayerPreLoginEvent) {
            ((AsyncPlayerPreLoginEvent)event).disallow(AsyncPlayerPreLoginEvent.Result.valueOf(result), reason.toString());
        } else if (event instanceof PlayerLoginEvent) {
            ((PlayerLoginEvent)event).disallow(PlayerLoginEvent.Result.valueOf(result), reason.toString());
        } else if (event instanceof Cancellable) {
            // Only ever sets cancelled to true. A false flag leaves any earlier cancellation in
            // place.
            if (cancel) {
                ((Cancellable)event).setCancelled(true);
            }
            if (event instanceof AsyncPlayerChatEvent) {
                // Emptying the recipient set first means the rewritten message is delivered to
                // nobody, as long as the set can be modified.
                this.clearRecipients((AsyncPlayerChatEvent)event);
                ((AsyncPlayerChatEvent)event).setMessage(prefix + ((AsyncPlayerChatEvent)event).getMessage());
            } else if (event instanceof PlayerCommandPreprocessEvent) {
                ((PlayerCommandPreprocessEvent)event).setMessage('/' + prefix + ((PlayerCommandPreprocessEvent)event).getMessage());
            }
        } else {
            // Any other event type, including non-cancellable ones, ends in
            // UnsupportedObjectException.
            throwUnsupported(event);
            throw new UnsupportedEventException();
        }
    }

    /**
     * Casts to OfflinePlayer, so a non-player argument fails with ClassCastException. A null name
     * is passed to Checks.checkNotNull before it is returned.
     */
    @NotNull
    public final String getPlayerName(@NotNull Object player) {
        if (player == null) {
            throw new NullPointerException(strings[10]);
        }
        String value = ((OfflinePlayer)player).getName();
        Checks.checkNotNull(value);
        return value;
    }

    /**
     * The cast fails with ClassCastException if the platform object is not a Bukkit Plugin.
     */
    @NotNull
    public final Plugin asPlugin(@NotNull Platform plugin2) {
        if (plugin2 == null) {
            throw new NullPointerException(strings[0]);
        }
        return (Plugin)plugin2;
    }

    /**
     * Hands the callable to the Bukkit scheduler, which runs it on the main thread later. Blocking
     * on the returned future from the main thread would wait on the very thread that has to run
     * it.
     */
    @NotNull
    public final Future callSync(@NotNull Callable callable) {
        Plugin plugin = asPlugin(Plugins.instance.getPlugin());
        Server server = plugin.getServer();
        Checks.checkNotNullValue(server, strings[7]);
        Future future = server.getScheduler().callSyncMethod(plugin, callable);
        Checks.checkNotNullValue(future, strings[8]);
        return future;
    }

    /**
     * Returns null when no plugin of that name is loaded.
     */
    public final Object findPlugin(@NotNull String str) {
        Server server = Bukkit.getServer();
        Checks.checkNotNullValue(server, strings[13]);
        return server.getPluginManager().getPlugin(str);
    }

    /**
     * Bukkit returns an OfflinePlayer even for a UUID that has never joined.
     */
    public final Object getOfflinePlayer(@NotNull UUID uuid) {
        return asPlugin(Plugins.instance.getPlugin()).getServer().getOfflinePlayer(uuid);
    }

    /**
     * False until the Bukkit server is set. Methods that call Bukkit.getServer() need this to be
     * true.
     */
    public final boolean isAvailable() {
        return Bukkit.getServer() != null;
    }

    /**
     * Returns null when the player with that UUID is not online.
     */
    public final Object getPlayer(@NotNull UUID uuid) {
        return asPlugin(Plugins.instance.getPlugin()).getServer().getPlayer(uuid);
    }

    // Sends the text as it is to the player
    public final void send(@NotNull Object player, @NotNull String message) {
        ((org.bukkit.command.CommandSender) player).sendMessage(message);
    }

    public final void registerOutgoingChannel(@NotNull String str) {
        Server server = asPlugin(Plugins.instance.getPlugin()).getServer();
        Checks.checkNotNullValue(server, strings[24]);
        server.getMessenger().registerOutgoingPluginChannel(asPlugin(Plugins.instance.getPlugin()), str);
    }

    /**
     * Only pre-login events are supported. The result holds the player name, the UUID in its
     * canonical string form, and the host address, or null when the event has no address. When bl
     * is true, the warning for a missing address is not logged.
     */
    @NotNull
    public final PlayerInfo toPlayerInfo(@NotNull Object obj, boolean bl) {
        if (obj instanceof AsyncPlayerPreLoginEvent) {
            String nameValue = ((AsyncPlayerPreLoginEvent)obj).getName();
            Checks.checkNotNullValue(nameValue, strings[26]);
            String name = nameValue;
            UUID uuidValue = ((AsyncPlayerPreLoginEvent)obj).getUniqueId();
            // Fails with a message built from the event class, the player name and a closing
            // parenthesis, so the log shows which login had no UUID.
            if (uuidValue == null) {
                throw new NullPointerException(((AsyncPlayerPreLoginEvent)obj).getClass().getSimpleName() + strings[27] + name + ')');
            }
            Checks.checkNotNullValue(uuidValue, strings[28]);
            UUID uuid = uuidValue;
            InetAddress inetAddress = ((AsyncPlayerPreLoginEvent)obj).getAddress();
            String ip = null;
            if (inetAddress == null) {
                if (!bl) {
                    Plugins.instance.getPlugin().getLogger().warning(((AsyncPlayerPreLoginEvent)obj).getClass().getSimpleName() + strings[29] + name + ')');
                }
            } else {
                ip = inetAddress.getHostAddress();
            }
            String string = ((AsyncPlayerPreLoginEvent)obj).getName();
            Checks.checkNotNullValue(string, strings[30]);
            String uuidString = uuid.toString();
            Checks.checkNotNullValue(uuidString, strings[31]);
            return new PlayerInfo(string, uuidString, ip);
        }
        throwUnsupported(obj);
        throw new UnsupportedEventException();
    }

    /**
     * A command event's message includes its leading slash, so callers get the full command line.
     */
    @NotNull
    public final String getChatMessage(@NotNull Object obj) {
        String string;
        if (obj instanceof AsyncPlayerChatEvent) {
            string = ((AsyncPlayerChatEvent)obj).getMessage();
        } else if (obj instanceof PlayerCommandPreprocessEvent) {
            string = ((PlayerCommandPreprocessEvent)obj).getMessage();
        } else {
            throwUnsupported(obj);
            throw new UnsupportedEventException();
        }
        Checks.checkNotNullValue(string, strings[25]);
        return string;
    }

    /**
     * Makes sure the outgoing channel is registered, then writes three UTF fields: a fixed leading
     * field from strings[3], the sender's name, and the given text. It sends them on channel
     * strings[4] through the sender and logs the send. writeUTF puts a two-byte length before each
     * field, so a field longer than 65535 encoded bytes cannot be written.
     */
    public final void sendPluginMessage(@NotNull PlatformSender commandSender2, @NotNull String string) {
        if (!this.hasOutgoingChannel(strings[1])) {
            this.registerOutgoingChannel(strings[2]);
        }
        ByteArrayDataOutput byteArrayDataOutputLocal = ByteStreams.newDataOutput();
        byteArrayDataOutputLocal.writeUTF(strings[3]);
        byteArrayDataOutputLocal.writeUTF(commandSender2.getName());
        byteArrayDataOutputLocal.writeUTF(string);
        commandSender2.sendPluginMessage(strings[4], byteArrayDataOutputLocal.toByteArray());
        Plugins.instance.getPlugin().getLogger().info(strings[5] + commandSender2.getName() + strings[6]);
    }

    /**
     * Uses the fully qualified class name in the exception. The declared Void result is never
     * produced because rethrow always throws.
     */
    @NotNull
    private final Void throwUnsupported(Object obj) {
        String simpleName = obj.getClass().getName();
        Checks.checkNotNullValue(simpleName, strings[35]);
        throw rethrow(new UnsupportedObjectException(simpleName));
    }

    /**
     * Some event sources give an unmodifiable recipient set. Ignoring the exception lets deny
     * still rewrite the message.
     */
    private final void clearRecipients(AsyncPlayerChatEvent asyncPlayerChatEvent) {
        try {
            asyncPlayerChatEvent.getRecipients().clear();
        }
        catch (UnsupportedOperationException unsupportedOperationException) {
            // the recipient set may be unmodifiable
        }
    }

    /**
     * The order of entries fixes the indices used elsewhere, so inserting or removing one shifts
     * every later index.
     */
    private static void initStrings() {
        strings = new String[]{StringDecoder.decode("", -1034244423),
                StringDecoder.decode("", 917471535),
                StringDecoder.decode("", 442135673),
                StringDecoder.decode("", -176347867),
                StringDecoder.decode("", 1066572950),
                StringDecoder.decode("", -1068436054),
                StringDecoder.decode("", 2007954954),
                StringDecoder.decode("", 1381180508),
                StringDecoder.decode("", 919775047),
                StringDecoder.decode("", 1166258360),
                StringDecoder.decode("", -831054922),
                StringDecoder.decode("", -984443306),
                StringDecoder.decode("", 1164549524),
                StringDecoder.decode("", -629622091),
                StringDecoder.decode("", -1408083820),
                StringDecoder.decode("", -1406885795),
                StringDecoder.decode("", 360899293),
                StringDecoder.decode("", 1006697589),
                StringDecoder.decode("", -582610009),
                StringDecoder.decode("", 471121099),
                StringDecoder.decode("", 198314484),
                StringDecoder.decode("", -1950452928),
                StringDecoder.decode("", -1591743039),
                StringDecoder.decode("", 417839521),
                StringDecoder.decode("", 1313382140),
                StringDecoder.decode("", 843713294),
                StringDecoder.decode("", 176304785),
                StringDecoder.decode("", -871969594),
                StringDecoder.decode("", -57501301),
                StringDecoder.decode("", 1183210024),
                StringDecoder.decode("", -303427735),
                StringDecoder.decode("", -1690555330),
                StringDecoder.decode("", -1039118445),
                StringDecoder.decode("", -1705914371),
                StringDecoder.decode("", -1883186468),
                StringDecoder.decode("", -1049306276)};
    }

    /**
     * The unchecked cast to T lets any Throwable, checked or not, be thrown without a throws
     * clause. The RuntimeException return type lets callers write throw rethrow(...) so the
     * compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        // Must run before the instance is created and before any method reads the strings table.
        initStrings();
        instance = new WelsaRaCore();
    }
}
