/*
 * Runs the kaleidoscope painting screen on top of a shared base activity. onCreate builds a
 * one-row grid of mode icons whose clicks go through an ItemClickDispatcher, and setKaleidoMode
 * turns the chosen icon into a numeric code that is both kept in kaleidoMode and pushed to
 * BrushSettings. Brush fields, kaleidoMode included, are written to activity-private preferences
 * by savePreferences and read back and reapplied by loadPreferences. restoreMenu replays
 * currentMenu through onMenuIcon and then shows the mode bar, so it relies on initMenuBar having
 * already set menuBarGrid.
 */
package com.daltalor.studio.prirafen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.daltalor.studio.kaleidomagic.R;

import app.ui.ItemClickDispatcher;
import grid.KaleidoGridAdapter;
import toolbar.MenuIconAdapter;

public class KaleidoPrirafen extends com.daltalor.studio.paintorcore.prirafen.BasePrirafen {
    
    private int initialWidth = 642;
    private float initialScale = 70f;
    
    /**
     * Holds the code last chosen in setKaleidoMode; 37 is also the default loadPreferences uses
     * when the "brush-kaleido" key is missing.
     */
    private int kaleidoMode = 37;
    
    KaleidoGridAdapter modeAdapter;
    private GridView menuBarGrid;
    
    /**
     * The column count equals the number of ids, so every mode icon sits in a single row; clicks
     * reach the dispatcher built with this activity and the argument 2.
     */
    private void initMenuBar(){
        menuBarGrid = (GridView) findViewById(R.id.kaleidomode_menu_bar);
        menuBarGrid.setNumColumns(KaleidoGridAdapter.ids.length);
        modeAdapter = new KaleidoGridAdapter(this);
        menuBarGrid.setAdapter(modeAdapter);
        menuBarGrid.setOnItemClickListener(new ItemClickDispatcher(this, 2));
    }
    
    private void showMenuBar(){
        menuBarGrid.setVisibility(View.VISIBLE);     
    }
    
    // Maps the chosen mode icon to the kaleido code used by the brush settings.
    public final void setKaleidoMode(int icon){
        // Starting from the current code means an icon missing from the switch leaves the mode
        // unchanged; for example kaleido_button_4 yields 32 and kaleido_button_horiz yields 2.
        int code = kaleidoMode;
        switch(icon){
            case R.drawable.fan_5: code = 17; break;
            case R.drawable.fan_6: code = 18; break;
            case R.drawable.fan_button_8: code = 19; break;
            case R.drawable.kaleido_button_4: code = 32; break;
            case R.drawable.kaleido_button_5: code = 33; break;
            case R.drawable.kaleido_button_6: code = 34; break;
            case R.drawable.kaleido_button_8: code = 36; break;
            case R.drawable.kaleido_button_9: code = 37; break;
            case R.drawable.kaleido_button_horiz: code = 2; break;
            case R.drawable.kaleido_button_verti: code = 3; break;
        }
        // restoreMenu runs before the new code is stored; it replays currentMenu and makes the
        // mode bar visible again.
        restoreMenu();
        this.kaleidoMode = code;
        BrushSettings.setKaleidoMode(code);
        
    }

    @Override
    protected void initPaintMenuBar() {
        // Icons are added one by one into a TableRow instead of an adapter view, and each view is
        // tagged with the adapter item at the same position.
        paintMenuBarContainer = (LinearLayout) findViewById(R.id.scroll_paint_menu_bar_container);
            menuIconGrid = (TableRow) findViewById(R.id.menu_icon_grid);      
            menuIconAdapter = new MenuIconAdapter(this);
            int count = menuIconAdapter.getCount();
            for (int i = 0; i < count; i ++){
                View vi = getMenuIconView(i, null, null);
                vi.setTag(menuIconAdapter.getItem(i));
                menuIconGrid.addView(vi);
            }
    }

    @Override
    protected void onMenuIcon(int icon) {
        log(logTag, "Clikc menu " + icon);
        // A new canvas first returns to stage 1 if needed; an empty or already saved canvas just
        // restores the menu, and only an unsaved one prompts the user.
        if (icon == R.drawable.btn_new){
            if (stage != 1) {
                switchToPaintStage();
                stage = 1;
            }
            if (BrushSettings.isCanvasEmpty()){
                restoreMenu();
            }
            else if (BrushSettings.isCanvasSaved()){
                restoreMenu();
            }
            else {
                promptNewCanvas();
            }            
        }
        else if (icon == R.drawable.btn_eraser){
            // The eraser paints with style 112 in the background color, and its size scales 100 by
            // canvasScale, so a scale of 0.5 gives 50.
            BrushSettings.setBrushStyle(112);
            BrushSettings.setBrushSize((int)(100 * canvasScale));
            BrushSettings.setBrushColor(backgroundColor);
        }
        else
            super.onMenuIcon(icon);

    }

