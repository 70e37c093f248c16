/*
 * Checks the home screen's three buttons. Master and Mystery start their paint screens with the
 * mode name as the intent action and show no interstitial. Pro sends request code 121 to the
 * shared ad manager and starts no activity.
 */
package com.daltalor.studio.preface;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.daltalor.studio.kaleidomagic.R;
import com.daltalor.studio.prirafen.master.KaleidoMasterPrirafen;
import com.daltalor.studio.prirafen.mystery.KaleidoMysteryPrirafen;

import ads.AdManager;
import app.ui.PrefaceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrefaceTest {
    @Test
    public void buttonsStartTheModesAndProAsksForAnAd() {
        KaleidoPreface home = Robolectric.setupActivity(KaleidoPreface.class);
        // The ad manager is a static held by PrefaceActivity, so it is read from there rather than
        // from the home screen.
        AdManager ads = PrefaceActivity.adManager;
        home.findViewById(R.id.button_master).performClick();
        Intent i = shadowOf(home).getNextStartedActivity();
        assertEquals(KaleidoMasterPrirafen.class.getName(), i.getComponent().getClassName());
        assertEquals("Master Mode", i.getAction());
        home.findViewById(R.id.button_mystery).performClick();
        i = shadowOf(home).getNextStartedActivity();
        assertEquals(KaleidoMysteryPrirafen.class.getName(), i.getComponent().getClassName());
        assertEquals("Mystery Mode", i.getAction());
        // Launching both modes has not shown an interstitial.
        assertEquals(0, ads.interstitialCount);
        home.findViewById(R.id.button_pro).performClick();
        assertEquals(121, (int) ads.requestCodes.get(ads.requestCodes.size() - 1));
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
