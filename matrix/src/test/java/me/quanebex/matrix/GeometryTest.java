package me.quanebex.matrix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Location;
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

    @Test
    void boxesWithAGapBetweenThemOverlapNothingVertically() {
        AxisAlignedBox lower = new AxisAlignedBox(0, 0, 0, 1, 1, 1);
        AxisAlignedBox upper = new AxisAlignedBox(0, 3, 0, 1, 4, 1);
        assertEquals(0.0, lower.overlapY(upper), 1e-9);
        assertEquals(0.5, lower.overlapY(new AxisAlignedBox(0, 0.5, 0, 1, 2, 1)), 1e-9);
    }

    @Test
    void aTallBoxMeetsAFlatBoxLyingWithinItsHeightAsTheFlatBoxMeetsIt() {
        AxisAlignedBox tall = new AxisAlignedBox(0, 0, 0, 1, 2, 1);
        assertTrue(new AxisAlignedBox(0, 1, 0, 1, 1, 1).intersects(tall));
        assertTrue(tall.intersects(new AxisAlignedBox(0, 1, 0, 1, 1, 1)));
        assertFalse(tall.intersects(new AxisAlignedBox(0, 2, 0, 1, 2, 1)));
        assertTrue(new BoundingBox2(0, 0, 0, 1, 2, 1).intersectsAny(new BoundingBox2(0, 1, 0, 1, 1, 1)));
        assertTrue(new BoundingBox(0, 0, 0, 1, 2, 1).intersectsAny(new BoundingBox(0, 1, 0, 1, 1, 1)));
        assertTrue(new Box(0, 0, 0, 1, 2, 1).intersects(new Box(0, 1, 0, 1, 1, 1)));
    }

    @Test
    void turningTheYawOrFlippingThePitchChangesTheRotation() {
        Location before = new Location(null, 0, 4, 0, 0, 10);
        assertFalse(MathUtils.INSTANCE.isRotationUnchanged(new Location(null, 0, 4, 0, 90, 10), before));
        assertTrue(MathUtils.INSTANCE.isRotationUnchanged(new Location(null, 0, 4, 0, 360, 10), before));
        assertFalse(MathUtils.INSTANCE.isRotationUnchanged(new Location(null, 0, 4, 0, 0, 90), new Location(null, 0, 4, 0, 0, -90)));
    }

    @Test
    void locationsFacingOtherWaysAtTheSamePitchAreNotTheSameRotation() {
        assertFalse(LocationUtil2.isSameRotation(new Location(null, 0, 4, 0, 180, 10), new Location(null, 0, 4, 0, 0, 10)));
    }

    @Test
    void orientationsWithOppositeYawsDifferByTheAngleBetweenThem() {
        assertEquals(20.0 / 180 / 4, new Orientation(0, 0, 170, 0).difference(new Orientation(0, 0, -170, 0)), 1e-9);
    }
}
