package me.quanebex.matrix;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

public interface NetworkListener {

  void onStop(NetworkChannel conn, int code, String reason, boolean remote);

  void onMessage(NetworkChannel conn, Packet event);

  void onFrame(NetworkChannel conn, ResourceSource frame);

  void onBytes(NetworkChannel conn, ByteBuffer bytes);

  void onEvent(NetworkChannel conn, Packet event);

  void onPacket(NetworkChannel conn, NamedPermission event) throws CodedException;

  void onText(NetworkChannel conn, String string);

  void onRequest(NetworkChannel conn, NamedPermission request, RequestInfo info) throws CodedException;


  RequestResult handleRequest(NetworkChannel conn, Message request, NamedPermission info) throws CodedException;

  void onException(NetworkChannel conn, Exception e);

  void onCode(NetworkChannel conn, int statCode, String statusMessage);

  void onClose(NetworkChannel conn);
  
  void onDisconnect(NetworkChannel con, int code, String reason, boolean remote);

  InetSocketAddress getRemoteAddress(NetworkChannel conn);

  InetSocketAddress getLocalAddress(NetworkChannel conn);
  
}
