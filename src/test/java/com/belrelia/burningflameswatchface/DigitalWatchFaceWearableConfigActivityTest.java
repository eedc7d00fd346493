/*
 * Drives the settings screen, DigitalWatchFaceWearableConfigActivity, under Robolectric. Each test
 * opens it over chosen "watchPrefs" values, clicks controls by their visible text, and checks both
 * the stored preference and the matching static field on AnalogWatchFaceService. Colour buttons
 * round-trip through a real ColorPickActivity. Slot buttons start the provider chooser. Billing
 * buttons act through BillingClient, and their effects are awaited on the main looper. Every test
 * starts with no owned purchases.
 */
package com.belrelia.burningflameswatchface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.support.wearable.complications.ComplicationHelperActivity;
import android.support.wearable.complications.ComplicationProviderInfo;
import android.support.wearable.complications.ProviderChooserIntent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DigitalWatchFaceWearableConfigActivityTest {
    private DigitalWatchFaceWearableConfigActivity activity;

    @Before
    public void setUp() {
        BillingClient.setOwnedPurchases();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("watchPrefs", Context.MODE_PRIVATE);
    }

    private void open() {
        activity = Robolectric.buildActivity(DigitalWatchFaceWearableConfigActivity.class).setup().get();
        // Runs the work posted while opening, such as the provider-info answers that are logged.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // The label doubles as the failure message, and exactly one view must match, so a renamed
        // or duplicated label fails here with its text shown.
        assertEquals(text, 1, views.size());
        views.get(0).performClick();
    }

    private boolean checked(int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    /** Runs the main looper until the billing client's answers to a purchase thread have come. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 × 10 ms, running main-looper tasks each round so callbacks posted from
        // the purchase thread take effect. The final assert fails if the condition never came
        // true.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Answers the colour picker that the last click started, with its red bar moved to the given value. */
    private void pickRed(int red) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The picker is built from the intent the screen actually sent, so it opens at the colour
        // the screen passed.
        ColorPickActivity picker = Robolectric.buildActivity(ColorPickActivity.class, started.intent).setup().get();
        ((SeekBar) picker.findViewById(R.id.redbar)).setProgress(red);
        picker.findViewById(R.id.okbutton).performClick();
        // The result is fed back against the same started intent, so it reaches the screen's
        // onActivityResult for that request.
        shadowOf(activity).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void openShowsTheSavedSettingsAndThePremiumStateAndAsksForProviderInfo() {
        // Every value saved here differs from what the screen shows with nothing saved.
        prefs().edit().putBoolean("hourToggle", true).putBoolean("colorToggle", true)
                .putInt("fpsMode", 0).putInt("positionFormat", 1).commit();
        open();
        assertTrue(checked(R.id.togglebutton));
        assertTrue(checked(R.id.togglebutton6));
        // Radio ids count from one, so fpsMode 0 checks radioonefps and positionFormat 1 checks
        // radiotwoformat.
        assertTrue(checked(R.id.radioonefps));
        assertTrue(checked(R.id.radiotwoformat));
        assertEquals("Complications require you to purchase premium.",
                ((TextView) activity.findViewById(R.id.complicationpremtext)).getText().toString());
        assertTrue(activity.findViewById(R.id.premiumbutton5).isEnabled());
        long answers = ShadowLog.getLogsForTag("DigitalWatchFaceConfig").stream()
                .filter(log -> log.msg.contains("onProviderInfoReceived")).count();
        // There is one logged answer for each of the three slots.
        assertEquals(3, answers);
    }

    @Test
    public void unknownSavedModesFallBackToMediumFramesAndTheBottomLeftTime() {
        // The value 5 is outside the known modes and formats for both settings.
        prefs().edit().putInt("fpsMode", 5).putInt("positionFormat", 5).commit();
        open();
        assertTrue(checked(R.id.radiotwofps));
        assertTrue(checked(R.id.radiooneformat));
        assertFalse(checked(R.id.radiothreeformat));
    }

    @Test
    public void hourToggleIsSavedAndSetOnTheFace() {
        open();
        click("24-hour time");
        assertTrue(prefs().getBoolean("hourToggle", false));
        assertTrue(AnalogWatchFaceService.use24HourFormat);
    }

    @Test
    public void colourToggleIsSavedAndSetOnTheFace() {
        open();
        click("Tint flames");
        assertTrue(prefs().getBoolean("colorToggle", false));
        assertTrue(AnalogWatchFaceService.colorToggle);
    }

    @Test
    public void frameRateRadioIsSavedAndSetOnTheFace() {
        open();
        click("Slow frames");
        // "Slow frames" stores mode 2, which the face runs at a 48 ms tick.
        assertEquals(2, prefs().getInt("fpsMode", -1));
        assertEquals(2, AnalogWatchFaceService.fpsMode);
    }

    @Test
    public void positionRadioIsSavedAndSetOnTheFace() {
        open();
        click("Time at bottom left");
        // "Time at bottom left" is format 0.
        assertEquals(0, prefs().getInt("positionFormat", -1));
        assertEquals(0, AnalogWatchFaceService.positionFormat);
    }

    @Test
    public void panelColourPickStartsAtTheSavedColourAndIsSavedUnlessCancelled() {
        prefs().edit().putInt("panelColor", Color.rgb(1, 2, 3)).commit();
        open();
        click("Panel colour");
        pickRed(200);
        // Only red moves to 200, while green and blue keep the saved 2 and 3.
        assertEquals(Color.rgb(200, 2, 3), prefs().getInt("panelColor", 0));
        assertEquals(Color.rgb(200, 2, 3), AnalogWatchFaceService.panelColor);

        click("Panel colour");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled pick with no data leaves the saved colour unchanged.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Color.rgb(200, 2, 3), prefs().getInt("panelColor", 0));
    }

    @Test
    public void fontColourPickIsSavedAndSetOnTheFace() {
        open();
        click("Font colour");
        pickRed(0);
        // With no font colour saved, the picker opens with green and blue at 255, so setting red
        // to 0 gives cyan.
        assertEquals(Color.rgb(0, 255, 255), prefs().getInt("fontColor", 0));
        assertEquals(Color.rgb(0, 255, 255), AnalogWatchFaceService.fontColor);
    }

    @Test
    public void slotButtonsStartTheProviderChooserAndTheChosenProviderIsLogged() {
        open();
        String[] buttons = {"Left complication", "Centre complication", "Right complication"};
        Intent chooser = null;
        for (int slot = 0; slot < buttons.length; slot++) {
            click(buttons[slot]);
            chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(ComplicationHelperActivity.ACTION_START_PROVIDER_CHOOSER, chooser.getAction());
            assertEquals(slot, chooser.getIntExtra(ProviderChooserIntent.EXTRA_COMPLICATION_ID, -1));
            // Each chooser carries its slot id (0, 1 or 2) and the same list of four supported
            // type ids.
            assertArrayEquals(new int[] {5, 6, 3, 7}, chooser.getIntArrayExtra(ProviderChooserIntent.EXTRA_SUPPORTED_TYPES));
        }
        // Only the right slot's chooser gets an answer, and the screen logs the chosen provider.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra(ProviderChooserIntent.EXTRA_PROVIDER_INFO, new ComplicationProviderInfo("Steps")));
        assertTrue(ShadowLog.getLogsForTag("DigitalWatchFaceConfig").stream()
                .anyMatch(log -> log.msg.equals("Provider: ComplicationProviderInfo{providerName=Steps}")));
    }

    @Test
    public void buyingPremiumAcknowledgesItStoresItAndUpdatesTheScreen() throws Exception {
        open();
        Purchase premium = new Purchase("premium", "premium-token", Purchase.PurchaseState.PURCHASED);
        BillingClient.setOwnedPurchases(premium);
        click("Buy premium");
        // The flag is written after billing answers off the main thread, hence the wait.
        await(() -> prefs().getBoolean("premium", false));
        assertTrue(premium.isAcknowledged());
        // Once premium is owned, the notice text is emptied and the buy button is disabled.
        assertEquals("", ((TextView) activity.findViewById(R.id.complicationpremtext)).getText().toString());
        assertFalse(activity.findViewById(R.id.premiumbutton5).isEnabled());
    }

    @Test
    public void donatingConsumesTheDonationAtTheNextPurchasesUpdate() throws Exception {
        open();
        BillingClient.setOwnedPurchases(new Purchase("donate_small", "donation", Purchase.PurchaseState.PURCHASED));
        click("Donate");
        // A second client reads the same owned purchases. The list becoming empty shows that the
        // donation was consumed.
        BillingClient client = BillingClient.newBuilder(activity).build();
        await(() -> client.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().isEmpty());
    }

    @Test
    public void rateOpensTheStorePage() {
        open();
        click("Rate");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.belrelia.burningflameswatchface", view.getDataString());
    }

    @Test
    public void moreAppsOpensTheDeveloperPage() {
        open();
        click("More apps");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://play.google.com/store/apps/dev?id=DEVELOPER_ID", view.getDataString());
    }
}
