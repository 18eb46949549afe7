package app.shape.corner;

/**
 * Draws an edge as one straight line along x.
 */
public class EdgeTreatment {
    public void getEdgePath(float length, float center, float interpolation, ShapePath shapePath) {
        shapePath.lineTo(length, 0.0f);
    }

    /**
     * A straight edge never needs to be clipped against the corners.
     */
    public boolean requiresIntersection() {
        return false;
    }
}
