package me.quanebex.matrix;

/**
 * PacketHandler holding a name and a short level. setCode writes the same field that getLevel
 * reads, so a code that is set is returned as the level.
 */
public class StateData extends BaseState implements PacketHandler {

	@Override
	public String getName() {
		return label;
	}

	@Override
	public void setName(String name) {
		this.label = name;
	}

	@Override
	public void setCode(short code) {
		this.level = code;
	}

	@Override
	public short getLevel() {
		return this.level;
	}
	
	private String label;
	private short level;
	
}
