/*
 * Checks what the Master screen keeps in its preferences: brush colour, size and kaleido code
 * survive a pause into a new screen. It also checks that session time is added to rather than
 * overwritten on each stop, and that play_number goes up by one on each destroy.
 */
package com.daltalor.studio.prirafen.master;

import android.content.SharedPreferences;
import android.graphics.Color;

import engine.PaintEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static support.Screens.*;

@RunWith(RobolectricTestRunner.class)
public class MasterPreferencesTest {
    /**
     * A new screen is launched for each test instance.
     */
    ActivityController<KaleidoMasterPrirafen> c = launch(KaleidoMasterPrirafen.class, "Master Mode");
    KaleidoMasterPrirafen a = c.get();

    @Test
    public void brushSettingsSavedOnPauseRestoreIntoNewScreen() {
        a.brushColor = Color.BLUE;
        a.brushSize = 12;
        // Grid item 0 is code 17.
        a.kaleidoGrid.performItemClick(null, 0, 0);
        // Pausing alone is enough for the next screen to see these settings.
        c.pause();
        PaintEngine e = start(KaleidoMasterPrirafen.class, "Master Mode").painting;
        assertEquals(Color.BLUE, e.brushColor);
        assertEquals(12, e.brushSize, 0);
        assertEquals(17, e.kaleidoBrush);
    }

    @Test
    public void sessionTimeAddsUpAndPlayCountIsStoredOnDestroy() {
        SharedPreferences p = a.getPreferences(0);
        c.pause().stop();
        assertTrue(p.getLong("sesstion-time", 0) > 0);
        // Seeding 100000 and restarting shows that the next stop adds to the stored time instead
        // of replacing it.
        p.edit().putLong("sesstion-time", 100000).commit();
        c.restart();
        c.stop().destroy();
        assertTrue(p.getLong("sesstion-time", 0) >= 100000);
        // Each destroy adds one to play_number, whether or not the screen was restarted.
        assertEquals(1, p.getInt("play_number", 0));
        launch(KaleidoMasterPrirafen.class, "Master Mode").pause().stop().destroy();
        assertEquals(2, p.getInt("play_number", 0));
    }
}
