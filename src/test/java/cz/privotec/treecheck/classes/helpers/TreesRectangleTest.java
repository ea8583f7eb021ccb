/*
 * Checks when TreesRectangle.isRectIntersectAndZoomEnough accepts a requested area against a
 * loaded one: the area must lie wholly inside the loaded box widened on each side, at a zoom
 * within 1.5 of the loaded zoom.
 */
package cz.privotec.treecheck.classes.helpers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TreesRectangleTest {

    private static TreesRectangle rect(double south, double west, double north, double east, float zoom) {
        // The constructor takes the north-east corner first, then the south-west, so the helper
        // reorders its south, west, north, east arguments.
        return new TreesRectangle(new LatLng(north, east), new LatLng(south, west), zoom);
    }

    @Test
    public void acceptsOnlyAreasInsideTheWidenedBoxAtASimilarZoom() {
        // a 0.1° box at zoom 15: each side widens by 0.02°, the zoom may be 13.5 to 16.5
        TreesRectangle loaded = rect(50.0, 14.4, 50.1, 14.5, 15);

        assertTrue(loaded.isRectIntersectAndZoomEnough(rect(50.0, 14.4, 50.1, 14.5, 15)));
        // Each side reaches 0.015° beyond the loaded box, inside the 0.02° margin, and 16.4 is
        // below the 16.5 limit.
        assertTrue(loaded.isRectIntersectAndZoomEnough(rect(49.985, 14.385, 50.115, 14.515, 16.4f)));
        assertTrue(loaded.isRectIntersectAndZoomEnough(rect(50.04, 14.44, 50.06, 14.46, 13.6f)));

        // The north edge at 50.13 is past 50.12, so an area that overlaps but is not contained is
        // rejected.
        assertFalse(loaded.isRectIntersectAndZoomEnough(rect(50.0, 14.4, 50.13, 14.5, 15)));
        // The west edge at 14.37 is past 14.38.
        assertFalse(loaded.isRectIntersectAndZoomEnough(rect(50.0, 14.37, 50.1, 14.5, 15)));
        assertFalse(loaded.isRectIntersectAndZoomEnough(rect(50.2, 14.6, 50.3, 14.7, 15)));

        // The box is inside, but zoom 16.6 is above 16.5; the next line fails the same way with
        // 13.4, below 13.5.
        assertFalse(loaded.isRectIntersectAndZoomEnough(rect(50.04, 14.44, 50.06, 14.46, 16.6f)));
        assertFalse(loaded.isRectIntersectAndZoomEnough(rect(49.99, 14.39, 50.11, 14.51, 13.4f)));
    }
}
