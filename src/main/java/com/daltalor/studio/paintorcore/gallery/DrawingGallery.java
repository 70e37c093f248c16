/*
 * A Gallery that turns each fling into one left or right key press, so a fling moves by exactly
 * one item, and then asks the owning activity to refresh. galleryActivity must be assigned before
 * any fling happens, because onFling calls it unconditionally.
 */
package com.daltalor.studio.paintorcore.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.daltalor.studio.gallery.KaleidoGalleryActivity;

/**
 * Customized gallery in which one fling moves by only one item.
 */
public class DrawingGallery extends Gallery  {
    public DrawingGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public KaleidoGalleryActivity galleryActivity;
    
    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        
        // A rightward swipe (end x greater than start x) maps to DPAD_LEFT, which brings the
        // previous item into view.
        boolean goLeft=e2.getX()>e1.getX();
        
        int keyCode=goLeft?KeyEvent.KEYCODE_DPAD_LEFT:KeyEvent.KEYCODE_DPAD_RIGHT;
        
        onKeyDown(keyCode, null);
        
        galleryActivity.refresh(false);
        return true;
    }

   

}
