/*
 * Shows the saved paintings as a grid of thumbnails, followed by a fixed set of extra entries, and
 * sizes and loads a banner ad. onCreate builds the layout, the thumbnail FileManager and the ad.
 * On every resume the activity frees the old bitmaps, reloads the list through the FileManager and
 * rebuilds the grid adapter. onDestroy frees the bitmaps and drops the shared references. Tapping
 * a thumbnail either opens the full gallery at that index with a shared-element transition, or
 * hands an extra entry to ExtraItemHandler.
 */
package app.gallery;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.daltalor.studio.gallery.KaleidoGalleryActivity;
import com.daltalor.studio.gallery.KaleidoThumbnailActivity;
import com.daltalor.studio.kaleidomagic.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.BaseAdView;

import data.Painting;

import extras.ExtraItemHandler;

import device.DeviceCheck;

import settings.AppState;

import storage.FileManager;

import screen.ScreenUtils;

import java.util.ArrayList;

public abstract class BaseGalleryActivity extends Activity {
    public RelativeLayout adsContainer;
    public RecyclerView albumList;
    /**
     * Request codes for the extra grid entries, in display order; the adapter counts one extra
     * cell per code, and a tap on extra cell k uses code k.
     */
    public static final int[] requestCodes = {100, 109, 106, 114};
    public int columnCount;
    public int columnWidth;
    public int rowHeight;
    public FileManager thumbnailManager;
    public int selectedIndex;
    public ThumbnailAdapter adapter;
    public TextView titleView;
    public View emptyView;
    /**
     * Raw list of Painting objects, shared by reference with the adapter's items, so clearing or
     * reloading it changes what the grid shows.
     */
    public ArrayList paintings = new ArrayList<>();

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The view's tag holds its adapter position; positions below the painting count are paintings,
     * and the rest index into requestCodes. Example: with 5 paintings, position 6 gives offset 1
     * and request code 109.
     */
    public void onClickThumbnail(View view) {
        int position = (Integer) view.getTag();
        // The same transition name is passed to makeSceneTransitionAnimation below, which links
        // this thumbnail to the screen being opened.
        view.setTransitionName("transition_gallery");
        if (position < paintings.size()) {
            // Needs the concrete activity to be a KaleidoThumbnailActivity; the cast throws
            // ClassCastException otherwise.
            final KaleidoThumbnailActivity activity = (KaleidoThumbnailActivity) this;
            Intent intent = new Intent();
            intent.setClass(activity, KaleidoGalleryActivity.class);
            intent.putExtra("paint_index", position);

            ActivityOptions options = ActivityOptions
                    .makeSceneTransitionAnimation(activity, view, "transition_gallery");
            // start the new activity
            activity.startActivity(intent, options.toBundle());
        } else {
            // Items after the paintings are the extra entries
            position = position - this.paintings.size();
            int requestCode = requestCodes[position];
            ExtraItemHandler galleryIntent = new ExtraItemHandler();
            galleryIntent.open(this, requestCode);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (DeviceCheck.getMarket(this).compareTo("GOOGLE_MARKET") == 0) {
            // Full screen applies only for the Google market.
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.drawing_thumbnail);
        emptyView = findViewById(R.id.no_images);
        titleView = findViewById(R.id.thumbnail_view_title);

        thumbnailManager = new FileManager(this);
        adsContainer = findViewById(R.id.gallery_ads_container);
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        // The screen height in dp picks the banner height: above 720 dp it is 90 dp, otherwise 50,
        // plus 2 dp, then scaled back to pixels. Example: 1280 px at density 2.0 is 640 dp, so 52
        // dp gives 104 px.
        float dpHeight = outMetrics.heightPixels / density;

        int height = 90;
        if ((int) dpHeight > 720) {
            height = 90;
        } else {
            height = 50;
        }

        RelativeLayout.LayoutParams adsParams = (RelativeLayout.LayoutParams) adsContainer.getLayoutParams();
        height += 2;
        adsParams.height = (int) (height * density);
        adsContainer.setLayoutParams(adsParams);

        BaseAdView adView = findViewById(R.id.ad);
        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        adView.loadAd(requestBuilder.build());
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Bitmaps are recycled before the list is dropped; the null and isRecycled checks skip
        // entries that were never loaded or are already freed.
        for (Painting painting : (ArrayList<Painting>) paintings) {
            if (painting.bitmap != null && !painting.bitmap.isRecycled()) {
                painting.bitmap.recycle();
                painting.bitmap = null;
            }
        }

        // release runs before the reference is cleared, and nothing here may use thumbnailManager
        // afterwards.
        thumbnailManager.release();
        thumbnailManager = null;
        paintings = null;
        adapter = null;
        System.gc();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        emptyView.setVisibility(View.GONE);
        // Each resume recycles the previous bitmaps, empties the list and refills it from storage,
        // so paintings added or deleted in other screens show up.
        for (Painting painting : (ArrayList<Painting>) this.paintings) {
            if (painting.bitmap != null && !painting.bitmap.isRecycled()) {
                painting.bitmap.recycle();
                painting.bitmap = null;
            }
        }

        this.paintings.clear();
        thumbnailManager.loadPaintings(paintings);
        titleView.setText(paintings.size() + " Painting");
        albumList = findViewById(R.id.albums);

        // The column count comes from numColumns in the gallery style, defaulting to 3 when the
        // style does not set it.
        TypedArray typedArray = obtainStyledAttributes(R.style.PaintingThumbnailGallery, new int[]{android.R.attr.numColumns, android.R.attr.padding});
        columnCount = typedArray.getInt(0, 3);
        typedArray.recycle();
        AppState.columnCount = columnCount;
        // Each column's width leaves 4 px gaps around and between columns, using integer division.
        // Example: 1080 px and 3 columns give (1080 - 16) / 3 = 354.
        columnWidth = AppState.columnWidth = (ScreenUtils.getScreenWidth(this) - ((columnCount + 1) * 4)) / columnCount;

        if (AppState.squareCells) {
            rowHeight = columnWidth;
        } else {
            rowHeight = (int) (columnWidth * 1.0f);
        }

        AppState.columnCount = columnCount;
        RecyclerView.LayoutManager layoutManager = new StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL);
        albumList.setLayoutManager(layoutManager);
        // A new adapter is built on every resume and receives the same list object, so it sees the
        // freshly loaded paintings.
        adapter = new ThumbnailAdapter();
        adapter.thumbnailLoader = thumbnailManager;
        adapter.extraIds = requestCodes;
        adapter.items = this.paintings;
        adapter.itemWidth = columnWidth;
        adapter.itemHeight = rowHeight;
        albumList.setAdapter(adapter);

        // Counts only paintings, not extra entries, so the empty view appears when no painting is
        // stored even though the extra cells still show.
        int count = adapter.items.size();
        if (count == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }

        // Keeps the selection at or below the last index; with no paintings it becomes -1.
        selectedIndex = Math.min(count - 1, selectedIndex);
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        Log.i("GalleryPicker", "onStop");
        super.onStop();
    }

}
