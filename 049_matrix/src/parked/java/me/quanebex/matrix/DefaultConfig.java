package me.quanebex.matrix;

/**
 * A BaseConfig fixed to ConfigType.DEFAULT, which its constructor passes to the superclass.
 */
public class DefaultConfig extends BaseConfig {

	public DefaultConfig() {
		super(ConfigType.DEFAULT);
	}

}
