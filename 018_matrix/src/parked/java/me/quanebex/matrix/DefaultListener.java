package me.quanebex.matrix;

public abstract class DefaultListener implements Listener2 {

  @Override
  public void onMessage(ClientConnection conn, Packet packet) {
    
  }

  @Override
  public void handleMessage(ClientConnection conn, Packet packet) {
    // The packet must be a CheckConfig; any other packet type throws ClassCastException here.
    CheckConfig cc = (CheckConfig) packet;
    conn.sendObject(new ConfigPacket(cc));
  }

  @Override
  public void handleEvent(ClientConnection conn, Identifiable result, Tiered event) throws CheckException {
    
  }

  @Override
  public void handleRequest(ClientConnection conn, Identifiable config) throws CheckException {
    
  }

  @Override
  public Result createResult(ClientConnection conn, ClientRequest request, Identifiable found) throws CheckException {
    // Returns a new, empty EncodedRecord on every call.
    return new EncodedRecord();
  }

}
