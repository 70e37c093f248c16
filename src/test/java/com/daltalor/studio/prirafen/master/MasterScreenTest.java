/*
 * Exercises the Master screen through its tagged toolbar buttons and options menu ids, with
 * helpers to draw a fixed stroke, sample its midpoint, pick menu items and get the latest dialog.
 * It covers the kaleido and brush panels, the eraser, and new-canvas and background choices. It
 * also covers the pro dialog, share, and opening a photo or a missing file as the canvas. The last
 * test covers shake-to-clear, which listens to the accelerometer only while switched on and
 * resumed, and only above a threshold.
 */
package com.daltalor.studio.prirafen.master;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;

import com.daltalor.studio.kaleidomagic.R;

import engine.Stroke;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static support.Screens.*;

@RunWith(RobolectricTestRunner.class)
public class MasterScreenTest {
    ActivityController<KaleidoMasterPrirafen> c;
    KaleidoMasterPrirafen a;

    @Before
    public void setUp() {
        // A new Master Mode screen for each test; the shake test calls this again after adding a
        // sensor.
        c = launch(KaleidoMasterPrirafen.class, "Master Mode");
        a = c.get();
    }

    /**
     * Toolbar buttons are found by string tags on the window's decor view.
     */
    void click(String tag) {
        a.getWindow().getDecorView().findViewWithTag(tag).performClick();
    }

    Stroke draw() {
        // Draws from (20,20) to (60,60), so (40,40), the point pixel() reads, lies on the stroke.
        stroke(a.paintView, 20, 20, 60, 60);
        return (Stroke) a.painting.strokes.get(a.painting.strokes.size() - 1);
    }

    int pixel() {
        return a.painting.paintingBitmap.getPixel(40, 40);
    }

    void menu(int id) {
        // Feeds a fake menu item with that id straight to the screen's menu handler.
        a.onOptionsItemSelected(new RoboMenuItem(id));
    }

    AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void kaleidoPanelPicksTheNextStrokesCode() {
        // Tag 213 toggles the kaleido panel; grid item 8 then gives the next stroke code 2.
        click("213");
        assertTrue(a.kaleidoPanel.isShown());
        click("213");
        assertFalse(a.kaleidoPanel.isShown());
        click("213");
        a.kaleidoGrid.performItemClick(null, 8, 8);
        assertEquals(2, draw().kaleido);
    }

    @Test
    public void brushButtonCyclesThenPickerAppliesFreeBrushOnly() {
        // The first three brush taps step the style through 53, 133 and 256; the fourth opens the
        // brush panel.
        for (int style : new int[]{53, 133, 256}) {
            click("211");
            assertEquals(style, a.painting.brushStyle);
        }
        click("211");
        assertTrue(a.brushPanel.isShown());
        // Picking child 1 sets style 133 and closes the panel.
        a.brushGrid.getChildAt(1).performClick();
        assertEquals(133, a.painting.brushStyle);
        assertFalse(a.brushPanel.isShown());
        // After menu item 60, picking child 4 leaves the style at 133 but still closes the panel.
        menu(60);
        a.brushGrid.getChildAt(4).performClick();
        assertEquals(133, a.painting.brushStyle);
        assertFalse(a.brushPanel.isShown());
    }

    @Test
    public void eraserCoversStrokesAndBrushIconRestoresTheColour() {
        draw();
        // Tag 218 is the eraser here: style 112, pressure 65, size of 30 times the screen density,
        // painted in the background colour.
        click("218");
        Stroke s = draw();
        assertEquals(112, s.style);
        assertEquals(65, a.brushPressure);
        assertEquals(a.backgroundColor, pixel());
        assertEquals((int) (a.screenDensity * 30), (int) a.painting.brushSize);
        // Tapping the brush button again brings back the brush colour.
        click("211");
        assertEquals(a.brushColor, draw().paint.getColor());
    }

    @Test
    public void newPaintingClearsOrAsks() {
        // New on a blank canvas clears without asking; with an unsaved stroke it asks and keeps
        // the stroke; once isSaved is set it clears to white.
        click("208");
        assertTrue(a.painting.isBlank());
        assertNull(dialog());
        draw();
        click("208");
        assertTrue(dialog().isShowing());
        assertFalse(a.painting.isBlank());
        a.painting.isSaved = true;
        click("208");
        assertTrue(a.painting.isBlank());
        assertEquals(Color.WHITE, pixel());
    }

