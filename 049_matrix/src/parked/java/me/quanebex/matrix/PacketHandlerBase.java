package me.quanebex.matrix;

/**
 * Default ActionHandler: the handshake, request and disconnect callbacks do nothing, createData
 * returns a fresh StateData, and onLogin sends the connection a Packet built from the login
 * context.
 */
public abstract class PacketHandlerBase implements ActionHandler {

	@Override
	public void onHandshake(Connection2 connection, NamedObject levelData) throws BaseException {}

	@Override
	public PacketHandler createData(Connection2 connection, Info info, NamedObject levelData) throws BaseException {
		return new StateData();
	}

	@Override
	public void onRequest(Connection2 connection, NamedObject namedObject, NamedLevelData levelData) throws BaseException {}

	@Override
	public void onLogin(Connection2 connection, Context context) {
		// The cast requires the context to be a DefaultConfig; any other Context throws
		// ClassCastException.
		connection.send(new Packet((DefaultConfig) context));
	}

	@Override
	public void onDisconnect(Connection2 connection, Context context) {
	}

}
