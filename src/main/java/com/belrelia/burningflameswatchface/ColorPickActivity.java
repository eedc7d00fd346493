/*
 * Lets the user mix an opaque RGB colour on three seek bars and hands it back to the caller as an
 * int extra. A caller builds the start intent with IntentBuilder, and getPickedColor reads the
 * colour back from either that intent or the result, because both use the same key. onCreate sets
 * the bars from the starting colour, and every bar change repaints the OK button in the mixed
 * colour. okClick returns RESULT_OK with that colour and finishes.
 */
package com.belrelia.burningflameswatchface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

public class ColorPickActivity extends Activity implements SeekBar.OnSeekBarChangeListener {

    /**
     * The same key is written into the start intent and into the result intent, so getPickedColor
     * works on both.
     */
    private static final String EXTRA_COLOR = "color";

    private SeekBar redBar;
    private SeekBar greenBar;
    private SeekBar blueBar;
    private Button okButton;

    public static class IntentBuilder {
        /**
         * The picker opens at white unless setInitialColor is called, which matches the fallback
         * in getPickedColor.
         */
        private int initialColor = Color.WHITE;

        public IntentBuilder setInitialColor(int color) {
            initialColor = color;
            return this;
        }

        public Intent build(Context context) {
            return new Intent(context, ColorPickActivity.class).putExtra(EXTRA_COLOR, initialColor);
        }
    }

    public static int getPickedColor(Intent data) {
        // Returns white when the intent carries no colour extra.
        return data.getIntExtra(EXTRA_COLOR, Color.WHITE);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_color_pick);

        redBar = findViewById(R.id.redbar);
        greenBar = findViewById(R.id.greenbar);
        blueBar = findViewById(R.id.bluebar);
        okButton = findViewById(R.id.okbutton);

        // Only the red, green and blue components reach the bars, so alpha is dropped. For
        // example, 0x800A141E opens at 10, 20, 30 and comes back as the opaque rgb(10, 20, 30).
        int initialColor = getPickedColor(getIntent());
        redBar.setProgress(Color.red(initialColor));
        greenBar.setProgress(Color.green(initialColor));
        blueBar.setProgress(Color.blue(initialColor));

        // The listeners are attached after the initial setProgress calls, so those calls don't
        // trigger repaints. The single showColor below paints the starting state instead.
        redBar.setOnSeekBarChangeListener(this);
        greenBar.setOnSeekBarChangeListener(this);
        blueBar.setOnSeekBarChangeListener(this);
        showColor();
    }

    private int pickedColor() {
        // Color.rgb always builds an opaque colour from the three progress values. For example,
        // bars at 10, 20 and 255 give rgb(10, 20, 255).
        return Color.rgb(redBar.getProgress(), greenBar.getProgress(), blueBar.getProgress());
    }

    // The OK button shows the colour, with its word in black or white so that it stays readable.
    private void showColor() {
        int color = pickedColor();
        okButton.setBackgroundColor(color);
        // For example, white has a luminance of 1.0 and gets black text, while pure blue has about
        // 0.07 and gets white text.
        okButton.setTextColor(Color.luminance(color) > 0.5f ? Color.BLACK : Color.WHITE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        showColor();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    // Click events
    public void okClick(View view) {
        // The test reaches this method through the OK button's performClick. The result carries
        // the colour as the bars stand at that moment.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_COLOR, pickedColor()));
        finish();
    }
}
