/*
 * Mystery-mode painting screen that fills in the hooks of BasePaintActivity: layout choice,
 * toolbar icons, a grid menu bar, brush preferences and clearing of the canvas. onCreate looks up
 * the grid menu bar only after super.onCreate returns, so the layout holding it must already be
 * set by then. restorePreferences copies stored values into the activity fields and into the
 * painting object, and savePreferences writes the fields back. Clearing takes the picker's preset
 * color as the new background, or opens the color picker when a custom color is chosen.
 */
package com.daltalor.studio.prirafen.mystery;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import com.daltalor.studio.kaleidomagic.R;

import toolbar.MenuIconAdapter;
import device.DeviceCheck;
import panel.ColorPicker;
import grid.KaleidoGridAdapter;
import app.prirafen.BasePaintActivity;
import screen.ScreenUtils;
import app.ui.ItemClickDispatcher;
import settings.AppState;

public class KaleidoMysteryPrirafen extends BasePaintActivity {

  /**
   * Grid of kaleidoscope menu items. initViews hides it and refreshCanvas shows it again.
   */
  public GridView menuBar;
  public KaleidoGridAdapter adapter;

  /**
   * Found in initPainting. updateMenuVisibility shows it and showPlaybackControls hides it.
   */
  public FrameLayout toolbarBottom;
  /**
   * Saved under brush-kaleido and copied to painting.kaleidoBrush; 37 is also the default on
   * restore.
   */
  public int brushKaleido = 37;

  @Override
  public final void initAfterCreate() {

  }

  @Override
  public final void initToolbar() {

    topMenuBar = (LinearLayout) findViewById(R.id.scroll_paint_menu_bar_container);
    menuRow = (TableRow) findViewById(R.id.menu_icon_grid);
    toolbarMenuAdapter = new MenuIconAdapter(this, 1);
    // One toolbar icon is made for each entry in icons. Each view is tagged with its adapter
    // item so a click can be mapped back to that item.
    for (int x = 0; x < toolbarMenuAdapter.icons.length; x++) {
      View iconView = this.createToolbarIcon(x);
      iconView.setTag(toolbarMenuAdapter.getItem(x));
      menuRow.addView(iconView);
    }

    // The top icon row is fully built but stays hidden in this mode.
    topMenuBar.setVisibility(View.GONE);

  }

  @Override
  public final void initBrushSettings() {
    // A new picker replaces any earlier one. repaint reads its color and its custom-color flag.
    colorPicker=new ColorPicker();

  }

  @Override
  public final void refreshMenus() {

  }

  @Override
  public final void restorePreferences() {
    // getPreferences is scoped to this activity, so these settings are kept apart from those of
    // other screens.
    SharedPreferences sp = getPreferences(MODE_PRIVATE);
    backgroundColor = sp.getInt("background-color", Color.BLACK);
    brushStyle = sp.getInt("brush-style", 53);
    brushSize = sp.getFloat("brush-size", 8f);
    brushColor = sp.getInt("brush-color", Color.RED);
    brushType = sp.getInt("brush-mode", 6);
    brushPressure = sp.getInt("brush-alpha", 255);
    brushPressure = sp.getInt("brush-pressure", 65);
    brushFlow = sp.getInt("brush-flow", 65);
    brushKaleido = sp.getInt("brush-kaleido", 37);
    
    // The restored values are mirrored onto the painting so that the canvas uses them immediately.
    painting.backgroundColor=backgroundColor;
    painting.brushStyle=brushStyle;
    // style 112 is the eraser, which paints with the background color
    painting.brushColor=brushStyle == 112 ? backgroundColor : brushColor;
    painting.brushSize=brushSize;
    painting.brushMode=brushType;        
    painting.brushPressure=brushPressure;
    painting.brushFlow=brushFlow;
    painting.kaleidoBrush=brushKaleido;
    

  }

  @Override
  public final void savePreferences() {
    SharedPreferences.Editor pref = getPreferences(MODE_PRIVATE).edit();
    pref.putString("pref-saved", "yes");
    pref.putInt("background-color", backgroundColor);
    pref.putInt("brush-style", brushStyle);
    pref.putFloat("brush-size", brushSize);
    pref.putInt("brush-color", brushColor);
    pref.putInt("brush-mode", brushType);
    pref.putInt("brush-alpha", brushPressure);
    pref.putInt("brush-pressure", brushPressure);
    pref.putInt("brush-flow", brushFlow);
    pref.putInt("brush-kaleido", brushKaleido);

    // commit writes synchronously; its success result is not checked.
    pref.commit();
  }

  @Override
  public final void updateMenuVisibility() {
    toolbarBottom.setVisibility(View.VISIBLE);
  }

