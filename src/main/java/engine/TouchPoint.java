package engine;

/**
 * One touch sample in painting coordinates.
 */
public final class TouchPoint {
    public final float x;
    public final float y;

    public TouchPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