    @Test
    public void backgroundDialogBlackStartsBlackCanvas() {
        click("208");
        draw();
        // Menu item 40 offers background choices; item 1 gives a blank black canvas, and no other
        // dialog has been shown.
        menu(40);
        shadowOf(dialog()).clickOnItem(1);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(a.painting.isBlank());
        assertEquals(Color.BLACK, pixel());
    }

    @Test
    public void proInfoDownloadOpensStorePage() {
        // Menu item 20 shows one dialog whose positive button, once posted work runs, starts an
        // ACTION_VIEW intent.
        menu(20);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void shareMenuStartsChooserForPainting() {
        // Menu item 50 shares nothing while blank; after a stroke it starts a chooser and leaves
        // no dialog showing.
        menu(50);
        assertNull(shadowOf(a).getNextStartedActivity());
        draw();
        menu(50);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertFalse(dialog().isShowing());
    }

    /**
     * Writes a 40x30 PNG of one colour into the cache directory and returns its file Uri.
     */
    Uri png(String name, int color) throws Exception {
        File file = new File(a.getCacheDir(), name);
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    KaleidoMasterPrirafen photo(Uri uri) {
        Intent intent = new Intent(a, KaleidoMasterPrirafen.class).setAction("Doodle On Photo").setData(uri);
        // Replaces the screen under test with one started by the Doodle On Photo action on the
        // Uri, then idles so loading completes.
        a = Robolectric.buildActivity(KaleidoMasterPrirafen.class, intent).setup().get();
        idle(1000);
        return a;
    }

    @Test
    public void photoBecomesTheCanvasAndPickReplacesIt() throws Exception {
        photo(png("a.png", Color.BLUE));
        // The canvas takes the photo's 40x30 size and pixels, and the stored background colour is
        // white.
        assertEquals(40, a.painting.width);
        assertEquals(30, a.painting.height);
        assertEquals(Color.BLUE, a.painting.paintingBitmap.getPixel(20, 15));
        assertEquals(Color.WHITE, a.getPreferences(0).getInt("background-color", 0));
        click("208");
        // On the photo screen, new starts a picker for a result; a result code of -1 (RESULT_OK)
        // with a new image replaces the canvas.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(pick, -1, new Intent().setData(png("b.png", Color.GREEN)));
        assertEquals(Color.GREEN, a.painting.paintingBitmap.getPixel(20, 15));
    }

    @Test
    public void badPhotoShowsFailureOnBlankCanvas() {
        // A missing file shows the fail_load message and leaves a blank canvas as wide as the
        // paint view.
        photo(Uri.fromFile(new File(a.getCacheDir(), "none.png")));
        assertEquals(a.getString(R.string.fail_load), shadowOf(dialog()).getMessage().toString());
        assertTrue(a.painting.isBlank());
        assertEquals(a.paintView.getWidth(), a.painting.width);
    }

    void shake(float g) {
        // Sends one accelerometer reading straight to the detector's listener, with g times 9.81
        // on the z axis.
        a.shakeDetector.listener.onSensorChanged(SensorEventBuilder.newBuilder()
                .setSensor(a.shakeDetector.sensor).setValues(new float[]{0, 0, g * 9.81f}).build());
    }

    @Test
    public void shakeToClearListensOnlyWhileOnAndResumed() {
        SensorManager sm = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // setUp runs again so the new screen sees the accelerometer just added.
        setUp();
        SensorEventListener l = a.shakeDetector.listener;
        // Menu item 136 turns shake-to-clear on; pausing unregisters the listener and resuming
        // registers it again.
        menu(136);
        assertTrue(shadowOf(sm).hasListener(l));
        c.pause();
        assertFalse(shadowOf(sm).hasListener(l));
        c.resume();
        assertTrue(shadowOf(sm).hasListener(l));
        draw();
        // A 2.4 g reading shows nothing; after readings of 2.6 g and 3 g exactly one dialog has
        // been shown.
        shake(2.4f);
        assertNull(dialog());
        shake(2.6f);
        shake(3);
        assertTrue(dialog().isShowing());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // Picking 136 again turns it off and unregisters the listener.
        menu(136);
        assertFalse(shadowOf(sm).hasListener(l));
    }
}
