/*
 * Adapts BasePaintActivity for the kaleido paint screens. It marks most base hooks final and
 * forwards each to an abstract method that subclasses implement; for example, initToolbar calls
 * initPaintMenuBar and then copies the bar and icon row into the base fields. A static running
 * reference is set at the start of onCreate and cleared on destroy only if it still points here.
 * Through it the nested BrushSettings and CanvasController reach the current screen's engine and
 * view. The purchase helper also serves as the base class's colour picker.
 */
package com.daltalor.studio.paintorcore.prirafen;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.daltalor.studio.kaleidomagic.R;
import com.daltalor.studio.purchase.KaleidoPurchaseHelper;

import app.prirafen.BasePaintActivity;
import engine.PaintEngine;
import toolbar.MenuIconAdapter;

/**
 * BasePaintActivity under the older hook names of the first paint screens.
 */
public abstract class BasePrirafen extends BasePaintActivity {
    /** The screen that BrushSettings and CanvasController reach. */
    public static BasePrirafen running;
    public LinearLayout paintMenuBarContainer;
    public TableRow menuIconGrid;
    public MenuIconAdapter menuIconAdapter;
    public int stage;
    public int currentMenu;
    /**
     * Set to screenDensity in initAfterCreate, and 1.0 until then.
     */
    public float canvasScale = 1.0f;
    public boolean animating;
    public View animatedView;
    public Animation hideAnimation;
    public KaleidoPurchaseHelper purchaseHelper;

    protected abstract void initPaintMenuBar();

    protected abstract void loadPreferences();

    protected abstract void resetPainting(boolean save);

    protected abstract void restoreMenu();

    protected abstract void hideToolbar();

    protected abstract void showToolbar();

    protected abstract void hidePaintMenuBar();

    /**
     * Receives the launch intent at the end of initAfterCreate, after prepareExtras.
     */
    public abstract void handleIntent(Intent intent);

    public abstract void setMainContentView();

    public abstract void prepareExtras();

    public abstract void releaseExtras();

    public abstract void hideSubMenuBar();

    public abstract void createPurchaseHelper();

    public abstract String getShareText();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that anything the base setup runs already finds this screen
        // in running.
        running = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Subclass extras are released before the base teardown runs.
        releaseExtras();
        super.onDestroy();
        // A newer screen may already have replaced running; only a reference to this screen is
        // cleared, so the newer one stays reachable.
        if (running == this) {
            running = null;
        }
    }

    @Override
    public final void initBrushSettings() {
        // createPurchaseHelper has to assign purchaseHelper, because the field is copied into
        // colorPicker right after; if it stays null, the picker is null.
        createPurchaseHelper();
        colorPicker = purchaseHelper;
    }

    @Override
    public final void initPainting() {
        setMainContentView();
    }

    @Override
    public final void initToolbar() {
        initPaintMenuBar();
        // Copies whatever initPaintMenuBar left in the two fields, so it must come after that
        // call.
        topMenuBar = paintMenuBarContainer;
        menuRow = menuIconGrid;
    }

    @Override
    public final void initAfterCreate() {
        // canvasScale follows the screen density, for example 2.0 on a 320-dpi screen.
        canvasScale = screenDensity;
        animatedView = findViewById(R.id.mystery_paint_toolbar_bottom);
        hideAnimation = AnimationUtils.loadAnimation(this, R.anim.menu_popup_shrink_fade_out);
        // Extras are prepared before the launch intent is handled, so the intent handler can rely
        // on them.
        prepareExtras();
        handleIntent(getIntent());
    }

    @Override
    public final void restorePreferences() {
        loadPreferences();
    }

    @Override
    public final String prepareSharing() {
        return getShareText();
    }

    @Override
    public final void initViews() {
        hideSubMenuBar();
    }

    @Override
    public final void repaint(boolean save) {
        resetPainting(save);
    }

    @Override
    public final void showPlaybackControls() {
        // Playback hides both bars, and updateMenuVisibility shows both again.
        hidePaintMenuBar();
        hideToolbar();
    }

    @Override
    public final void updateMenuVisibility() {
        paintMenuBarContainer.setVisibility(View.VISIBLE);
        showToolbar();
    }

    /**
     * Does nothing on these screens.
     */
    @Override
    public final void refreshMenus() {
    }

    /**
     * Does nothing on these screens.
     */
    @Override
    public final void openBrushPicker() {
    }

    /** The older meaning: the canvas starts again in the background colour. */
    @Override
    public void refreshCanvas() {
        // The engine takes the background colour first, so the redraw shows it.
        painting.applyBackgroundColor();
        paintView.redraw(null, false);
    }

    @Override
    public final void dispatchToolbarIcon(int icon) {
        // Every toolbar icon passes through onMenuIcon, which subclasses may override. Its default
        // hands the icon to the base dispatch, so an override that skips super keeps the base from
        // handling that icon.
        onMenuIcon(icon);
    }

    protected void onMenuIcon(int icon) {
        super.dispatchToolbarIcon(icon);
    }

    public final View getMenuIconView(int position, View convertView, ViewGroup parent) {
        // Points the base toolbar adapter at this screen's icon adapter before the icon is built,
        // so createToolbarIcon reads from menuIconAdapter.
        toolbarMenuAdapter = menuIconAdapter;
        return createToolbarIcon(position);
    }

    public final void log(String tag, String message) {
        Log.i(tag, message);
    }

    public final void switchToPaintStage() {
        interactionMode = 1;
    }

    public final void promptNewCanvas() {
        showNewCanvasDialog();
    }

    public final void loadDefaultCanvas() {
        painting.applyBackgroundColor();
    }

    /** The running screen's brush, as the engine draws with it. */
    public static final class BrushSettings {
        /**
         * Every member of this class goes through running, so each throws NullPointerException
         * when no screen is running.
         */
        private static PaintEngine engine() {
            return running.painting;
        }

        public static void setBackgroundColor(int color) {
            engine().backgroundColor = color;
        }

        public static void setBrushStyle(int style) {
            engine().brushStyle = style;
        }

        public static void setBrushSize(float size) {
            engine().brushSize = size;
        }

        public static void setBrushColor(int color) {
            engine().brushColor = color;
        }

        public static void setBrushMode(int mode) {
            engine().brushMode = mode;
        }

        public static void setBrushAlpha(int alpha) {
            // The alpha value is stored in the engine's brushPressure field.
            engine().brushPressure = alpha;
        }

        public static void setBrushFlow(int flow) {
            engine().brushFlow = flow;
        }

        public static void setKaleidoMode(int mode) {
            // Writes the same engine field that ItemClickDispatcher sets on a grid tap.
            engine().kaleidoBrush = mode;
        }

        public static boolean isCanvasEmpty() {
            return engine().isBlank();
        }

        public static boolean isCanvasSaved() {
            return engine().isSaved;
        }

        public static void clearStrokes() {
            engine().reset();
        }
    }

    /** The running screen's canvas. */
    public static final class CanvasController {
        /**
         * Like BrushSettings, it needs running to be set.
         */
        public static void clear() {
            running.painting.reset();
        }

        public static void invalidate(Rect region, boolean clearFirst) {
            running.paintView.redraw(region, clearFirst);
        }
    }
}
