/*
 * Checks the round trip through ColorPickActivity. It opens the picker with IntentBuilder,
 * confirms that the bars show the starting colour's components and that moving a bar recolours the
 * OK button, then checks that OK and back each finish with the right result code.
 */
package com.belrelia.burningflameswatchface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ColorPickActivityTest {

    private static ColorPickActivity pickerAt(int color) {
        Intent intent = new ColorPickActivity.IntentBuilder().setInitialColor(color).build(RuntimeEnvironment.getApplication());
        // setup() creates, starts and resumes the activity, so onCreate has already set the bars.
        return Robolectric.buildActivity(ColorPickActivity.class, intent).setup().get();
    }

    @Test
    public void opensAtTheInitialColourAndOkReturnsTheChangedColour() {
        ColorPickActivity picker = pickerAt(Color.rgb(10, 20, 30));
        assertEquals(10, ((SeekBar) picker.findViewById(R.id.redbar)).getProgress());
        assertEquals(20, ((SeekBar) picker.findViewById(R.id.greenbar)).getProgress());
        assertEquals(30, ((SeekBar) picker.findViewById(R.id.bluebar)).getProgress());

        ((SeekBar) picker.findViewById(R.id.bluebar)).setProgress(255);
        // setProgress fires onProgressChanged, so the button background already shows the new
        // colour. setBackgroundColor leaves that background as a ColorDrawable.
        assertEquals(Color.rgb(10, 20, 255), ((ColorDrawable) picker.findViewById(R.id.okbutton).getBackground()).getColor());
        picker.findViewById(R.id.okbutton).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(Color.rgb(10, 20, 255), ColorPickActivity.getPickedColor(shadowOf(picker).getResultIntent()));
    }

    @Test
    public void backCancels() {
        ColorPickActivity picker = pickerAt(Color.WHITE);
        // Back finishes without any setResult call, which yields RESULT_CANCELED.
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }
}
