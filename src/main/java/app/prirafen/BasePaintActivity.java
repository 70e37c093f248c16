/*
 * Base activity for a painting screen. It connects a PaintView surface to a PaintEngine, a
 * FileManager for loading, saving and sharing, an ad banner, a toolbar, an options menu and
 * movie-playback controls, while subclasses fill in preferences, toolbar building, brush setup,
 * sharing preparation and repainting through the abstract hooks at the end. onCreate builds the
 * views, file manager and engine, then creates the UiHandler and posts a delayed startup task, and
 * handleLaunchIntent chooses what to load from the launching intent's action. The interactionMode
 * field is shared by every handler: playback runs only in mode 2, the eyedropper sets 6, the menu
 * can set 3 or 4, and most actions return to 1. Results from picker activities come back through
 * onActivityResult keyed by request codes 2, 100, 200, 300 and 400, and onStart/onStop add each
 * visible session's length to a stored total.
 */
package app.prirafen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.daltalor.studio.advancecolorpicker.ColorPickerActivity;
import com.daltalor.studio.kaleidomagic.R;
import com.daltalor.studio.paintorcore.prirafen.PaintView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import brush.BrushListener;
import device.DeviceCheck;
import engine.MoviePlayer;
import engine.PaintEngine;
import engine.PaintLayer;
import menu.MenuHolder;
import panel.ColorPicker;
import storage.FileManager;
import storage.SaveAsyncTask;
import storage.SaveTask;
import toolbar.MenuIconAdapter;
import util.BitmapUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.URL;

public abstract class BasePaintActivity extends Activity implements View.OnClickListener, View.OnKeyListener {
    /**
     * Total visible time in milliseconds across sessions. onStart loads it from preferences and
     * onStop adds the current session to it and writes it back.
     */
    public static long sessionDuration;
    public MenuHolder menuHolder;
    public LinearLayout topMenuBar;
    public TableRow menuRow;
    public ImageView menuToggle;
    public ImageView tipsIcon;
    /**
     * Created in onCreate after the views and handed to the PaintView and engine. onDestroy sets
     * it to null, so posts and removals through it only work between those two callbacks.
     */
    public UiHandler uiHandler;
    /**
     * Painting size in painting pixels, which can differ from the view size. computePaintingSize,
     * a loaded painting or a decoded image sets it, and fitCanvasToView reads it to build the view
     * matrix.
     */
    public int paintingWidth;
    public int paintingHeight;
    public BrushListener brushListener = new BrushListener();
    public RelativeLayout playbackBar;
    public RelativeLayout thumbtackMenuBar;
    public String launchAction;
    /**
     * Chooses the share encoding: 1 gives JPEG and any other value gives PNG. The share menu item
     * sets it to 2.
     */
    public int saveFormat;
    public long sessionStartTime;
    public PaintView paintView;
    public TextView movieSpeedText;
    public AdView adView;
    public PaintEngine painting;
    public float screenDpi;
    public float screenDensity;
    public FileManager fileManager;
    public MenuIconAdapter toolbarMenuAdapter;
    public ColorPicker colorPicker;
    public final TwoFingerTapListener twoFingerTapListener = new TwoFingerTapListener(this);
    public final String logTag = "Prirafen Activity";
    /**
     * Current input mode shared by every handler. Playback runs only while it is 2,
     * setEyedropperMode sets 6, menu items set 3 or 4, and most toolbar actions put it back to 1
     * before doing anything else.
     */
    public int interactionMode = 1;
    public int backgroundColor = Color.BLACK;
    public int brushStyle = 53;
    public float brushSize = 8.0f;
    public int brushColor = Color.RED;
    public int brushType = 6;
    /**
     * Brush alpha in the 0–255 range. It is sent to the color picker as "current-alpha" and copied
     * to the engine.
     */
    public int brushPressure = 255;
    public int playCount = 0;
    public int brushFlow = 255;
    /**
     * Passed to repaint by refreshCanvas. It is derived from the engine's hasContent after a load
     * and forced true when a blank canvas is set up.
     */
    public boolean paintingEmpty = true;
    public final int defaultBrushStyle = 16;
    /**
     * Screen pixels per painting pixel. It is 1 when view and painting match and is otherwise set
     * by fitCanvasToView, which also copies it to the brush listener.
     */
    public float paintingScale = 1.0f;
    /**
     * Posted 500 ms after creation through the UI handler.
     */
    public final ActivityTask startupRunnable = new ActivityTask(this, 0);
    /**
     * Set when a save starts. showSavePaintingDialog stays silent until autosaveIntervalMs (3000
     * ms) has passed since then.
     */
    public long lastEditTime = 0;
    public boolean isSaving = false;
    public final long autosaveIntervalMs = 3000;
    /**
     * Timestamp of the last accepted share request. shareCurrentPainting ignores any request made
     * within 10 seconds of it.
     */
    public long lastShareTime = 0;
    /**
     * Posted 4 seconds after the MENU toggle is tapped, and removed again in onPause.
     */
    public final ActivityTask hideMenuRunnable = new ActivityTask(this, 2);
    public final ActivityTask hideTipRunnable = new ActivityTask(this, 3);

    /**
     * The listener receives the item array so it can map the tapped index to one of the two
     * colors.
     */
    public final void showBackgroundColorDialog() {
        final CharSequence[] items = {"White", "Black"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Pick Background Color");
        builder.setItems(items, new BackgroundColorListener(this, items));
        builder.create().show();
    }

    /**
     * The dialog cannot be cancelled, so its single button, handled by DialogClickListener code 9,
     * is the only way out.
     */
    public final void showOutOfMemoryDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Sorry!").setMessage("Ops, game has to quit as system free memory is not enough. Please try to close a few app to free some memory, then try again.").setCancelable(false).setNegativeButton("OK", new DialogClickListener(this, 9));
        alertDialog.create().show();
    }

    /**
     * Returns null when no descriptor can be opened for the URI. Otherwise decoding is bounded by
     * the view's current size, so the view has to be laid out first, because an unlaid view
     * reports a width and height of 0.
     */
    public final Bitmap loadBitmapFromUri(Uri bitmapUri) {
        ParcelFileDescriptor descriptor = BitmapUtils.openFileDescriptor(this, bitmapUri);
        if (descriptor != null) {
            return BitmapUtils.decodeBitmap(descriptor, paintView.getWidth(), paintView.getHeight());
        }
        return null;
    }

