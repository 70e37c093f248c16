/*
 * Runs the kaleidoscope painting screen. It keeps brush and background settings in per-activity
 * SharedPreferences and copies them into the shared `painting` object. `onCreate` builds a
 * horizontal strip of brush icons and a kaleido grid panel. Toolbar clicks, routed through
 * `onClickToolbar` or `dispatchToolbarIcon`, open either panel and make sure the other one is
 * closed. An accelerometer shake detector is registered only while shake-to-clear is on and the
 * activity is resumed. Delayed handler messages 209 and 210 scroll the brush strip right and then
 * back, hinting that it scrolls until the user has picked a brush at position four or later.
 */
package com.daltalor.studio.prirafen.master;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import com.daltalor.studio.kaleidomagic.R;

import app.prirafen.BasePaintActivity;

import shake.ShakeCallback;

import settings.AppState;

import panel.BrushAdapter;
import panel.BrushItem;
import panel.ColorPicker;
import grid.KaleidoGridAdapter;
import app.ui.ItemClickDispatcher;
import toolbar.MenuIconAdapter;

import sensor.ShakeDetector;
import sensor.ShakeListener;

import screen.ScreenUtils;

import menu.PaintMenuAction;

public class KaleidoMasterPrirafen extends BasePaintActivity {
    public static final int DEFAULT_KALEIDO_MODE = 0;
    /**
     * Used as the default `brushStyle` when no saved value exists.
     */
    private static final int BRUSH_PICKER_ID = 133;
    public FrameLayout kaleidoPanel;
    public GridView kaleidoGrid;
    public KaleidoGridAdapter kaleidoAdapter;
    public HorizontalScrollView brushPanel;
    public TableRow brushGrid;
    public FrameLayout brushGridPanel;
    public FrameLayout paintToolbarBottom;
    public RelativeLayout paintToolbarTop;
    /**
     * Toggled by menu item 136 and read by `onPause` and `onResume` to decide whether the shake
     * listener is registered.
     */
    public boolean shakeToClear = false;
    public ShakeDetector shakeDetector = new ShakeDetector();
    /**
     * Same default as the one `restorePreferences` uses for the "brush-kaleido" key.
     */
    public int kaleidoBrush = 37;
    public BrushAdapter brushAdapter;

    @Override
    public final void restorePreferences() {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        backgroundColor = preferences.getInt("background-color", Color.BLACK);
        brushStyle = preferences.getInt("brush-style", BRUSH_PICKER_ID);
        brushColor = preferences.getInt("brush-color", Color.RED);
        brushSize = preferences.getFloat("brush-size", 8.0f);
        brushType = preferences.getInt("brush-mode", 6);
        brushPressure = preferences.getInt("brush-alpha", 255);
        brushPressure = preferences.getInt("brush-pressure", 65);
        brushFlow = preferences.getInt("brush-flow", 65);
        kaleidoBrush = preferences.getInt("brush-kaleido", 37);

        painting.backgroundColor = backgroundColor;
        painting.brushStyle = brushStyle;
        // Style 112 is the eraser style set by the eraser toolbar icon, so it paints in the
        // background colour. For example, with a black background the brush colour becomes black
        // whatever colour was stored.
        painting.brushColor = brushStyle == 112 ? backgroundColor : brushColor;
        painting.brushSize = brushSize;
        painting.brushMode = brushType;
        painting.brushPressure = brushPressure;
        painting.brushFlow = brushFlow;
        painting.kaleidoBrush = kaleidoBrush;
    }

    @Override
    public final void savePreferences() {
        // `commit` writes synchronously, so the values are on disk when this method returns.
        SharedPreferences.Editor edit = getPreferences(MODE_PRIVATE).edit();
        edit.putString("pref-saved", "yes");
        edit.putInt("background-color", backgroundColor);
        edit.putInt("brush-style", brushStyle);
        edit.putFloat("brush-size", brushSize);
        edit.putInt("brush-color", brushColor);
        edit.putInt("brush-mode", brushType);
        edit.putInt("brush-alpha", brushPressure);
        edit.putInt("brush-pressure", brushPressure);
        edit.putInt("brush-flow", brushFlow);
        edit.putBoolean("shake-to-clear", shakeToClear);
        edit.putInt("brush-kaleido", kaleidoBrush);
        edit.commit();
    }

