package engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

/**
 * A plain round-capped brush of a size, colour and opacity; every style draws the same line.
 */
public class Brush {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int flags;
    public int mode;
    public int opacity = 255;
    public float size;
    public float spacing;
    public ArrayList strokes;
    public Canvas target;
    /** Texture the brush was given; the plain brush does not draw it. */
    public Bitmap source;

    public static Brush create(int style) {
        Brush brush = new Brush();
        brush.paint.setStyle(Paint.Style.STROKE);
        brush.paint.setStrokeCap(Paint.Cap.ROUND);
        brush.paint.setStrokeJoin(Paint.Join.ROUND);
        return brush;
    }

    public void setSize(float size) {
        this.size = size;
        paint.setStrokeWidth(size);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public void setHardness(float hardness) {
        // A plain brush always has a hard edge.
    }

    public void setColorMode(int colorMode) {
        // A plain brush paints the colour as given.
    }

    public void setTexture(Bitmap texture, int width, int height) {
        this.source = texture;
    }

    public void release() {
        source = null;
        strokes = null;
        target = null;
    }
}
