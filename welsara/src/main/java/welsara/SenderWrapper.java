/*
 * Adapts a proxy CommandSender to the PlatformSender interface. The sender is held only through a
 * weak reference, so each method first fetches it and does nothing, or returns a default, once it
 * is gone. The player flag and name are captured at construction, so they stay available after the
 * sender is collected. The UUID, its string form and the IP address are cached lazily on first
 * successful read.
 */
package welsara;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.UUID;

import lombok.NonNull;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.chat.ComponentSerializer;

import org.jetbrains.annotations.Nullable;

@Revision(value = 1)
class SenderWrapper implements PlatformSender {

	private final BungeePlugin plugin;
	/**
	 * Holds the sender weakly so this wrapper does not keep it reachable after the proxy drops it.
	 */
	private final WeakReference senderRef;
	private final boolean isPlayer;
	private final String name;

	/**
	 * DEFAULT_UUID acts as a sentinel meaning not yet resolved. getUniqueId replaces it with the
	 * player's id.
	 */
	private UUID uuid = DEFAULT_UUID;
	private String uuidString = null;
	private String ip = null;

	@Override
	public void sendData(final String s, final byte[] bytes) {
		final CommandSender sender = (CommandSender) this.senderRef.get();
		if (sender == null) {
			return;
		}
		// Plugin messages can only go to players, so for a console sender the call is dropped.
		if (isPlayer()) {
			((ProxiedPlayer) sender).sendData(s, bytes);
		}
	}

	@Override
	public void runCommand(final String command) {
		final CommandSender sender = (CommandSender) this.senderRef.get();
		if (sender == null) {
			return;
		}
		// The command runs through the proxy's plugin manager as this sender, so the sender's own
		// permissions apply.
		this.plugin.getProxy().getPluginManager().dispatchCommand(sender, command);
	}

	@Override
	public boolean isOnline() {
		// A player counts as online only while connected. A console sender counts as online while
		// the reference is alive.
		if (this.isPlayer) {
			final CommandSender sender = (CommandSender) this.senderRef.get();
			if (sender != null) {
				return ((ProxiedPlayer) sender).isConnected();
			}
		}
		// For a player whose reference was cleared, this yields false.
		return this.senderRef.get() != null;
	}

	@Override
	public void sendJson(final String s) {
		final CommandSender sender = (CommandSender) this.senderRef.get();
		if (sender == null) {
			return;
		}
		sender.sendMessage(ComponentSerializer.parse(s));
	}

	@Override
	public String getName2() {
		return this.name;
	}

	@Override
	public Object getSender() {
		return this.senderRef.get();
	}

	/**
	 * Returns null for console senders, or when the socket address or its InetAddress is missing.
	 */
	private String getIpAddress(CommandSender sender) {
		if (sender instanceof ProxiedPlayer) {
			InetSocketAddress addr = ((ProxiedPlayer)sender).getAddress();
			if (addr != null) {
				InetAddress address = addr.getAddress();
				if (address != null) {
					return address.getHostAddress();
				}
			}
		}
		return null;
	}

	@Override
	public void kick(@NonNull final String reason) {
		// Null is rejected even before checking the sender, so a null reason throws when the
		// sender is already gone.
		if (reason == null) {
			throw new NullPointerException(SenderWrapper.stringTable[1]);
		}
		final CommandSender sender = (CommandSender) this.senderRef.get();
		if (sender == null) {
			return;
		}
		if (isPlayer()) {
			((ProxiedPlayer) sender).disconnect(TextComponent.fromLegacyText(reason));
		}
	}

	public SenderWrapper(final BungeePlugin bungeePlugin, final CommandSender sender) {
		this.plugin = bungeePlugin;
		this.senderRef = new WeakReference(sender);
		this.isPlayer = (sender instanceof ProxiedPlayer);
		this.name = sender.getName();
	}

	@NonNull
	@Override
	public UUID getUniqueId() {
		UUID uuid = this.uuid;
		// Console senders and collected players keep the sentinel. The id is cached only once a
		// player returns a non-null value.
		if (uuid.equals(DEFAULT_UUID) && this.isPlayer) {
			final CommandSender sender = (CommandSender) this.senderRef.get();
			if (sender != null) {
				final UUID uniqueId = ((ProxiedPlayer) sender).getUniqueId();
				if (uniqueId != null) {
					this.uuid = uniqueId;
					return uniqueId;
				}
			}
		}
		return uuid;
	}

	@Override
	public String getUuidString() {
		final String uuidString = this.uuidString;
		// Also recomputes when the cached text equals stringTable[0], so a cached sentinel text is
		// replaced once a real id appears.
		if (uuidString == null || uuidString.equals(SenderWrapper.stringTable[0])) {
			return this.uuidString = this.getUniqueId().toString();
		}
		return uuidString;
	}

