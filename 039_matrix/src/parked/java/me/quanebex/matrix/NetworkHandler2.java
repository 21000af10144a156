/*
 * Callbacks for a Connection2. They report its remote and local addresses and receive its
 * lifecycle events: connect with labels, error, disconnect, close, and status or reply codes
 * flagged as remote or not. They also receive frames and events carrying a peer Connection, raw
 * data, requests, commands and responses. onQuery answers a request with a ResponseBuilder, and
 * onResponse, onQuery and onMessage may throw InvalidMessageException.
 */
package me.quanebex.matrix;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

public interface NetworkHandler2 {

   InetSocketAddress getRemoteAddress(Connection2 connection);

   InetSocketAddress getLocalAddress(Connection2 connection);

   void onResponse(Connection2 connection, Request request, Response response) throws InvalidMessageException;

   void onConnect(Connection2 connection, LabelHolder labels);

   void onError(Connection2 connection, Exception error);

   void onDisconnect(Connection2 connection, int code, String reason);

   void onFrame(Connection2 connection, Connection peer);

   void onData(Connection2 connection, ByteBuffer data);

   void onStatus(Connection2 connection, int code, String reason, boolean remote);

   void onReply(Connection2 connection, int code, String reason, boolean remote);

   void onClose(Connection2 connection);

   ResponseBuilder onQuery(Connection2 connection, Negotiation negotiation, Request request) throws InvalidMessageException;

   void onMessage(Connection2 connection, Request request) throws InvalidMessageException;

   void onEvent(Connection2 connection, Connection peer);

   void onCommand(Connection2 connection, String command);
}
