package engine;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;


import java.util.ArrayList;

/**
 * One history entry: the finished stroke, the area it covers and every stroke painted up to and
 * including it.
 */
public final class PaintLayer {
    public Stroke stroke;
    public Rect bounds;
    public int state;
    public ArrayList strokes;
    public ArrayList points;
    public Path path;
    public Paint paint;
}
