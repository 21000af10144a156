/*
 * Gives tasks a stop hook that does nothing, so a subclass overrides it only when it needs one.
 */
package me.quanebex.matrix;

public abstract class AbstractTask extends BaseTask {

	public AbstractTask(ProtocolConstants constants) {
		super(constants);
	}

	@Override
	public void onStop() throws CodedException2 {}
}
