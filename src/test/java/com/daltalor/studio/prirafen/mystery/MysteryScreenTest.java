/*
 * Robolectric tests for the mystery-mode screen. They draw with synthetic finger strokes and tap
 * the menu grid and toolbar, then check the painting's strokes, pixels, brush settings and
 * dialogs. Each test gets a fresh activity from the field initialisers. The toolbar is reached
 * through icon, which opens the top menu bar before clicking a button in its row.
 */
package com.daltalor.studio.prirafen.mystery;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;

import com.daltalor.studio.kaleidomagic.R;

import engine.PaintEngine;
import engine.Stroke;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import storage.SaveLoadTest;
import support.Screens;

@RunWith(RobolectricTestRunner.class)
public class MysteryScreenTest {
    /**
     * JUnit builds a new test instance for each test method, so these initialisers start a
     * separate activity and engine for every test.
     */
    KaleidoMysteryPrirafen a = Screens.start(KaleidoMysteryPrirafen.class, "Mystery Mode");
    PaintEngine p = a.painting;

    /** Taps MENU, then the toolbar icon. */
    void icon(int res) {
        a.menuToggle.performClick();
        // The row's buttons are clicked only after the toggle has made the bar visible, so a
        // failed toggle stops the test here rather than clicking a hidden view.
        assertTrue(a.topMenuBar.isShown());
        ((ViewGroup) a.menuRow.findViewWithTag(res)).getChildAt(0).performClick();
    }

    @Test
    public void gridTapSetsTheNextStrokesMode() {
        Screens.stroke(a.paintView, 20, 20, 40, 20);
        // With no grid choice made yet, a stroke takes brush mode 37.
        assertEquals(37, ((Stroke) p.strokes.get(0)).kaleido);
        assertEquals(8, a.menuBar.getNumColumns());
        // In an 8-column grid, position 9 is row 1, column 1 (counting from 0), and it selects
        // mode 3 for the next stroke.
        a.menuBar.performItemClick(null, 9, 9);
        Screens.stroke(a.paintView, 20, 60, 40, 60);
        assertEquals(3, ((Stroke) p.strokes.get(1)).kaleido);
        Bitmap b = p.paintingBitmap;
        // Mode 3 copies the stroke across the horizontal middle: a stroke at y 60 also appears at
        // height - 60.
        assertNotEquals(Color.BLACK, b.getPixel(30, p.height - 60));
        // There is no left-right copy, so the pixel at width - 30 stays black.
        assertEquals(Color.BLACK, b.getPixel(p.width - 30, 60));
    }

    @Test
    public void brushSettingsSavedOnPauseRestoreOnRestart() {
        ActivityController<KaleidoMysteryPrirafen> c = Screens.launch(KaleidoMysteryPrirafen.class, "Mystery Mode");
        // Kid mode set to true is read back below as brushMode 2.
        c.get().setBrushColorAndKidMode(Color.BLUE, true);
        // Pausing stores the brush settings, and the second activity started afterwards reads them
        // on start-up.
        c.pause();
        PaintEngine q = Screens.start(KaleidoMysteryPrirafen.class, "Mystery Mode").painting;
        assertEquals(Color.BLUE, q.brushColor);
        assertEquals(2, q.brushMode);
    }

    @Test
    public void menuToolbarEraserNewUndoAndSave() throws Exception {
        icon(R.drawable.btn_eraser);
        // The eraser uses style 112, a size of 100 density units scaled to pixels, and the
        // background colour as its brush colour.
        assertEquals(112, p.brushStyle);
        assertEquals((int) (100 * a.screenDensity), p.brushSize, 0);
        assertEquals(a.backgroundColor, p.brushColor);
        Screens.stroke(a.paintView, 20, 20, 40, 20);
        // With only an eraser stroke drawn, New clears the strokes without a dialog. The next New,
        // on the empty painting, does show one.
        icon(R.drawable.btn_new);
        assertFalse(p.hasStrokes());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        icon(R.drawable.btn_new);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // The reset clears the recorded dialog, so the null check after the next New sees only
        // dialogs raised from here on.
        ShadowAlertDialog.reset();
        Screens.stroke(a.paintView, 20, 20, 40, 20);
        icon(R.drawable.btn_undo);
        // Undoing the stroke still leaves the painting marked unsaved.
        assertFalse(p.isSaved);
        icon(R.drawable.btn_new);
        // New on this painting marks it saved and shows no dialog.
        assertTrue(p.isSaved);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Screens.stroke(a.paintView, 20, 20, 40, 20);
        icon(R.drawable.btn_save);
        SaveLoadTest.yes(a);
        // Confirming the save dialog gives the painting a name as well as the saved flag.
        assertTrue(p.isSaved && p.name != null);
        // Running four seconds of queued main-looper work lets the top menu bar hide again.
        Screens.idle(4000);
        assertFalse(a.topMenuBar.isShown());
    }
}
