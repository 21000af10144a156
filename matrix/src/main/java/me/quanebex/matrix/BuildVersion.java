package me.quanebex.matrix;

public class BuildVersion {
    // Second part of the split string, parsed as a number
    private static int version = Integer.parseInt(VersionDetector.getNmsVersion().split(StringDecoder.decode(""))[1]);

    public static int getVersion(){
        return version;
    }
}