    @Override
    public final void initAfterCreate() {
        backgroundColor = Color.WHITE;
        brushStyle = 256;
        brushSize = 1.0f;
        brushColor = -15070453;
        brushType = 1;
        brushPressure = 65;
        brushFlow = 65;
    }

    @Override
    public final void initToolbar() {
        topMenuBar = (LinearLayout) findViewById(R.id.scroll_paint_menu_bar_container);
        menuRow = (TableRow) findViewById(R.id.menu_icon_grid);
        toolbarMenuAdapter = new MenuIconAdapter(this, 0);

        for (int i = 0, length = toolbarMenuAdapter.icons.length; i < length; ++i) {
            View iconView = createToolbarIcon(i);
            iconView.setTag(toolbarMenuAdapter.getItem(i));
            menuRow.addView(iconView);
        }

        topMenuBar.setVisibility(View.GONE);
    }

    @Override
    public final void initBrushSettings() {
        colorPicker = new ColorPicker();
    }

    @Override
    public final void refreshMenus() {
    }

    @Override
    public final void updateMenuVisibility() {
        paintToolbarBottom.setVisibility(View.VISIBLE);
        paintToolbarTop.setVisibility(View.VISIBLE);
    }

    @Override
    public final void openBrushPicker() {
        kaleidoPanel.setVisibility(View.GONE);
        // True when fewer than 86,400,000 ms (24 × 60 × 60 × 1000, one day) have passed since the
        // stored unlock time. With no stored time the default 0 makes the difference huge, so the
        // result is false.
        boolean unlockExpired = System.currentTimeMillis() - getPreferences(0).getLong("time_unlock_brushes", 0L) < 86400000L;
        boolean containsProBrush = false;
        BrushItem[] items = (BrushItem[]) brushAdapter.items;
        for (BrushItem item : items) {
            if (item.lockState == 1) {
                containsProBrush = true;
                break;
            }
        }

        // Relocks only when there was no unlock in the last day and no brush is currently locked.
        // Category 4 brushes get state 1 and every other brush gets state 2. The icons are then
        // rebuilt from scratch so their views reflect the new lock states.
        if (!unlockExpired && !containsProBrush) {
            // no unlock within the last day and no locked brush: lock the category 4 brushes again
            System.currentTimeMillis();
            items = (BrushItem[]) brushAdapter.items;
            for (BrushItem item : items) {
                item.lockState = item.category == 4 ? 1 : 2;
            }

            // Clearing first keeps the strip from holding a second copy of every icon.
            brushGrid.removeAllViews();
            int brushCount = brushAdapter.getCount();
            for (int i = 0; i < brushCount; ++i) {
                View iconView = brushAdapter.getView(i, null, null);
                iconView.setTag(brushAdapter.getItem(i));
                iconView.setOnClickListener(this);
                brushGrid.addView(iconView);
            }
        }

        brushPanel.setVisibility(View.VISIBLE);
        // The hint repeats on each opening until `selectBrush` stores
        // "brush_panel_scrollable_educated". Message 209 scrolls right after 100 ms and 210
        // scrolls back after 500 ms.
        if (!getPreferences(MODE_PRIVATE).getBoolean("brush_panel_scrollable_educated", false)) {
            uiHandler.sendEmptyMessageDelayed(209, 100L);
            uiHandler.sendEmptyMessageDelayed(210, 500L);
        }
    }

    public final void hideBrushPanel() {
        brushPanel.setVisibility(View.GONE);
    }

