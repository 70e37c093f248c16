/*
 * Runs on a playback thread. It copies the engine's stroke list and starts an export bitmap from
 * the base picture. Each stroke's Path then grows point by point, and each time its
 * kaleido-mirrored form is redrawn into a scratch bitmap and shown over the export bitmap on the
 * surface. A finished stroke is merged into the export bitmap at its own alpha. The engine's
 * playState is the shared control polled by showFrame, and stopPlayback is posted only when every
 * stroke has played, not on stop or interrupt.
 */
package engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.SurfaceHolder;

import app.prirafen.BasePaintActivity;

import java.util.ArrayList;

/**
 * The movie player: replays the painting's strokes, point by point, onto the surface from the
 * base picture up. movieSpeed points are added per frame; playState 2 pauses and 4 stops. When
 * the last stroke is drawn, playback ends through the activity.
 */
public final class MoviePlayer implements Runnable {
    public static final long FRAME_MS = 16;
    public final PaintEngine painting;
    public final SurfaceHolder surfaceHolder;

    public MoviePlayer(PaintEngine painting, SurfaceHolder surfaceHolder) {
        this.painting = painting;
        this.surfaceHolder = surfaceHolder;
    }

    @Override
    public void run() {
        PaintEngine p = painting;
        final BasePaintActivity owner = p.owner;
        // Works on a copy, so strokes added while it plays do not change the loop.
        p.movieStrokes = new ArrayList(p.strokes);
        p.moviePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // A mutable copy, so playback never draws on baseBitmap itself.
        p.exportBitmap = p.baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
        p.exportCanvas = new Canvas(p.exportBitmap);
        // Holds only the stroke in progress, which is drawn again from the start on every frame.
        p.scratchBitmap = Bitmap.createBitmap(p.width, p.height, Bitmap.Config.ARGB_8888);
        Canvas scratch = new Canvas(p.scratchBitmap);
        try {
            for (Object item : p.movieStrokes) {
                Stroke stroke = (Stroke) item;
                p.moviePath = new Path();
                p.moviePaint.setAlpha(stroke.alpha);
                int added = 0;
                for (TouchPoint point : stroke.points) {
                    // added counts the points so far, this one included, so only the first point
                    // starts the path.
                    if (added++ == 0) {
                        p.moviePath.moveTo(point.x, point.y);
                    } else {
                        p.moviePath.lineTo(point.x, point.y);
                    }
                    // A frame is shown every movieSpeed points and always at a stroke's last
                    // point: with speed 3 and 7 points, frames follow points 3, 6 and 7.
                    if (added % p.movieSpeed != 0 && added < stroke.points.size()) {
                        continue;
                    }
                    // The scratch bitmap is cleared first, since the whole path so far is drawn
                    // again.
                    scratch.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR);
                    p.drawKaleido(scratch, p.moviePath, stroke.paint, stroke.kaleido);
                    if (!showFrame()) {
                        return;
                    }
                }
                // The finished stroke is merged once at its alpha, then scratch is erased for the
                // next stroke.
                p.exportCanvas.drawBitmap(p.scratchBitmap, 0, 0, p.moviePaint);
                p.scratchBitmap.eraseColor(Color.TRANSPARENT);
            }
        } catch (InterruptedException e) {
            // An interrupt ends the run without setting playState or posting stopPlayback.
            return;
        }
        // Reached only after every stroke has played; the state is set to stopped before the
        // activity is told on the handler's thread.
        p.playState = 4;
        if (p.handler != null) {
            p.handler.post(new Runnable() {
                @Override
                public void run() {
                    owner.stopPlayback();
                }
            });
        }
    }

    /** Posts the movie frame, waiting while paused; false once playback is stopped. */
    private boolean showFrame() throws InterruptedException {
        // While paused, the state is polled every 50 ms; a stop that arrives during the pause then
        // ends playback.
        while (painting.playState == 2) {
            Thread.sleep(50);
        }
        if (painting.playState == 4) {
            return false;
        }
        // lockCanvas returns null when the surface is not available; that frame is skipped, but
        // the wait below still happens.
        Canvas canvas = surfaceHolder.lockCanvas();
        if (canvas != null) {
            // The black fill covers any part of the surface that the transformed bitmap does not
            // reach.
            canvas.drawColor(Color.BLACK);
            canvas.concat(painting.defaultMatrix);
            canvas.drawBitmap(painting.exportBitmap, 0, 0, null);
            // The stroke in progress uses moviePaint at the stroke's alpha, which is also the
            // alpha used to merge it later.
            canvas.drawBitmap(painting.scratchBitmap, 0, 0, painting.moviePaint);
            surfaceHolder.unlockCanvasAndPost(canvas);
        }
        // About 16 ms between frames, roughly 60 frames a second, plus drawing time.
        Thread.sleep(FRAME_MS);
        return true;
    }
}
