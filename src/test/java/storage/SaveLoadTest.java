package storage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;

import com.daltalor.studio.kaleidomagic.R;
import com.daltalor.studio.prirafen.master.KaleidoMasterPrirafen;

import g1.Stroke;
import java.io.DataOutputStream;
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
        Intent i = new Intent(RuntimeEnvironment.getApplication(), KaleidoMasterPrirafen.class);
        KaleidoMasterPrirafen a = Robolectric.buildActivity(KaleidoMasterPrirafen.class, i.setAction(action).putExtra("paint_name", name)).setup().get();
        Screens.idle(1000);
        return a;
    }

    /** Taps the dialog's positive button and waits (bounded) for the save to end. */
    static void yes(KaleidoMasterPrirafen a) throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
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
        String n = a.fileManager.paintingDir + a.painting.name;
        assertTrue(a.painting.isSaved && new File(n + ".png").exists() && new File(n + ".stk").exists());
        ShadowAlertDialog.reset();
        a.dispatchToolbarIcon(R.drawable.btn_save);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        Screens.stroke(a.paintView, 30, 30, 90, 70);
        a.dispatchToolbarIcon(R.drawable.btn_new);
        yes(a);
        assertTrue(a.painting.isBlank());
        Screens.stroke(a.paintView, 30, 30, 90, 70);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        yes(a);
        assertTrue(a.isFinishing());
        assertEquals(4, new File(a.fileManager.paintingDir).list().length);
    }

    @Test
    public void savedPaintingLoadsBack() {
        KaleidoMasterPrirafen a = paint("Master Mode", null);
        a.painting.backgroundColor = Color.BLUE;
        a.painting.applyBackgroundColor();
        Screens.stroke(a.paintView, 20, 20, 80, 60);
        a.painting.brushColor = Color.GREEN;
        a.painting.brushSize = 21;
        a.painting.kaleidoBrush = 2;
        Screens.stroke(a.paintView, 40, 90, 70, 30);
        a.fileManager.painting = a.painting;
        assertTrue(a.fileManager.savePainting());

        KaleidoMasterPrirafen b = paint("Edit Paint", a.painting.name);
        KaleidoMasterPrirafen c = paint("Master Mode", null);
        c.onActivityResult(2, -1, new Intent().putExtra("file_name", a.painting.name));
        for (KaleidoMasterPrirafen x : new KaleidoMasterPrirafen[] {b, c}) {
            assertEquals(Color.BLUE, x.painting.backgroundColor);
            assertEquals(a.painting.width, x.painting.width);
            assertEquals(a.painting.height, x.painting.height);
            assertEquals(2, x.painting.strokes.size());
            for (int i = 0; i < 2; i++) {
                Stroke s = (Stroke) a.painting.strokes.get(i), t = (Stroke) x.painting.strokes.get(i);
                assertEquals(s.paint.getColor(), t.paint.getColor());
                assertEquals(s.paint.getStrokeWidth(), t.paint.getStrokeWidth(), 0);
                assertEquals(s.kaleido, t.kaleido);
                assertEquals(s.points.size(), t.points.size());
                assertEquals(s.points.get(1).y, t.points.get(1).y, 0);
            }
            g1.TouchPoint p = ((Stroke) a.painting.strokes.get(1)).points.get(1);
            assertTrue(Color.green(x.painting.paintingBitmap.getPixel((int) p.x, (int) p.y)) > 0);
        }
        b.dispatchToolbarIcon(R.drawable.btn_undo);
        assertEquals(1, b.painting.strokes.size());
    }

    @Test
    public void missingOrCorruptFileFailsToLoad() throws Exception {
        KaleidoMasterPrirafen a = paint("Master Mode", null);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(a.fileManager.paintingDir + "bad.stk"))) {
            out.writeInt(1);
            out.writeInt(5);
        }
        for (String name : new String[] {"missing", "bad"}) {
            ShadowAlertDialog.reset();
            KaleidoMasterPrirafen b = paint("Edit Paint", name);
            assertEquals(b.getString(R.string.fail_load), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            assertTrue(b.painting.isBlank());
            assertEquals(b.paintView.getWidth(), b.painting.paintingBitmap.getWidth());
        }
    }
}
