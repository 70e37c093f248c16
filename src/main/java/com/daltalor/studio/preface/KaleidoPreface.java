/*
 * Start screen whose button handlers open either the master or the mystery painting activity, each
 * with its own intent action. When an ad manager exists and BitmapUtils.isPro() returns true, an
 * interstitial is shown instead and no activity is started. The pro button only hands a fixed code
 * to showAd.
 */
package com.daltalor.studio.preface;

import android.content.Intent;
import android.view.View;

import com.daltalor.studio.prirafen.master.KaleidoMasterPrirafen;
import com.daltalor.studio.prirafen.mystery.KaleidoMysteryPrirafen;

import app.ui.PrefaceActivity;
import util.BitmapUtils;

public class KaleidoPreface extends PrefaceActivity
{



  public void onClickButtonKaleidoMasterMode(View btn)
  {    
    if (adManager != null && BitmapUtils.isPro()) {
      if (adManager != null && BitmapUtils.isPro()) {
        adManager.showInterstitial(this);
      }
    } else {
      Intent i = new Intent();
      i.setAction("Master Mode");
      i.setClass(this, KaleidoMasterPrirafen.class);
      startActivity(i);
    }
    
  }


 
  public void onClickButtonKaleidoMysteryMode(View btn)
  { 
    
    if (adManager != null && BitmapUtils.isPro()) {
      if (adManager != null && BitmapUtils.isPro()) {
        adManager.showInterstitial(this);
      }
    } else {
      Intent i = new Intent();
      i.setAction("Mystery Mode");
      i.setClass(this, KaleidoMysteryPrirafen.class);
      startActivity(i);
    }
  }
  public void onClickProButton(View btn) {
    // The expression evaluates to 121.
    showAd(102+18+1);
  }

}
