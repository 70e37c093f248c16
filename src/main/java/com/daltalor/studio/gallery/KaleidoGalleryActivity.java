/*
 * FileManager loads the saved paintings into a list, and each painting's PNG is shown in a
 * DrawingGallery beside an icon-menu grid. Both views send clicks to GalleryMenuClickListener,
 * with mode 1 for the gallery and 0 for the menu. selectedIndex tracks the shown painting and is
 * clamped by refreshViews. openPainting starts the master paint screen to edit or replay a
 * painting by name. On destroy, cached thumbnails are recycled before the file manager is
 * released.
 */
package com.daltalor.studio.gallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;

import com.daltalor.studio.kaleidomagic.R;
import com.daltalor.studio.paintorcore.gallery.DrawingGallery;
import com.daltalor.studio.prirafen.master.KaleidoMasterPrirafen;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import app.gallery.GalleryMenuClickListener;
import app.gallery.MenuIconAdapter;

import data.Painting;

import storage.FileManager;

import java.util.ArrayList;

/**
 * Full-size gallery of the saved paintings, with an icon menu toggled by tapping a painting.
 */
public class KaleidoGalleryActivity extends Activity {
    public DrawingGallery galleryView;
    public GridView menuView;
    public MenuIconAdapter menuAdapter;
    public FileManager fileManager;
    /**
     * FileManager fills this list of Painting objects; the adapter and recycleThumbnails both read
     * it.
     */
    public ArrayList paintings = new ArrayList<>();
    public int selectedIndex;
    public long lastShareTime;
    public final BaseAdapter galleryAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return paintings.size();
        }

        @Override
        public Object getItem(int position) {
            return paintings.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call builds a new ImageView and decodes the file again from paintingDir + name
            // + ".png". If the file cannot be decoded, decodeFile yields null and the item shows
            // empty.
            ImageView imageView = new ImageView(KaleidoGalleryActivity.this);
            String name = ((Painting) paintings.get(position)).name;
            imageView.setImageBitmap(BitmapFactory.decodeFile(fileManager.paintingDir + name + ".png"));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
            return imageView;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.drawing_gallery);
        fileManager = new FileManager(this);
        // The list is filled before the gallery gets its adapter, so the first layout already
        // counts every painting.
        fileManager.loadPaintings(paintings);

        galleryView = (DrawingGallery) findViewById(R.id.gallery);
        galleryView.galleryActivity = this;
        galleryView.setAdapter(galleryAdapter);
        galleryView.setOnItemClickListener(new GalleryMenuClickListener(this, 1));
        menuView = (GridView) findViewById(R.id.gallery_menu);
        menuAdapter = new MenuIconAdapter(this);
        menuView.setAdapter(menuAdapter);
        menuView.setOnItemClickListener(new GalleryMenuClickListener(this, 0));

        // The launching intent picks the first painting shown, defaulting to index 0; the value is
        // not clamped here.
        selectedIndex = getIntent().getIntExtra("paint_index", 0);
        galleryView.setSelection(selectedIndex);
        setMenuVisible(false);

        ((AdView) findViewById(R.id.ad)).loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Thumbnails are recycled while the file manager is still open, and it is released last.
        recycleThumbnails();
        fileManager.release();
    }

    public void setMenuVisible(boolean visible) {
        menuView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * When reload is true, thumbnails are recycled and the list is read again from storage.
     * Setting the adapter again makes the gallery rebuild from the new list. Either way the index
     * is then taken from the gallery's current position.
     */
    public void refresh(boolean reload) {
        if (reload) {
            recycleThumbnails();
            paintings.clear();
            fileManager.loadPaintings(paintings);
            galleryView.setAdapter(galleryAdapter);
        }
        selectedIndex = galleryView.getSelectedItemPosition();
        refreshViews();
    }

    /**
     * Clamps selectedIndex into the list. With 3 paintings, 5 becomes 2 and -1 becomes 0.
     */
    public void refreshViews() {
        galleryAdapter.notifyDataSetChanged();
        // With no paintings this leaves -1, which the menu treats as no selection.
        selectedIndex = Math.min(Math.max(selectedIndex, 0), paintings.size() - 1);
        if (paintings.isEmpty()) {
            setMenuVisible(false);
        }
    }

    /**
     * Edit and replay differ only in the intent action. The painting goes by name, so index must
     * lie within the list or get throws.
     */
    public void openPainting(int index, boolean edit) {
        Intent intent = new Intent();
        intent.setAction(edit ? "Edit Paint" : "Movie Paint");
        intent.setClass(this, KaleidoMasterPrirafen.class);
        intent.putExtra("paint_name", ((Painting) paintings.get(index)).name);
        startActivity(intent);
    }

    private void recycleThumbnails() {
        // Only live bitmaps are recycled, and each reference is cleared, so a later call such as
        // onDestroy after refresh skips them.
        for (Painting painting : (ArrayList<Painting>) paintings) {
            if (painting.bitmap != null && !painting.bitmap.isRecycled()) {
                painting.bitmap.recycle();
                painting.bitmap = null;
            }
        }
    }
}
