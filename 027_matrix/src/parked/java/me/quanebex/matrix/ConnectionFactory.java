package me.quanebex.matrix;

import java.util.List;

public interface ConnectionFactory {
	
	public NetworkChannel createConnection(ServerConfig config, Message request);

	public NetworkChannel createConnectionFromList(ServerConfig config, List<Message> connections);
	
}
