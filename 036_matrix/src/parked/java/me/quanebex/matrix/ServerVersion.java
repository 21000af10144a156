/*
 * Parses the second piece of VersionString.value(), split on a delimiter from Delimiters, once at
 * class load.
 */
package me.quanebex.matrix;

public class ServerVersion {

    private static int version;
    
    public static int getVersion() {
        return version;
    }
    
    static {
        final String versionString = VersionString.value();
        ServerVersion.version = Integer.parseInt(versionString.split(Delimiters.get(""))[1]);
    }
}
