/*
 * Builds the outline of a rectangle as a Path from a ShapeAppearanceModel's four corner and four
 * edge treatments. buildPath first sets up every corner: each treatment draws into a reusable
 * ShapePath in its own frame, and a matrix rotates that frame and moves it onto the matching
 * rectangle corner. Each edge's frame is then anchored at its corner's end. A second pass appends
 * corner then edge, 0 to 3, into the caller's path, reporting each piece to an optional
 * EdgeCallback; edges that fail the overlap test go to a side path that is unioned in last. All
 * scratch state lives in fields, so overlapping calls on one instance, including the shared one,
 * would overwrite each other.
 */
package app.shape.corner;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

public class CornerPathBuilder {
    /**
     * Per corner, maps the treatment's local frame onto the bounds: a rotation by getEdgeAngle(i)
     * followed by a translation to the rectangle corner.
     */
    private final Matrix[] cornerTransforms = new Matrix[4];
    /**
     * Per edge, the same rotation as its corner but translated to that corner's mapped end point,
     * so edge i is drawn from its own origin.
     */
    private final Matrix[] edgeTransforms = new Matrix[4];
    private final PointF tempPoint = new PointF();
    /**
     * Collects edges that failed the direct-append test in addEdgePath. It is rewound at the start
     * of buildPath and unioned into the result at the end.
     */
    private final Path edgePath = new Path();
    /**
     * The bounds rectangle, rebuilt clockwise on each buildPath call.
     */
    private final Path boundsPath = new Path();
    private final ShapePath edgeShapePath = new ShapePath();
    private final float[] tempPoints = new float[2];
    private final float[] tempPoints2 = new float[2];
    private final Path cornerPath = new Path();
    private final Path tempPath = new Path();
    /**
     * Corner i's curve in its local frame, indexed 0 top right, 1 bottom right, 2 bottom left, 3
     * top left. setupCorner fills it, and the other methods read it until the next buildPath.
     */
    private final ShapePath[] cornerPaths = new ShapePath[4];
    /**
     * When true, addEdgePath tests each edge against its neighbouring corners; when false, every
     * edge is appended straight into the outline.
     */
    private boolean clipEnabled = true;

    /**
     * Lets a caller see each corner and edge ShapePath as it is added, with the matrix that places
     * it. The ShapePaths are reused fields, so their contents hold only during the call.
     */
    public interface EdgeCallback {
        void onCornerPath(ShapePath shapePath, Matrix matrix, int i);

        void onEdgePath(ShapePath shapePath, Matrix matrix, int i);
    }

    public CornerPathBuilder() {
        for (int i = 0; i < 4; i++) {
            this.cornerPaths[i] = new ShapePath();
            this.cornerTransforms[i] = new Matrix();
            this.edgeTransforms[i] = new Matrix();
        }
    }

    public static CornerPathBuilder getInstance() {
        return Holder.instance;
    }

    private static class Holder {
        static final CornerPathBuilder instance = new CornerPathBuilder();
    }

    private void setupCorner(PathParams pathParams, int i) {
        CornerSize cornerSize;
        CornerTreatment cornerTreatment;
        float interpolation = pathParams.interpolation;
        RectF rectF = pathParams.bounds;
        ShapeAppearanceModel shapeAppearanceModel = pathParams.shape;
        // Rectangle corners are always right angles, so every treatment gets a 90 degree sweep.
        float cornerAngle = 90.0f;
        // Any index other than 1, 2 or 3 falls through to the top-right size and treatment,
        // matching index 0.
        if (i == 1) {
            cornerSize = shapeAppearanceModel.getBottomRightCornerSize();
        } else if (i == 2) {
            cornerSize = shapeAppearanceModel.getBottomLeftCornerSize();
        } else if (i != 3) {
            cornerSize = shapeAppearanceModel.getTopRightCornerSize();
        } else {
            cornerSize = shapeAppearanceModel.getTopLeftCornerSize();
        }
        if (i == 1) {
            cornerTreatment = shapeAppearanceModel.getBottomRightCornerTreatment();
        } else if (i == 2) {
            cornerTreatment = shapeAppearanceModel.getBottomLeftCornerTreatment();
        } else if (i != 3) {
            cornerTreatment = shapeAppearanceModel.getTopRightCornerTreatment();
        } else {
            cornerTreatment = shapeAppearanceModel.getTopLeftCornerTreatment();
        }
        // The treatment writes its curve into cornerPaths[i] in local coordinates; the curve
        // reaches the bounds only through cornerTransforms[i].
        cornerTreatment.getCornerPath(this.cornerPaths[i], cornerAngle, interpolation, rectF, cornerSize);
        float edgeAngle = getEdgeAngle(i);
        this.cornerTransforms[i].reset();
        getEdgePoint(i, pathParams.bounds, this.tempPoint);
        this.cornerTransforms[i].setTranslate(this.tempPoint.x, this.tempPoint.y);
        // setTranslate then preRotate means points are rotated first and translated second. For
        // corner 1 the angle is 180, so a local point (10, 0) becomes (-10, 0) and then lands at
        // (right - 10, bottom).
        this.cornerTransforms[i].preRotate(edgeAngle);
    }

