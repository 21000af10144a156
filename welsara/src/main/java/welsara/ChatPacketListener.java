/*
 * Intercepts incoming ProtocolLib packets of one configured type and hands the packet's first
 * string to a processor. The static block fills the message table and the packet-type holder
 * before any instance exists. The constructor looks up its collaborators from the given Platform
 * once. Each received packet is filtered by type, cancellation and player state. Its first string
 * field, the player's sender and the event then go to the processor obtained from the settings
 * service.
 */
package welsara;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public final class ChatPacketListener extends PacketAdapter {

    private final ProcessorProvider settings;
    private final MessageFormatter formatter;
    private final MessageFilter filter;
    private final MessageSender sender;
    private final Platform services;
    private static final Registry registry;
    protected static final PacketTypeHolder packetTypeHolder;
    private static String[] strings;

    // ── String table initialization ──

    static {
        // Runs first so the message table exists before anything else in the class reads it, such
        // as packetType() when a listener is built.
        initStrings();
        packetTypeHolder = new PacketTypeHolder(null);
        registry = Registries.create((RegistryKey) RegistryKeys.DEFAULT);
    }

    private static final void initStrings() {
        String[] arr = new String[4];
        arr[0] = StringDecoder.decode(
                "",
                1996481035);
        arr[1] = StringDecoder.decode(
                "",
                -574691539);
        arr[2] = StringDecoder.decode(
                "",
                1180653986);
        arr[3] = StringDecoder.decode(
                "",
                -109705866);
        strings = arr;
    }

    public ChatPacketListener(@NotNull Platform services) {
        // The adapter is created with the async listener option and the single type from
        // packetType(). That call throws if the holder gives no type, so construction fails
        // instead of registering for nothing.
        super(params(WelsaRaCore.instance.asPlugin(services), packetType()).optionAsync());
        this.services = services;
        this.settings = (ProcessorProvider) services.getService(ProcessorProvider.class);
        this.formatter = (MessageFormatter) services.getService(MessageFormatter.class);
        this.filter = (MessageFilter) services.getService(MessageFilter.class);
        this.sender = (MessageSender) services.getService(MessageSender.class);
    }

    private static PacketType packetType() {
        Object result = PacketTypeHolder.getPacketType(packetTypeHolder);
        if (result == null)
            throw new NullPointerException(strings[3]);
        return (PacketType) result;
    }

    public static final Registry getRegistry() {
        return registry;
    }

    @Override
    public void onPacketReceiving(@NotNull PacketEvent event) {
        // The type is read again for each packet, and any packet that is not the expected type is
        // ignored, so other packet types delivered to this adapter pass through untouched.
        if (PacketTypeHolder.getPacketType(packetTypeHolder) == null) return;
        Object expectedType = PacketTypeHolder.getPacketType(packetTypeHolder);
        if (!Checks.areEqual(event.getPacketType(), expectedType)) return;

        Player player = event.getPlayer();
        // Cancelled events and events without a player are left alone. So are temporary players on
        // the next check, which ProtocolLib uses while a player is not yet fully joined.
        if (event.isCancelled() || player == null) return;

        if (event.isPlayerTemporary()) return;

        PacketContainer packet = event.getPacket();
        Checks.checkNotNullValue(packet, strings[0]);

        // Read the first string field of the packet
        String message = (String) packet.getStrings().readSafely(0);

        // Delegate to the processor for handling
        ChatProcessor processor = settings.getProcessor();
        String resolvedMessage = message != null ? message : strings[1];
        // The sender is resolved through the Platform for this player and must be non-null before
        // processing, otherwise the check throws and the processor is not called.
        ChatSender senderResult = (ChatSender) services.getSender(player);
        Checks.checkNotNullValue(senderResult, strings[2]);
        processor.process(event, resolvedMessage, senderResult);
    }
}
