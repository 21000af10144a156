package me.quanebex.matrix;

public class DefaultConnectionOptions extends ConnectionOptionsBase {

  public DefaultConnectionOptions() {
    super(PacketDirection.DEFAULT);
  }

}
