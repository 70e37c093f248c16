/*
 * Robolectric tests for the painting engine on the master-mode screen. They cover kaleidoscope
 * copies and mirror codes, the undo and redo history, a second-finger undo, the eyedropper and
 * pinch zoom. Strokes are fed to the PaintView as finger events, and the results are read from the
 * engine's bitmap by comparing pixels with the background sampled in setUp. The twoFingers helper
 * builds the two-pointer events used for the gestures.
 */
package engine;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.daltalor.studio.kaleidomagic.R;
import com.daltalor.studio.paintorcore.prirafen.PaintView;
import com.daltalor.studio.prirafen.master.KaleidoMasterPrirafen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static support.Screens.start;
import static support.Screens.stroke;
import static support.Screens.touch;

@RunWith(RobolectricTestRunner.class)
public class PaintEngineTest {
    KaleidoMasterPrirafen activity;
    PaintEngine engine;
    float cx;
    float cy;
    int background;

    @Before
    public void setUp() {
        activity = start(KaleidoMasterPrirafen.class, "Master Mode");
        engine = activity.painting;
        cx = engine.width / 2f;
        cy = engine.height / 2f;
        // Pixel (1, 1) is sampled before anything is drawn, and painted treats any other colour as
        // paint.
        background = engine.paintingBitmap.getPixel(1, 1);
    }

    boolean painted(double x, double y) {
        // Coordinates are rounded to the nearest pixel and used directly as bitmap coordinates, so
        // this is valid only while painting and bitmap coordinates match.
        return engine.paintingBitmap.getPixel((int) Math.round(x), (int) Math.round(y)) != background;
    }

    /** Whether the painting is coloured at radius r, angle degrees around the centre. */
    boolean paintedAt(double degrees, double r) {
        // Angles start at the +x axis. Because bitmap y grows downward, they turn clockwise on
        // screen: for example, 90 degrees at r 62 is the point (cx, cy + 62).
        double a = Math.toRadians(degrees);
        return painted(cx + r * Math.cos(a), cy + r * Math.sin(a));
    }

    @Test
    public void strokeIsRepeatedAsNineMirroredCopiesAndUndoRedoByToolbar() {
        assertEquals(37, engine.kaleidoBrush);
        // The 4-pixel stroke runs from radius 60 to 64, so radius 62 samples its middle.
        stroke(activity.paintView, cx + 60, cy, cx + 64, cy);
        // 9 copies 40 degrees apart, each with its mirror image: every 20 degrees on the circle.
        for (int k = 0; k < 18; k++) {
            assertTrue("copy at " + 20 * k, paintedAt(20 * k, 62));
            // At radius 62, 10 degrees is about 10.8 px of arc, which is further than the short
            // stroke reaches, so the midpoints between copies stay background.
            assertFalse("gap at " + (20 * k + 10), paintedAt(20 * k + 10, 62));
        }
        // The centre stays unpainted because every copy lies on the circle, not on the axis.
        assertFalse(painted(cx, cy));
        assertFalse(engine.isSaved);

        activity.dispatchToolbarIcon(R.drawable.btn_undo);
        assertFalse(paintedAt(0, 62));
        assertFalse(paintedAt(180, 62));
        // The bottom toolbar button tagged 215 brings back all 18 copies that the undo removed.
        activity.onClickToolbar(toolbarButton("215"));
        for (int k = 0; k < 18; k++) {
            assertTrue(paintedAt(20 * k, 62));
        }
    }

    android.view.View toolbarButton(String tag) {
        // Buttons are looked up by their string tag inside the bottom toolbar, not by resource id.
        return activity.findViewById(R.id.paint_toolbar_bottom).findViewWithTag(tag);
    }

    @Test
    public void mirrorCodesCopyAcrossOneAxisOnly() {
        // Code 2 copies the stroke across the vertical axis through the centre only: (cx + 41, cy
        // - 30) gains (cx - 41, cy - 30) but nothing below the centre.
        engine.kaleidoBrush = 2;
        stroke(activity.paintView, cx + 40, cy - 30, cx + 42, cy - 30);
        assertTrue(painted(cx + 41, cy - 30));
        assertTrue(painted(cx - 41, cy - 30));
        assertFalse(painted(cx + 41, cy + 30));
        // Code 3 copies across the horizontal axis instead: y cy - 60 becomes cy + 60, and x keeps
        // its side.
        engine.kaleidoBrush = 3;
        stroke(activity.paintView, cx + 40, cy - 60, cx + 42, cy - 60);
        assertTrue(painted(cx + 41, cy + 60));
        assertFalse(painted(cx - 41, cy - 60));
    }

    @Test
    public void historyKeepsMaxEntriesAndANewStrokeEndsRedo() {
        // Code 0 draws no copies, so each stroke stays at the spot where it was drawn.
        engine.kaleidoBrush = 0;
        engine.maxHistory = 2;
        stroke(activity.paintView, 20, 20, 24, 20);
        stroke(activity.paintView, 20, 60, 24, 60);
        stroke(activity.paintView, 20, 100, 24, 100);
        // Three strokes with a limit of 2 leave only the last two in the history.
        assertEquals(2, engine.history.size());
        // Two undos succeed, taking back the strokes at y 100 and y 60, and a third returns null.
        assertTrue(engine.undo() != null && engine.undo() != null);
        assertNull(engine.undo());
        // The oldest stroke was trimmed from the history, so it can no longer be taken back.
        assertTrue(painted(22, 20));
        assertFalse(painted(22, 60));

        // Redo returns the area it redrew, which contains the stroke at y 60.
        Rect redone = engine.redo();
        assertTrue(redone.contains(22, 60));
        assertTrue(painted(22, 60));
        stroke(activity.paintView, 60, 140, 64, 140);
        // Drawing a new stroke empties the redo count, so the stroke at y 100 cannot come back.
        assertEquals(0, engine.redoCount);
        assertNull(engine.redo());
        assertFalse(painted(22, 100));
    }

