package me.quanebex.matrix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;

/** The box and rotation helpers the checks measure with, on plain numbers. */
class GeometryTest {
    @Test
    void theDistanceOfAPointAboveABoxIsOnlyItsHeightAboveTheTop() {
        AxisAlignedBox box = new AxisAlignedBox(0, 0, 0, 1, 1, 1);
        assertEquals(2.0, box.distanceTo(new Vector(0.5, 3, 0.5)), 1e-9);
        assertEquals(0.0, box.distanceTo(new Vector(0.5, 0.5, 0.5)), 1e-9);
    }
}
