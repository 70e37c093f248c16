package engine;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import java.util.ArrayList;

/**
 * One finger stroke: its points, the path through them and the brush settings it was drawn with,
 * kept after the brush itself is released so undo, replay and save can draw it again.
 */
public final class Stroke {
    public Brush brush;
    public final Rect bounds = new Rect();
    public final ArrayList<TouchPoint> points = new ArrayList<>();
    public final Path path = new Path();
    public Paint paint;
    public int style;
    /** Opacity the stroke is laid onto the painting with, 0 to 255. */
    public int alpha = 255;
    public int kaleido;

    public void addPoint(TouchPoint point, boolean smooth) {
        if (points.isEmpty()) {
            path.moveTo(point.x, point.y);
        } else {
            path.lineTo(point.x, point.y);
        }
        points.add(point);
    }

    /**
     * Takes the brush's settings: its paint drawn opaque, its opacity and colour alpha as the
     * stroke's alpha, full for the eraser.
     */
    public void setBrush(Brush brush, int style, int kaleido) {
        this.paint = new Paint(brush.paint);
        // The eraser (style 112) covers what is under it, whatever the brush opacity.
        this.alpha = style == 112 ? 255 : brush.opacity * Color.alpha(brush.paint.getColor()) / 255;
        this.paint.setAlpha(255);
        this.style = style;
        this.kaleido = kaleido;
    }
}
