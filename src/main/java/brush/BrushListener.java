package brush;

import engine.Brush;

/**
 * Scales each new brush to the screen and cycles the free brush styles of the brush panel; after
 * the last one the next tap shows the picker instead.
 */
public class BrushListener {
    /** The brush panel's free styles, in panel order. */
    public static final int[] STYLES = {53, 133, 256};
    public float density = 1.0f;
    public float scale = 1.0f;
    public int position;

    public void init() {
        position = 0;
    }

    public void onBrushCreated(Brush brush) {
        brush.setSize(brush.size * density / scale);
    }

    public boolean shouldShowPicker() {
        if (position < STYLES.length) {
            return false;
        }
        position = 0;
        return true;
    }

    public int nextBrushStyle() {
        return STYLES[position++];
    }

    public void release() {
        position = 0;
    }
}
