/*
 * Builds a 200 by 100 outline with CornerPathBuilder and tests which points fall inside the filled
 * path, once with 20-unit cut corners and once with size 0. The first test also checks that the
 * builder reports four corners and four edges. Each call gets an index from 0 to 3, in call order.
 */
package app.shape.corner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CornerPathBuilderTest {
    private static final RectF BOUNDS = new RectF(0, 0, 200, 100);

    /**
     * Clips the path's fill to the bounds rectangle, so contains can be asked point by point.
     */
    private static Region regionOf(Path path) {
        Region region = new Region();
        region.setPath(path, new Region(0, 0, 200, 100));
        return region;
    }

    @Test
    public void cutCornersLeaveTheCornersOutside() {
        // An array is used because the anonymous callback can't assign to a captured local but can
        // change an element.
        final int[] counts = new int[2];
        Path path = new Path();
        CornerPathBuilder.getInstance().buildPath(new ShapeAppearanceModel(new CornerSize(20f)), 1f, BOUNDS,
                new CornerPathBuilder.EdgeCallback() {
                    @Override
                    public void onCornerPath(ShapePath shapePath, Matrix matrix, int i) {
                        assertEquals(counts[0]++, i);
                    }

                    @Override
                    public void onEdgePath(ShapePath shapePath, Matrix matrix, int i) {
                        assertEquals(counts[1]++, i);
                    }
                }, path);
        assertEquals(4, counts[0]);
        assertEquals(4, counts[1]);
        Region region = regionOf(path);
        // Each corner test point lies in the cut-off triangle. At the top left, 3 + 3 = 6 is below
        // the cut length of 20.
        assertFalse(region.contains(3, 3));
        assertFalse(region.contains(197, 3));
        assertFalse(region.contains(197, 97));
        assertFalse(region.contains(3, 97));
        assertTrue(region.contains(100, 50));
        assertTrue(region.contains(100, 3));
        assertTrue(region.contains(3, 50));
        // (25, 25) sums to 50, past the cut, so it stays filled.
        assertTrue(region.contains(25, 25));
    }

    @Test
    public void sizeZeroGivesThePlainRectangle() {
        Path path = new Path();
        CornerPathBuilder.getInstance().getPath(new ShapeAppearanceModel(new CornerSize(0f)), 1f, BOUNDS, path);
        Region region = regionOf(path);
        assertTrue(region.contains(3, 3));
        assertTrue(region.contains(197, 3));
        assertTrue(region.contains(197, 97));
        assertTrue(region.contains(3, 97));
        assertTrue(region.contains(100, 50));
    }
}