    @Override
    public void handleIntent(Intent intent) {
        
    }

    @Override
    protected void resetPainting(boolean save) {
        // With save set and no pending image, the canvas is rebuilt from the purchase helper's
        // background color, strokes are cleared and the method returns early; with a pending image
        // the default canvas is loaded and the common refresh and clear below follow.
        if (save){
            if (!purchaseHelper.hasPendingImage())
            {
                backgroundColor = purchaseHelper.getBackgroundColor();
                CanvasController.clear();
                stage = 1;
                BrushSettings.setBackgroundColor(backgroundColor);
                refreshCanvas();
                BrushSettings.clearStrokes();
                CanvasController.invalidate(null, false);
                return;
            } else {
                loadDefaultCanvas();
            }
        }
        refreshCanvas();
        CanvasController.clear();
        stage = 1;
    }

    @Override
    public void setMainContentView() {
        // The pro edition wins first, then the store-specific build check, and the lite layout is
        // used otherwise.
        if (com.daltalor.studio.build.edition.Edition.isPro())
            setContentView(R.layout.main_pro);
        else if (com.daltalor.market.store.AmazonStore.isAmazonBuild(this))
        	setContentView(R.layout.main_lite_amazon);
        else 
        	setContentView(R.layout.kaleido_main_lite);
    }

    @Override
    protected void restoreMenu() {
        onMenuIcon(currentMenu);
        showMenuBar();
    }

    @Override
    public void prepareExtras() {
    }

    @Override
    public void hideSubMenuBar() {
        
        // GONE removes the mode bar from layout space; showMenuBar sets it back to VISIBLE.
        menuBarGrid.setVisibility(View.GONE);
    }

    @Override
    public void createPurchaseHelper() {
        purchaseHelper = new com.daltalor.studio.purchase.KaleidoPurchaseHelper();        
    }

    @Override
    public String getShareText() {
        return getString(R.string.share_text);
    }

    @Override
    public void releaseExtras() {
        
    }

    @Override
    protected void hideToolbar() {
        // The animating flag stops a second hide while one is under way; showToolbar clears it and
        // restores visibility.
        if (animating){
            return;
        }
        animating = true;
        animatedView.startAnimation(hideAnimation);
        animatedView.setVisibility(animating ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void hidePaintMenuBar() {
        paintMenuBarContainer.setVisibility(View.GONE);
        
    }

    @Override
    protected void showToolbar() {
        if (animating){
            animating = false;
            animatedView.setVisibility(animating ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void savePreferences() {

        // These preferences belong to this activity only; "pref-saved" marks that a save has
        // happened, and commit writes before returning.
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("pref-saved", "yes");
        editor.putInt("background-color", backgroundColor);
        editor.putInt("brush-style", brushStyle);
        editor.putFloat("brush-size", brushSize);
        editor.putInt("brush-color", brushColor);
        editor.putInt("brush-mode", brushType);
        editor.putInt("brush-alpha", brushPressure);
        editor.putInt("brush-pressure", brushPressure);
        editor.putInt("brush-flow", brushFlow);
        editor.putInt("brush-kaleido", kaleidoMode);
        editor.commit();
    }

    @Override
    protected void loadPreferences() {
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        // Defaults apply when a key is absent: black background, red brush, size 8, mode 6 and
        // kaleido code 37.
        backgroundColor = settings.getInt("background-color", Color.BLACK);
        brushStyle = settings.getInt("brush-style", 53);
        brushColor = settings.getInt("brush-color", Color.RED);
        brushSize = settings.getFloat("brush-size", 8.0f);
        brushType = settings.getInt("brush-mode", 6);
        brushPressure = settings.getInt("brush-alpha", 0xff);
        brushPressure = settings.getInt("brush-pressure", 0x41);
        brushFlow= settings.getInt("brush-flow", 0x41);
        kaleidoMode  = settings.getInt("brush-kaleido", 37);
        
        BrushSettings.setBackgroundColor(backgroundColor);
        BrushSettings.setBrushStyle(brushStyle);
        // Style 112 is the eraser style set in onMenuIcon, so its color is restored from the
        // background rather than the stored brush color.
        if (brushStyle == 112)
            BrushSettings.setBrushColor(backgroundColor);
        else 
            BrushSettings.setBrushColor(brushColor);
        BrushSettings.setBrushSize(brushSize);
        BrushSettings.setBrushMode(brushType);
        BrushSettings.setBrushAlpha(brushPressure);
        BrushSettings.setBrushFlow(brushFlow);
        BrushSettings.setKaleidoMode(kaleidoMode);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initMenuBar();
        // The flag is set after super.onCreate and initMenuBar have run.
        com.daltalor.market.MarketConfig.kaleidoEnabled = true;
    }
    
    @Override
    public void onDestroy(){
        super.onDestroy();
        
    }
    
    
}
