package me.quanebex.matrix;

/**
 * The request, packet and ack callbacks are no-ops; only events send a reply, and subclasses
 * override the rest as needed.
 */
public abstract class AbstractInventoryListener implements PacketHandler {

	@Override
	public void onRequest(Connection connection, Named request, ExtendedSource source) throws CodedException {
	}

	@Override
	public void onEvent(Connection connection, PacketChannel channel) {
		// The channel is cast to DefaultAppender, so passing any other PacketChannel
		// implementation throws ClassCastException.
		connection.send(new EncodedConfig((DefaultAppender) channel));
	}

	@Override
	public void onPacket(Connection connection, Named packet) throws CodedException {
	}

	@Override
	public void onAck(Connection connection, PacketChannel stream) {
	}

	@Override
	public ShortNamedTarget openChannel(Connection connection, ChannelKey type, Named packet) throws CodedException {
		return new NamedShortEntry();
	}
}
