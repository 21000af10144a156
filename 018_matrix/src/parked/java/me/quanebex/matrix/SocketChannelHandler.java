package me.quanebex.matrix;

import java.io.IOException;
import java.nio.channels.ByteChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.List;

public interface SocketChannelHandler extends Resolver {

	/**
	 * Wraps an accepted socket channel.
	 *
	 * @param channel incoming channel
	 * @param key     selection key of the channel
	 * @return the wrapped channel
	 */
	ByteChannel wrapChannel(SocketChannel channel, SelectionKey key)
			throws IOException;

	/**
	 * Shut down the service.
	 */
	void shutdown();

	/**
	 * Resolve a SocketSession for a server and a client request.
	 *
	 * @param server incoming server
	 * @param request   client request
	 * @return instance of session
	 */
	SocketSession resolve(DefaultListener server, ClientRequest request);

	/**
	 * Resolve a SocketSession for a server and a list of client requests.
	 *
	 * @param server   incoming server
	 * @param requests client requests
	 * @return instance of session
	 */
	SocketSession resolveAll(DefaultListener server, List<ClientRequest> requests);

}
