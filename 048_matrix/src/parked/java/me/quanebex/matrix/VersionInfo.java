/*
 * Holds an integer taken from the server version string, computed once when the class loads.
 */
package me.quanebex.matrix;

public class VersionInfo {

    /**
     * Uses the second piece after splitting; too few pieces or a non-numeric piece fails class
     * initialization.
     */
    private static int version = Integer.parseInt(ServerInfo.getVersionString().split(StringDecoder.decode(""))[1]);

    public static int getVersion() {
        return version;
    }
}
