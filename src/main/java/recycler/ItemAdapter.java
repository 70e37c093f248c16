/*
 * An abstract base that only works as a ThumbnailAdapter: its methods cast this to
 * ThumbnailAdapter to read stableIds, itemWidth, itemHeight and items. Positions below
 * items.size() show a saved painting's bitmap, and later positions show the extra_item
 * placeholder. Every cell sends its clicks to the hosting BaseGalleryActivity.
 */
package recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.gallery.BaseGalleryActivity;
import app.gallery.ThumbnailAdapter;

import com.daltalor.studio.kaleidomagic.R;

import data.Painting;

/**
 * Binds ThumbnailAdapter's cells: painting thumbnails, then one placeholder per extra entry.
 */
public abstract class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    public ItemAdapter() {
        // stableIds is a constant, so it is already readable here.
        setHasStableIds(((ThumbnailAdapter) this).stableIds);
    }

    @Override
    public final long getItemId(int position) {
        // Ids equal positions, so with stable ids turned on, an id follows a slot in the grid
        // rather than a particular painting.
        return position;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.thumbnail_item, parent, false);
        view.setOnClickListener(this);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is needed to create
        // one.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ThumbnailAdapter adapter = (ThumbnailAdapter) this;
        ImageView imageView = (ImageView) holder.itemView;
        // The size is applied on each bind, so new and recycled cells alike take the adapter's
        // current itemWidth and itemHeight.
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = adapter.itemWidth;
        params.height = adapter.itemHeight;
        imageView.setLayoutParams(params);
        // BaseGalleryActivity.onClickThumbnail reads the position back from the tag.
        imageView.setTag(Integer.valueOf(position));
        if (position < adapter.items.size()) {
            imageView.setImageBitmap(((Painting) adapter.items.get(position)).bitmap);
        } else {
            imageView.setImageResource(R.drawable.extra_item);
        }
    }

    /**
     * Requires that the cell's context be a BaseGalleryActivity; any other context makes the cast
     * throw.
     */
    @Override
    public final void onClick(View view) {
        ((BaseGalleryActivity) view.getContext()).onClickThumbnail(view);
    }
}
