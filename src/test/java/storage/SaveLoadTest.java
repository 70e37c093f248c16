/*
 * Robolectric tests for saving, loading and deleting paintings on the master-mode screen. The
 * paint helpers start the activity with an explicit intent and idle through start-up. The yes
 * helper confirms a dialog and polls isSaving until the background save ends. The tests check the
 * files written to paintingDir, loading by name and through an activity result, and the failure
 * dialog shown for a missing file.
 */
package storage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;

import app.prirafen.BasePaintActivity;
import com.daltalor.studio.kaleidomagic.R;
import com.daltalor.studio.prirafen.master.KaleidoMasterPrirafen;

import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import support.Screens;

@RunWith(RobolectricTestRunner.class)
public class SaveLoadTest {
    public static KaleidoMasterPrirafen paint(String action, String name) {
        // The name travels as the paint_name extra and may be null for a new painting.
        return paint(new Intent(action).putExtra("paint_name", name));
    }

    static KaleidoMasterPrirafen paint(Intent i) {
        // Setting the class makes the intent explicit, so the action only tells the activity what
        // to do.
        i.setClass(RuntimeEnvironment.getApplication(), KaleidoMasterPrirafen.class);
        KaleidoMasterPrirafen a = Robolectric.buildActivity(KaleidoMasterPrirafen.class, i).setup().get();
        Screens.idle(1000);
        return a;
    }

    /** Taps the dialog's positive button and waits (bounded) for the save to end. */
    public static void yes(BasePaintActivity a) throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // i == 0 forces at least one pass before isSaving is read, in case the save has not
        // started yet. The loop stops after 300 passes of 10 ms of looper time plus a 10 ms sleep.
        for (int i = 0; i < 300 && (i == 0 || a.isSaving); i++) {
            Screens.idle(10);
            Thread.sleep(10);
        }
        assertFalse(a.isSaving);
    }

    @Test
    public void saveDialogsSave() throws Exception {
        KaleidoMasterPrirafen a = paint("Master Mode", null);
        Screens.stroke(a.paintView, 20, 20, 80, 60);
        a.dispatchToolbarIcon(R.drawable.btn_save);
        yes(a);
        // Each saved painting is stored as two files in paintingDir: its name plus .png and plus
        // .stk.
        String n = a.fileManager.paintingDir + a.painting.name;
        assertTrue(a.painting.isSaved && new File(n + ".png").exists() && new File(n + ".stk").exists());
        ShadowAlertDialog.reset();
        a.dispatchToolbarIcon(R.drawable.btn_save);
        // Saving a painting that is already saved shows no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        Screens.stroke(a.paintView, 30, 30, 90, 70);
        a.dispatchToolbarIcon(R.drawable.btn_new);
        // New on a painting with unsaved strokes asks first, and confirming leaves a blank
        // painting.
        yes(a);
        assertTrue(a.painting.isBlank());
        Screens.stroke(a.paintView, 30, 30, 90, 70);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        yes(a);
        assertTrue(a.isFinishing());
        // Four files are two saved paintings, each a .png and a .stk.
        assertEquals(4, new File(a.fileManager.paintingDir).list().length);
    }

    @Test
    public void savedPhotoPaintingLoadsBackAndDeletesWhole() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap photo = Bitmap.createBitmap(120, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(f)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The photo is passed as the intent's data URI with the Doodle On Photo action, so the
        // painting starts on a 120×100 blue image.
        KaleidoMasterPrirafen a = paint(new Intent("Doodle On Photo", Uri.fromFile(f)));
        Screens.stroke(a.paintView, 20, 20, 80, 60);
        a.painting.brushColor = Color.GREEN;
        a.painting.kaleidoBrush = 2;
        Screens.stroke(a.paintView, 40, 90, 70, 30);
        a.fileManager.painting = a.painting;
        assertTrue(a.fileManager.savePainting());

        KaleidoMasterPrirafen b = paint("Edit Paint", a.painting.name);
        KaleidoMasterPrirafen c = paint("Master Mode", null);
        // Request code 2 with result -1, the value of RESULT_OK, loads the painting named in the
        // file_name extra. This is the second load path, beside Edit Paint by name.
        c.onActivityResult(2, -1, new Intent().putExtra("file_name", a.painting.name));
        for (KaleidoMasterPrirafen x : new KaleidoMasterPrirafen[] {b, c}) {
            assertEquals(2, x.painting.strokes.size());
            // sameAs compares every pixel, so both loaded copies must match the saved painting
            // exactly.
            assertTrue(x.painting.paintingBitmap.sameAs(a.painting.paintingBitmap));
        }
        b.dispatchToolbarIcon(R.drawable.btn_undo);
        assertEquals(1, b.painting.strokes.size());
        // After the undo, the corner still shows the photo's blue, so the background came back
        // with the loaded painting.
        assertEquals(Color.BLUE, b.painting.paintingBitmap.getPixel(1, 1));
        a.fileManager.deletePainting(a.painting.name);
        // Deleting by name removes both of the painting's files, leaving the folder empty.
        assertEquals(0, new File(a.fileManager.paintingDir).list().length);
    }

    @Test
    public void missingFileFailsToLoad() {
        KaleidoMasterPrirafen b = paint("Edit Paint", "missing");
        // Loading a name with no files shows the fail_load message, and the screen falls back to a
        // blank painting as wide as the view.
        assertEquals(b.getString(R.string.fail_load), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(b.painting.isBlank());
        assertEquals(b.paintView.getWidth(), b.painting.paintingBitmap.getWidth());
    }
}
