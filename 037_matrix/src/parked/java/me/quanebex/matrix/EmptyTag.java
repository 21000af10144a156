/*
 * Concrete task built with the default protocol constants, keeping the inherited stop hook that
 * does nothing.
 */
package me.quanebex.matrix;

public class EmptyTag extends AbstractTask {

	public EmptyTag() {
		super(ProtocolConstants.DEFAULT);
	}
}
