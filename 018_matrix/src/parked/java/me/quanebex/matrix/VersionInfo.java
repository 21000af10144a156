/*
 * Caches, at class load, the second split piece of VersionProvider's version string, parsed as an
 * int.
 */
package me.quanebex.matrix;

public class VersionInfo {
    private static int version =
            Integer.parseInt(VersionProvider.getVersionString().split(StringCodec.decodeString(""))[1]);

    public static int getVersion() {
        return version;
    }
}