    /**
     * Scales the painting uniformly to fit inside the view and centers it. For a 1000x1600 view
     * and an 800x800 painting, scaleX is 1.25 and scaleY is 2.0, so the scale is 1.25. The scaled
     * half-sizes are 500 and 500 and the view centers are 500 and 800, so the translation is (0,
     * 300) and the painting is letterboxed vertically.
     */
    public final void fitCanvasToView() {
        int viewWidth = paintView.getWidth();
        int viewHeight = paintView.getHeight();
        // With an exact size match only paintingScale is reset to 1. The view's and the engine's
        // default matrices are left as they were.
        if (viewWidth == paintingWidth && viewHeight == paintingHeight) {
            paintingScale = 1.0f;
            return;
        }
        Matrix matrix = new Matrix();
        float scaleX = 1.0f * viewWidth / paintingWidth;
        float scaleY = 1.0f * viewHeight / paintingHeight;
        float scale = Math.min(scaleX, scaleY);
        int halfWidth = (int) ((paintingWidth * scale) / 2.0f);
        int halfHeight = (int) ((paintingHeight * scale) / 2.0f);
        int centerX = viewWidth / 2;
        int centerY = viewHeight / 2;
        matrix.setScale(scale, scale);
        matrix.postTranslate(centerX - halfWidth, centerY - halfHeight);
        // The same matrix and scale go to the view, the engine and the brush listener so that
        // drawing and display agree on the mapping.
        paintingScale = scale;
        paintView.setPaintingDefaultScaleMatrix(matrix);
        painting.defaultMatrix.set(matrix);
        brushListener.scale = paintingScale;
    }

    /**
     * paintingDir is concatenated directly with the file name, so it has to end with a path
     * separator for the check to find the recovery file.
     */
    public final boolean hasRecoveryFile() {
        return new File(fileManager.paintingDir + "recovery.stk").exists();
    }

