/*
 * Drives a Master Mode screen through its share and movie toolbar icons. The share test checks
 * that a blank painting starts nothing, and that after a stroke each save format sends a chooser
 * around an ACTION_SEND. That intent carries a content Uri from the app's provider and has a
 * matching share file written to disk. The movie test replays a drag, pauses it and clamps its
 * speed, then stops it, and then plays it through to the end. Finally it saves the painting and
 * reopens it with the Movie Paint action.
 */
package app.prirafen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.daltalor.studio.kaleidomagic.R;
import com.daltalor.studio.prirafen.master.KaleidoMasterPrirafen;

import engine.PaintEngine;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import storage.SaveLoadTest;
import support.Screens;

@RunWith(RobolectricTestRunner.class)
public class ShareAndMovieTest {
    @Test
    public void shareSendsProviderUri() {
        KaleidoMasterPrirafen a = Screens.start(KaleidoMasterPrirafen.class, "Master Mode");
        a.dispatchToolbarIcon(R.drawable.btn_share);
        // With nothing drawn, sharing starts no activity.
        assertNull(shadowOf(a).getNextStartedActivity());
        Screens.stroke(a.paintView, 20, 20, 80, 60);
        for (int f = 1; f <= 2; f++) {
            a.saveFormat = f;
            // Zeroing lastShareTime lets this share through; the repeat share at the end of the
            // iteration comes straight after and must start nothing.
            a.lastShareTime = 0;
            a.dispatchToolbarIcon(R.drawable.btn_share);
            Intent chooser = shadowOf(a).getNextStartedActivity();
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(f == 1 ? "image/jpeg" : "image/png", send.getType());
            assertEquals("content", uri.getScheme());
            assertEquals(a.getPackageName() + ".provider", uri.getAuthority());
            // Format 1 writes kaleidoo.jpg and format 2 kaleidoo.png in the file manager's share
            // directory, and the file must not be empty.
            assertTrue(new File(a.fileManager.shareDir, f == 1 ? "kaleidoo.jpg" : "kaleidoo.png").length() > 0);
            a.dispatchToolbarIcon(R.drawable.btn_share);
            assertNull(shadowOf(a).getNextStartedActivity());
        }
    }

    /**
     * Polls up to 500 times, sleeping 10 ms and running queued main-looper work each time, which
     * is about five seconds of wall time; it fails if the condition is still false.
     */
    static void until(KaleidoMasterPrirafen a, java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            Screens.idle(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void movieReplaysStrokes() throws Exception {
        KaleidoMasterPrirafen a = Screens.start(KaleidoMasterPrirafen.class, "Master Mode");
        PaintEngine p = a.painting;
        // A diagonal drag of 40 points stepping 5 right and 3 down from (10,10); at step 9 it
        // passes (55,37), the pixel checked later.
        Screens.touch(a.paintView, MotionEvent.ACTION_DOWN, 10, 10);
        for (int i = 1; i < 40; i++) {
            Screens.touch(a.paintView, MotionEvent.ACTION_MOVE, 10 + i * 5, 10 + i * 3);
        }
        Screens.touch(a.paintView, MotionEvent.ACTION_UP, 200, 130);
        a.dispatchToolbarIcon(R.drawable.btn_movie);
        a.findViewById(R.id.playback_pause).performClick();
        Thread t = p.playerThread;
        // After movie then pause, the screen is in interaction mode 2 and the engine in play state
        // 2, with its player thread still running.
        assertTrue(a.interactionMode == 2 && p.playState == 2 && t.isAlive());
        // Twelve fast-forward taps leave the speed at maxMovieSpeed, not past it; twelve backward
        // taps likewise leave it at 1.
        for (int i = 0; i < 12; i++) {
            a.findViewById(R.id.playback_fastforward).performClick();
        }
        assertEquals(p.maxMovieSpeed, p.movieSpeed);
        for (int i = 0; i < 12; i++) {
            a.findViewById(R.id.playback_fastbackward).performClick();
        }
        assertEquals(1, p.movieSpeed);
        a.findViewById(R.id.playback_stop).performClick();
        // Stop ends the player thread, returns the screen to mode 1 and hides the playback bar.
        assertFalse(t.isAlive());
        assertEquals(1, a.interactionMode);
        assertEquals(View.GONE, a.playbackBar.getVisibility());

        a.dispatchToolbarIcon(R.drawable.btn_movie);
        t = p.playerThread;
        a.findViewById(R.id.playback_pause).performClick();
        a.findViewById(R.id.playback_play).performClick();
        // Play after pause resumes the same thread instead of starting a new one.
        assertSame(t, p.playerThread);
        assertEquals(1, p.playState);
        until(a, () -> a.interactionMode == 1);
        // Once replay reaches its end, the screen is back in mode 1 and the play state is 4.
        assertEquals(4, p.playState);
        assertNotEquals(Color.BLACK, p.exportBitmap.getPixel(55, 37)); // on the stroke
        // The corner the drag never reached stays black in the exported frame.
        assertEquals(Color.BLACK, p.exportBitmap.getPixel(0, 0));

        // savePainting writes whatever painting the file manager holds, so it is pointed at this
        // engine first.
        a.fileManager.painting = p;
        a.fileManager.savePainting();
        // Opening the saved painting with the Movie Paint action starts in mode 2, and the screen
        // finishes itself once replay is done.
        KaleidoMasterPrirafen m = SaveLoadTest.paint("Movie Paint", p.name);
        assertEquals(2, m.interactionMode);
        until(m, m::isFinishing);
    }
}
