/*
 * Reads the number after the first underscore of the version string when the class loads.
 */
package me.quanebex.matrix;

import lombok.Getter;

public class VersionHolder {

    @Getter
    private static int version;

    static {
        VersionHolder.version = Integer.parseInt(VersionSource.getVersionString().split("_")[1]);
    }
}
