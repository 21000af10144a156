package me.quanebex.matrix;

/**
 * Joins the Receiver and Sender roles and adds plain-text sending.
 */
public interface MessageChannel extends Receiver, Sender {
    void sendMessage(String message);
}
