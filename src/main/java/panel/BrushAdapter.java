/*
 * Feeds the brush panel a fixed list of five BrushItem entries. getItem gives the brush id at a
 * position. getView inflates brush_icon and shows the locked image for entries whose lockState is
 * 1.
 */
package panel;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.daltalor.studio.kaleidomagic.R;

import brush.BrushListener;

/**
 * The brush panel: the free styles, the eraser (112) and one locked category 4 brush.
 */
public final class BrushAdapter extends BaseAdapter {
    public final Activity context;
    /**
     * Only the 401 entry is category 4, so it alone starts with lockState 1 and the locked icon.
     * The first three ids come from BrushListener.STYLES.
     */
    public final BrushItem[] items = {
            new BrushItem(BrushListener.STYLES[0], 1), new BrushItem(BrushListener.STYLES[1], 1),
            new BrushItem(BrushListener.STYLES[2], 1), new BrushItem(112, 2), new BrushItem(401, 4)};

    public BrushAdapter(Activity activity) {
        this.context = activity;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return Integer.valueOf(items[position].brushId);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are, and the image is set on every bind, so a reused
        // row never keeps another entry's lock icon.
        if (convertView == null) {
            convertView = context.getLayoutInflater().inflate(R.layout.brush_icon, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.brush_icon);
        icon.setImageResource(items[position].lockState == 1 ? R.drawable.brush_locked : R.drawable.brush_icon);
        return convertView;
    }
}
