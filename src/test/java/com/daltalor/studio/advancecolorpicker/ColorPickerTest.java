/*
 * Tests how the paint screen and the colour picker hand colours back and forth. The brush test
 * follows the whole round trip. The screen starts the picker with request code 200 and the current
 * colour and alpha, the picker shows them and returns the palette choice, and the returned colour
 * paints the next stroke. The background test feeds request code 300 results straight into
 * onActivityResult and checks what a confirmed choice resets.
 */
package com.daltalor.studio.advancecolorpicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.GridView;

import com.daltalor.studio.kaleidomagic.R;
import com.daltalor.studio.prirafen.master.KaleidoMasterPrirafen;

import engine.Stroke;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static support.Screens.*;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerTest {
    KaleidoMasterPrirafen a;

    @Before
    public void setUp() {
        // Each test gets a fresh Master Mode screen.
        a = start(KaleidoMasterPrirafen.class, "Master Mode");
    }

    @Test
    public void pickedBrushColourDrawsTheNextStroke() {
        // The button tagged 212 opens the picker for a result and passes the brush flag, the brush
        // colour and brushPressure as the alpha.
        a.getWindow().getDecorView().findViewWithTag("212").performClick();
        ShadowActivity.IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(200, sent.requestCode);
        Intent in = sent.intent;
        assertEquals(ColorPickerActivity.class.getName(), in.getComponent().getClassName());
        assertTrue(in.getBooleanExtra("for_brush", false));
        assertEquals(a.brushColor, in.getIntExtra("current_color", 0));
        assertEquals(a.brushPressure, in.getIntExtra("current-alpha", 0));
        ColorPickerActivity p = Robolectric.buildActivity(ColorPickerActivity.class, in).setup().get();
        // The picker combines the colour's low 24 bits with the pressure as the top byte; for
        // example, a pressure of 255 on red gives 0xFFFF0000.
        assertEquals(a.brushColor & 0xFFFFFF | a.brushPressure << 24,
                ((ColorDrawable) p.findViewById(R.id.color_current).getBackground()).getColor());
        ((GridView) p.findViewById(R.id.color_palette)).performItemClick(null, 7, 7);
        assertTrue(p.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        Intent result = shadowOf(p).getResultIntent();
        assertEquals(Color.BLUE, result.getIntExtra("color-selected", 0));
        // Delivering that result to the paint screen sets the colour that the next stroke's paint
        // uses.
        shadowOf(a).receiveResult(in, Activity.RESULT_OK, result);
        stroke(a.paintView, 20, 20, 60, 60);
        assertEquals(Color.BLUE, ((Stroke) a.painting.strokes.get(0)).paint.getColor());
    }

    @Test
    public void backgroundResultStartsNewCanvasAndDropsRecovery() throws Exception {
        // A recovery file is planted in the painting directory so the test can see it removed.
        File recovery = new File(a.fileManager.paintingDir + "recovery.stk");
        assertTrue(recovery.createNewFile());
        stroke(a.paintView, 20, 20, 60, 60);
        Intent result = new Intent().putExtra("color-selected", Color.GREEN);
        // A cancelled result leaves the stroke in place; only RESULT_OK clears the canvas, fills
        // it with the colour, stores background-color and deletes the recovery file.
        a.onActivityResult(300, Activity.RESULT_CANCELED, result);
        assertFalse(a.painting.isBlank());
        a.onActivityResult(300, Activity.RESULT_OK, result);
        assertTrue(a.painting.isBlank());
        assertEquals(Color.GREEN, a.painting.paintingBitmap.getPixel(40, 40));
        assertEquals(Color.GREEN, a.getPreferences(0).getInt("background-color", 0));
        assertFalse(recovery.exists());
    }
}