    /**
     * Must run after setupCorner for the same i. It maps the corner's end point through the
     * corner transform and anchors the edge frame there with the same rotation.
     */
    private void setupEdge(int i) {
        this.tempPoints[0] = this.cornerPaths[i].getEndX();
        this.tempPoints[1] = this.cornerPaths[i].getEndY();
        this.cornerTransforms[i].mapPoints(this.tempPoints);
        float edgeAngle = getEdgeAngle(i);
        this.edgeTransforms[i].reset();
        this.edgeTransforms[i].setTranslate(this.tempPoints[0], this.tempPoints[1]);
        this.edgeTransforms[i].preRotate(edgeAngle);
    }

    /**
     * Corner 0 starts a new contour with moveTo. Later corners draw a line from wherever the
     * previous edge ended to their mapped start before their curve is added.
     */
    private void addCornerPath(PathParams pathParams, int i) {
        this.tempPoints[0] = this.cornerPaths[i].getStartX();
        this.tempPoints[1] = this.cornerPaths[i].getStartY();
        this.cornerTransforms[i].mapPoints(this.tempPoints);
        if (i == 0) {
            pathParams.path.moveTo(this.tempPoints[0], this.tempPoints[1]);
        } else {
            pathParams.path.lineTo(this.tempPoints[0], this.tempPoints[1]);
        }
        this.cornerPaths[i].applyToPath(this.cornerTransforms[i], pathParams.path);
        EdgeCallback edgeCallback = pathParams.edgeCallback;
        if (edgeCallback != null) {
            edgeCallback.onCornerPath(this.cornerPaths[i], this.cornerTransforms[i], i);
        }
    }

    /**
     * Edge i runs from the end of corner i to the start of the next corner, wrapping from 3 to 0,
     * so both corners must already be set up.
     */
    private void addEdgePath(PathParams pathParams, int i) {
        int next = (i + 1) % 4;
        this.tempPoints[0] = this.cornerPaths[i].getEndX();
        this.tempPoints[1] = this.cornerPaths[i].getEndY();
        this.cornerTransforms[i].mapPoints(this.tempPoints);
        this.tempPoints2[0] = this.cornerPaths[next].getStartX();
        this.tempPoints2[1] = this.cornerPaths[next].getStartY();
        this.cornerTransforms[next].mapPoints(this.tempPoints2);
        // Straight distance between this corner's end and the next corner's start, both in bounds
        // coordinates; for example, an end at (180, 0) and a start at (200, 20) give about 28.28.
        float hypot = (float) Math.hypot(this.tempPoints[0] - this.tempPoints2[0], this.tempPoints[1] - this.tempPoints2[1]);
        float centerDistance = getEdgeCenterDistance(pathParams.bounds, i);
        this.edgeShapePath.reset(0.0f, 0.0f);
        EdgeTreatment edgeTreatment = getEdgeTreatment(i, pathParams.shape);
        // The length is shortened by 0.001 and clamped at zero, so corners that meet or overlap
        // produce a zero-length edge rather than a negative one.
        edgeTreatment.getEdgePath(Math.max(hypot - 0.001f, 0.0f), centerDistance, pathParams.interpolation, this.edgeShapePath);
        this.cornerPath.reset();
        // The edge is first mapped into cornerPath only to test it against the neighbouring
        // corners.
        this.edgeShapePath.applyToPath(this.edgeTransforms[i], this.cornerPath);
        // The edge goes straight into the outline when clipping is off, or when its treatment does
        // not ask for intersection and it overlaps neither corner i nor the next corner.
        if (!this.clipEnabled || (!edgeTreatment.requiresIntersection() && !intersectsEdge(this.cornerPath, i) && !intersectsEdge(this.cornerPath, next))) {
            this.edgeShapePath.applyToPath(this.edgeTransforms[i], pathParams.path);
        } else {
            this.cornerPath.op(this.cornerPath, this.boundsPath, Path.Op.DIFFERENCE);
            this.tempPoints[0] = this.edgeShapePath.getEndX();
            this.tempPoints[1] = this.edgeShapePath.getEndY();
            this.edgeTransforms[i].mapPoints(this.tempPoints);
            // Otherwise the edge becomes its own contour in edgePath, beginning at its mapped end
            // point, and joins the outline through the union in buildPath.
            this.edgePath.moveTo(this.tempPoints[0], this.tempPoints[1]);
            this.edgeShapePath.applyToPath(this.edgeTransforms[i], this.edgePath);
        }
        EdgeCallback edgeCallback = pathParams.edgeCallback;
        if (edgeCallback != null) {
            edgeCallback.onEdgePath(this.edgeShapePath, this.edgeTransforms[i], i);
        }
    }

