/*
 * Shows a painting on a SurfaceView and turns touch input into brush strokes, pan and pinch-zoom
 * changes, or colour picking, depending on the host activity's interactionMode. Touches are mapped
 * from screen to painting coordinates through inverseMatrix. Stroke events drive the PaintEngine
 * and record each finished stroke in its history. Pan and zoom edit displayMatrix, which redraw
 * and drawFrame apply when they paint the locked surface canvas. Each matrix change re-inverts
 * into inverseMatrix, and both drawing paths lock on surfaceHolder because they share dirtyRect
 * and dirtyRectF.
 */
package com.daltalor.studio.paintorcore.prirafen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import brush.BrushListener;

import engine.Brush;
import engine.PaintEngine;
import engine.PaintLayer;
import engine.Stroke;
import engine.TouchPoint;

import java.util.ArrayList;

import app.prirafen.BasePaintActivity;
import app.prirafen.UiHandler;

public class PaintView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Static, so a value set through setTouchTolerance applies to every PaintView; a move is
     * ignored unless it travels more than this many painting pixels on at least one axis.
     */
    public static float touchTolerance = 2.0f;
    /**
     * Set by casting the constructor's Context, so the view must be inflated inside a
     * BasePaintActivity or construction throws ClassCastException.
     */
    public final BasePaintActivity host;
    /**
     * Last accepted touch position. In stroke mode it is in painting coordinates; in pan and zoom
     * modes it is in view coordinates.
     */
    public float lastTouchX;
    public float lastTouchY;
    public UiHandler mUiHandler;
    public PaintEngine painting;
    public final String tag = "PaintView";
    /**
     * defaultMatrix is the fit-to-view transform that zoom level 10 returns to; displayMatrix is
     * the current painting-to-screen transform; inverseMatrix must be re-inverted after every
     * displayMatrix change, because touch mapping and dirty-rect mapping read it directly.
     */
    public final Matrix defaultMatrix = new Matrix();
    public final Matrix displayMatrix = new Matrix();
    public final Matrix inverseMatrix = new Matrix();
    public final Matrix tempMatrix = new Matrix();
    public final int[] screenLocation = new int[2];
    /**
     * Scratch pair reused by updateCursor and handleTouch for mapPoints, so its contents are only
     * valid right after a mapping.
     */
    public final float[] pointBuffer = new float[2];
    public final RectF paintingBounds = new RectF();
    public final RectF mappedBounds = new RectF();
    public float density = 1.0f;
    /**
     * Integer zoom level, kept between 10 and 70 by the pinch code; 10 means the default matrix,
     * and the scale factor applied is the ratio of two levels.
     */
    public int zoom = 10;
    public float deltaX = 0.0f;
    public float deltaY = 0.0f;
    public final float[] translationBuffer = new float[2];
    public float pinchStartSpacing;
    public float pinchFocusX = 0.0f;
    public float pinchFocusY = 0.0f;
    public int scaleAtPinchStart;
    public final PointF startMidPoint = new PointF();
    public final PointF pinchMidPoint = new PointF();
    public final Rect dirtyRect = new Rect();
    public final RectF dirtyRectF = new RectF();
    public long touchDownTime = 0;
    /**
     * Pixel sizes in density-independent units; every use multiplies them by density.
     */
    public final int cursorOffset = 70;
    /**
     * Cursor position in view coordinates. The eyedropper cursor is drawn here, and surfaceCreated
     * re-centres it.
     */
    public int cursorX = 160;
    public int cursorY = 300;
    public final Rect cursorBounds = new Rect();
    public final Rect dirtyRegion = new Rect();
    public final Rect previousCursorBounds = new Rect();
    public final int crosshairStrokeWidth = 3;
    public final int crosshairLength = 10;
    public final int cursorPadding = 5;
    public final int outerRadius = 70;
    public final int innerRadius = 50;
    public final int ringStrokeWidth = 2;
    public final BlurMaskFilter shadowFilter = new BlurMaskFilter(3.0f, BlurMaskFilter.Blur.NORMAL);
    public int brushColor;
    public float infoBarX;
    public float infoBarY;
    public float infoBarWidth;
    public float infoBarHeight;
    public float sliderPadding;
    public float sliderTop;
    public float sliderRight;
    public float sliderHeight;
    public float sliderRange;
    public float triangleSize;
    public float infoBarScale;
    public float overlayX;
    public float sliderOriginY;
    public final SurfaceHolder surfaceHolder = getHolder();

    /**
     * Grows a rectangle by 2 px on every side, in place. A 10..20 span becomes 8..22.
     */
    public static void inflateRect(Rect rect) {
        int inset = 2;
        rect.left -= inset;
        rect.right += inset;
        rect.top -= inset;
        rect.bottom += inset;
    }

    /**
     * Distance between pointers 0 and 1. The event must carry at least two pointers.
     */
    public static float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(((double) x * x) + ((double) y * y));
    }

    /**
     * Writes the centre of pointers 0 and 1 into point, reusing the caller's object instead of
     * allocating one.
     */
    public static void midpoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2.0f, y / 2.0f);
    }

    public void setPainting(PaintEngine paintingEngine) {
        this.painting = paintingEngine;
    }

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.surfaceHolder.addCallback(this);
        this.host = (BasePaintActivity) context;
        setFocusable(true);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        redraw(null, false);
    }

    /**
     * Moves the eyedropper cursor to cursorOffset * density pixels above the touch and samples the
     * painting under it. At density 2, a touch at y = 400 puts the cursor at y = 260. The dirty
     * region is the union of the old and new cursor boxes, so the next frame also repaints where
     * the cursor was.
     */
    public final void updateCursor(float x, float y) {
        int newX = (int) x;
        this.cursorY = (int) (y - (this.cursorOffset * this.density));
        this.cursorX = newX;
        float cx = this.cursorX;
        float cy = this.cursorY;
        // The box reaches 5 units past the outer ring. At density 2 that is a 150 px half-width,
        // which also covers the ring's blurred shadow.
        int radius = this.outerRadius + this.cursorPadding;
        this.cursorBounds.left = (int) (cx - (radius * this.density));
        this.cursorBounds.right = (int) ((radius * this.density) + cx);
        this.cursorBounds.top = (int) (cy - (radius * this.density));
        this.cursorBounds.bottom = (int) ((radius * this.density) + cy);
        this.dirtyRegion.set(this.cursorBounds);
        this.dirtyRegion.union(this.previousCursorBounds);
        this.previousCursorBounds.set(this.cursorBounds);
        // The cursor point is mapped through inverseMatrix to painting coordinates, so the colour
        // comes from the bitmap pixel under the cursor at any zoom or pan.
        float[] mapped = this.pointBuffer;
        mapped[0] = cx;
        mapped[1] = cy;
        this.inverseMatrix.mapPoints(mapped);
        int px = (int) mapped[0];
        int py = (int) mapped[1];
        // Clamp the picked point to the painting so getPixel stays in range
        int clampedX = Math.min(Math.max(0, px), this.painting.width - 1);
        int clampedY = Math.min(Math.max(0, py), this.painting.height - 1);
        this.brushColor = this.painting.paintingBitmap.getPixel(clampedX, clampedY);
    }

    /**
     * Repaints only the cursor's dirty region while the colour picker runs (mode 6). Every other
     * mode, or a missing bitmap, skips the frame.
     */
    public final void drawFrame() {
        synchronized (this.surfaceHolder) {
            if (this.painting.paintingBitmap == null) {
                return;
            }
            if (this.host.interactionMode != 6) {
                return;
            }
            try {
                // lockCanvas may return a canvas whose dirty area has grown, so the clip keeps
                // drawing inside the region computed by updateCursor.
                Canvas canvas = this.surfaceHolder.lockCanvas(this.dirtyRegion);
                canvas.save();
                canvas.clipRect(this.dirtyRegion);
                canvas.setMatrix(this.displayMatrix);
                // dirtyRegion is in screen coordinates; the painting is drawn from the
                // painting-space rect under it.
                this.dirtyRectF.set(this.dirtyRegion);
                this.inverseMatrix.mapRect(this.dirtyRectF);
                this.dirtyRectF.roundOut(this.dirtyRect);
                this.painting.draw(canvas, this.dirtyRect, false);
                // The saved state is restored before drawCursor, so the cursor is drawn in view
                // coordinates without displayMatrix.
                canvas.restore();
                drawCursor(canvas);
                this.surfaceHolder.unlockCanvasAndPost(canvas);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Draws a crosshair and a two-circle ring at the cursor. Each shape is drawn first in dark
     * grey through the blur filter as a shadow, then sharp on top. The band between the circles is
     * filled with the sampled colour.
     */
    public final void drawCursor(Canvas canvas) {
        Paint cursorPaint = new Paint();
        cursorPaint.setAntiAlias(true);
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setStrokeWidth(this.crosshairStrokeWidth * this.density);
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setColor(Color.DKGRAY);
        // The mask filter is cleared before the sharp pass; otherwise the white lines would blur
        // too.
        cursorPaint.setMaskFilter(this.shadowFilter);
        canvas.drawLine(this.cursorX - (this.crosshairLength * this.density), this.cursorY, this.cursorX + (this.crosshairLength * this.density), this.cursorY, cursorPaint);
        canvas.drawLine(this.cursorX, this.cursorY - (this.crosshairLength * this.density), this.cursorX, this.cursorY + (this.crosshairLength * this.density), cursorPaint);
        cursorPaint.setMaskFilter(null);
        cursorPaint.setColor(Color.WHITE);
        canvas.drawLine(this.cursorX - (this.crosshairLength * this.density), this.cursorY, this.cursorX + (this.crosshairLength * this.density), this.cursorY, cursorPaint);
        canvas.drawLine(this.cursorX, this.cursorY - (this.crosshairLength * this.density), this.cursorX, this.cursorY + (this.crosshairLength * this.density), cursorPaint);
        Path ring = new Path();
        // Both circles share one path, so a single drawPath strokes the outer (70) and inner (50)
        // rings together.
        ring.addCircle(this.cursorX, this.cursorY, this.outerRadius * this.density, Path.Direction.CW);
        ring.addCircle(this.cursorX, this.cursorY, this.innerRadius * this.density, Path.Direction.CW);
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setStrokeWidth(this.ringStrokeWidth * this.density);
        cursorPaint.setColor(Color.DKGRAY);
        cursorPaint.setMaskFilter(this.shadowFilter);
        canvas.drawPath(ring, cursorPaint);
        cursorPaint.setColor(Color.GRAY);
        cursorPaint.setMaskFilter(null);
        canvas.drawPath(ring, cursorPaint);
        cursorPaint.setStyle(Paint.Style.FILL);
        cursorPaint.setStrokeWidth(this.ringStrokeWidth * this.density);
        cursorPaint.setColor(this.brushColor);
        // With even-odd fill the area inside both circles counts twice and stays empty. Only the
        // 20-unit band between radius 50 and 70 shows the picked colour, and the crosshair in the
        // centre stays visible.
        ring.setFillType(Path.FillType.EVEN_ODD);
        canvas.drawPath(ring, cursorPaint);
    }

    /**
     * Computes the zoom slider and thumbnail geometry from the view width and density. For a 1080
     * px wide view at density 2: infoBarX = 40, infoBarWidth = 720 - 20 - 40 = 660, sliderRight =
     * 640, sliderRange = 620, and overlayX = 900 - 8.33 ≈ 891.7.
     */
    public void setInfoBarLayout(float density) {
        this.infoBarX = 20.0f * density;
        this.infoBarY = 20.0f * density;
        // The bar ends 10 units short of two thirds of the width, measured from its own left
        // inset.
        this.infoBarWidth = ((getWidth() * 2) / 3) - (10.0f * density);
        this.infoBarWidth -= this.infoBarX;
        this.infoBarHeight = 30.0f * density;
        this.sliderPadding = 10.0f * density;
        this.sliderRight = this.infoBarWidth - this.sliderPadding;
        this.sliderTop = this.infoBarHeight / 3.0f;
        this.sliderHeight = 6.0f * density;
        this.sliderRange = this.sliderRight - this.sliderPadding;
        this.triangleSize = 10.0f * density;
        // The thumbnail is drawn at one sixth of the view size.
        this.infoBarScale = 0.16666667f;
        this.sliderOriginY = this.infoBarY;
        // The thumbnail's right edge lands near the view's right side. The 50 is multiplied by the
        // scale, so the shift stays small.
        this.overlayX = (getWidth() * (1.0f - this.infoBarScale)) - (50.0f * this.infoBarScale);
    }

    /**
     * Overlay shown during pan and pinch. It has a translucent bar with a slider track and a
     * triangle marker for the current zoom, plus a one-sixth-size thumbnail of the whole painting
     * with the visible area outlined. Layout is recomputed on every call, so a width change is
     * picked up without a separate hook.
     */
    public final void drawInfoBar(Canvas canvas) {
        setInfoBarLayout(this.density);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setARGB(120, 0, 0, 0);
        canvas.save();
        // Each part is drawn between save and restore, so its translations do not leak into the
        // next part or into the caller's canvas.
        canvas.translate(this.infoBarX, this.infoBarY);
        RectF infoBar = new RectF(0.0f, 0.0f, this.infoBarWidth, this.infoBarHeight);
        canvas.drawRoundRect(infoBar, 5.0f, 5.0f, p);
        canvas.restore();
        p.setARGB(220, 250, 250, 250);
        canvas.save();
        canvas.translate(this.infoBarX, this.infoBarY);
        canvas.translate(this.sliderPadding, this.sliderTop);
        RectF slider = new RectF(0.0f, 0.0f, this.sliderRight - this.sliderPadding, this.sliderHeight);
        canvas.drawRoundRect(slider, this.sliderHeight / 3.0f, this.sliderHeight / 3.0f, p);
        Path path = new Path();
        // Triangle with its tip at the origin, pointing up. Translating the canvas then moves the
        // tip onto the slider's lower edge.
        path.moveTo(0.0f, 0.0f);
        path.lineTo((-this.triangleSize) / 2.0f, this.triangleSize);
        path.lineTo(this.triangleSize / 2.0f, this.triangleSize);
        path.close();
        // Zoom runs from 10 to 70, so the marker moves over a range of 60 steps
        canvas.translate((this.zoom - 10) * 1.0f / 60 * this.sliderRange, this.sliderHeight);
        p.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, p);
        canvas.restore();
        canvas.save();
        int w = getWidth();
        int h = getHeight();
        canvas.translate(this.overlayX, this.sliderOriginY);
        canvas.scale(this.infoBarScale, this.infoBarScale);
        p.setARGB(120, 80, 80, 80);
        // A darker frame 40 units wider than the view on each side, then a light rectangle the
        // size of the view, form the thumbnail background. Both are in unscaled units, because the
        // canvas is already scaled by one sixth.
        canvas.drawRect(-40.0f, -40.0f, w + 40, h + 40, p);
        p.setARGB(180, 200, 200, 200);
        canvas.drawRect(0.0f, 0.0f, w, h, p);
        canvas.save();
        // The thumbnail uses the painting's own default matrix, not displayMatrix, so it always
        // shows the full painting regardless of the current zoom.
        canvas.concat(this.painting.defaultMatrix);
        canvas.drawBitmap(this.painting.paintingBitmap, 0.0f, 0.0f, null);
        RectF displayRect = new RectF();
        displayRect.set(new RectF(0.0f, 0.0f, getWidth(), getHeight()));
        Matrix invert = new Matrix();
        this.displayMatrix.invert(invert);
        // The inverse of displayMatrix carries the view rectangle into painting coordinates. Drawn
        // under the thumbnail's matrix, it outlines the part of the painting now on screen. At
        // zoom 20 over the default it covers about half of each side.
        invert.mapRect(displayRect);
        p.setARGB(180, 255, 100, 100);
        canvas.drawRect(displayRect, p);
        canvas.restore();
        canvas.restore();
    }

    public void setTouchTolerance(float tolerance) {
        touchTolerance = tolerance;
    }

    /**
     * Installs the fit-to-view transform and makes it current. It also fills inverseMatrix, which
     * touch mapping needs before any input arrives.
     */
    public void setPaintingDefaultScaleMatrix(Matrix m) {
        this.defaultMatrix.set(m);
        this.displayMatrix.set(m);
        this.displayMatrix.invert(this.inverseMatrix);
    }

    /**
     * Goes back to zoom 10 and the default transform, re-inverting so touch mapping follows.
     */
    public final void resetTransform() {
        this.zoom = 10;
        this.deltaX = 0.0f;
        this.deltaY = 0.0f;
        this.displayMatrix.set(this.defaultMatrix);
        this.displayMatrix.invert(this.inverseMatrix);
    }

    /**
     * Maps the painting rectangle through matrix and, for each gap, writes the translation that
     * would close it into translation. It returns whether any gap was found; the matrix itself is
     * not changed. A right-side gap overwrites a left one. The vertical checks compare against the
     * painting's own top and bottom values rather than the view height. The bottom case returns at
     * once.
     */
    public final boolean clampToBounds(Matrix matrix, float[] translation) {
        this.paintingBounds.set(0.0f, 0.0f, this.painting.width, this.painting.height);
        RectF bounds = this.mappedBounds;
        matrix.mapRect(bounds, this.paintingBounds);
        boolean changed = false;
        if (bounds.left > 0.0f) {
            translation[0] = 0.0f - bounds.left;
            changed = true;
        }
        if (bounds.right < getWidth()) {
            translation[0] = getWidth() - bounds.right;
            changed = true;
        }
        if (bounds.top > this.paintingBounds.top) {
            translation[1] = this.paintingBounds.top - bounds.top;
            changed = true;
        }
        if (bounds.bottom < this.paintingBounds.bottom) {
            translation[1] = this.paintingBounds.bottom - bounds.bottom;
            return true;
        }
        return changed;
    }

    /**
     * Routes one touch event according to host.interactionMode. Mode 1 paints, modes 3, 4 and 5
     * pan and pinch-zoom, and mode 6 drives the colour picker. Mode 2, or a save in progress,
     * drops the event.
     */
    public final void handleTouch(MotionEvent event) {
        int action = event.getActionMasked();
        if (this.host.interactionMode == 2) {
            return;
        }
        if (this.host.isSaving) {
            return;
        }
        // The view position comes from raw screen coordinates minus the view's on-screen location,
        // which gives pointer 0 in view coordinates.
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        getLocationOnScreen(this.screenLocation);
        int x = rawX - this.screenLocation[0];
        int y = rawY - this.screenLocation[1];
        if (this.host.interactionMode == 1) {
            float[] mapped = this.pointBuffer;
            mapped[0] = x;
            mapped[1] = y;
            // In stroke mode, coordinates go to painting space so strokes land on the bitmap pixel
            // under the finger at any zoom.
            this.inverseMatrix.mapPoints(mapped);
            int touchX = (int) this.pointBuffer[0];
            int touchY = (int) this.pointBuffer[1];
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    this.touchDownTime = System.currentTimeMillis();
                    this.lastTouchX = touchX;
                    this.lastTouchY = touchY;
                    Rect dirtyRectLocal = this.painting.dirtyRect;
                    float lastTouchX = this.lastTouchX;
                    float lastTouchY = this.lastTouchY;
                    // Brush style 16 is treated as having no brush: it only logs and draws
                    // nothing, and isDrawing stays false, so the later move and up events add
                    // nothing.
                    if (this.painting.brushStyle == 16) {
                        Log.e("Painting", "null brush");
                        dirtyRectLocal.setEmpty();
                    } else {
                        PaintEngine paintEngine = this.painting;
                        paintEngine.isDrawing = true;
                        // The order matters: the engine is prepared and the start point set before
                        // a new Brush is configured from the engine's current settings. Every new
                        // stroke therefore picks up settings changed since the last one.
                        paintEngine.prepareStroke();
                        paintEngine.startPoint.x = lastTouchX;
                        paintEngine.startPoint.y = lastTouchY;
                        Brush brush = Brush.create(paintEngine.brushStyle);
                        brush.flags = paintEngine.brushFlags;
                        brush.setSize(paintEngine.brushSize);
                        brush.strokes = paintEngine.strokes;
                        brush.mode = paintEngine.brushMode;
                        // A targetIndex of -1 sends the brush to the default target; any other
                        // value uses the selected target.
                        brush.target = paintEngine.targetIndex == -1 ? paintEngine.defaultTarget : paintEngine.selectedTarget;
                        brush.setColor(paintEngine.brushColor);
                        brush.setOpacity(paintEngine.brushPressure);
                        brush.setHardness(paintEngine.brushHardness);
                        brush.setColorMode(paintEngine.colorMode);
                        brush.spacing = paintEngine.brushSpacing;
                        brush.setTexture(paintEngine.brushTexture, paintEngine.width, paintEngine.height);
                        BrushListener listener = paintEngine.brushListener;
                        if (listener != null) {
                            // The listener sees the brush after it is configured, and may adjust
                            // it before it is stored.
                            listener.onBrushCreated(brush);
                        }
                        if (paintEngine.brushStyle == 112 && paintEngine.referenceImage != null) {
                            // With style 112 and a reference image present, the colour is forced
                            // to 0 after the listener runs, so a listener colour cannot override
                            // it.
                            brush.setColor(0);
                        }
                        paintEngine.currentBrush = brush;
                        Stroke stroke = new Stroke();
                        paintEngine.currentStroke = stroke;
                        // The stroke joins the engine's stroke list at once, holding just its
                        // first point, before beginStroke runs.
                        paintEngine.strokes.add(stroke);
                        paintEngine.currentStroke.brush = paintEngine.currentBrush;
                        paintEngine.currentStroke.addPoint(new TouchPoint(lastTouchX, lastTouchY), false);
                        dirtyRectLocal.setEmpty();
                        paintEngine.beginStroke(paintEngine.currentBrush);
                    }
                    this.host.initViews();
                    if (!dirtyRectLocal.isEmpty()) {
                        redraw(dirtyRectLocal, false);
                        return;
                    }
                    return;
                }
                case MotionEvent.ACTION_UP: {
                    float x2 = touchX;
                    float y2 = touchY;
                    Rect rect = null;
                    PaintEngine paintEngine = this.painting;
                    if (paintEngine.brushStyle != 16 && paintEngine.isDrawing) {
                        paintEngine.endPoint.x = x2;
                        paintEngine.endPoint.y = y2;
                        // If the finger lifts exactly where it went down, the final point is moved
                        // by half a pixel. A tap then still ends on a point distinct from the
                        // first.
                        if (paintEngine.endPoint.equals(paintEngine.startPoint)) {
                            x2 += 0.5f;
                            y2 += 0.5f;
                        }
                        // The final point is added, the stroke is finished and merged into the
                        // stroke layer, and the per-stroke flags are reset before the stroke is
                        // recorded.
                        rect = paintEngine.addStrokePoint(paintEngine.strokeCanvas, paintEngine.currentStroke, paintEngine.currentBrush, new TouchPoint(x2, y2), false, false);
                        paintEngine.finishStroke(paintEngine.strokeCanvas, paintEngine.currentStroke);
                        paintEngine.mergeStroke(paintEngine.strokeLayer, paintEngine.currentStroke.bounds);
                        paintEngine.pendingMerge = false;
                        paintEngine.strokeAlpha = 255;
                        paintEngine.strokeChanged = false;
                        Stroke stroke = paintEngine.currentStroke;
                        PaintLayer entry;
                        try {
                            entry = new PaintLayer();
                            entry.stroke = stroke;
                            // The history entry's bounds are a copy of the stroke bounds cut down
                            // to the engine bounds. The original is emptied further down, so the
                            // copy is what keeps it.
                            entry.bounds = new Rect(stroke.bounds);
                            entry.bounds.intersect(paintEngine.bounds);
                            entry.state = paintEngine.historyState;
                        } catch (OutOfMemoryError | IllegalArgumentException | NullPointerException e) {
                            // If building the entry fails, no history is recorded for this stroke,
                            // but the painted result stays.
                            entry = null;
                        }
                        if (entry != null) {
                            ArrayList history = paintEngine.history;
                            try {
                                if (history.size() == 0) {
                                    entry.strokes = new ArrayList<>();
                                    entry.strokes.add(stroke);
                                } else {
                                    // Each entry holds the full list of strokes so far: the
                                    // previous entry's list plus the new stroke. After three
                                    // strokes the last entry lists all three.
                                    PaintLayer previous = (PaintLayer) history.get(history.size() - 1);
                                    ArrayList<Stroke> list = new ArrayList<>();
                                    for (int i = 0; i < previous.strokes.size(); i++) {
                                        list.add((Stroke) previous.strokes.get(i));
                                    }
                                    list.add(stroke);
                                    entry.strokes = list;
                                }
                                history.add(entry);
                                // A new stroke clears the redo count, and history is trimmed once
                                // it grows past maxHistory.
                                paintEngine.redoCount = 0;
                                if (history.size() > paintEngine.maxHistory) {
                                    paintEngine.trimHistory();
                                }
                            } catch (OutOfMemoryError | IllegalArgumentException | NullPointerException e) {
                                // The stroke stays drawn even when it cannot be recorded in the history
                            }
                        }
                        Stroke finished = paintEngine.currentStroke;
                        Brush strokeBrush = finished.brush;
                        if (strokeBrush != null) {
                            // The stroke's brush is released and unlinked once the stroke is
                            // recorded, and its bounds are emptied. The history entry keeps the
                            // stroke object but not its brush.
                            strokeBrush.release();
                            finished.brush = null;
                        }
                        finished.bounds.setEmpty();
                        if (rect != null) {
                            paintEngine.dirtyRect.set(rect);
                        }
                        paintEngine.isDrawing = false;
                    }
                    // A null rect, when no stroke was active, becomes a full redraw.
                    redraw(rect, false);
                    return;
                }
                case MotionEvent.ACTION_MOVE: {
                    // The baseline only moves when a move is accepted. Many small moves can add up
                    // until one exceeds the tolerance, and then a single point is added.
                    float dx = Math.abs(touchX - this.lastTouchX);
                    float dy = Math.abs(touchY - this.lastTouchY);
                    boolean withinTolerance = true;
                    if (dx > touchTolerance || dy > touchTolerance) {
                        this.lastTouchX = touchX;
                        this.lastTouchY = touchY;
                        withinTolerance = false;
                    }
                    if (withinTolerance) {
                        return;
                    }
                    Rect rect = null;
                    PaintEngine paintEngine = this.painting;
                    if (paintEngine.isDrawing) {
                        // The last argument differs from the up handler's call (true here, false
                        // there), so the engine can tell an intermediate point from the final one.
                        rect = paintEngine.addStrokePoint(paintEngine.strokeCanvas, paintEngine.currentStroke, paintEngine.currentBrush, new TouchPoint(touchX, touchY), false, true);
                    }
                    redraw(rect, false);
                    return;
                }
                default:
                    return;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A second finger within 1000 ms of the first down fires the two-finger tap
                    // callback, unless the default brush style is 32.
                    if (this.host.defaultBrushStyle == 32) {
                        return;
                    }
                    if (System.currentTimeMillis() - this.touchDownTime > 1000) {
                        return;
                    }
                    this.host.twoFingerTapListener.onTwoFingerTap();
                    return;
            }
        }
        if (this.host.interactionMode == 5 || this.host.interactionMode == 4 || this.host.interactionMode == 3) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Any first finger in these modes starts a pan (mode 4) from this view
                    // position.
                    this.host.interactionMode = 4;
                    this.lastTouchX = x;
                    this.lastTouchY = y;
                    return;
                case MotionEvent.ACTION_MOVE:
                    if (this.host.interactionMode == 4) {
                        // Pan: the finger's movement since the last event is added to
                        // displayMatrix as a screen-space translation.
                        if (this.zoom == 1.0f) {
                            return;
                        }
                        this.deltaX = x - this.lastTouchX;
                        this.deltaY = y - this.lastTouchY;
                        this.tempMatrix.set(this.displayMatrix);
                        this.tempMatrix.postTranslate(this.deltaX, this.deltaY);
                        this.displayMatrix.postTranslate(this.deltaX, this.deltaY);
                        // At zoom 10 the matrix snaps back to the default, so panning has no
                        // effect at the base zoom level.
                        if (this.zoom == 10) {
                            this.displayMatrix.set(this.defaultMatrix);
                            this.displayMatrix.invert(this.inverseMatrix);
                        }
                        this.displayMatrix.invert(this.inverseMatrix);
                        this.lastTouchX = x;
                        this.lastTouchY = y;
                        redraw(null, false);
                        return;
                    }
                    if (this.host.interactionMode != 3) {
                        return;
                    }
                    try {
                        float dx = event.getX(0) - event.getX(1);
                        float dy = event.getY(0) - event.getY(1);
                        float spacing = (float) Math.sqrt((double) (dx * dx) + dy * dy);
                        midpoint(this.pinchMidPoint, event);
                        // The pinch compares the current finger spacing with the baseline stored
                        // at pointer-down or at the last step taken. If the event carries fewer
                        // than two pointers, getX(1) throws and the catch keeps zoom at
                        // scaleAtPinchStart.
                        float scale = spacing - this.pinchStartSpacing;
                        // The spacing change is held to ±50 density units per event and then
                        // truncated to whole steps, so one move changes zoom by at most 5. At
                        // density 2, a 30 px spread gives (int)(30 / 10 / 2) = 1 step. A change
                        // under 10 * density gives no step and keeps the spacing baseline, so
                        // slow moves add up.
                        float bounded = Math.min(this.density * 50.0f, scale);
                        float clamped = Math.max(this.density * (-50.0f), bounded);
                        int inc = (int) ((clamped / 10.0f) / this.density);
                        if (inc != 0) {
                            this.pinchStartSpacing = spacing;
                        }
                        this.zoom = this.scaleAtPinchStart + inc;
                    } catch (IllegalArgumentException e) {
                        this.zoom = this.scaleAtPinchStart;
                    }
                    // Zoom is clamped to 10..70, matching the slider range in drawInfoBar.
                    if (this.zoom > 70) {
                        this.zoom = 70;
                    }
                    if (this.zoom < 10) {
                        this.zoom = 10;
                    }
                    this.tempMatrix.set(this.displayMatrix);
                    // The matrix is scaled by the ratio of the new level to the previous one,
                    // around the midpoint where the pinch began. Going from 20 to 30 scales by
                    // 1.5, so repeated steps multiply out to zoom / 10 times the default.
                    float scaled = (this.zoom * 1.0f) / this.scaleAtPinchStart;
                    this.tempMatrix.postScale(scaled, scaled, this.pinchFocusX, this.pinchFocusY);
                    this.displayMatrix.set(this.tempMatrix);
                    if (this.zoom == 10) {
                        this.displayMatrix.set(this.defaultMatrix);
                        this.displayMatrix.invert(this.inverseMatrix);
                    }
                    this.displayMatrix.invert(this.inverseMatrix);
                    redraw(null, false);
                    // The current level becomes the base for the next move, so each event applies
                    // only its own step.
                    this.scaleAtPinchStart = this.zoom;
                    this.lastTouchX = x;
                    this.lastTouchY = y;
                    return;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                default:
                    return;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A second finger switches to pinch (mode 3) and records the starting spacing,
                    // the focus point and the zoom level that later moves are measured against.
                    this.host.interactionMode = 3;
                    this.pinchStartSpacing = spacing(event);
                    midpoint(this.startMidPoint, event);
                    this.pinchFocusX = this.startMidPoint.x;
                    this.pinchFocusY = this.startMidPoint.y;
                    this.scaleAtPinchStart = this.zoom;
                    return;
                case MotionEvent.ACTION_POINTER_UP:
                    // Lifting a finger goes back to panning.
                    this.host.interactionMode = 4;
                    int pointerIndex = event.getActionIndex();
                    if (pointerIndex != 0) {
                        return;
                    }
                    // getX and getY are already view coordinates.
                    int otherX = (int) event.getX(1);
                    int otherY = (int) event.getY(1);
                    // When pointer 0 is the one lifted, the baseline moves to pointer 1, which
                    // keeps tracking. The next pan delta then starts from the finger that remains
                    // instead of jumping.
                    this.lastTouchX = otherX;
                    this.lastTouchY = otherY;
                    return;
            }
        }
        if (this.host.interactionMode == 6) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                default:
                    return;
                case MotionEvent.ACTION_UP:
                    // Lifting the finger ends colour picking: the sampled colour goes to both the
                    // host and the engine, colour mode is set to 1, and message 254 is sent after
                    // 250 ms.
                    this.host.setEyedropperMode(false);
                    this.host.brushColor = this.brushColor;
                    this.host.painting.brushColor = this.host.brushColor;
                    this.host.painting.colorMode = 1;
                    this.mUiHandler.sendEmptyMessageDelayed(254, 250L);
                    return;
                case MotionEvent.ACTION_MOVE:
                    // Each move resamples the colour and repaints only the cursor area.
                    updateCursor(x, y);
                    drawFrame();
                    return;
            }
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        try {
            handleTouch(event);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        } catch (Error e) {
            e.printStackTrace();
            return true;
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
    }

    /**
     * Paints the painting onto the surface, under the surfaceHolder lock shared with drawFrame. A
     * non-null region is in painting coordinates and limits both the locked area and the painting
     * drawn; null repaints everything. An empty region or a missing bitmap draws nothing.
     */
    public final void redraw(Rect region, boolean clearFirst) {
        synchronized (this.surfaceHolder) {
            Bitmap bitmap;
            try {
                bitmap = this.painting.paintingBitmap;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            if (bitmap == null) {
                return;
            }
            if (region != null && region.isEmpty()) {
                return;
            }
            Canvas canvas = null;
            try {
                if (region != null) {
                    if (!this.displayMatrix.isIdentity()) {
                        this.dirtyRectF.set(region);
                        this.displayMatrix.mapRect(this.dirtyRectF);
                        // The mapped screen rectangle is truncated, with left and top moved in by
                        // one pixel. The caller's region is then grown by 2 px in place, so the
                        // painting drawn through the clip reaches past its edges.
                        this.dirtyRect.left = ((int) this.dirtyRectF.left) + 1;
                        this.dirtyRect.right = (int) this.dirtyRectF.right;
                        this.dirtyRect.top = ((int) this.dirtyRectF.top) + 1;
                        this.dirtyRect.bottom = (int) this.dirtyRectF.bottom;
                        inflateRect(region);
                    } else {
                        // With an identity matrix, painting and screen coordinates match, so the
                        // region is used as-is.
                        this.dirtyRect.set(region);
                    }
                    canvas = this.surfaceHolder.lockCanvas(this.dirtyRect);
                    canvas.save();
                    canvas.clipRect(this.dirtyRect);
                    canvas.setMatrix(this.displayMatrix);
                    if (clearFirst) {
                        this.painting.drawFull(canvas);
                    } else {
                        this.painting.draw(canvas, region, false);
                    }
                    canvas.restore();
                } else {
                    canvas = this.surfaceHolder.lockCanvas();
                    canvas.save();
                    // Clear the background when the painting does not cover the whole view
                    if (this.painting.width != getWidth() || this.painting.height != getHeight() || clampToBounds(this.displayMatrix, this.translationBuffer)) {
                        canvas.drawARGB(255, 0, 0, 0);
                    }
                    canvas.setMatrix(this.displayMatrix);
                    if (clearFirst) {
                        this.painting.drawFull(canvas);
                    } else {
                        this.painting.draw(canvas, null, false);
                    }
                    canvas.restore();
                }
                int mode = this.host.interactionMode;
                // The zoom overlay appears only while panning or pinching, on top of the freshly
                // drawn painting.
                if (mode == 4 || mode == 3) {
                    drawInfoBar(canvas);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            } finally {
                // The canvas is posted in finally, so a failure while drawing still releases the
                // lock on the surface.
                if (canvas != null) {
                    try {
                        this.surfaceHolder.unlockCanvasAndPost(canvas);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.i(this.tag, "On surfaceChanged");
        redraw(null, false);
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        Log.i(this.tag, "On surfaceCreated");
        int w = getWidth();
        int h = getHeight();
        // The eyedropper cursor starts at the centre of the new surface.
        this.cursorX = w / 2;
        this.cursorY = h / 2;
        redraw(null, false);
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        try {
            // Playback on the host is stopped when the surface goes away; a failure there is
            // printed and ignored.
            this.host.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
