/*
 * Parses one version number when the class loads and exposes it statically.
 */
package me.quanebex.matrix;

public class ProtocolVersion {

    private static int version;
    
    public static int getVersion() {
        return version;
    }

    static {
        // Takes the second split piece; a missing piece or non-number makes class initialization
        // fail.
        ProtocolVersion.version = Integer.parseInt(ServerVersion.getVersionString().split(VisitResult.decrypt(""))[1]);
    }
}