    /**
     * Edge i lies between corner i and corner i + 1: 0 is right, 1 bottom, 2 left and 3 top; any
     * other index gets the right edge.
     */
    private EdgeTreatment getEdgeTreatment(int i, ShapeAppearanceModel shapeAppearanceModel) {
        if (i == 1) {
            return shapeAppearanceModel.getBottomEdgeTreatment();
        } else if (i == 2) {
            return shapeAppearanceModel.getLeftEdgeTreatment();
        } else if (i != 3) {
            return shapeAppearanceModel.getRightEdgeTreatment();
        } else {
            return shapeAppearanceModel.getTopEdgeTreatment();
        }
    }

    /**
     * Draws corner i into tempPath and intersects path with it in place, so the caller's path is
     * replaced by the overlap. Returns true when the overlap's bounding box is not empty.
     */
    private boolean intersectsEdge(Path path, int i) {
        this.tempPath.reset();
        this.cornerPaths[i].applyToPath(this.cornerTransforms[i], this.tempPath);
        RectF rectF = new RectF();
        path.computeBounds(rectF, true);
        this.tempPath.computeBounds(rectF, true);
        path.op(this.tempPath, Path.Op.INTERSECT);
        path.computeBounds(rectF, true);
        return !rectF.isEmpty() || (rectF.width() > 1.0f && rectF.height() > 1.0f);
    }

    /**
     * Gives the rectangle corner that cornerTransforms[i] is anchored to: 1 bottom right, 2 bottom
     * left, 3 top left, and anything else top right.
     */
    private void getEdgePoint(int i, RectF rectF, PointF pointF) {
        float x;
        float y;
        if (i != 1) {
            if (i != 2) {
                if (i != 3) {
                    x = rectF.right;
                    y = rectF.top;
                } else {
                    x = rectF.left;
                    y = rectF.top;
                }
            } else {
                x = rectF.left;
                y = rectF.bottom;
            }
        } else {
            x = rectF.right;
            y = rectF.bottom;
        }
        pointF.set(x, y);
    }

    /**
     * Direction of the edge leaving corner i: 0 gives 90, 1 gives 180, 2 gives 270, and 3 wraps to
     * 0.
     */
    private float getEdgeAngle(int i) {
        return ((i + 1) % 4) * 90;
    }

    /**
     * Distance from the rectangle centre to the mapped end of corner i, measured along x for
     * corners 1 and 3 and along y for corners 0 and 2. For example, bounds 0..200 wide with the
     * end at x = 180 gives 80.
     */
    private float getEdgeCenterDistance(RectF rectF, int i) {
        this.tempPoints[0] = this.cornerPaths[i].getEndX();
        this.tempPoints[1] = this.cornerPaths[i].getEndY();
        this.cornerTransforms[i].mapPoints(this.tempPoints);
        if (i == 1 || i == 3) {
            return Math.abs(rectF.centerX() - this.tempPoints[0]);
        } else {
            return Math.abs(rectF.centerY() - this.tempPoints[1]);
        }
    }

    public void getPath(ShapeAppearanceModel shapeAppearanceModel, float interpolation, RectF rectF, Path path) {
        buildPath(shapeAppearanceModel, interpolation, rectF, null, path);
    }

    public void buildPath(ShapeAppearanceModel shapeAppearanceModel, float interpolation, RectF rectF, EdgeCallback edgeCallback, Path path) {
        // rewind empties the caller's path and the side path, so nothing from an earlier call
        // remains.
        path.rewind();
        this.edgePath.rewind();
        this.boundsPath.rewind();
        this.boundsPath.addRect(rectF, Path.Direction.CW);
        PathParams pathParams = new PathParams(shapeAppearanceModel, interpolation, rectF, edgeCallback, path);
        // All four corners are set up before any edge is added, because edge i reads the transform
        // and start point of corner i + 1.
        for (int i = 0; i < 4; i++) {
            setupCorner(pathParams, i);
            setupEdge(i);
        }
        for (int i = 0; i < 4; i++) {
            addCornerPath(pathParams, i);
            addEdgePath(pathParams, i);
        }
        path.close();
        this.edgePath.close();
        // The union runs only when at least one edge was drawn into edgePath.
        if (!this.edgePath.isEmpty()) {
            path.op(this.edgePath, Path.Op.UNION);
        }
    }

    /**
     * Bundles the inputs of one buildPath call so the helper methods can share them without extra
     * arguments.
     */
    static final class PathParams {
        public final EdgeCallback edgeCallback;
        public final float interpolation;
        public final ShapeAppearanceModel shape;
        public final Path path;
        public final RectF bounds;

        PathParams(ShapeAppearanceModel shapeAppearanceModel, float interpolation, RectF rectF, EdgeCallback edgeCallback, Path path) {
            this.edgeCallback = edgeCallback;
            this.shape = shapeAppearanceModel;
            this.interpolation = interpolation;
            this.bounds = rectF;
            this.path = path;
        }
    }
}
