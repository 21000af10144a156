/*
 * Contract for a buffer-backed packet that reports its state and accepts attached packets.
 */
package me.quanebex.matrix;

import java.nio.ByteBuffer;

public interface Packet {

	ByteBuffer getBuffer();
	
	void attach(Packet c);
	
	boolean hasPayload();
	
	ProtocolConstants getHeader();
	
	boolean isClosed();
	
	boolean isEmpty();
	
	boolean isReady();

	boolean isValid();
	
}
