/*
 * Fills the kaleido mode grid with one ImageView per icon. Two parallel arrays tie each position
 * to an icon and a mode code. getItem returns the drawable id rather than the code, so a caller
 * that wants the mode must index codes with the clicked position.
 */
package grid;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.daltalor.studio.kaleidomagic.R;

/**
 * The kaleido mode grid: each icon and, at the same index, the kaleido code it selects (the
 * values of KaleidoPrirafen.setKaleidoMode).
 */
public final class KaleidoGridAdapter extends BaseAdapter {
    public static final int[] ids = {R.drawable.fan_5, R.drawable.fan_6, R.drawable.fan_button_8,
            R.drawable.kaleido_button_4, R.drawable.kaleido_button_5, R.drawable.kaleido_button_6,
            R.drawable.kaleido_button_8, R.drawable.kaleido_button_9, R.drawable.kaleido_button_horiz,
            R.drawable.kaleido_button_verti};
    /**
     * Must keep the same length and order as ids. Position 8 gives 2, the left-right mirror, and
     * position 9 gives 3, the top-bottom mirror, as kaleidoMatrices draws them.
     */
    public static final int[] codes = {17, 18, 19, 32, 33, 34, 36, 37, 2, 3};
    public final Context context;

    public KaleidoGridAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return ids.length;
    }

    @Override
    public Object getItem(int position) {
        return Integer.valueOf(ids[position]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is already an ImageView, and its icon is replaced
        // on every call.
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        view.setImageResource(ids[position]);
        return view;
    }
}
