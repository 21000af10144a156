/*
 * Holds two float coordinates; Lombok adds getters but no setters.
 */
package me.quanebex.matrix;

import lombok.Getter;

@Getter
public class Point {
    private float x;
    private float y;

    public Point(float x, float y){
        this.x = x;
        this.y = y;
    }
}
