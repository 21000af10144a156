package me.quanebex.matrix;

/**
 * TextSource that also exposes a name and a short level.
 */
public interface NamedLevelData extends TextSource {

	String getName();

	short getLevel();

}
