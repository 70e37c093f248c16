/*
 * Tests the kaleido paint screen: the ten-item mode bar, the mapping from mode icons to engine
 * codes, the new-canvas and eraser toolbar icons, and preferences that carry over into a new
 * screen. JUnit builds a new instance for each test, so the field initialisers launch a fresh
 * Master Mode screen every time. The helper icon() clicks a toolbar cell found by its drawable id
 * tag.
 */
package com.daltalor.studio.prirafen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.GridView;

import com.daltalor.studio.kaleidomagic.R;

import engine.PaintEngine;
import engine.Stroke;
import grid.KaleidoGridAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import support.Screens;

@RunWith(RobolectricTestRunner.class)
public class KaleidoPrirafenTest {
    ActivityController<KaleidoPrirafen> c = Screens.launch(KaleidoPrirafen.class, "Master Mode");
    KaleidoPrirafen a = c.get();
    PaintEngine p = a.painting;
    GridView bar = a.findViewById(R.id.kaleidomode_menu_bar);

    /**
     * The toolbar cell is tagged with the icon's drawable id; its first child receives the click.
     */
    void icon(int res) {
        ((ViewGroup) a.menuRow.findViewWithTag(res)).getChildAt(0).performClick();
    }

    @Test
    public void modeBarTapSetsTheNextStrokesMode() {
        // All ten modes fit in one row of the bar.
        assertEquals(10, bar.getAdapter().getCount());
        assertEquals(10, bar.getNumColumns());
        // Bar item 8 gives code 2: a stroke near the left edge also shows up 30 pixels from the
        // right edge, but nothing appears near the bottom.
        bar.performItemClick(null, 8, 8);
        Screens.stroke(a.paintView, 20, 60, 40, 60);
        assertEquals(2, ((Stroke) p.strokes.get(0)).kaleido);
        assertNotEquals(Color.BLACK, p.paintingBitmap.getPixel(p.width - 30, 60));
        assertEquals(Color.BLACK, p.paintingBitmap.getPixel(30, p.height - 60));
    }

    @Test
    public void setKaleidoModeMapsEachIconToItsCode() {
        // The adapter's code table in order; setting each icon's id must put that code into the
        // engine's kaleidoBrush.
        int[] codes = {17, 18, 19, 32, 33, 34, 36, 37, 2, 3};
        assertArrayEquals(codes, KaleidoGridAdapter.codes);
        for (int i = 0; i < codes.length; i++) {
            a.setKaleidoMode(KaleidoGridAdapter.ids[i]);
            assertEquals(codes[i], p.kaleidoBrush);
        }
        // An id that is not a mode icon leaves the last code, 3, in place.
        a.setKaleidoMode(R.drawable.btn_new);
        assertEquals(3, p.kaleidoBrush);
    }

    @Test
    public void newCanvasAsksOnlyForUnsavedWorkAndEraser() {
        icon(R.drawable.btn_new);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Screens.stroke(a.paintView, 20, 60, 40, 60);
        // Running async tasks inline lets the save finish during the idle below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        icon(R.drawable.btn_save);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle(100);
        assertTrue(p.isSaved);
        ShadowAlertDialog.reset();
        // A saved painting gets no dialog on new, and its strokes are still there afterwards.
        icon(R.drawable.btn_new);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(p.hasStrokes());
        Screens.stroke(a.paintView, 20, 90, 40, 90);
        icon(R.drawable.btn_new);
        // Once there is an unsaved stroke, new asks first.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        icon(R.drawable.btn_eraser);
        // The eraser here switches to style 112, a size of 100 times the screen density, and the
        // background colour.
        assertEquals(112, p.brushStyle);
        assertEquals((int) (100 * a.screenDensity), p.brushSize, 0);
        assertEquals(a.backgroundColor, p.brushColor);
    }

    @Test
    public void preferencesKeepBrushColourAndKaleidoMode() {
        // Bar item 1 is code 18.
        bar.performItemClick(null, 1, 1);
        icon(R.drawable.btn_color);
        Intent pick = shadowOf(a).getNextStartedActivity();
        // A colour result with Brush Kid Mode set shows up as brushMode 2 on the next screen.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("color-selected", Color.BLUE).putExtra("Brush Kid Mode", true));
        // Destroying this screen lets a fresh one read back the mode, the colour and the brush
        // mode.
        c.pause().stop().destroy();
        PaintEngine q = Screens.start(KaleidoPrirafen.class, "Master Mode").painting;
        assertEquals(18, q.kaleidoBrush);
        assertEquals(Color.BLUE, q.brushColor);
        assertEquals(2, q.brushMode);
    }
}
