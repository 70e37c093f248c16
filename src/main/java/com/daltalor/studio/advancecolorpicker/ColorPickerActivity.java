/*
 * Shows a fixed twelve-colour palette as a grid. Tapping a swatch returns that colour with
 * RESULT_OK and closes the screen. The caller's current colour and alpha, read from the launch
 * intent, fill a preview swatch. When the screen is launched for a brush, the result also carries
 * a flag set to false.
 */
package com.daltalor.studio.advancecolorpicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.daltalor.studio.kaleidomagic.R;

public class ColorPickerActivity extends Activity {
    /**
     * Swatch order here is grid order; one position indexes this array both for drawing and for
     * the result.
     */
    private static final int[] PALETTE = {
            Color.WHITE, Color.BLACK, Color.RED, 0xFFFF8800, Color.YELLOW, Color.GREEN,
            Color.CYAN, Color.BLUE, 0xFF8800CC, 0xFFFF66AA, 0xFF884400, Color.GRAY};

    private boolean forBrush;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.color_picker);
        Intent intent = getIntent();
        forBrush = intent.getBooleanExtra("for_brush", false);
        // Missing extras default to opaque red and full alpha.
        int color = intent.getIntExtra("current_color", 0xFFFF0000);
        int alpha = intent.getIntExtra("current-alpha", 255);
        // The alpha extra replaces the colour's own top byte: colour 0x80112233 with alpha 255
        // previews as 0xFF112233.
        findViewById(R.id.color_current).setBackgroundColor((color & 0xFFFFFF) | (alpha << 24));

        GridView palette = (GridView) findViewById(R.id.color_palette);
        // Swatches are 48 dp square, for example 96 px on a density-2.0 screen.
        final int size = (int) (48 * getResources().getDisplayMetrics().density);
        palette.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return PALETTE.length;
            }

            @Override
            public Object getItem(int position) {
                return PALETTE[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled view may still hold an earlier position's colour, so its size and
                // colour are set again on every call.
                View view = convertView != null ? convertView : new View(ColorPickerActivity.this);
                view.setLayoutParams(new AbsListView.LayoutParams(size, size));
                view.setBackgroundColor(PALETTE[position]);
                return view;
            }
        });
        palette.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                // Only the palette colour goes back; the alpha read from the intent is not
                // returned.
                result.putExtra("color-selected", PALETTE[position]);
                if (forBrush) {
                    result.putExtra("Brush Kid Mode", false);
                }
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }
}
