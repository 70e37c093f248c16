/*
 * Keeps the ordered drawable ids for a paint screen's toolbar and hands them out by position, in
 * the manner of a list adapter. getCount gives the array length and getItem boxes the id at a
 * position. The constructor picks the set once from the mode, and the field is final, so the set
 * never changes afterwards.
 */
package toolbar;

import android.app.Activity;

import com.daltalor.studio.kaleidomagic.R;

/**
 * The paint screens' toolbar icons: mode 0 is Master's set, any other mode the Mystery set.
 */
public final class MenuIconAdapter {
    public final Activity context;
    public final int[] icons;

    public MenuIconAdapter(Activity activity) {
        // With no mode given, mode 1 is used, so this constructor always gets the ten-icon set.
        this(activity, 1);
    }

    public MenuIconAdapter(Activity activity, int mode) {
        this.context = activity;
        if (mode == 0) {
            // Eleven icons: the same ten as the other set, with the kaleido icon placed right
            // after the colour button.
            icons = new int[]{R.drawable.btn_new, R.drawable.btn_brush, R.drawable.btn_color, R.drawable.paint_icon_kaleido,
                    R.drawable.btn_eraser, R.drawable.btn_undo, R.drawable.btn_redo, R.drawable.btn_eyedropper,
                    R.drawable.btn_movie, R.drawable.btn_save, R.drawable.btn_share};
        } else {
            icons = new int[]{R.drawable.btn_new, R.drawable.btn_brush, R.drawable.btn_color, R.drawable.btn_eraser,
                    R.drawable.btn_undo, R.drawable.btn_redo, R.drawable.btn_eyedropper, R.drawable.btn_movie,
                    R.drawable.btn_save, R.drawable.btn_share};
        }
    }

    public int getCount() {
        return icons.length;
    }

    /** The drawable id that dispatchToolbarIcon matches. */
    public Object getItem(int position) {
        // A position outside 0 to getCount()-1 throws ArrayIndexOutOfBoundsException.
        return Integer.valueOf(icons[position]);
    }
}
