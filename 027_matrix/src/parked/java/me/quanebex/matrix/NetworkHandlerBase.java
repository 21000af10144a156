package me.quanebex.matrix;

public abstract class NetworkHandlerBase extends NetworkHandlerBaseAbstract {

  public NetworkHandlerBase(PacketDirection direction) {
    super(direction);
  }

  @Override
  public void onReset() throws CodedException {
    // no-op
  }
  
}
