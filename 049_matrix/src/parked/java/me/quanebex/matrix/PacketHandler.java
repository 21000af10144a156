/*
 * Combines BaseHandler and ExtendedHandler, adding setters for a short code and a name.
 */
package me.quanebex.matrix;

public interface PacketHandler extends BaseHandler, ExtendedHandler{

	void setCode(short code);
	void setName(String array);
}
