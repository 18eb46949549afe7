package app.shape.corner;

import android.graphics.RectF;

/**
 * Cuts a corner with one straight line. Size 0 leaves a sharp corner.
 */
public class CornerTreatment {
    /**
     * Draws the corner in its own frame: from (0, d) on the side of the incoming edge to the point
     * at distance d along the outgoing edge, where d is the size scaled by interpolation and the
     * outgoing edge leaves the origin at the given angle from the incoming one, so 90 degrees gives
     * (d, 0).
     */
    public void getCornerPath(ShapePath shapePath, float angle, float interpolation, RectF bounds, CornerSize size) {
        float distance = size.getSize() * interpolation;
        double radians = Math.toRadians(angle);
        shapePath.reset(0.0f, distance);
        shapePath.lineTo((float) (Math.sin(radians) * distance), (float) (Math.cos(radians) * distance));
    }
}
