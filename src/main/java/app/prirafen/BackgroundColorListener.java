package app.prirafen;

import android.content.DialogInterface;
import android.graphics.Color;

/**
 * White or Black becomes the new-canvas colour, and a new painting starts in it.
 */
public final class BackgroundColorListener implements DialogInterface.OnClickListener {
    public final BasePaintActivity activity;
    public final CharSequence[] items;

    public BackgroundColorListener(BasePaintActivity activity, CharSequence[] items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.colorPicker.setColor("Black".contentEquals(items[which]) ? Color.BLACK : Color.WHITE);
        activity.repaint(true);
    }
}
