/*
 * Describes a rectangle outline as four corner sizes, four corner treatments and four edge
 * treatments, which callers read back through the getters. CornerPathBuilderTest hands a model to
 * CornerPathBuilder to draw a path. The one constructor fills every slot, so a getter returns null
 * only when a null size was passed in. Nothing is copied or rebuilt after construction, so each
 * getter returns the same object on every call.
 */
package app.shape.corner;

/**
 * The corner sizes, corner treatments and edge treatments of one rectangle outline.
 */
public class ShapeAppearanceModel {
    private final CornerSize topLeftCornerSize;
    private final CornerSize topRightCornerSize;
    private final CornerSize bottomRightCornerSize;
    private final CornerSize bottomLeftCornerSize;
    private final CornerTreatment topLeftCornerTreatment;
    private final CornerTreatment topRightCornerTreatment;
    private final CornerTreatment bottomRightCornerTreatment;
    private final CornerTreatment bottomLeftCornerTreatment;
    private final EdgeTreatment topEdgeTreatment;
    private final EdgeTreatment rightEdgeTreatment;
    private final EdgeTreatment bottomEdgeTreatment;
    private final EdgeTreatment leftEdgeTreatment;

    /**
     * Uses one size for every corner, with plain corner and edge treatments.
     */
    public ShapeAppearanceModel(CornerSize cornerSize) {
        // All four corners hold this one CornerSize object, so a single size governs the whole
        // outline. CornerSize has no setter, so the four corners can't come to differ later.
        this.topLeftCornerSize = cornerSize;
        this.topRightCornerSize = cornerSize;
        this.bottomRightCornerSize = cornerSize;
        this.bottomLeftCornerSize = cornerSize;
        // Each corner and each edge gets its own treatment instance, so the straight cut of
        // CornerTreatment and the straight line of EdgeTreatment apply all the way round.
        this.topLeftCornerTreatment = new CornerTreatment();
        this.topRightCornerTreatment = new CornerTreatment();
        this.bottomRightCornerTreatment = new CornerTreatment();
        this.bottomLeftCornerTreatment = new CornerTreatment();
        this.topEdgeTreatment = new EdgeTreatment();
        this.rightEdgeTreatment = new EdgeTreatment();
        this.bottomEdgeTreatment = new EdgeTreatment();
        this.leftEdgeTreatment = new EdgeTreatment();
    }

    public CornerSize getTopLeftCornerSize() {
        return this.topLeftCornerSize;
    }

    public CornerSize getTopRightCornerSize() {
        return this.topRightCornerSize;
    }

    public CornerSize getBottomRightCornerSize() {
        return this.bottomRightCornerSize;
    }

    public CornerSize getBottomLeftCornerSize() {
        return this.bottomLeftCornerSize;
    }

    public CornerTreatment getTopLeftCornerTreatment() {
        return this.topLeftCornerTreatment;
    }

    public CornerTreatment getTopRightCornerTreatment() {
        return this.topRightCornerTreatment;
    }

    public CornerTreatment getBottomRightCornerTreatment() {
        return this.bottomRightCornerTreatment;
    }

    public CornerTreatment getBottomLeftCornerTreatment() {
        return this.bottomLeftCornerTreatment;
    }

    public EdgeTreatment getTopEdgeTreatment() {
        return this.topEdgeTreatment;
    }

    public EdgeTreatment getRightEdgeTreatment() {
        return this.rightEdgeTreatment;
    }

    public EdgeTreatment getBottomEdgeTreatment() {
        return this.bottomEdgeTreatment;
    }

    public EdgeTreatment getLeftEdgeTreatment() {
        return this.leftEdgeTreatment;
    }
}
