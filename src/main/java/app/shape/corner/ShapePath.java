package app.shape.corner;

import android.graphics.Matrix;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

/**
 * A path made of straight line segments from a start point, kept in its own local frame so that
 * applyToPath can place it with any matrix.
 */
public class ShapePath {
    public float startX;
    public float startY;
    private float endX;
    private float endY;
    /**
     * The end point of each segment drawn since reset, as x and y pairs.
     */
    private final List<float[]> segments = new ArrayList<>();

    public ShapePath() {
        reset(0.0f, 0.0f);
    }

    public void reset(float x, float y) {
        this.startX = x;
        this.startY = y;
        this.endX = x;
        this.endY = y;
        this.segments.clear();
    }

    public void lineTo(float x, float y) {
        this.segments.add(new float[]{x, y});
        this.endX = x;
        this.endY = y;
    }

    /**
     * Replays every segment through the matrix as path.lineTo. It does not move to the start
     * point: the caller places the path's current point first.
     */
    public void applyToPath(Matrix matrix, Path path) {
        float[] point = new float[2];
        for (float[] segment : this.segments) {
            point[0] = segment[0];
            point[1] = segment[1];
            matrix.mapPoints(point);
            path.lineTo(point[0], point[1]);
        }
    }

    public float getStartX() {
        return this.startX;
    }

    public float getStartY() {
        return this.startY;
    }

    public float getEndX() {
        return this.endX;
    }

    public float getEndY() {
        return this.endY;
    }
}
