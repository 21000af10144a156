/*
 * Parses the server's minor version once, at class load, into a static int.
 */
package me.quanebex.matrix;

public class ServerVersion {

    private static int minorVersion = Integer.parseInt(VersionSource.getVersionString().split(RegexUtil.quote(""))[1]);

    public static int getMinorVersion() {
        return minorVersion;
    }

}
