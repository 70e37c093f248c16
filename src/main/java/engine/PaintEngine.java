package engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;

import app.prirafen.BasePaintActivity;
import app.prirafen.UiHandler;
import brush.BrushListener;

import java.util.ArrayList;

/**
 * The painting: a base bitmap (background colour and an optional photo), the painting bitmap
 * (base plus every stroke) and a layer that holds the stroke being drawn. Each stroke is drawn
 * once for every kaleidoscope copy of its kaleido mode, around the painting's centre.
 */
public class PaintEngine {
    public BasePaintActivity owner;
    public BrushListener brushListener;
    public BrushListener brushManager;
    public UiHandler handler;
    public String name;
    public int width;
    public int height;
    public int backgroundColor = Color.BLACK;
    public int brushStyle = 53;
    public int brushColor = Color.RED;
    public float brushSize = 8.0f;
    public int brushMode = 6;
    public int brushPressure = 255;
    public int brushFlow = 255;
    public int kaleidoBrush = 37;
    public int brushFlags;
    public float brushHardness = 1.0f;
    public int colorMode;
    public float brushSpacing;
    public Bitmap brushTexture;
    public Bitmap referenceImage;
    public int targetIndex = -1;
    public Canvas defaultTarget;
    public Canvas selectedTarget;
    public Brush currentBrush;
    public Brush filler = Brush.create(0);
    public Stroke currentStroke;
    public ArrayList strokes = new ArrayList<Stroke>();
    public ArrayList redoStrokes = new ArrayList<PaintLayer>();
    public final ArrayList history = new ArrayList<PaintLayer>();
    public final ArrayList layers = new ArrayList<PaintLayer>();
    public int redoCount;
    public int maxHistory = 50;
    public int historyState;
    public boolean isDrawing;
    public boolean pendingMerge;
    public boolean strokeChanged;
    public int strokeAlpha = 255;
    public boolean isSaved = true;
    /** True while the base holds a photo. */
    public boolean hasContent;
    public final PointF startPoint = new PointF();
    public final PointF endPoint = new PointF();
    public final Rect dirtyRect = new Rect();
    public final Rect bounds = new Rect();
    public final Matrix defaultMatrix = new Matrix();
    /** Draws under what is already painted, so the base never covers strokes. */
    public final Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);
    public Bitmap baseBitmap;
    public Canvas baseCanvas;
    public Bitmap paintingBitmap;
    public Canvas paintingCanvas;
    public Bitmap strokeLayer;
    public Canvas strokeCanvas;
    public Bitmap scratchBitmap;
    public Bitmap layerBitmap;
    public Canvas layerCanvas;
    public Bitmap bufferBitmap;
    public Canvas bufferCanvas;
    public Bitmap exportBitmap;
    public Canvas exportCanvas;
    public Paint strokePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    public int movieSpeed = 1;
    public final int maxMovieSpeed = 10;
    /** 1 playing, 2 paused, 4 stopped. */
    public int playState = 4;
    public Thread playerThread;
    public ArrayList movieStrokes;
    public Path moviePath;
    public Paint moviePaint;

    public PaintEngine(BasePaintActivity owner) {
        this.owner = owner;
        this.brushListener = owner.brushListener;
        this.brushManager = owner.brushListener;
    }

    /** Allocates the bitmaps for a new size; false when the size is unchanged. */
    public boolean resize(int w, int h) {
        if (paintingBitmap != null && w == width && h == height) {
            return false;
        }
        baseBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        paintingBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        strokeLayer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        baseCanvas = new Canvas(baseBitmap);
        paintingCanvas = new Canvas(paintingBitmap);
        strokeCanvas = new Canvas(strokeLayer);
        defaultTarget = strokeCanvas;
        width = w;
        height = h;
        bounds.set(0, 0, w, h);
        setImage(null);
        return true;
    }

    /** Fills the base with the background colour and draws the image, if any, centred on it. */
    public void setImage(Bitmap image) {
        hasContent = image != null;
        if (baseCanvas == null) {
            return;
        }
        baseCanvas.drawColor(backgroundColor, PorterDuff.Mode.SRC);
        if (image != null) {
            float scale = Math.min(1.0f * width / image.getWidth(), 1.0f * height / image.getHeight());
            float w = image.getWidth() * scale;
            float h = image.getHeight() * scale;
            RectF dst = new RectF((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
            baseCanvas.drawBitmap(image, null, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
        }
    }

    /** Drops every stroke and the history; the painting shows the base again. */
    public void reset() {
        strokes.clear();
        history.clear();
        redoStrokes.clear();
        redoCount = 0;
        currentStroke = null;
        isDrawing = false;
        isSaved = true;
        name = null;
        repaint();
    }

    /** A new painting in the background colour. */
    public void applyBackgroundColor() {
        setImage(null);
        reset();
    }

    public boolean isBlank() {
        return !hasContent && !hasStrokes();
    }

    public boolean hasStrokes() {
        return !strokes.isEmpty();
    }

    public Bitmap getPaintingBitmap() {
        return paintingBitmap;
    }

    public void clearRegions() {
        dirtyRect.setEmpty();
        bounds.setEmpty();
    }

    /** A new stroke is about to start: redo is no longer possible. */
    public void prepareStroke() {
        redoStrokes.clear();
        redoCount = 0;
        strokeLayer.eraseColor(Color.TRANSPARENT);
    }

    public void beginStroke(Brush brush) {
        currentStroke.setBrush(brush, brushStyle, kaleidoBrush);
        strokeAlpha = currentStroke.alpha;
    }

    /** Adds a point and redraws the stroke's copies into the layer; returns the area touched. */
    public Rect addStrokePoint(Canvas canvas, Stroke stroke, Brush brush, TouchPoint point, boolean smooth, boolean moving) {
        stroke.addPoint(point, smooth);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        drawKaleido(canvas, stroke.path, stroke.paint, stroke.kaleido);
        Rect rect = copyBounds(stroke.path, stroke.paint, stroke.kaleido);
        stroke.bounds.union(rect);
        strokeChanged = true;
        return rect;
    }

    public void finishStroke(Canvas canvas, Stroke stroke) {
        isSaved = false;
    }

    /** Lays the finished stroke's layer onto the painting at the stroke's opacity. */
    public void mergeStroke(Bitmap layer, Rect rect) {
        strokePaint.setAlpha(strokeAlpha);
        paintingCanvas.drawBitmap(layer, rect, rect, strokePaint);
        layer.eraseColor(Color.TRANSPARENT);
    }

    /** Adds a whole stroke, as a loaded painting does, to the picture and the history. */
    public void appendStroke(Stroke stroke) {
        strokes.add(stroke);
        PaintLayer entry = new PaintLayer();
        entry.stroke = stroke;
        entry.bounds = copyBounds(stroke.path, stroke.paint, stroke.kaleido);
        entry.bounds.intersect(bounds);
        entry.strokes = new ArrayList<>(strokes);
        history.add(entry);
        trimHistory();
        renderStroke(paintingCanvas, stroke);
    }

    public void trimHistory() {
        while (history.size() > maxHistory) {
            history.remove(0);
        }
    }

    /** Takes back the last stroke; returns the area to redraw, or null when there is none. */
    public Rect undo() {
        if (history.isEmpty()) {
            return null;
        }
        PaintLayer entry = (PaintLayer) history.remove(history.size() - 1);
        redoStrokes.add(entry);
        redoCount++;
        strokes.clear();
        strokes.addAll(entry.strokes);
        strokes.remove(entry.stroke);
        isSaved = false;
        repaint();
        // A stroke still being drawn is kept; it is painted when the finger lifts.
        if (isDrawing && currentStroke != null) {
            strokes.add(currentStroke);
        }
        return new Rect(entry.bounds);
    }

    /** Puts back the last undone stroke; returns the area to redraw, or null when there is none. */
    public Rect redo() {
        if (redoCount == 0 || redoStrokes.isEmpty()) {
            return null;
        }
        PaintLayer entry = (PaintLayer) redoStrokes.remove(redoStrokes.size() - 1);
        redoCount--;
        history.add(entry);
        strokes.clear();
        strokes.addAll(entry.strokes);
        isSaved = false;
        renderStroke(paintingCanvas, entry.stroke);
        return new Rect(entry.bounds);
    }

    /** Paints the base and then every stroke again. */
    public void repaint() {
        if (paintingCanvas == null) {
            return;
        }
        paintingCanvas.drawBitmap(baseBitmap, 0, 0, null);
        for (Object stroke : strokes) {
            renderStroke(paintingCanvas, (Stroke) stroke);
        }
    }

    public void renderStroke(Canvas target, Stroke stroke) {
        strokeLayer.eraseColor(Color.TRANSPARENT);
        drawKaleido(strokeCanvas, stroke.path, stroke.paint, stroke.kaleido);
        strokePaint.setAlpha(stroke.alpha);
        target.drawBitmap(strokeLayer, 0, 0, strokePaint);
        strokeLayer.eraseColor(Color.TRANSPARENT);
    }

    public void draw(Canvas canvas, Rect region, boolean clearFirst) {
        if (region == null) {
            canvas.drawBitmap(paintingBitmap, 0, 0, null);
        } else {
            canvas.drawBitmap(paintingBitmap, region, region, null);
        }
        if (isDrawing) {
            strokePaint.setAlpha(strokeAlpha);
            canvas.drawBitmap(strokeLayer, 0, 0, strokePaint);
        }
    }

    public void drawFull(Canvas canvas) {
        canvas.drawColor(backgroundColor);
        draw(canvas, null, false);
    }

    /** Draws the path once for each kaleidoscope copy. */
    public void drawKaleido(Canvas canvas, Path path, Paint paint, int kaleido) {
        for (Matrix matrix : kaleidoMatrices(kaleido)) {
            canvas.save();
            canvas.concat(matrix);
            canvas.drawPath(path, paint);
            canvas.restore();
        }
    }

    /**
     * The copies of a kaleido mode about the painting's centre: 2 and 3 mirror left-right and
     * top-bottom, 17/18/19 fan 5/6/8 rotated copies, 32/33/34/36/37 rotate 4/5/6/8/9 copies each
     * with its mirror image; any other mode draws the stroke once.
     */
    public ArrayList<Matrix> kaleidoMatrices(int kaleido) {
        float cx = width / 2.0f;
        float cy = height / 2.0f;
        ArrayList<Matrix> matrices = new ArrayList<>();
        matrices.add(new Matrix());
        if (kaleido == 2 || kaleido == 3) {
            Matrix mirror = new Matrix();
            mirror.setScale(kaleido == 2 ? -1 : 1, kaleido == 3 ? -1 : 1, cx, cy);
            matrices.add(mirror);
            return matrices;
        }
        int copies;
        switch (kaleido) {
            case 17: case 33: copies = 5; break;
            case 18: case 34: copies = 6; break;
            case 19: case 36: copies = 8; break;
            case 32: copies = 4; break;
            case 37: copies = 9; break;
            default: return matrices;
        }
        boolean mirrored = kaleido >= 32;
        matrices.clear();
        for (int i = 0; i < copies; i++) {
            float angle = 360.0f * i / copies;
            Matrix rotated = new Matrix();
            rotated.setRotate(angle, cx, cy);
            matrices.add(rotated);
            if (mirrored) {
                Matrix mirror = new Matrix();
                mirror.setScale(-1, 1, cx, cy);
                mirror.postRotate(angle, cx, cy);
                matrices.add(mirror);
            }
        }
        return matrices;
    }

    /** The area all copies of the path cover, widened by the brush. */
    public Rect copyBounds(Path path, Paint paint, int kaleido) {
        RectF pathBounds = new RectF();
        path.computeBounds(pathBounds, true);
        float pad = paint.getStrokeWidth() / 2 + 2;
        pathBounds.inset(-pad, -pad);
        RectF all = new RectF();
        for (Matrix matrix : kaleidoMatrices(kaleido)) {
            RectF copy = new RectF();
            matrix.mapRect(copy, pathBounds);
            all.union(copy);
        }
        Rect rect = new Rect();
        all.roundOut(rect);
        return rect;
    }
}