    @Test
    public void quickSecondFingerUndoesTheLastStroke() {
        engine.kaleidoBrush = 0;
        stroke(activity.paintView, 20, 20, 24, 20);
        touch(activity.paintView, MotionEvent.ACTION_DOWN, 100, 100);
        // The pointer index is shifted into the action's index bits, so pointer 1 is the finger
        // that goes down.
        activity.paintView.onTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 150));
        assertFalse(painted(22, 20));
        // The stroke in progress is finished, kept and saved.
        touch(activity.paintView, MotionEvent.ACTION_UP, 104, 100);
        // savePainting writes the engine held by fileManager, so the engine is set there first.
        activity.fileManager.painting = engine;
        assertTrue(activity.fileManager.savePainting());
        // A new engine is created only so the saved file can be loaded into it and compared.
        PaintEngine saved = new PaintEngine(activity);
        assertTrue(activity.fileManager.loadPainting(saved, engine.name));
        assertEquals(1, saved.strokes.size());
        assertTrue(painted(102, 100));
        assertNotEquals(background, saved.paintingBitmap.getPixel(102, 100));
    }

    @Test
    public void eyedropperPicksTheColourUnderTheCursor() {
        engine.kaleidoBrush = 0;
        // Full pressure makes the stroke the exact green. Switching the brush to red afterwards
        // shows that the picked green came from the pixel, not from the current brush.
        engine.brushPressure = 255;
        engine.brushColor = 0xFF00C000;
        stroke(activity.paintView, 100, 100, 110, 100);
        engine.brushColor = 0xFFFF0000;
        activity.onClickToolbar(toolbarButton("217"));
        // The button tagged 217 puts the screen in interaction mode 6, and lifting the finger
        // below returns it to mode 1.
        assertEquals(6, activity.interactionMode);
        // The cursor is drawn 70 density units above the finger.
        float below = activity.paintView.cursorOffset * activity.paintView.density;
        // The finger sits one cursor offset below y 100, so the cursor it controls is on the green
        // stroke at (105, 100).
        touch(activity.paintView, MotionEvent.ACTION_MOVE, 105, 100 + below);
        touch(activity.paintView, MotionEvent.ACTION_UP, 105, 100 + below);
        assertEquals(1, activity.interactionMode);
        assertEquals(0xFF00C000, activity.brushColor);
        assertEquals(0xFF00C000, engine.brushColor);
    }

    @Test
    public void pinchZoomsInAndMenuResetsTheView() {
        PaintView view = activity.paintView;
        // Menu item 100 sets up the two-finger gesture used here. Item 110, below, restores mode
        // 1, zoom 10 and the default matrix.
        activity.onOptionsItemSelected(new RoboMenuItem(100));
        touch(view, MotionEvent.ACTION_DOWN, 100, 200);
        view.onTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200));
        // A slow pinch: 4 px more spacing a move still adds up to a step.
        for (int i = 1; i <= 3; i++) {
            // The finger gap grows from 100 to 104, 108 and 112. Three 4-px moves together raise
            // the zoom from 10 to 11.
            view.onTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 100 - 2 * i, 200 + 2 * i));
        }
        assertEquals(11, view.zoom);
        // A gap of 140 is a large jump, which takes the zoom past 11 and the matrix scale past 1.
        view.onTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 80, 220));
        assertTrue(view.zoom > 11);
        float[] values = new float[9];
        view.displayMatrix.getValues(values);
        assertTrue(values[Matrix.MSCALE_X] > 1.0f);
        // The view lies 40 px down the screen. The first finger lifts; the other one, moved
        // 10 px down, pans the view by 10 px.
        view.offsetTopAndBottom(40);
        // No pointer index is shifted in, so index 0, the finger at y 80, lifts and the finger at
        // y 220 stays down.
        view.onTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP, 80, 220));
        float y = values[Matrix.MTRANS_Y];
        float x = values[Matrix.MTRANS_X];
        // touch adds the view's 40-px offset, so the remaining finger moves from 220 to 230 in
        // painting terms. The translation changes in y by 10 only.
        touch(view, MotionEvent.ACTION_MOVE, 100, 230);
        view.displayMatrix.getValues(values);
        assertEquals(x, values[Matrix.MTRANS_X], 0.01f);
        assertEquals(y + 10, values[Matrix.MTRANS_Y], 0.01f);
        // Painting strokes are not drawn while zooming.
        assertEquals(0, engine.strokes.size());

        activity.onOptionsItemSelected(new RoboMenuItem(110));
        assertEquals(1, activity.interactionMode);
        assertEquals(10, view.zoom);
        assertEquals(view.defaultMatrix, view.displayMatrix);
    }

    /** Two fingers at x 100 and y1, y2 (painting = screen coordinates here). */
    MotionEvent twoFingers(int action, float y1, float y2) {
        // Both pointers sit at x 100 with ids 0 and 1. Their coordinates are passed raw, without
        // the view's screen location.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 100;
            coords[i].y = i == 0 ? y1 : y2;
        }
        // The trailing arguments set meta and button state 0, x and y precision 1, and device,
        // edge flags, source and flags 0.
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
