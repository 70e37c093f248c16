/*
 * Tests the thumbnail list and the full gallery with paintings that save() writes through a paint
 * screen's FileManager. The thumbnail test checks that the empty view gives way to a title and
 * list once files exist, that a row opens the gallery at its index, and that another row goes to
 * the ad manager. The gallery test flings between paintings and toggles the action menu. It then
 * runs share, movie and edit, and finally confirms a delete, checking the file and the selection
 * that remain.
 */
package com.daltalor.studio.gallery;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.PrefaceActivity;
import com.daltalor.studio.prirafen.master.KaleidoMasterPrirafen;
import data.Painting;
import java.io.File;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import storage.FileManager;
import support.Screens;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /** Saves n paintings through the app's FileManager from a started paint screen. */
    static void save(int n) {
        KaleidoMasterPrirafen a = Screens.start(KaleidoMasterPrirafen.class, "Master Mode");
        Screens.stroke(a.paintView, 20, 20, 80, 60);
        FileManager fm = a.fileManager;
        // savePainting writes fm.painting, so it must be set before the loop.
        fm.painting = a.painting;
        for (int i = 0; i < n; i++) {
            // Each pass renames the same engine, so n files p0 to p(n-1) are written from the one
            // stroke.
            a.painting.name = "p" + i;
            assertTrue(fm.savePainting());
        }
    }

    @Test
    public void thumbnailsOpenGalleryAndExtras() {
        ActivityController<KaleidoThumbnailActivity> c = Screens.launch(KaleidoThumbnailActivity.class, null);
        KaleidoThumbnailActivity g = c.get();
        // Before anything is saved the empty view is showing.
        assertEquals(View.VISIBLE, g.emptyView.getVisibility());
        save(2);
        // The pause, resume and idle let the screen pick up the two new files.
        c.pause().resume();
        Screens.idle(100);
        assertEquals(View.GONE, g.emptyView.getVisibility());
        assertEquals("2 Painting", g.titleView.getText().toString());
        RecyclerView list = g.findViewById(com.daltalor.studio.kaleidomagic.R.id.albums);
        // With two paintings the list holds six items; position 1 opens the gallery at index 1 and
        // position 3 records request code 109 with the ad manager.
        assertEquals(6, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(g).getNextStartedActivity();
        assertEquals(KaleidoGalleryActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("paint_index", -1));
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(Integer.valueOf(109), PrefaceActivity.adManager.requestCodes.get(PrefaceActivity.adManager.requestCodes.size() - 1));
    }

    static void fling(KaleidoGalleryActivity g, float x1, float x2) {
        // Builds a down event at x1 and a move event (action 2) at x2, both at y 100, with
        // velocity x2-x1; flinging from 200 to 20 moves to the next painting and 20 to 200 to the
        // previous one.
        g.galleryView.onFling(MotionEvent.obtain(0, 0, 0, x1, 100, 0), MotionEvent.obtain(0, 0, 2, x2, 100, 0), x2 - x1, 0);
        for (int i = 0; i < 100; i++) { // its scroll reposts itself without delay: step the clock
            // Each of the 100 steps moves the fake clock 20 ms, two seconds in all, and runs one
            // queued main-thread task.
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    @Test
    public void galleryMenuActs() {
        save(3);
        Intent in = new Intent(RuntimeEnvironment.getApplication(), KaleidoGalleryActivity.class).putExtra("paint_index", 1);
        KaleidoGalleryActivity g = Robolectric.buildActivity(KaleidoGalleryActivity.class, in).setup().get();
        Screens.idle(1000);
        // The paint_index extra picks the first painting shown.
        assertEquals(1, g.galleryView.getSelectedItemPosition());
        fling(g, 200, 20);
        assertEquals(2, g.galleryView.getSelectedItemPosition());
        fling(g, 20, 200);
        assertEquals(1, g.galleryView.getSelectedItemPosition());
        fling(g, 200, 20);
        // Tapping the selected item shows the action menu; tapping it again hides it.
        g.galleryView.performItemClick(g.galleryView.getSelectedView(), 2, 2);
        assertEquals(View.VISIBLE, g.menuView.getVisibility());
        g.galleryView.performItemClick(g.galleryView.getSelectedView(), 2, 2);
        assertEquals(View.GONE, g.menuView.getVisibility());

        String name = ((Painting) g.paintings.get(2)).name;
        // Menu positions 2 and 3 open the Master screen with these actions and the painting's
        // name; position 1 shares and position 0 deletes.
        String[] actions = {null, null, "Movie Paint", "Edit Paint"};
        for (int i = 1; i < 4; i++) {
            g.menuView.performItemClick(null, i, i);
            Intent next = shadowOf(g).getNextStartedActivity();
            if (i == 1) {
                Uri uri = next.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
                assertEquals(g.getPackageName() + ".provider", uri.getAuthority());
                // A second share straight after the first starts nothing.
                g.menuView.performItemClick(null, 1, 1);
                assertNull(shadowOf(g).getNextStartedActivity());
            } else {
                assertEquals(actions[i], next.getAction());
                assertEquals(name, next.getStringExtra("paint_name"));
                assertEquals(KaleidoMasterPrirafen.class.getName(), next.getComponent().getClassName());
            }
        }
        g.menuView.performItemClick(null, 0, 0);
        // Confirming the delete dialog removes the painting's PNG.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle(1000);
        assertFalse(new File(g.fileManager.paintingDir + name + ".png").exists());
        assertEquals(2, g.paintings.size());
        // Deleting the last of three leaves two, and the selection moves to the new last one at
        // index 1.
        assertEquals(1, g.selectedIndex);
        assertEquals(1, g.galleryView.getSelectedItemPosition());
    }
}
