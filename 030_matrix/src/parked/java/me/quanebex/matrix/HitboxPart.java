/*
 * Immutable segment of a Hitbox with its height, top and bottom values; Lombok generates a getter
 * for each field.
 */
package me.quanebex.matrix;

import lombok.Getter;

@Getter
public class HitboxPart {
    private final Hitbox outer;
    private final double height;
    private final double top, bottom;

    public HitboxPart(Hitbox outer, double height, double top, double bottom) {
        this.outer = outer;
        this.height = height;
        this.top = top;
        this.bottom = bottom;
    }
}