  @Override
  public final void openBrushPicker() {
  }

  @Override
  public final void refreshCanvas() {
    // paintingEmpty decides whether repaint applies a new background or only resets the view.
    repaint(paintingEmpty);
    menuBar.setVisibility(View.VISIBLE);
  }

  @Override
  public final void repaint(boolean clear) {

    // With clear set and a preset color (for example black), the background becomes that color and
    // the view is redrawn. With a custom color, the picker opens and only the reset below runs.
    if (clear) {
      if (!colorPicker.isCustomColor()) {
        backgroundColor = colorPicker.getColor();
        paintView.resetTransform();
        interactionMode = 1;
        painting.backgroundColor=backgroundColor;
        painting.applyBackgroundColor();
        paintView.redraw(null, false);
        // Return early because resetTransform and the mode were already set above.
        return;
      } else {
        openColorPicker();
      }
    }

    // Reached when clear is false or after the picker opens: the view transform is reset and
    // interaction mode returns to 1.
    paintView.resetTransform();
    interactionMode = 1;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    menuBar=(GridView) findViewById(R.id.kaleidomode_menu_bar);        
    menuBar.setNumColumns(8);
    adapter=new KaleidoGridAdapter(this);
    menuBar.setAdapter(adapter);
    // Grid clicks are routed through a dispatcher that is given this activity and mode 1.
    menuBar.setOnItemClickListener(new ItemClickDispatcher(this, 1));
    
    // The flag is static, so it stays false for every other screen until something sets it again.
    AppState.showAds=false;
  }

  @Override
  public final void initViews() {
    menuBar.setVisibility(View.GONE);
  }

  @Override
  public final void initPainting() {
    // Either layout must contain mystery_paint_toolbar_bottom and ad_bar, because both are looked
    // up below and ad_bar's layout params are used directly.
    if (DeviceCheck.isAmazonDevice(this)) {
      setContentView(R.layout.main_lite_amazon);
    } else {
      setContentView(R.layout.kaleido_mystery);
    }
    
    toolbarBottom=(FrameLayout) findViewById(R.id.mystery_paint_toolbar_bottom);
    
    RelativeLayout adBar=(RelativeLayout) findViewById(R.id.ad_bar);
    RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) adBar.getLayoutParams();
    
    ScreenUtils screenUtils=ScreenUtils.getInstance(this);
    screenUtils.init(this);
    
    // Height is in pixels and adds 12 to the reported ad height, so 50 becomes 62.
    params.height=ScreenUtils.instance.getAdHeight(this)+12;
    
    adBar.setLayoutParams(params);

  }

  @Override
  public final void dispatchToolbarIcon(int resId) {
    
    // Icons are identified by drawable id. Only new and eraser are handled here; every other icon
    // goes to the base class.
    if(resId == R.drawable.btn_new) {
      onToolbarNewPainting(null);
    } else if(resId == R.drawable.btn_eraser) {
      onToolbarEraser(null);
    } else {
      super.dispatchToolbarIcon(resId);
    }
  }
  
  @Override public void onToolbarEraser(View view)
  {
    // Style 112 marks the eraser, the same check restorePreferences uses. Size is 100 scaled by
    // density and truncated, for example 200 at density 2.0, and the color matches the background.
    painting.brushStyle = 112;
    painting.brushSize = (int) (100 * screenDensity) ;
    
    painting.brushColor = backgroundColor;
    
  }

  @Override public void onToolbarNewPainting(View view)
  {
    if (interactionMode != 1)
    {
      interactionMode = 1;
    }

    // A painting with strokes is cleared without asking. An empty painting that is saved shows the
    // new-canvas dialog, and any other painting is cleared directly.
    if(painting.hasStrokes())
    {
      refreshCanvas();
    }
    else if (painting.isSaved)
    {
      showNewCanvasDialog();
    }
    else {
      refreshCanvas();

    }

  }

  @Override
  public final String prepareSharing() {
    
    // Sharing attaches only the fixed share text.
    return getString(R.string.share_text);
  }

  @Override
  public final void showPlaybackControls() {
    // Both toolbars are hidden during playback; updateMenuVisibility later shows the bottom one
    // again.
    topMenuBar.setVisibility(View.GONE);
    toolbarBottom.setVisibility(View.GONE);
    

  }
  
  /**
   * This and the overrides below only forward to the base class.
   */
  @Override
  public void onClick(View view) {
    super.onClick(view);
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onToolbarChangeColor(View view) {
    super.onToolbarChangeColor(view);
  }

  @Override
  public void onToolbarExit(View view) {
    super.onToolbarExit(view);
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
