package app.shape.corner;

/**
 * The size of one corner, in the same units as the bounds it is drawn in.
 */
public class CornerSize {
    private final float size;

    public CornerSize(float size) {
        this.size = size;
    }

    public float getSize() {
        return this.size;
    }
}
