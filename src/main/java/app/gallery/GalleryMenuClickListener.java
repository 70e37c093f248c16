/*
 * Routes taps in the gallery screen by mode: mode 0 reacts to the action menu's icons, and any
 * other mode toggles the menu's visibility. Menu actions apply to the gallery's currently selected
 * item. Delete asks for confirmation through a dialog wired to GalleryDialogClickListener, and
 * edit and replay both call openPainting with a different flag. Share sends the painting's PNG
 * file through a chooser, at most once every five seconds.
 */
package app.gallery;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import androidx.core.content.FileProvider;

import com.daltalor.studio.gallery.KaleidoGalleryActivity;
import com.daltalor.studio.kaleidomagic.R;

import data.Painting;

import storage.FileManager;

import java.io.File;

public final class GalleryMenuClickListener implements AdapterView.OnItemClickListener {
    public final int mode;
    public final KaleidoGalleryActivity activity;

    public GalleryMenuClickListener(KaleidoGalleryActivity galleryActivity, int mode) {
        this.mode = mode;
        this.activity = galleryActivity;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        switch (mode) {
            default: {
                boolean menuVisible = false;
                KaleidoGalleryActivity galleryActivity = this.activity;
                if (galleryActivity.menuView.getVisibility() == View.VISIBLE) {
                    menuVisible = true;
                }
                galleryActivity.setMenuVisible(!menuVisible);
                return;
            }
            case (0): {
                // The menu adapter's items are drawable ids, so the action is chosen by comparing
                // against those ids rather than by position.
                int iconId = (Integer) this.activity.menuAdapter.getItem(position);
                int selectedPosition = this.activity.galleryView.getSelectedItemPosition();
                // -1 means the gallery has no selection, and the tap is then ignored.
                if (selectedPosition != -1) {
                    KaleidoGalleryActivity activity = this.activity;
                    // The dialog listener reads selectedIndex, so it is stored before the dialog
                    // is shown.
                    activity.selectedIndex = selectedPosition;
                    if (iconId == R.drawable.gallery_delete) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(R.string.gallery_delete_title);
                        // The positive button uses mode 1, which deletes; the negative button uses
                        // mode 0, which only cancels.
                        builder.setMessage(R.string.gallery_delete_msg).setCancelable(true).setPositiveButton(R.string.gallery_delete_yes, new GalleryDialogClickListener(activity, 1)).setNegativeButton(R.string.gallery_delete_no, new GalleryDialogClickListener(activity, 0));
                        builder.create().show();
                        return;
                    }
                    if (iconId == R.drawable.gallery_edit) {
                        this.activity.openPainting(selectedPosition, true);
                        return;
                    }
                    if (iconId == R.drawable.gallery_replay) {
                        this.activity.openPainting(selectedPosition, false);
                        return;
                    }
                    if (iconId == R.drawable.paint_icon_share) {
                        long currentTime = System.currentTimeMillis();
                        long lastShareTime = this.activity.lastShareTime;
                        // Ignore repeated share taps within five seconds
                        if (currentTime - lastShareTime >= 5000) {
                            // The time is recorded before the share is attempted, so a failed
                            // share still blocks another one for five seconds.
                            this.activity.lastShareTime = System.currentTimeMillis();
                            FileManager fileManager = this.activity.fileManager;
                            String name = ((Painting) this.activity.paintings.get(selectedPosition)).name;
                            // The path is built by plain string concatenation, so paintingDir must
                            // already end with a separator.
                            File imageFile = new File(fileManager.paintingDir + name + ".png");
                            // The authority must match a FileProvider declared for the app, and
                            // the file must sit under one of its configured paths, or
                            // getUriForFile throws.
                            Uri uri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", imageFile);
                            try {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_SEND);
                                intent.setType("image/png");
                                intent.putExtra(Intent.EXTRA_STREAM, uri);
                                // Lets the app picked from the chooser read the content URI
                                // without needing its own storage permission.
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                activity.startActivity(Intent.createChooser(intent, "Share Painting"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return;
                    }
                }
                return;
            }
        }
    }
}
