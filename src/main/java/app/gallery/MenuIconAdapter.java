/*
 * Supplies the gallery action menu, where each row shows one icon with its label. Each item is the
 * icon's drawable id, which GalleryMenuClickListener compares against to pick the action.
 */
package app.gallery;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltalor.studio.kaleidomagic.R;

public final class MenuIconAdapter extends BaseAdapter {
    public final Activity context;
    /**
     * menuIcons and menuLabels are parallel arrays, so index i of one must match index i of the
     * other; getCount uses only the length of menuIcons.
     */
    public final int[] menuIcons = {R.drawable.gallery_delete, R.drawable.paint_icon_share, R.drawable.gallery_replay, R.drawable.gallery_edit};
    public final int[] menuLabels = {R.string.gallery_delete, R.string.gallery_share, R.string.gallery_replay, R.string.gallery_edit};

    public MenuIconAdapter(Activity activity)
    {
        this.context = activity;
    }

    @Override
    public final int getCount()
    {
        return this.menuIcons.length;
    }

    @Override
    public final Object getItem(int position)
    {
        return Integer.valueOf(this.menuIcons[position]);
    }

    @Override
    public final long getItemId(int position)
    {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater layoutInflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Reused rows skip inflation but still have their icon and label reset for the new
        // position.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.gallery_menu_icon, null);
        }
        ImageView imageView = (ImageView)convertView.findViewById(R.id.gallery_menu_icon);
        TextView textView = (TextView)convertView.findViewById(R.id.gallery_menu_icon_text);
        textView.setText(this.menuLabels[position]);
        // If the image fails to load, even with OutOfMemoryError, the error is logged and the row
        // is returned without the image.
        try {
            imageView.setImageResource(menuIcons[position]);
        } catch (OutOfMemoryError | Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }
}
