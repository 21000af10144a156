package me.quanebex.matrix;

public class VersionHolder {
    private static int version;

    public static int getVersion() {
        return version;
    }

    static {
        version = Integer.parseInt(ServerInfo.getVersionString().split(StringUtil.decode(""))[1]);
    }
}
