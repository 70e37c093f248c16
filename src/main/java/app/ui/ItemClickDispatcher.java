/*
 * Turns a tap on the kaleido grid into a kaleido setting on the hosting activity. The activity is
 * cast to the type its mode names, so a mode that does not match the activity throws
 * ClassCastException.
 */
package app.ui;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.daltalor.studio.prirafen.KaleidoPrirafen;
import com.daltalor.studio.prirafen.master.KaleidoMasterPrirafen;
import com.daltalor.studio.prirafen.mystery.KaleidoMysteryPrirafen;

import grid.KaleidoGridAdapter;

/**
 * A tap on the kaleido mode grid; mode 0 serves Master, 1 Mystery and any other KaleidoPrirafen.
 */
public final class ItemClickDispatcher implements AdapterView.OnItemClickListener {
    public final Activity activity;
    public final int mode;

    public ItemClickDispatcher(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The grid position indexes KaleidoGridAdapter.codes, so the grid's item order must match
        // that array.
        int code = KaleidoGridAdapter.codes[position];
        switch (mode) {
            case 0: {
                KaleidoMasterPrirafen master = (KaleidoMasterPrirafen) activity;
                master.kaleidoBrush = code;
                // The code is stored both on the activity and on its painting engine so the two
                // stay in step.
                master.painting.kaleidoBrush = code;
                return;
            }
            case 1: {
                KaleidoMysteryPrirafen mystery = (KaleidoMysteryPrirafen) activity;
                mystery.brushKaleido = code;
                mystery.painting.kaleidoBrush = code;
                return;
            }
            // Other modes pass the entry's id from KaleidoGridAdapter.ids rather than its code.
            default:
                ((KaleidoPrirafen) activity).setKaleidoMode(KaleidoGridAdapter.ids[position]);
        }
    }
}
