/*
 * Contract for a named handler that checks names, copies itself, exposes permissions, and has
 * start, finish and end steps over packets.
 */
package me.quanebex.matrix;

public interface Command {

	@Override
	String toString();

	boolean accepts(String name);

	Command copy();
	
	String getFallbackPermission();

	void handle(Packet packet);

	void startExecution(Packet packet) throws CodedException2;

	void finishExecution(Packet packet) throws CodedException2;
	
	void endExecution(); 
	
	boolean matches(String name);
	
	String getPermission(); 
}