	@Override
	public boolean isConsole() {
		return !this.isPlayer;
	}

	@Override
	public boolean isPlayer() {
		return this.isPlayer;
	}

	@Override
	public void sendMessage(final String message) {
		final CommandSender sender = (CommandSender) this.senderRef.get();
		if (sender == null) {
			return;
		}
		sender.sendMessage(TextComponent.fromLegacyText(message));
	}

	@Override
	public boolean hasPermission(@Nullable final String s) {
		// A null permission is treated as granted.
		if (s == null) {
			return true;
		}
		final CommandSender sender = (CommandSender) this.senderRef.get();
		return sender != null && sender.hasPermission(s);
	}

	@Override
	public String getDisplayName2() {
		final CommandSender sender = (CommandSender) this.senderRef.get();
		if (sender == null) {
			return this.name;
		}
		// Console senders fall back to the captured name. Only players have a separate display
		// name.
		return this.isPlayer() ? ((ProxiedPlayer) sender).getDisplayName() : this.getName2();
	}

	@Nullable
	@Override
	public String getIp() {
		String ip = this.ip;
		if (ip == null) {
			final CommandSender sender = (CommandSender) this.senderRef.get();
			if (sender != null) {
				// A null result is stored too, so the lookup is retried on the next call until an
				// address is found.
				this.ip = (ip = this.getIpAddress(sender));
			}
		}
		return ip;
	}

	@Override
	public @Nullable
	String getServerName() {
		final CommandSender sender = (CommandSender) this.senderRef.get();
		if (sender == null) {
			return null;
		}
		// Null for console senders and for players not yet connected to a backend server.
		if (this.isPlayer()) {
			final Server server = ((ProxiedPlayer) sender).getServer();
			if (server == null) {
				return null;
			}
			return server.getInfo().getName();
		}
		return null;
	}

	static {
		initStrings();
	}

	private static void initStrings() {
		SenderWrapper.stringTable = new String[] {StringDecoder.decode("", 661003574), StringDecoder.decode("", 1845071830)};
	}

	/**
	 * Filled by the static initializer above. Index 0 is compared in getUuidString and index 1 is
	 * the kick error message.
	 */
	private static String[] stringTable;
	private static final String EMPTY_MARKER = "";
	private static final String BANNER_TOP = "###########################################################";
	private static final String BANNER_SPACER_1 = "#";
	private static final String BANNER_SOURCE = "# \u0420\u0435\u0441\u0443\u0440\u0441 \u0441\u043a\u0430\u0447\u0430\u043d \u0441 \u0441\u0430\u0439\u0442\u0430 HightLeak.xyz:";
	private static final String BANNER_SLOGAN = "# \u041b\u0443\u0447\u0448\u0435\u0433\u043e \u0441\u0430\u0439\u0442\u0430 \u043f\u043e \u0441\u043b\u0438\u0432\u0430\u043c \u043f\u0440\u0438\u0432\u0430\u0442\u043d\u044b\u0445 \u0440\u0435\u0441\u0443\u0440\u0441\u043e\u0432!";
	private static final String BANNER_SPACER_2 = "#";
	private static final String BANNER_PROTECTION = "# \u041f\u043b\u0430\u0433\u0438\u043d \u0437\u0430\u0449\u0438\u0449\u0435\u043d \u0441\u0438\u0441\u0442\u0435\u043c\u043e\u0439 \u043d\u0430\u0448\u0435\u0433\u043e \u0444\u043e\u0440\u0443\u043c\u0430, \u0432 \u043d\u0435\u0433\u043e \u0437\u0430\u043f\u0440\u0435\u0449\u0430\u0435\u0442\u0441\u044f \u0432\u043d\u043e\u0441\u0438\u0442\u044c \u043b\u044e\u0431\u044b\u0435 \u043c\u043e\u0434\u0438\u0444\u0438\u043a\u0430\u0446\u0438\u0438.";
	private static final String BANNER_WARNING = "# \u0412 \u0441\u043b\u0443\u0447\u0430\u0435 \u043c\u043e\u0434\u0438\u0444\u0438\u043a\u0430\u0446\u0438\u0438 \u043c\u0435\u0442\u043e\u0434\u0430 onEnable(), \u0440\u0430\u0431\u043e\u0442\u0430 \u043f\u043b\u0430\u0433\u0438\u043d\u0430 \u0431\u0443\u0434\u0435\u0442 \u043d\u0435\u0432\u043e\u0437\u043c\u043e\u0436\u043d\u0430.";
	private static final String BANNER_SPACER_3 = "#";
	private static final String BANNER_BOTTOM = "###########################################################";
}
