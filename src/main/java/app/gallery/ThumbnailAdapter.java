/*
 * Holds the grid's data and cell size. The item count is the number of paintings plus one cell per
 * extra id, so the extra entries come after the paintings, and items must be set before the count
 * is read.
 */
package app.gallery;

import recycler.ItemAdapter;

import storage.FileManager;

import java.util.ArrayList;

public final class ThumbnailAdapter extends ItemAdapter {
    public ArrayList items;
    public FileManager thumbnailLoader;
    public int[] extraIds = new int[0];
    public final boolean stableIds = true;
    public int itemWidth;
    public int itemHeight;

    @Override
    public final int getItemCount() {
        return this.items.size() + this.extraIds.length;
    }

}
