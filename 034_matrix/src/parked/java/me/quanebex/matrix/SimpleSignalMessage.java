/*
 * Signal message whose no-argument constructor fixes its kind to MessageKind.SIGNAL.
 */
package me.quanebex.matrix;

public class SimpleSignalMessage extends SignalMessage {
   public SimpleSignalMessage() {
      super(MessageKind.SIGNAL);
   }
}