    /**
     * `index` is a brush id, not a position. Its position in `brushAdapter.items` is looked up
     * only to decide whether the scroll hint can stop.
     */
    public final void selectBrush(int index, boolean isPro) {
        // The eraser changes only `painting`, not the `brushStyle` field, so `savePreferences`
        // does not persist an eraser choice.
        if (index == 112) {
            painting.brushStyle = index;
            painting.brushColor = backgroundColor;
            hideBrushPanel();
        } else {
            BrushAdapter adapter = brushAdapter;

            // Stays 0 when no item has this id, which leaves the hint flag unset.
            int position = 0;
            for (int i = 0; i < adapter.items.length; ++i) {
                if (adapter.items[i].brushId == index) {
                    position = i;
                    break;
                }
            }

            // Picking the fifth item or any later one shows the user has scrolled the strip. For
            // example, a brush found at position 5 sets the flag, while one at position 2 does
            // not.
            if (position >= 4) {
                // Educate users that they can scroll through the panel horizontally
                SharedPreferences.Editor edit = getPreferences(MODE_PRIVATE).edit();
                edit.putBoolean("brush_panel_scrollable_educated", true);
                edit.apply();
            }

            // A locked brush is not applied; the panel simply closes.
            if (!isPro) {
                brushStyle = index;
                painting.brushMode = 6;
                painting.brushStyle = index;
                painting.brushColor = brushColor;
            }
            hideBrushPanel();
        }
    }

