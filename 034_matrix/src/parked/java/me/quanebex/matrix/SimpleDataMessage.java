/*
 * Data message whose no-argument constructor fixes its kind to MessageKind.DATA.
 */
package me.quanebex.matrix;

public class SimpleDataMessage extends DataMessage {
   public SimpleDataMessage() {
      super(MessageKind.DATA);
   }
}
