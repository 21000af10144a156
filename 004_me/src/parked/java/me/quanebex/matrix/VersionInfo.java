/*
 * Parses the integer in the second field of the configured version string at class load, and fails
 * class initialisation if that field is missing or non-numeric.
 */
package me.quanebex.matrix;

public class VersionInfo {
	public static int getVersion() {
		return version;
	}

	private static int version;

	static {
		String version1 = Config.readVersion();
		VersionInfo.version = Integer.parseInt(version1.split(StringCodec.decode(""))[1]);
	}
}