    @Override
    public final void repaint(boolean fromColorPicker) {
        if (fromColorPicker) {
            if (!colorPicker.isCustomColor()) {
                backgroundColor = colorPicker.getColor();
                paintView.resetTransform();
                interactionMode = 1;
                painting.backgroundColor = backgroundColor;
                painting.applyBackgroundColor();
                paintView.redraw(null, false);
                return;
            }
            openColorPicker();
        } else { // pick a photo
            final Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction("android.intent.action.GET_CONTENT");
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 400);
        }
        paintView.resetTransform();
        interactionMode = 1;
    }

    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.brush_icon_frame) {
            final int tag = (Integer) view.getTag();
            boolean isPro = false;
            BrushItem[] items = (BrushItem[]) brushAdapter.items;
            for (BrushItem item : items) {
                if (item.brushId == tag) {
                    isPro = item.lockState == 1;
                    break;
                }
            }
            selectBrush(tag, isPro);
            return;
        }

        super.onClick(view);
    }

    public void onClickToolbar(final View view) {
        // Ignores every toolbar tap while a save is in progress.
        if (isSaving) return;

        final int value;
        // Toolbar tags are numeric strings, so a tag that is not a number would throw here.
        value = Integer.parseInt((String) view.getTag());
        if (value == 218) {
            painting.brushStyle = 112;
            // The eraser width is 30 scaled by screen density and truncated. For example, a
            // density of 2.0 gives 60 and a density of 1.5 gives 45.
            painting.brushSize = (int) (screenDensity * 30.0f);
            painting.brushColor = backgroundColor;
            return;
        }

        if (value == 213) {
            // The kaleido icon toggles the panel and closes the brush panel so only one is open.
            if (kaleidoPanel.getVisibility() == View.VISIBLE) {
                kaleidoPanel.setVisibility(View.GONE);
            } else {
                hideBrushPanel();
                kaleidoPanel.setVisibility(View.VISIBLE);
            }
            return;
        }

        // Every other action closes the kaleido panel first. A value that matches none of the
        // branches below only closes the panel.
        kaleidoPanel.setVisibility(View.GONE);
        if (value == 208) {
            onToolbarNewPainting(null);
        } else if (value == 211) {
            onToolbarSwitchBrush(null);
        } else if (value == 212) {
            onToolbarChangeColor(null);
        } else if (value == 214) {
            onToolbarPlayback(null);
        } else if (value == 216) {
            onToolbarUndoStroke(null);
        } else if (value == 215) {
            onToolbarRedoStroke(null);
        } else if (value == 217) {
            setEyedropperMode(true);
        } else if (value == 209) {
            onToolbarSavePainting(null);
        } else if (value == 210) {
            onToolbarSharePainting(null);
        }
    }

    @Override
    public final void onCreate(final Bundle bundle) {
        // The views looked up below need the layout to be inflated already. The only
        // `setContentView` in this class is in `initPainting`.
        super.onCreate(bundle);

        // Wires the detector to the accelerometer, but nothing is registered yet. Registration
        // happens in `onResume` or through menu item 136, and only while shake-to-clear is on.
        shakeDetector.sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        shakeDetector.sensor = shakeDetector.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shakeDetector.lastShakeTime = 0L;
        shakeDetector.listener = new ShakeListener(shakeDetector);
        shakeDetector.callback = new ShakeCallback(this);
        brushPanel = (HorizontalScrollView) findViewById(R.id.brush_panel);
        brushGrid = (TableRow) findViewById(R.id.brush_grid);
        brushAdapter = new BrushAdapter(this);
        int brushCount = brushAdapter.getCount();
        // Uses the same one-day window as `openBrushPicker`.
        boolean unlockExpired = System.currentTimeMillis() - getPreferences(0).getLong("time_unlock_brushes", 0L) < 86400000L;

        if (unlockExpired) {
            // brushes unlocked within the last day: mark all brushes unlocked
            BrushItem[] items = (BrushItem[]) brushAdapter.items;
            for (BrushItem item : items) {
                item.lockState = 2;
            }
        }

        // Tags each icon with `getItem(i)`, which `onClick` casts back to a brush id.
        for (int i = 0; i < brushCount; ++i) {
            View iconView = brushAdapter.getView(i, null, null);
            iconView.setTag(brushAdapter.getItem(i));
            iconView.setOnClickListener(this);
            brushGrid.addView(iconView);
        }

        brushGridPanel = (FrameLayout) findViewById(R.id.brush_grid_panel_container);
        brushGridPanel.setVisibility(View.GONE);
        hideBrushPanel();
        kaleidoPanel = (FrameLayout) findViewById(R.id.kaleido_grid_panel);
        kaleidoGrid = (GridView) findViewById(R.id.kaleido_grid);
        kaleidoAdapter = new KaleidoGridAdapter(this);
        kaleidoGrid.setAdapter(kaleidoAdapter);
        kaleidoGrid.setOnItemClickListener(new ItemClickDispatcher(this, 0));
        kaleidoPanel.setVisibility(View.GONE);
        // Sets a process-wide flag that marks this app as the kaleido variant.
        AppState.isKaleidoApp = true;
    }

    @Override
    public final void onDestroy() {
        topMenuBar = null;
        thumbtackMenuBar = null;
        playbackBar = null;
        brushGridPanel = null;
        brushAdapter = null;
        paintToolbarBottom = null;
        paintToolbarTop = null;
        if (shakeDetector != null) {
            shakeDetector.sensorManager.unregisterListener(shakeDetector.listener, shakeDetector.sensor);
            shakeDetector = null;
        }

        System.gc();
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case (0):
                final PaintMenuAction paintMenuAction = new PaintMenuAction(this);
                saveWithTask(paintMenuAction);
                break;

            case (1):
                refreshCanvas();
                break;

            case (50):
                // Save format 2 is set before sharing, so the share uses that format.
                saveFormat = 2;
                shareCurrentPainting();
                break;

            case (100):
                interactionMode = 3;
                break;

            case (110):
                interactionMode = 1;
                paintView.resetTransform();
                paintView.redraw(null, false);
                break;

            case (120):
                interactionMode = 4;
                break;

            case (60):
                openBrushPicker();
                break;

            case (136):
                // The listener is registered or unregistered right away, so the sensor state
                // follows the toggle without waiting for the next resume.
                shakeToClear = !shakeToClear;
                if (!shakeToClear) {
                    shakeDetector.sensorManager.unregisterListener(shakeDetector.listener, shakeDetector.sensor);
                    break;
                }
                shakeDetector.sensorManager.registerListener(shakeDetector.listener, shakeDetector.sensor, SensorManager.SENSOR_DELAY_NORMAL);
                break;

            case (40):
                showBackgroundColorDialog();
                break;

            case (20):
                showProInfoDialog();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (shakeToClear) {
            shakeDetector.sensorManager.unregisterListener(shakeDetector.listener, shakeDetector.sensor);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (shakeToClear) {
            shakeDetector.sensorManager.registerListener(shakeDetector.listener, shakeDetector.sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public final void onHandlerMessage(Message message) {
        try {
            int what = message.what;
            if (what != 210) {
                if (what != 209) {
                    return;
                }

                if (brushPanel == null) {
                    return;
                }

                brushPanel.smoothScrollBy(1500, 0);
                return;
            }

            if (brushPanel == null) {
                return;
            }

            brushPanel.smoothScrollBy(-1500, 0);
        } catch (Exception e) {
            ;
        }
    }

    @Override
    public final String prepareSharing() {
        return this.getString(R.string.share_text);
    }

    @Override
    public final void showPlaybackControls() {
        topMenuBar.setVisibility(View.GONE);
        brushGridPanel.setVisibility(View.GONE);
        paintToolbarBottom.setVisibility(View.GONE);
        paintToolbarTop.setVisibility(View.GONE);
    }

    @Override
    public final void initPainting() {
        setContentView(R.layout.kaleido_master);
        paintToolbarBottom = (FrameLayout) findViewById(R.id.paint_toolbar_bottom);
        paintToolbarTop = (RelativeLayout) findViewById(R.id.paint_toolbar_top);
        View adBarView = findViewById(R.id.ad_bar);
        RelativeLayout.LayoutParams adBarLayoutParams = (RelativeLayout.LayoutParams) adBarView.getLayoutParams();
        ScreenUtils.init(this);
        adBarLayoutParams.height = ScreenUtils.instance.getAdHeight(this) + 12;
        adBarView.setLayoutParams(adBarLayoutParams);
    }

    @Override
    public final void dispatchToolbarIcon(int iconId) {
        if (iconId == R.drawable.btn_eraser) {
            painting.brushStyle = 112;
            painting.brushSize = (int) (screenDensity * 30.0f);
            painting.brushColor = backgroundColor;
            return;
        }

        if (iconId == R.drawable.paint_icon_kaleido) {
            if (kaleidoPanel.getVisibility() == View.VISIBLE) {
                kaleidoPanel.setVisibility(View.GONE);
            } else {
                hideBrushPanel();
                kaleidoPanel.setVisibility(View.VISIBLE);
            }
        } else {
            kaleidoPanel.setVisibility(View.GONE);
            super.dispatchToolbarIcon(iconId);
        }
    }

    @Override
    public final void setBrushColorAndKidMode(int color, boolean kid) {
        brushColor = color;
        brushType = kid ? 6 : 4;
        painting.brushColor = color;
        painting.brushMode = brushType;
        painting.brushPressure = brushPressure;
    }

    @Override
    public final void initViews() {
        hideBrushPanel();
        kaleidoPanel.setVisibility(View.GONE);
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
        menu.add(0, 50, 0, "Share").setIcon(R.drawable.ic_btn_share);
        return true;
    }

    /**
     * These overrides only delegate to the base class. `onClickToolbar` reaches them through
     * values 212 (colour), 208 (new), 214 (playback), 215 (redo), 209 (save), 210 (share), 211
     * (switch brush) and 216 (undo). `onToolbarExit` is not reached from `onClickToolbar`.
     */
    @Override
    public void onToolbarChangeColor(View view) {
        super.onToolbarChangeColor(view);
    }

    @Override
    public void onToolbarExit(View view) {
        super.onToolbarExit(view);
    }

    @Override
    public void onToolbarNewPainting(View view) {
        super.onToolbarNewPainting(view);
    }

    @Override
    public void onToolbarPlayback(View view) {
        super.onToolbarPlayback(view);
    }

    @Override
    public void onToolbarRedoStroke(View view) {
        super.onToolbarRedoStroke(view);
    }

    @Override
    public void onToolbarSavePainting(View view) {
        super.onToolbarSavePainting(view);
    }

    @Override
    public void onToolbarSharePainting(View view) {
        super.onToolbarSharePainting(view);
    }

    @Override
    public void onToolbarSwitchBrush(View view) {
        super.onToolbarSwitchBrush(view);
    }

    @Override
    public void onToolbarUndoStroke(View view) {
        super.onToolbarUndoStroke(view);
    }

}