    /**
     * Writes the current painting to a fixed file in shareDir, wraps it in a FileProvider content
     * URI and opens a send chooser. A blank painting, a request inside the 10-second throttle or a
     * failed write each end the method without any message, apart from the toast for a missing
     * file.
     */
    public final void shareCurrentPainting() {
        if (painting.isBlank()) {
            return;
        }

        // Throttle example: a share accepted at time t makes a second tap at t+8000 return here,
        // because 8000 is not more than 10000. A tap at t+10001 passes.
        long now = System.currentTimeMillis();
        if (now - lastShareTime <= 10000) {
            return;
        }

        lastShareTime = System.currentTimeMillis();

        Bitmap bitmap = painting.getPaintingBitmap();

        // The painting is written to a temporary file that the share intent points at.
        File outFile = null;
        FileManager fm = fileManager;
        // JPEG at quality 95 to kaleidoo.jpg, or PNG to kaleidoo.png, where PNG is lossless and
        // ignores the quality value. Both files have fixed names, so each share overwrites the
        // previous file of the same type.
        if (saveFormat == 1) {
            if (bitmap != null) {
                try {
                    // A failure to show the progress dialog is swallowed so the write still
                    // happens. The finally block dismisses whatever dialog was shown.
                    fm.progressDialog = ProgressDialog.show(fm.context, "", "Saving. Please wait...", true);
                } catch (Exception ex) {}
                File file = new File(fm.shareDir + "kaleidoo.jpg");
                try (BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(file))) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream);
                    stream.flush();
                    stream.close();
                    // outFile is set only after compression finished without an exception, so any
                    // failure leaves it null and the method returns before building an intent.
                    outFile = file;
                } catch (FileNotFoundException ex) {
                    Toast.makeText(fm.context, "Fail to save image for share. Please check SD card.", Toast.LENGTH_SHORT).show();
                    Log.e("ImageManager", "kaleidoo not found");
                } catch (Exception ex) {
                    Log.e("ImageManager", "kaleidoo io error");
                } finally {
                    fm.dismissProgressDialog();
                }
            }
        } else {
            if (bitmap != null) {
                try {
                    fm.progressDialog = ProgressDialog.show(fm.context, "", "Saving. Please wait...", true);
                } catch (Exception ex) {}
                File file = new File(fm.shareDir + "kaleidoo.png");
                try (BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(file))) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    stream.flush();
                    stream.close();
                    outFile = file;
                } catch (FileNotFoundException ex) {
                    Toast.makeText(fm.context, "Fail to save image for share. Please check SD card.", Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                } finally {
                    fm.dismissProgressDialog();
                }
            }
        }
        if (outFile == null) {
            return;
        }

        // The authority is the package name plus ".provider" and must match the provider declared
        // for the app. getUriForFile throws IllegalArgumentException when the file lies outside
        // the provider's configured paths.
        Uri uri = FileProvider.getUriForFile(
                this, getApplicationContext().getPackageName()+".provider", outFile);

        Intent i = null;
        try {
            String title = "Share Painting";
            // The subclass hook runs before the intent is built. Its returned string is not used
            // here.
            prepareSharing();
            i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            if (saveFormat == 1) {
                i.setType("image/jpeg");
            } else {
                i.setType("image/png");
            }
            i.putExtra(Intent.EXTRA_STREAM, uri);
            // The read grant lets the receiving app open the content URI without file permissions
            // of its own.
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(i, title));
        } catch (final Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Informational dialog that cannot be cancelled. The positive button is routed to
     * DialogClickListener code 3 and the negative button to code 2.
     */
    public final void showProInfoDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("PaintJoy Pro");
        final String messageText = "\nFree version with Ads:\n"
                + "\nYou may click Ads to hide Ads bar and get bigger canvas.\n"
                + "\n"
                + "\n"
                + "--------------------------------------\n"
                + "\nPaid version in Google Market:\n"
                + "\nPaintJoy Pro is avaibale in Google Market now. This paid version features:"
                + "\n1. Ads-free. It is more kid friendly and you get bigger canvas."
                + "\n2. Six more pattern brushes"
                + "\n3. Save both painting and drawing progress to SD card. You can enjoy the movie of all your drawings at any time you want."
                + "\n4. Continue draw with your old drawings. You can work on same painting day by day."
                + "\n5. Build-in gallery to select all your paintings.\n"
                + "\n--------------------------------------\n"
                + "\nFlickr group to share your drawing:\ngroup: PaintJoy Debut\nhttp://groups.example/paintgroup/\n"
                + "\n"
                + "\nContact me for your comments, suggestion, bug report. \n\tsupport@mail.example";
        alertDialog.setMessage(messageText)
                .setCancelable(false)
                .setPositiveButton("Download", new DialogClickListener(this, 3))
                .setNegativeButton("Cancel", new DialogClickListener(this, 2));
        alertDialog.create().show();
    }

    /**
     * Shows the playback speed as a multiplier, for example a movieSpeed of 3 becomes "x3". The
     * call also makes the label visible.
     */
    public final void updateMovieSpeedText() {
        String s = "x" + painting.movieSpeed;
        movieSpeedText.setText(s);
        movieSpeedText.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the picker for the background, not the brush. The result comes back as request 300,
     * which clears the painting onto the new background color.
     */
    public final void openColorPicker() {
        Intent intent = new Intent();
        intent.setClass(this, ColorPickerActivity.class);
        intent.putExtra("for_brush",false);
        intent.putExtra("current_color", backgroundColor);
        startActivityForResult(intent, 300);
    }

    /**
     * Chooses the startup content from the intent action, which must be non-null because every
     * branch calls a method on it. "New Blank Canvas" restores the recovery file only when one
     * exists. Without one, that action matches no branch and reaches the final else, which just
     * redraws. Edit and movie actions load the named painting, the two mode actions start a blank
     * canvas at the computed size, and the photo actions decode the intent's data URI.
     */
    public final void handleLaunchIntent() {
        Uri uri;
        Intent intent = getIntent();
        launchAction = intent.getAction();
        boolean hasRecovery = hasRecoveryFile();
        if (hasRecovery && launchAction.equalsIgnoreCase("New Blank Canvas")) {
            loadPainting("recovery");
            fitCanvasToView();
            // A loaded painting counts as empty only when the engine reports no content.
            paintingEmpty = !painting.hasContent;
            // The loaded engine is given the activity's brush listener and UI handler, as in every
            // load path here.
            painting.brushListener = brushListener;
            painting.handler = uiHandler;
            paintView.redraw(null,false);
            return;
        } else if (launchAction.equalsIgnoreCase("Edit Paint")) {
            loadPainting(intent.getStringExtra("paint_name"));
            fitCanvasToView();
            paintingEmpty = !painting.hasContent;
            painting.brushListener = brushListener;
            painting.handler = uiHandler;
            paintView.redraw(null,false);
            return;
        } else if (launchAction.equalsIgnoreCase("Movie Paint")) {
            loadPainting(intent.getStringExtra("paint_name"));
            fitCanvasToView();
            painting.brushListener = brushListener;
            painting.handler = uiHandler;
            // A movie launch starts playback at once through the same route as the toolbar movie
            // button. paintingEmpty is not updated on this path.
            dispatchToolbarIcon(R.drawable.btn_movie);
            return;
        } else if (launchAction.equalsIgnoreCase("Mystery Mode")) {
            // Both mode actions start from the same blank canvas setup: size from the view, fit,
            // resize, mark empty, redraw.
            computePaintingSize();
            fitCanvasToView();
            resizePainting(paintingWidth, paintingHeight);
            paintingEmpty = true;
            paintView.redraw(null,false);
            return;
        } else if (launchAction.equalsIgnoreCase("Master Mode")) {
            computePaintingSize();
            fitCanvasToView();
            resizePainting(paintingWidth, paintingHeight);
            paintingEmpty = true;
            paintView.redraw(null,false);
            return;
        } else if (launchAction.equals("Doodle On Photo")) {
            uri = intent.getData();
        } else if (launchAction.equals("Image From Other App")) {
            uri = intent.getData();
        } else {
            paintView.redraw(null,false);
            return;
        }
        // Photo imports always switch to a white background and persist it before decoding, so the
        // setting remains white even when decoding fails below.
        backgroundColor = Color.WHITE;
        SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
        editor.putInt("background-color", backgroundColor);
        editor.commit();
        Bitmap image;
        // Both Exception and Error (such as OutOfMemoryError) are caught. Either one, or a null
        // bitmap below, falls back to a blank canvas at the computed size and shows the fail_load
        // dialog handled by code 1.
        try {
            image = loadBitmapFromUri(uri);
        } catch (Exception err) {
            err.printStackTrace();
            computePaintingSize();
            fitCanvasToView();
            resizePainting(paintingWidth, paintingHeight);
            paintingEmpty = true;
            paintView.redraw(null,false);
            AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                    .setTitle("")
                    .setMessage(R.string.fail_load)
                    .setNegativeButton(R.string.OK, new DialogClickListener(this, 1));
            dialog.create().show();
            return;
        } catch (Error err) {
            err.printStackTrace();
            computePaintingSize();
            fitCanvasToView();
            resizePainting(paintingWidth, paintingHeight);
            paintingEmpty = true;
            paintView.redraw(null,false);
            AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                    .setTitle("")
                    .setMessage(R.string.fail_load)
                    .setNegativeButton(R.string.OK, new DialogClickListener(this, 1));
            dialog.create().show();
            return;
        }
        if (image == null) {
            computePaintingSize();
            fitCanvasToView();
            resizePainting(paintingWidth, paintingHeight);
            paintingEmpty = true;
            paintView.redraw(null,false);
            AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                    .setTitle("")
                    .setMessage(R.string.fail_load)
                    .setNegativeButton(R.string.OK, new DialogClickListener(this, 1));
            dialog.create().show();
            return;
        }
        // The painting takes the decoded image's size. Resizing comes before fitting because
        // fitCanvasToView reads the new size, and before setImage because resizePainting may clear
        // the image when a recovery file exists.
        paintingWidth = image.getWidth();
        paintingHeight = image.getHeight();
        resizePainting(paintingWidth, paintingHeight);
        fitCanvasToView();
        paintingEmpty = false;
        painting.setImage(image);
        painting.reset();
        paintView.redraw(null,false);
    }

    /**
     * Starts an asynchronous save. isSaving makes onKeyDown consume every key and makes the menu
     * and toolbar dispatch ignore input. The FileManager receives the task and the current engine
     * before SaveAsyncTask runs in mode 0 with a single null URL, and any exception from starting
     * the task is only printed.
     */
    public final void saveWithTask(SaveTask saveTask) {
        this.isSaving = true;
        this.lastEditTime = System.currentTimeMillis();
        FileManager fm = this.fileManager;
        fm.saveTask = saveTask;
        try {
            fm.progressDialog = ProgressDialog.show(fm.context, "", "Saving. Please wait...", true);
        } catch (Exception ex) {}
        System.gc();
        fm.painting = painting;
        try {
            new SaveAsyncTask(fm, 0).execute(new URL[]{null});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only acts in playback mode (2). It sets the engine's playState to 4 and waits for the player
     * thread to end, then returns to mode 1 and hides the playback controls. When the activity was
     * launched with "Movie Paint" it finishes instead. Every exception in here is swallowed.
     */
    public final void stopPlayback() {
        boolean hasPlaying;
        try {
            hasPlaying = interactionMode == 2;
            if (!hasPlaying) {
                return;
            }
            hasPlaying = interactionMode == 2;
            if (hasPlaying) {
                PaintEngine painting = this.painting;
                if (painting != null) {
                    boolean isPlaying = painting.playState != 4;
                    if (isPlaying) {
                        if (this.painting != null) {
                            isPlaying = this.painting.playState != 4;
                            if (isPlaying) {
                                painting.playState = 4;
                                boolean received = true;
                                // received stays true when join is interrupted, so the loop
                                // retries until the player thread has really ended.
                                while (received) {
                                    try {
                                        received = true;
                                        painting.playerThread.join();
                                        received = false;
                                    } catch (InterruptedException e) {
                                    }
                                }
                            }
                        }

                    }
                }
                interactionMode = 1;
                // A movie-only launch has no editing screen to return to, so stopping playback
                // closes the activity.
                if (launchAction.equalsIgnoreCase("Movie Paint")) {
                    finish();
                    return;
                }
            }
            playbackBar.setVisibility(View.GONE);
            movieSpeedText.setVisibility(View.GONE);
            updateMenuVisibility();
            paintView.redraw(null, false);
        } catch (Exception ex) {}
    }

    /**
     * Enabling switches to mode 6 and redraws the cursor shifted by cursorOffset scaled to pixels.
     * For example, an offset of 40 at density 2 places it 80 px lower, since screen y grows
     * downward. Disabling only returns to mode 1.
     */
    public final void setEyedropperMode(boolean enabled) {
        if (enabled) {
            interactionMode = 6;
            painting.getPaintingBitmap();
            try {
                float adjustedY = paintView.cursorY + (paintView.cursorOffset * paintView.density);
                paintView.updateCursor(paintView.cursorX, adjustedY);
                paintView.drawFrame();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            interactionMode = 1;
        }
    }

    /**
     * Sets the painting size from the view. When the longer side exceeds 1500 px, the painting is
     * 3/4 of the view, so a 1200x1920 view gives 900x1440 and a coarser touch tolerance of 8.
     * Smaller screens get a painting equal to the view. Every caller shown runs fitCanvasToView
     * next, which replaces the paintingScale set here; for the 1200x1920 example it computes
     * 1200/900, which is also 4/3.
     */
    public final void computePaintingSize() {
        int w = paintView.getWidth();
        int h = paintView.getHeight();
        paintingScale = 1.0f;
        int maxScreenSide = Math.max(w, h);
        if (maxScreenSide > 1500) {
            paintingScale = 4.0f / 3.0f;
            paintingWidth = (int) (w / paintingScale);
            paintingHeight = (int) (h / paintingScale);
            Log.i(logTag, "HD device. painting size is " + paintingWidth + "x" + paintingHeight);
        } else {
            paintingWidth = w;
            paintingHeight = h;
        }
        if (maxScreenSide > 1500) {
            paintView.setTouchTolerance(8.0f);
        }
    }

    /**
     * Delegates to the subclass hook, passing whether the canvas is currently considered empty.
     */
    public void refreshCanvas() {
        repaint(paintingEmpty);
    }

    /**
     * Save is routed to DialogClickListener code 11, Don't Save to code 10, and Cancel just
     * dismisses the dialog.
     */
    public final void showNewCanvasDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.new_canvas_title);
        alertDialog.setMessage(R.string.new_canvas_text).setCancelable(true).setPositiveButton(R.string.save, new DialogClickListener(this,11)).setNeutralButton(R.string.not_save, new DialogClickListener(this,10)).setNegativeButton(R.string.cancel, null);
        alertDialog.create().show();
    }

    /**
     * An unsaved painting offers save (code 6), quit without saving (code 5) or cancel. A saved
     * painting offers exit (code 8) or cancel (code 7).
     */
    public final void showExitDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.prirafen_exit_title);
        if (!painting.isSaved) {
            alertDialog.setMessage(R.string.prirafen_exit_notsave_msg).setCancelable(true).setPositiveButton(R.string.prirafen_exit_save, new DialogClickListener(this,6)).setNeutralButton(R.string.prirafen_exit_nosave, new DialogClickListener(this,5)).setNegativeButton(R.string.prirafen_exit_cancel, null);
        } else {
            alertDialog.setMessage(R.string.prirafen_exit_msg).setCancelable(true).setPositiveButton(R.string.prirafen_exit, new DialogClickListener(this,8)).setNeutralButton(R.string.prirafen_exit_cancel, new DialogClickListener(this,7));
        }
        alertDialog.create().show();
    }

    /**
     * Prompts only when the painting is not blank and more than autosaveIntervalMs has passed
     * since the last save started. A tap 2000 ms after a save shows nothing, while a tap after
     * 3001 ms shows the prompt, whose Yes button goes to code 12.
     */
    public final void showSavePaintingDialog() {
        boolean shouldSave = false;
        if (painting.isBlank() || System.currentTimeMillis() - lastEditTime <= autosaveIntervalMs) {
            shouldSave = false;
        } else {
            shouldSave = true;
        }
        if (shouldSave) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(null);
            alertDialog.setMessage(R.string.save_painting).setCancelable(true).setPositiveButton(R.string.yes, new DialogClickListener(this, 12)).setNegativeButton(R.string.no, null);
            alertDialog.create().show();
        }
    }


    /**
     * Handles picker results by request code. Every branch returns early unless the result is OK,
     * and the OK paths read data without a null check. Requests 100 (when the brush style is not
     * 112) and 200 fall through to the savePreferences call at the end. The other handled codes
     * either return first or save on their own branch.
     */
    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 2 loads the chosen file named in "file_name". The recovery file is deleted first
        // so that it cannot replace the choice later, and the background color is taken from the
        // loaded painting.
        if (requestCode == 2) {
            // Cancelled results change nothing.
            if (resultCode != RESULT_OK) {
                return;
            }
            final BaseBundle extras = data.getExtras();
            try {
                this.fileManager.deletePainting("recovery");
            } catch (Exception ignored) {}
            this.painting.setImage(null);
            this.painting.reset();
            this.fileManager.loadPainting(this.painting, extras.getString("file_name"));
            this.paintView.invalidate();
            this.backgroundColor = this.painting.backgroundColor;
            this.savePreferences();
        } else {
            // Request 100 carries brush settings. Style 112 carries only a size and saves at once.
            // Every other style replaces color, size, pressure and flow, which are stored here but
            // not pushed to the engine.
            if (requestCode == 100) {
                if (resultCode != RESULT_OK) {
                    return;
                }
                brushStyle = data.getIntExtra("Brush Style", 16);
                if (brushStyle == 112) {
                    brushSize = data.getFloatExtra("Brush Size", 10.0f);
                    savePreferences();
                    return;
                }
                brushColor = data.getIntExtra("Brush Color", Color.RED);
                brushSize = data.getFloatExtra("Brush Size", 10.0f);
                brushPressure = data.getIntExtra("Brush Pressure", 255);
                brushFlow = data.getIntExtra("Brush Flow", 255);
            } else if (requestCode == 200) {
                if (resultCode != RESULT_OK) {
                    return;
                }
                final int currentColor = data.getIntExtra("color-selected", Color.RED);
                final boolean kidMode = data.getBooleanExtra("Brush Kid Mode", false);
                setBrushColorAndKidMode(currentColor, kidMode);
            } else {
                // Request 300 sets a new background. The painting is cleared onto it, the view is
                // redrawn, and the recovery file is deleted so that the old drawing cannot come
                // back.
                if (requestCode == 300) {
                    if (resultCode != RESULT_OK) {
                        return;
                    }
                    backgroundColor = data.getIntExtra("color-selected", Color.RED);
                    savePreferences();
                    painting.setImage(null);
                    painting.backgroundColor = this.backgroundColor;
                    painting.setImage(null);
                    painting.reset();
                    paintView.redraw(null,false);

                    try {
                        fileManager.deletePainting("recovery");
                    } catch (Exception e1) {

                    }


                    return;
                }
                // Request 400 imports an image at the engine's current width and height. White is
                // persisted as the background before decoding, even if decoding then fails. A
                // missing descriptor or a null bitmap shows a short toast, a NullPointerException
                // shows a long one, and OutOfMemoryError shows the quit dialog.
                if (requestCode != 400 || resultCode != RESULT_OK) {
                    return;
                }
                try {
                    backgroundColor = Color.WHITE;
                    SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
                    editor.putInt("background-color", backgroundColor);
                    editor.commit();
                    Uri bitmapUri = data.getData();
                    ParcelFileDescriptor fileDes = BitmapUtils.openFileDescriptor(this, bitmapUri);
                    if (fileDes == null) {
                        Toast.makeText(this, "Sorry, fail to handle this image.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Bitmap bitmap = BitmapUtils.decodeBitmap(fileDes, painting.width, painting.height);
                    if (bitmap != null) {
                        painting.setImage(bitmap);
                        painting.reset();
                        paintView.redraw(null,false);
                        try {
                            fileManager.deletePainting("recovery");
                        } catch (Exception e1) {

                        }
                        return;
                    }
                    Toast.makeText(this, "Sorry, fail to handle this image.", Toast.LENGTH_SHORT).show();
                    return;

                } catch (NullPointerException err) {
                    Toast.makeText(this, "Unable to handle this image", Toast.LENGTH_LONG).show();
                    return;
                } catch (OutOfMemoryError err) {
                    showOutOfMemoryDialog();
                    return;
                }
            }
            this.savePreferences();
        }

    }

    /**
     * Toolbar icons built by createToolbarIcon all use id 10000 and carry their command in the
     * tag. The remaining ids are dispatched through nested negations, and the final else is the
     * MENU toggle. The thumbtack and zoom-original buttons both restore the top bar and mode 1,
     * and zoom-original also resets the view transform.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == 10000) {
            dispatchToolbarIcon((Integer) view.getTag());
        } else if (view.getId() != R.id.menu_turnon) {
            if (view.getId() != R.id.icon_thumbtack) {
                if (view.getId() == R.id.icon_zoom_original) {
                    thumbtackMenuBar.setVisibility(View.GONE);
                    topMenuBar.setVisibility(View.VISIBLE);
                    if (interactionMode == 1) {
                        Log.e(logTag, "!!!game in darwing mode already");
                    }
                    interactionMode = 1;
                    paintView.resetTransform();
                    paintView.redraw(null, false);
                } else if (view.getId() == R.id.playback_fastbackward) {
                    // Speed never drops below 1; pressing at 1 leaves it at 1 and only refreshes
                    // the label.
                    if (painting.movieSpeed > 1) {
                        painting.movieSpeed--;
                    }
                    updateMovieSpeedText();
                } else if (view.getId() == R.id.playback_fastforward) {
                    // The speed is raised and then clamped, so at maxMovieSpeed a press leaves it
                    // unchanged.
                    painting.movieSpeed++;
                    if (painting.movieSpeed > painting.maxMovieSpeed) {
                        painting.movieSpeed = painting.maxMovieSpeed;
                    }
                    updateMovieSpeedText();
                } else if (view.getId() == R.id.playback_pause) {
                    // Play sets state 1, pause sets 2 and stop sets 4. Pause only acts while the
                    // state is 1.
                    if (painting.playState == 1) {
                        painting.playState = 2;
                    }
                } else if (view.getId() == R.id.playback_play) {
                    SurfaceHolder surfaceHolder = paintView.surfaceHolder;
                    int oldState = painting.playState;
                    // Play does nothing in state 1. Coming from state 2 it only resumes, and from
                    // any other state it starts a new player thread on the view's surface.
                    if (oldState != 1) {
                        painting.playState = 1;
                        if (oldState != 2) {
                            painting.playerThread = new Thread(new MoviePlayer(painting, surfaceHolder));
                            painting.playerThread.start();
                        }
                    }
                } else if (view.getId() == R.id.playback_stop) {
                    stopPlayback();
                }
            } else {
                thumbtackMenuBar.setVisibility(View.GONE);
                if (interactionMode == 1) {
                    Log.e(logTag, "!!!game in darwing mode already");
                }
                topMenuBar.setVisibility(View.VISIBLE);
                interactionMode = 1;
                paintView.redraw(null, false);
            }
        } else {
            // MENU shows the top menu bar for a few seconds.
            topMenuBar.setVisibility(View.VISIBLE);
            // Removing first restarts the 4-second timer on repeated taps instead of stacking
            // several hide tasks.
            uiHandler.removeCallbacks(hideMenuRunnable);
            uiHandler.postDelayed(hideMenuRunnable, 4000L);
        }
    }

    /**
     * The order matters here. The title feature is requested before any content view exists, the
     * brush settings are loaded before the listener is initialised, and the view lookups below
     * need the layout in place after the subclass setup calls. The UI handler is created only
     * after paintView exists so it can be attached to it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(logTag, "onCreate");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Only non-tablet devices run full screen.
        if (!DeviceCheck.isTablet(this)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        screenDpi = dm.xdpi;
        screenDensity = dm.density;

        initBrushSettings();

        brushListener.density = screenDensity;
        brushListener.init();

        this.brushType = 6;

        initPainting();


        paintView = (PaintView) findViewById(R.id.my_canvas);
        adView = (AdView) findViewById(R.id.ad);

        this.adView.setAdListener(new AdEventListener());

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        AdRequest adRequest = adRequestBuilder.build();
        adView.loadAd(adRequest);

        menuHolder = null;

        thumbtackMenuBar = (RelativeLayout) findViewById(R.id.thumbtack_menu_bar);
        ImageView thumbTackIcon = (ImageView) findViewById(R.id.icon_thumbtack);
        thumbTackIcon.setOnClickListener(this);
        ImageView btnZoomOriginal = (ImageView) findViewById(R.id.icon_zoom_original);
        btnZoomOriginal.setOnClickListener(this);


        fileManager = new FileManager(this);

        painting = new PaintEngine(this);

        // The default brush scales with screen dpi: 5 px at 240 dpi, 10 px at 480 dpi.
        painting.brushSize = (5.0f * screenDpi) / 240.0f;

        paintView.density = screenDensity;
        paintView.setPainting(painting);
        paintView.setOnKeyListener(this);


        movieSpeedText = (TextView) findViewById(R.id.movie_speed);

        // topMenuBar is brought to the front below, so it has to be set by the time that line
        // runs.
        initToolbar();

        menuToggle = (ImageView) findViewById(R.id.menu_turnon);
        menuToggle.setOnClickListener(this);

        tipsIcon = (ImageView) findViewById(R.id.menu_tips);

        playbackBar = (RelativeLayout) findViewById(R.id.playback_menu_bar);

        findViewById(R.id.playback_fastbackward).setOnClickListener(this);
        findViewById(R.id.playback_fastforward).setOnClickListener(this);
        findViewById(R.id.playback_pause).setOnClickListener(this);
        findViewById(R.id.playback_stop).setOnClickListener(this);
        findViewById(R.id.playback_play).setOnClickListener(this);
        ProgressBar paintProgressBar = (ProgressBar) findViewById(R.id.playback_progressbar);

        paintProgressBar.setMax(100);
        paintProgressBar.setProgress(0);
        paintProgressBar.setIndeterminate(false);

        playbackBar.setVisibility(View.GONE);

        movieSpeedText.setVisibility(View.GONE);
        updateMenuVisibility();


        menuToggle.bringToFront();
        topMenuBar.bringToFront();
        playbackBar.bringToFront();
        thumbtackMenuBar.bringToFront();
        thumbtackMenuBar.setVisibility(View.GONE);


        // The launch counter is raised in memory here and written back in onDestroy.
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        playCount = preferences.getInt("play_number", 0);
        playCount++;


        this.uiHandler = new UiHandler(this);
        this.paintView.mUiHandler = this.uiHandler;
        // The startup task runs after half a second, and message 221 is delivered to the UI
        // handler after 5 seconds.
        uiHandler.postDelayed(startupRunnable, 500L); // ~ 1/2 second.
        uiHandler.sendEmptyMessageDelayed(221, 5000);

        initAfterCreate();
    }

    /**
     * Only the share item (id 50) is added here. The other ids handled in onOptionsItemSelected
     * are not added by this method.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuItem menuItem = menu.add(0, 50, 0, R.string.share);
        menuItem.setIcon(R.drawable.ic_btn_share);

        return true;
    }

    /**
     * Tears down the ad banner and the engine to free memory. Bitmaps are recycled only when they
     * exist and are not yet recycled. An exception inside the engine teardown skips the remaining
     * steps but still drops the engine reference. Pending messages 192 and 194 are removed before
     * the handler is cleared, and the launch counter is committed last through the editor obtained
     * at the start.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        SharedPreferences.Editor editor = this.getPreferences(MODE_PRIVATE).edit();

        menuRow = null;


        if (adView != null) {
            RelativeLayout adBar = (RelativeLayout) findViewById(R.id.ad_bar);
            adBar.removeView(adView);
            adView.destroy();
            adView = null;

        }
        if (this.painting != null) {
            try {
                Log.i("Painting", "deini");
                this.painting.strokes.clear();
                this.painting.strokes = null;
                this.painting.currentStroke = null;
                painting.redoStrokes.clear();
                painting.redoStrokes = null;
                for (int i = 0; i < painting.layers.size(); i++) {
                    PaintLayer layer = (PaintLayer) painting.layers.get(i);
                    layer.points.clear();
                    layer.path = null;
                    layer.points = null;
                    layer.paint = null;
                }
                painting.layers.clear();
                painting.clearRegions();

                painting.brushManager.release();
                painting.brushManager = null;

                if (painting.scratchBitmap != null && !painting.scratchBitmap.isRecycled()) {
                    painting.scratchBitmap.recycle();
                    painting.scratchBitmap = null;
                }
                painting.owner = null;
                painting.baseCanvas = null;
                if (painting.baseBitmap != null && !painting.baseBitmap.isRecycled()) {
                    painting.baseBitmap.recycle();
                    painting.baseBitmap = null;
                }
                painting.layerCanvas = null;
                if (painting.layerBitmap != null && !painting.layerBitmap.isRecycled()) {
                    painting.layerBitmap.recycle();
                    painting.layerBitmap = null;
                }

                if (painting.bufferBitmap != null && !painting.bufferBitmap.isRecycled()) {
                    painting.bufferBitmap.recycle();
                    painting.bufferBitmap = null;
                }
                painting.bufferCanvas = null;
                if (painting.paintingBitmap != null && !painting.paintingBitmap.isRecycled()) {
                    painting.paintingBitmap.recycle();
                    painting.paintingBitmap = null;
                }
                painting.paintingCanvas = null;
                if (painting.exportBitmap != null && !painting.exportBitmap.isRecycled()) {
                    painting.exportBitmap.recycle();
                    painting.exportBitmap = null;
                }

                painting.exportCanvas = null;
                painting.strokePaint = null;
                painting.movieStrokes = null;
                painting.playerThread = null;
                painting.moviePath = null;
                painting.moviePaint = null;
                painting.filler.source = null;
                painting.filler = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            this.painting = null;
        }
        fileManager.release();
        fileManager = null;
        topMenuBar = null;
        thumbtackMenuBar = null;
        playbackBar = null;
        menuHolder = null;
        uiHandler.removeMessages(192);
        uiHandler.removeMessages(194);
        uiHandler = null;


        editor.putInt("play_number", playCount);
        editor.commit();
        System.gc();

    }

    /**
     * Returning false leaves key events on the view to the normal dispatch, which reaches
     * onKeyDown.
     */
    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        return false;
    }

    /**
     * While a save runs, every key is consumed. MENU is passed on unhandled. BACK stops playback
     * in mode 2 and otherwise shows the exit dialog. Every other key is given to the superclass
     * but still reported as handled.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (isSaving) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MENU && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            if (interactionMode == 2) {
                this.stopPlayback();
                return true;
            }
            this.showExitDialog();
            return true;
        }
        super.onKeyDown(keyCode, keyEvent);
        return true;
    }


    /**
     * While saving, items only reach the superclass. Share (50) forces PNG through saveFormat 2
     * and asks for confirmation, handled by code 13. Ids 110, 100 and 120 set modes 1, 3 and 4,
     * and 110 also resets the view transform.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (isSaving) {
            return super.onOptionsItemSelected(menuItem);
        }
        switch (menuItem.getItemId()) {

            case 0: {
                showSavePaintingDialog();
                break;
            }
            case 50: {
                // pop up share dialog
                saveFormat = 2;
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle(null);
                alertDialog.setMessage(R.string.share_painting)
                        .setCancelable(true)
                        .setPositiveButton(R.string.yes, new DialogClickListener(this,13))
                        .setNegativeButton(R.string.no, null);
                alertDialog.create().show();

                break;
            }

            case 20: {
                this.showProInfoDialog();
                break;
            }

            case 1: {
                refreshCanvas();
                break;
            }
            case 110: {
                interactionMode = 1;
                paintView.resetTransform();
                paintView.redraw(null, false);
                break;
            }
            case 100: {
                interactionMode = 3;
                break;
            }
            case 120: {
                interactionMode = 4;
                break;
            }
            case 60: {
                this.openBrushPicker();
                break;
            }
            case 40: {
                showBackgroundColorDialog();
                break;
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Preferences are saved and any pending menu-hide task is cancelled, so it cannot fire while
     * the activity is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.i(logTag, "onPause - store preference");
        savePreferences();
        uiHandler.removeCallbacks(hideMenuRunnable);
    }

    /**
     * After preferences are restored, the base bitmap is redrawn onto the painting canvas with the
     * engine's transfer mode. Any failure there is ignored.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i(logTag, "onResume - restore preference");
        restorePreferences();

        if (this.painting != null) {
            try {
                Paint localPaint = new Paint();
                localPaint.setXfermode(this.painting.xfermode);
                if (this.painting.paintingCanvas != null) {
                    this.painting.paintingCanvas.drawBitmap(this.painting.baseBitmap, 0.0F, 0.0F, localPaint);
                }
            } catch (Exception localException) {
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The key is spelled "sesstion-time" and must stay identical in onStop for the total to carry
     * over.
     */
    @Override
    public final void onStart() {
        super.onStart();
        this.sessionStartTime = System.currentTimeMillis();
        long duration = getPreferences(MODE_PRIVATE).getLong("sesstion-time", 0);
        sessionDuration = duration;
        Log.i(logTag, "onStart:game duration " + sessionDuration);
    }

    /**
     * Adds this session to the stored total. For example, a stored 60000 ms plus a 30000 ms
     * session writes 90000.
     */
    @Override
    public final void onStop() {
        super.onStop();
        long currentTime = System.currentTimeMillis();
        long duration = currentTime - this.sessionStartTime;
        long total_duration = sessionDuration + duration;
        sessionDuration = total_duration;
        SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
        editor.putLong("sesstion-time", total_duration);
        editor.commit();
        Log.i(logTag, "onStop:game duration " + total_duration);
    }

    /**
     * Any other mode is left for mode 1 before the picker opens. The current color and alpha are
     * sent, and the result returns as request 200.
     */
    public void onToolbarChangeColor(View view) {
        if (interactionMode != 1) {
            interactionMode = 1;
            paintView.redraw(null, false);
        }
        Intent intent = new Intent();
        intent.setClass(this, ColorPickerActivity.class);
        intent.putExtra("for_brush",true);
        intent.putExtra("current_color", brushColor);
        intent.putExtra("current-alpha", brushPressure);
        startActivityForResult(intent, 200);
    }

    public void onToolbarEraser(View view) {
    }

    public void onToolbarExit(View view) {
        this.showExitDialog();
    }

    /**
     * A blank or already-saved painting is cleared straight away. An unsaved one first asks
     * through the new-canvas dialog.
     */
    public void onToolbarNewPainting(View view) {
        if (this.interactionMode != 1) {
            interactionMode = 1;
        }
        if (this.painting.isBlank()) {
            refreshCanvas();
            return;
        }
        if (!this.painting.isSaved) {
            this.showNewCanvasDialog();
            return;
        }
        refreshCanvas();
    }

    /**
     * Mode is forced to 1 just before the check below, so that check always passes and playback
     * always starts. Playback is resumed without a new thread when the engine state is 2, and a
     * new player thread is started otherwise.
     */
    public void onToolbarPlayback(View view) {
        this.tipsIcon.setVisibility(View.GONE);
        this.topMenuBar.setVisibility(View.GONE);
        if (interactionMode != 1) {
            interactionMode = 1;
        }
        paintView.resetTransform();
        if (interactionMode != 2) {
            interactionMode = 2;

            showPlaybackControls();

            playbackBar.setVisibility(View.VISIBLE);
            updateMovieSpeedText();
            SurfaceHolder surfaceHolder = paintView.surfaceHolder;
            int oldState = painting.playState;
            if (oldState != 1) {
                painting.playState = 1;
                if (oldState != 2) {
                    painting.playerThread = new Thread(new MoviePlayer(painting, surfaceHolder));
                    painting.playerThread.start();
                }
            }
        }
    }

    /**
     * redo returns the area to repaint. A null region, from nothing to redo or from an exception,
     * leaves the view untouched, and otherwise only that region is redrawn.
     */
    public void onToolbarRedoStroke(View view) {
        Rect region = null;
        try {
            region = painting.redo();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (region != null) {
            paintView.redraw(region, false);
        }
    }

    public void onToolbarSavePainting(View view) {
        this.showSavePaintingDialog();
    }

    public void onToolbarSharePainting(View view) {
        if (!this.painting.isBlank()) {
            this.shareCurrentPainting();
        }
    }

    /**
     * Outside mode 1 the first tap only returns to mode 1. In mode 1 the listener decides whether
     * to open the picker or to cycle to the next style, and cycling resets type to 6 and pressure
     * to 255 and pushes all brush settings to the engine.
     */
    public void onToolbarSwitchBrush(View view) {
        if (interactionMode != 1) {
            interactionMode = 1;
            paintView.redraw(null, false);
        } else if (brushListener.shouldShowPicker()) {
            openBrushPicker();
        } else {
            brushStyle = brushListener.nextBrushStyle();
            brushType = 6;
            brushPressure = 255;

            painting.brushStyle = brushStyle;
            painting.brushSize = brushSize;
            painting.brushMode = brushType;
            painting.brushPressure = 255;
            painting.brushColor = brushColor;
        }
    }

    /**
     * Same as redo: only the returned region is repainted, and null skips the redraw.
     */
    public void onToolbarUndoStroke(View view) {
        Rect region = null;
        try {
            region = painting.undo();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (region != null) {
            paintView.redraw(region, false);
        }
    }

    /**
     * The listener and handler are reattached whatever resize returns. When resize reports true,
     * the engine is reset and its image cleared if a recovery file exists. OutOfMemoryError shows
     * the quit dialog, and other exceptions are ignored, leaving the previous size in place.
     */
    public final void resizePainting(int width, int height) {
        Log.i(logTag, "painting size: " + width + "," + height);
        try {
            boolean resized = this.painting.resize(width, height);
            this.painting.brushListener = this.brushListener;
            this.painting.handler = this.uiHandler;
            if (resized) {
                this.painting.reset();
                if (hasRecoveryFile()) {
                    this.painting.setImage(null);
                }
            }
            return;
        } catch (OutOfMemoryError err) {
            showOutOfMemoryDialog();
            return;
        } catch (Exception err) {
        }
    }

    /**
     * Does nothing here; subclasses override it to handle UI messages.
     */
    public void onHandlerMessage(Message message) {
    }

    /**
     * Called on pause and after picker results to persist brush and background settings.
     */
    public abstract void savePreferences();

    /**
     * Called from onResume before the base bitmap is redrawn.
     */
    public abstract void restorePreferences();

    public abstract void initToolbar();

    public abstract void showPlaybackControls();

    public abstract void initAfterCreate();

    /**
     * Called just before the share intent is built; the returned string is not used here.
     */
    public abstract String prepareSharing();

    public abstract void initPainting();

    public abstract void initBrushSettings();

    public abstract void refreshMenus();

    public abstract void initViews();

    public abstract void openBrushPicker();

    /**
     * Receives paintingEmpty from refreshCanvas.
     */
    public abstract void repaint(boolean blank);

    public abstract void updateMenuVisibility();

    /**
     * Inflates one toolbar icon. Both the layout and the image get id 10000 and the adapter item
     * as tag, so onClick routes a tap to dispatchToolbarIcon. toolbarMenuAdapter must be set
     * before the call, and its icons array and getItem must agree for the same index.
     */
    public final View createToolbarIcon(int index) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.menu_icon, null);
        ImageView imageView = (ImageView) layout.findViewById(R.id.menu_icon);
        imageView.setImageResource(this.toolbarMenuAdapter.icons[index]);
        imageView.setId(10000);
        imageView.setTag(toolbarMenuAdapter.getItem(index));
        imageView.setOnClickListener(this);

        layout.setId(10000);
        layout.setTag(this.toolbarMenuAdapter.getItem(index));
        return layout;
    }

    /**
     * Clears the image and asks the FileManager to fill the engine. On success, the base bitmap is
     * copied into the painting and buffer canvases, the painting's background color is persisted,
     * and its size is adopted. On failure, a fail_load dialog (code 0) is shown and a blank canvas
     * at the computed size is set up.
     */
    public final void loadPainting(String paint_name) {
        Log.i(logTag, "load painting " + paint_name);
        this.painting.setImage(null);

        boolean load_success = this.fileManager.loadPainting(this.painting, paint_name);

        if (load_success) {
            if (this.painting != null) {
                try {
                    Paint paint = new Paint();
                    paint.setXfermode(painting.xfermode);
                    if (painting.paintingCanvas != null) {
                        painting.paintingCanvas.drawBitmap(painting.baseBitmap, 0.0f,
                                0.0f, paint);
                    }
                } catch (Exception ex) {
                }
                try {
                    Paint paint_buffer = new Paint();
                    paint_buffer.setXfermode(painting.xfermode);
                    if (painting.bufferCanvas != null) {
                        painting.bufferCanvas.drawBitmap(painting.baseBitmap,
                                0.0f, 0.0f, paint_buffer);
                    }
                } catch (Exception ex) {
                }
            }
            this.backgroundColor = this.painting.backgroundColor;
            SharedPreferences.Editor editor = this.getPreferences(MODE_PRIVATE).edit();
            editor.putInt("background-color", this.backgroundColor);
            editor.commit();

            this.paintingWidth = this.painting.width;
            this.paintingHeight = this.painting.height;

        } else {
            System.gc();
            AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                    .setTitle("")
                    .setMessage(R.string.fail_load)
                    .setNegativeButton(R.string.OK, new DialogClickListener(this, 0));
            dialog.create().show();
            computePaintingSize();
            fitCanvasToView();
            resizePainting(paintingWidth, paintingHeight);
            paintingEmpty = true;
        }
    }

    /**
     * Toolbar commands are identified by drawable ids. Unknown ids are ignored, and every id is
     * ignored while a save is running.
     */
    public void dispatchToolbarIcon(int iconId) {
        if (isSaving) {
            return;
        }
        if (iconId == R.drawable.btn_new) {
            onToolbarNewPainting(null);
            return;
        }
        if (iconId == R.drawable.btn_brush) {
            onToolbarSwitchBrush(null);
            return;
        }
        if (iconId == R.drawable.btn_color) {
            onToolbarChangeColor(null);
            return;
        }
        if (iconId == R.drawable.btn_movie) {
            onToolbarPlayback(null);
            return;
        }
        if (iconId == R.drawable.btn_undo) {
            onToolbarUndoStroke(null);
            return;
        }
        if (iconId == R.drawable.btn_redo) {
            onToolbarRedoStroke(null);
            return;
        }
        if (iconId == R.drawable.btn_eyedropper) {
            this.setEyedropperMode(true);
            return;
        }
        if (iconId == R.drawable.btn_save) {
            this.onToolbarSavePainting(null);
            return;
        }
        if (iconId == R.drawable.btn_share) {
            this.onToolbarSharePainting(null);
            return;
        }
    }

    /**
     * Kid mode gives brush type 2 and otherwise type 1. Color, type and the current pressure are
     * pushed to the engine together.
     */
    public void setBrushColorAndKidMode(int color, boolean kidMode) {
        this.brushColor = color;
        this.brushType = kidMode ? 2 : 1;
        painting.brushColor = color;
        painting.brushMode = brushType;
        painting.brushPressure = brushPressure;

    }

}
