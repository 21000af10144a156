/*
 * Status response that can be built up, with setters for message and short code.
 */
package me.quanebex.matrix;

public interface StatusResponseBuilder extends MessageBuilder, StatusResponse {
   void setStatusMessage(String message);

   void setStatusCode(short code);
}
