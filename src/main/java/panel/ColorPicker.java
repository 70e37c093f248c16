package panel;

import android.graphics.Color;

/**
 * The colour a new canvas starts in. Only preset colours are offered, so none is custom.
 */
public class ColorPicker {
    public int color = Color.WHITE;

    public boolean isCustomColor() {
        return false;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
