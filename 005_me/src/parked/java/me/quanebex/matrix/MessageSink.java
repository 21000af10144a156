/*
 * Joins Labelled and MessageTarget and adds one method that sends a String.
 */
package me.quanebex.matrix;

public interface MessageSink extends Labelled, MessageTarget {
   void sendMessage(String message);
}
