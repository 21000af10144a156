/*
 * Immutable pairing of a Region with an x, y, z position, read through Lombok getters.
 */
package me.quanebex.matrix;

import lombok.Getter;

@Getter
public class RegionSample {
    private final Region region;
    private final double posX, posY, posZ;

    public RegionSample(Region region, double posX, double posY, double posZ) {
        this.region = region;
        this.posX = posX;
        this.posY = posY;
        this.posZ = posZ;
    }
}
