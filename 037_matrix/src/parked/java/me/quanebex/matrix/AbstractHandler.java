/*
 * Gives PacketHandler a base in which sending casts the packet to TextPacket, wraps it in an
 * XorStringReader and passes that to the connection. createResponse returns a new DefaultResponse,
 * and the other callbacks do nothing.
 */
package me.quanebex.matrix;

public abstract class AbstractHandler implements PacketHandler {
	@Override
	public void onSend(Connection conn, Packet pkt) {
		conn.send(new XorStringReader((TextPacket)pkt));
	}
	@Override
	public void onReceive(Connection cnn, Packet pkt) {}
	@Override
	public void onRequest(Connection cnn, LabeledNode node) throws CodedException2 {}
	@Override
	public Response createResponse(Connection cnn, Header resp, LabeledNode pkt) throws CodedException2 {
		return new DefaultResponse();
	}
	@Override
	public void onRequestWith(Connection cnn, LabeledNode req, IdentifiedTextSource p) throws CodedException2 {}
}
