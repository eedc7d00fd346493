/*
 * Settings screen for the watch face: it restores saved display choices into toggles and radio
 * buttons, lets the user pick complication providers and colors, and offers a premium unlock and a
 * repeatable donation through the billing library. Each user choice is written both to a static
 * field of AnalogWatchFaceService and to the private "watchPrefs" preferences file, which
 * loadPreferences reads back at start. Billing runs as a chain: startBilling connects and caches
 * product details, a purchase thread launches the flow, the purchases listener consumes donations
 * and acknowledges premium, and the acknowledge callback re-reads purchases to store the premium
 * flag and refresh the UI. onCreate must set the layout before loading preferences and must build
 * the billing client and provider retriever before anything uses them.
 */
package com.belrelia.burningflameswatchface;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.wearable.complications.ComplicationHelperActivity;
import android.support.wearable.complications.ComplicationProviderInfo;
import android.support.wearable.complications.ProviderChooserIntent;
import android.support.wearable.complications.ProviderInfoRetriever;
import android.support.wearable.view.BoxInsetLayout;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class DigitalWatchFaceWearableConfigActivity extends Activity {

    /**
     * The three request codes are distinct so onActivityResult can tell which launched activity is
     * answering; the two color codes are public, the complication code is private.
     */
    public static final int PANEL_COLOR_PICK_REQUEST_CODE = 1000;
    public static final int FONT_COLOR_PICK_REQUEST_CODE = 1001;

    private static final int COMPLICATION_CONFIG_REQUEST_CODE = 1002;

    // Selected complication Id by user.
    private int complicationSlot;

    // ComponentName used to identify a specific service that renders the watch face.
    private ComponentName complicationComponent;

    /**
     * Built once in onCreate; every use outside onCreate is guarded by a null check except
     * acknowledgePurchase, which only runs from the purchases listener and so after the client
     * exists.
     */
    private BillingClient billingClient;
    /**
     * Stays null until the product details query in startBilling answers, so a purchase button
     * pressed before then only logs and launches nothing.
     */
    private List<SkuDetails> skuDetails;

    /**
     * Receives the outcome of every launchBillingFlow call; it is passed to the client builder, so
     * it must exist before the client is built.
     */
    private PurchasesUpdatedListener purchasesListener;

    /**
     * Shared by every acknowledge request; its only job is to re-read the premium state once an
     * acknowledgement returns.
     */
    private AcknowledgePurchaseResponseListener acknowledgeListener;

    /**
     * Reassigned to the same private "watchPrefs" file before each read or write, so it never
     * points anywhere else.
     */
    private SharedPreferences preferences;
    /**
     * Static and shared by all instances of this activity; it starts at the service default, is
     * replaced by loadPreferences or a picked color, and is passed to the picker as its initial
     * color.
     */
    public static int panelColor = AnalogWatchFaceService.defaultPanelColor;
    public static int fontColor = AnalogWatchFaceService.defaultFontColor;
    /**
     * Kept so the purchase thread classes can hand this activity to launchBillingFlow as the
     * activity that shows the purchase screen.
     */
    Activity activity = this;




    /**
     * Acknowledges each non-null purchase whose product id is "premium"; any other product is
     * ignored here because donations are consumed separately. A null list, which can arrive with
     * an error result, does nothing.
     */
    private void processPurchases(List<Purchase> purchases) {
        if (purchases != null) {
            for (int i = 0; i < purchases.size(); i++) {
                if (purchases.get(i) != null) {
                    Log.d("BILLING", "Consume a purchase 3");
                    if (purchases.get(i).getSku().equals("premium")) {
                        Log.d("BILLING", "Consume a purchase 4");
                        acknowledgePurchase(purchases.get(i));
                    }
                }
            }
        }
    }

    /**
     * Reads the cached "inapp" purchases and stores the premium flag: true when a "premium"
     * purchase is in the PURCHASED state, false when one exists in any other state. If no premium
     * purchase is listed the stored flag is left as it was, and with several entries the last one
     * wins.
     */
    private void refreshPremiumStatus() {
        Log.d("BILLING", "Consume a purchase");


        if (billingClient != null) {
            List<Purchase> purchases = billingClient.queryPurchases("inapp").getPurchasesList();
            if (purchases != null) {
                for (int i = 0; i < purchases.size(); i++) {
                    if (purchases.get(i) != null) {
                        if (purchases.get(i).getSku().equals("premium")) {

                            if (purchases.get(i).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                // commit writes synchronously, so updatePremiumUi at the end reads
                                // the value just stored rather than a stale one.
                                preferences = getSharedPreferences("watchPrefs", MODE_PRIVATE);
                                preferences = getSharedPreferences("watchPrefs", MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putBoolean("premium", true);
                                editor.commit();
                            } else {
                                preferences = getSharedPreferences("watchPrefs", MODE_PRIVATE);
                                preferences = getSharedPreferences("watchPrefs", MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putBoolean("premium", false);
                                editor.commit();
                            }
                        }
                    }
                }
            }
        }
        // Runs even when the client is null or no purchase matched, so the screen always reflects
        // whatever flag is stored.
        updatePremiumUi();
    }

    /**
     * Asks the purchase history for every past "inapp" purchase and consumes each "donate_small"
     * record, so the same donation product can be bought again. Consumption runs asynchronously
     * per record and its result is only logged.
     */
    private void consumeDonations() {
        Log.d("BILLING", "Consume a purchase");
        PurchaseHistoryResponseListener purchaseHistoryResponseListener = new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                Log.d("BILLING", "Consume a purchase 1");
                Log.d("BILLING", "Consume a purchase 1 onPurchaseHistoryResponse BillingResult: " + billingResult.getResponseCode());


                // The billing result code is logged but not checked; a null list simply ends the
                // callback with nothing consumed.
                if (purchaseHistoryRecordList != null) {
                    for (int i = 0; i<purchaseHistoryRecordList.size(); i++) {
                        if (purchaseHistoryRecordList.get(i) != null) {
                            Log.d("BILLING", "Consume a purchase 3");
                            if (purchaseHistoryRecordList.get(i).getSku().equals("donate_small")) {
                                Log.d("BILLING", "Consume a purchase 4");

                                // The consume request needs only the purchase token taken from the
                                // history record.
                                ConsumeParams.Builder paramsBuilder = ConsumeParams.newBuilder();
                                paramsBuilder.setPurchaseToken(purchaseHistoryRecordList.get(i).getPurchaseToken());

                                ConsumeParams params =paramsBuilder.build();

                                ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
                                    @Override
                                    public void onConsumeResponse(BillingResult billingResult, String purchase) {
                                        Log.d("BILLING", "Consume a purchase 2");
                                    }
                                };

                                if (billingClient != null) {
                                    billingClient.consumeAsync(params, consumeListener);
                                }
                            }
                        }
                    }
                }

            }
        };

        // The history query and each consume call both require the client; without it the method
        // does nothing beyond logging.
        if (billingClient != null) {
            billingClient.queryPurchaseHistoryAsync("inapp", purchaseHistoryResponseListener);
        }
    }


    /**
     * Called from the purchases listener after every purchase update, so any donation just bought
     * is consumed right away.
     */
    private void restoreDonations() {
        consumeDonations();
    }

    /**
     * Shows the premium notice and enables the premium button only when the stored flag is false;
     * once premium is stored the notice text is cleared and the button disabled. The flag defaults
     * to false when it has never been written.
     */
    private void updatePremiumUi() {
        boolean enabled = false;
        Button btn;
        SharedPreferences prefs = getSharedPreferences("watchPrefs", MODE_PRIVATE);
        boolean premium = prefs.getBoolean("premium", false);
        if (premium) {
            TextView t = (TextView) findViewById(R.id.complicationpremtext);
            t.setText("");
            btn = findViewById(R.id.premiumbutton5);
        } else {
            TextView t = (TextView) findViewById(R.id.complicationpremtext);
            t.setText("Complications require you to purchase premium.");
            btn = findViewById(R.id.premiumbutton5);
            enabled = true;
            }
        // The same button is fetched in both branches, so only the enabled state differs between
        // them.
        btn.setEnabled(enabled);
    }

    /**
     * Sends an acknowledgement only for a purchase that is fully PURCHASED and not yet
     * acknowledged; a pending or already acknowledged purchase causes no call, so the acknowledge
     * listener and its premium refresh do not run for it.
     */
    private void acknowledgePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {



                AcknowledgePurchaseParams.Builder paramsBuilder = AcknowledgePurchaseParams.newBuilder();

                paramsBuilder.setPurchaseToken(purchase.getPurchaseToken());

                AcknowledgePurchaseParams params = paramsBuilder.build();

                billingClient.acknowledgePurchase(params, acknowledgeListener);
            }


        }
    }

    /**
     * Must run after setContentView because every setter looks up its view by id. Defaults when a
     * key is absent: 12-hour mode off, fps mode 1, position format 2, service default colors,
     * color toggle off.
     */
    private void loadPreferences() {
        preferences = getSharedPreferences("watchPrefs", MODE_PRIVATE);

        setHourToggle(preferences.getBoolean("hourToggle", false));
        setFpsMode(preferences.getInt("fpsMode", 1));
        setPositionFormat(preferences.getInt("positionFormat", 2));
        setPanelColor(preferences.getInt("panelColor", AnalogWatchFaceService.defaultPanelColor));
        setFontColor(preferences.getInt("fontColor", AnalogWatchFaceService.defaultFontColor));
        setColorToggle(preferences.getBoolean("colorToggle", false));
    }

    /**
     * Created and connected in onCreate before requestProviderInfo uses it, and released in
     * onDestroy.
     */
    private ProviderInfoRetriever complicationInfoRetriever;

    /**
     * Each value is passed to the service to look up a complication id and its supported types;
     * the three click handlers each pass one.
     */
    public enum ComplicationPosition {
        LEFT, CENTER, RIGHT
    }



    /**
     * Stores the id for the chosen position and, when the id is non-negative, opens the provider
     * chooser for that slot with the types the service lists for it. The chooser result comes back
     * to onActivityResult under COMPLICATION_CONFIG_REQUEST_CODE.
     */
    private void startComplicationPicker(ComplicationPosition position) {
        // Initializes the ID corresponding to the selected location. If this has already been
        // set, the previous value is replaced.
        complicationSlot = AnalogWatchFaceService.getComplicationId(position);


        // A negative id means the service has no complication at this position, so nothing is
        // launched and only a log line is written.
        if (complicationSlot >= 0) {
            int[] supportedTypes = AnalogWatchFaceService.getSupportedTypes(position);

                // Launches data selector activity to allow user to choose appropriate data for
                // this complication.
                startActivityForResult(
                        ComplicationHelperActivity.createProviderChooserHelperIntent(
                                getApplicationContext(), // Android context
                                complicationComponent, // watch face's complication provider
                                complicationSlot, // complication ID
                                supportedTypes), // supported complication types
                        COMPLICATION_CONFIG_REQUEST_CODE);
        } else {
            Log.d("DigitalWatchFaceConfig", "Complication not supported by watch face.");
        }
    }



    /**
     * Only sets the checked state on screen; the service field is changed only by the click
     * handler.
     */
    private void setHourToggle(boolean checked) {
        ToggleButton toggle = findViewById(R.id.togglebutton);
        toggle.setChecked(checked);
    }

    private void setColorToggle(boolean checked) {
        ToggleButton toggle = findViewById(R.id.togglebutton6);
        toggle.setChecked(checked);
    }

    /**
     * Updates only this activity's copy of the color, which later seeds the picker; the service
     * field is set only when a color is picked.
     */
    private void setFontColor(int color) {
        fontColor = color;
    }

    /**
     * Clears all three buttons before checking one so exactly one stays checked. Modes 0, 1 and 2
     * map to the first, second and third button; any other value, for example 5, checks the
     * second, the same as mode 1.
     */
    private void setFpsMode(int mode) {

        RadioButton radioButtonOne = findViewById(R.id.radioonefps);
        radioButtonOne.setChecked(false);
        RadioButton radioButtonTwo = findViewById(R.id.radiotwofps);
        radioButtonTwo.setChecked(false);
        RadioButton radioButtonThree = findViewById(R.id.radiothreefps);
        radioButtonThree.setChecked(false);

        if (mode == 0) {
            radioButtonOne.setChecked(true);
        } else if (mode == 1) {
            radioButtonTwo.setChecked(true);
        }
        else if (mode == 2) {
            radioButtonThree.setChecked(true);
        } else {
            radioButtonTwo.setChecked(true);
        }
    }

    /**
     * Same pattern as setFpsMode, but an unknown format, for example -1, falls back to the first
     * button, the same as format 0.
     */
    private void setPositionFormat(int format) {

        RadioButton radioButtonOne = findViewById(R.id.radiooneformat);
        radioButtonOne.setChecked(false);
        RadioButton radioButtonTwo = findViewById(R.id.radiotwoformat);
        radioButtonTwo.setChecked(false);
        RadioButton radioButtonThree = findViewById(R.id.radiothreeformat);
        radioButtonThree.setChecked(false);

        if (format == 0) {
            radioButtonOne.setChecked(true);
        } else if (format == 1) {
            radioButtonTwo.setChecked(true);
        }
        else if (format == 2) {
            radioButtonThree.setChecked(true);
        } else {
            radioButtonOne.setChecked(true);
        }
    }




    /**
     * Like setFontColor, this changes only the activity's static copy used as the picker's
     * starting color.
     */
    private void setPanelColor(int color) {
        panelColor = color;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int pickedPanelColor;
        // Each case checks its own result code; only the color cases change state, the
        // complication case just logs the chosen provider.
        switch (requestCode) {
            // The provider extra is read only when the chooser returned RESULT_OK.
            case COMPLICATION_CONFIG_REQUEST_CODE:
                // Logs the provider chosen in the data selector.

                if (requestCode == COMPLICATION_CONFIG_REQUEST_CODE && resultCode == RESULT_OK) {
                    ComplicationProviderInfo complicationProviderInfo = data.getParcelableExtra(ProviderChooserIntent.EXTRA_PROVIDER_INFO);
                    Log.d("DigitalWatchFaceConfig", "Provider: " + complicationProviderInfo);
                }



                break;

            case PANEL_COLOR_PICK_REQUEST_CODE:
                // A cancelled picker leaves both the stored and the live panel color unchanged.
                if (resultCode == RESULT_CANCELED) {
                    break;
                }
                pickedPanelColor = ColorPickActivity.getPickedColor(data);
                // The picked color goes to the service field, to this activity's copy and to
                // preferences, so all three agree. The log shows it in hex, for example 0xFFFF0000
                // logs as ffff0000.
                AnalogWatchFaceService.panelColor = pickedPanelColor;
                panelColor = pickedPanelColor;


                preferences = getSharedPreferences("watchPrefs", MODE_PRIVATE);
                SharedPreferences.Editor panelEditor = preferences.edit();

                panelEditor.putInt("panelColor", AnalogWatchFaceService.panelColor);

                panelEditor.commit();
                Log.d(null, "pickedColor=" + Integer.toHexString(pickedPanelColor));
                break;
            case FONT_COLOR_PICK_REQUEST_CODE:
                // Same handling as the panel color: a cancelled picker changes nothing, otherwise
                // the font color is set in all three places.
                if (resultCode == RESULT_CANCELED) {
                    break;
                }
                int pickedFontColor = ColorPickActivity.getPickedColor(data);
                AnalogWatchFaceService.fontColor = pickedFontColor;
                fontColor = pickedFontColor;

                preferences = getSharedPreferences("watchPrefs", MODE_PRIVATE);
                SharedPreferences.Editor fontEditor = preferences.edit();

                fontEditor.putInt("fontColor", AnalogWatchFaceService.fontColor);

                fontEditor.commit();

                Log.d(null, "pickedColor=" + Integer.toHexString(pickedFontColor));
                break;
        }
    }




    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_digital_config);

        // On a square screen the start padding is replaced by the content_padding_start dimension
        // while top, end and bottom keep their values; on a round screen padding is left alone.
        // The insets are then passed on to the view's default handling.
        final BoxInsetLayout contentView = findViewById(R.id.content);
        contentView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                if (!insets.isRound()) {
                    view.setPaddingRelative(getResources().getDimensionPixelSize(R.dimen.content_padding_start),
                            view.getPaddingTop(),
                            view.getPaddingEnd(),
                            view.getPaddingBottom());
                }
                return view.onApplyWindowInsets(insets);
            }
        });



        loadPreferences();



        // Every purchase update first consumes donations from history and then acknowledges
        // premium purchases from the update itself; the billing result is not checked, so a null
        // list simply skips the second step.
        purchasesListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                Log.d("BILLING", "Purchases changed");
                restoreDonations();
                processPurchases(purchases);
            }
        };

        // Completes the chain after an acknowledgement by re-reading purchases, which stores the
        // premium flag and refreshes the UI.
        acknowledgeListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                refreshPremiumStatus();
            }
        };


        // The listener must be set before build so purchase results reach purchasesListener; the
        // billing library also expects pending purchases to be enabled before the client is built.
        BillingClient.Builder clientBuilder = BillingClient.newBuilder(this);
        clientBuilder.setListener(purchasesListener);

        clientBuilder.enablePendingPurchases();
        billingClient = clientBuilder.build();
        Log.d("BILLING", "BillingCLient: " + billingClient.toString());

        // Connects asynchronously, so skuDetails and the second premium refresh arrive later
        // through the setup callback.
        startBilling();

        getDrawable(R.drawable.add_complication);

        // -1 marks that no complication slot has been chosen yet; startComplicationPicker
        // overwrites it.
        complicationSlot = -1;

        AnalogWatchFaceService.getComplicationId(ComplicationPosition.LEFT);
        AnalogWatchFaceService.getComplicationId(ComplicationPosition.RIGHT);

        // Identifies the watch face service whose complications are configured; both the picker
        // and requestProviderInfo need it, so it is set before either can run.
        complicationComponent = new ComponentName(getApplicationContext(), AnalogWatchFaceService.class);

        // Initializes service that provides complication information.
        complicationInfoRetriever = new ProviderInfoRetriever(getApplicationContext(), Executors.newCachedThreadPool());

        // Connects the service.
        complicationInfoRetriever.init();

        // Retrieves complication information for current watch face and logs it.
        requestProviderInfo();




        // Runs before the billing connection has finished, showing the stored flag at once;
        // onBillingSetupFinished refreshes again once the client is ready.
        refreshPremiumStatus();




    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases the connection opened by init in onCreate before the activity goes away.
        complicationInfoRetriever.release();
        super.onDestroy();
    }



    /**
     * Runs on its own thread per click. It scans skuDetails for "donate_small", keeping the last
     * match, and launches the purchase flow for it; with no cached details or no match it only
     * logs.
     */
    private class DonatePurchaseThread extends Thread {

        @Override
        public void run() {
            Log.d("BILLING", "Purchase Thread");
            if (skuDetails != null) {
                Log.d("BILLING", "Purchase Thread 1");
                int skuDetailsIndex = -1;
                for (int i = 0; i < skuDetails.size(); i++) {
                    Log.d("BILLING", "Purchase Thread 2");
                    if (skuDetails.get(i).getSku().equals("donate_small")) {
                        Log.d("BILLING", "Purchase Thread 3");
                        skuDetailsIndex = i;
                    }
                }
                if (skuDetailsIndex > -1) {

                    BillingFlowParams.Builder flowParamsBuilder = BillingFlowParams.newBuilder();
                    flowParamsBuilder.setSkuDetails(skuDetails.get(skuDetailsIndex));


                    BillingFlowParams purchaseFlowRequest = flowParamsBuilder.build();


                    if (billingClient != null) {
                        billingClient.launchBillingFlow(activity, purchaseFlowRequest);
                    }


                }
            }
            Log.d("BILLING", "Purchase Thread 5");
        }

    }

    /**
     * Same as the donation thread but for the "premium" product; the outcome arrives through
     * purchasesListener, which acknowledges it and then refreshes the premium flag.
     */
    private class PremiumPurchaseThread extends Thread {

        @Override
        public void run() {
            Log.d("BILLING", "Purchase a Thread");
            if (skuDetails != null) {
                Log.d("BILLING", "Purchase a Thread 1");
                int skuDetailsIndex = -1;
                for (int i = 0; i < skuDetails.size(); i++) {
                    Log.d("BILLING", "Purchase a Thread 2");
                    if (skuDetails.get(i).getSku().equals("premium")) {
                        Log.d("BILLING", "Purchase a Thread 3");
                        skuDetailsIndex = i;
                    }
                }
                if (skuDetailsIndex > -1) {

                    BillingFlowParams.Builder flowParamsBuilder = BillingFlowParams.newBuilder();
                    flowParamsBuilder.setSkuDetails(skuDetails.get(skuDetailsIndex));

                    BillingFlowParams purchaseFlowRequest = flowParamsBuilder.build();


                    if (billingClient != null) {
                        billingClient.launchBillingFlow(activity, purchaseFlowRequest);
                    }


                }
            }
            Log.d("BILLING", "Purchase Thread 5");
        }

    }

    /**
     * Asks the retriever for the current provider of every complication id the service reports;
     * the callback gets each id with its provider info, which is only logged.
     */
    public void requestProviderInfo() {
        int[] complicationIds = AnalogWatchFaceService.getComplicationIds();
        complicationInfoRetriever.retrieveProviderInfo(
                new ProviderInfoRetriever.OnProviderInfoReceivedCallback() {
                    @Override
                    public void onProviderInfoReceived(int watchFaceComplicationId, ComplicationProviderInfo complicationProviderInfo) {

                        Log.d("DigitalWatchFaceConfig", "\n\nonProviderInfoReceived: " + complicationProviderInfo);

                    }
                },
                complicationComponent, complicationIds);
    }



    /**
     * Opens the billing connection; a disconnect is only logged and no reconnect is attempted
     * here.
     */
    private void startBilling() {
        Log.d("BILLING", "Start Billing 1");
        if (billingClient != null) {
            Log.d("BILLING", "Start Billing 2");
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    Log.d("BILLING", "Start Billing disconnected");
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    Log.d("BILLING", "Start Billing 3");


                    // Response code 0 is the billing library's OK code; any other result leaves
                    // skuDetails null and skips the refresh.
                    if (billingResult.getResponseCode() == 0) {
                        Log.d("BILLING", "Start Billing 4");

                        // The client is connected at this point, so this refresh can read the real
                        // purchase list.
                        refreshPremiumStatus();

                        List<String> skuList = new ArrayList<> ();
                        skuList.add("donate_small");
                        skuList.add("premium");
                        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

                        // Both products are queried as one "inapp" request, and the answer
                        // replaces the whole cached list.
                        params.setSkusList(skuList).setType("inapp");
                        billingClient.querySkuDetailsAsync(
                                params.build(),
                                new SkuDetailsResponseListener() {
                                    @Override
                                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                       List<SkuDetails> skuDetailsList) {
                                        // Process the result.
                                        Log.d("BILLING", "Start Billing 5 onSkuDetailsResponse BillingResult: " + billingResult.getResponseCode());
                                        Log.d("BILLING", "Start Billing 5");
                                        // Stored whatever the response code, so a failed query can
                                        // leave the list null or empty and the purchase threads
                                        // then launch nothing.
                                        skuDetails = skuDetailsList;
                                    }
                                });


                    }
                }
            });
        }


    }

    // Click events
    public void leftComplicationClick(View view) {
        startComplicationPicker(ComplicationPosition.LEFT);
    }


    public void centerComplicationClick(View view) {
        startComplicationPicker(ComplicationPosition.CENTER);
    }

    public void rightComplicationClick(View view) {
        startComplicationPicker(ComplicationPosition.RIGHT);

    }

    /**
     * Reads the toggle's new state, applies it to the service's 24-hour flag and stores it under
     * "hourToggle", the key loadPreferences reads back.
     */
    public void onToggleClicked(View view) {
        ToggleButton tb = (ToggleButton) view;

        boolean checked = tb.isChecked();
        AnalogWatchFaceService.use24HourFormat = checked;
        preferences = getSharedPreferences("watchPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("hourToggle", AnalogWatchFaceService.use24HourFormat);

        editor.commit();
        Log.d("DigitalWatchFaceConfig", "TOGGLE UPDATED " + tb);
    }

    /**
     * Same pattern for the color toggle, stored under "colorToggle".
     */
    public void onToggleClicked6(View view) {
        ToggleButton tb = (ToggleButton) view;

        boolean checked = tb.isChecked();
        AnalogWatchFaceService.colorToggle = checked;
        preferences = getSharedPreferences("watchPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("colorToggle", AnalogWatchFaceService.colorToggle);

        editor.commit();
        Log.d("DigitalWatchFaceConfig", "TOGGLE BAT UPDATED " + tb);
    }




    /**
     * The fps handlers write 0, 1 or 2 for the first, second and third button, matching the
     * mapping in setFpsMode, and persist it under "fpsMode".
     */
    public void onToggleClickedfpsThree(View view) {
        AnalogWatchFaceService.fpsMode = 2;
        preferences = getSharedPreferences("watchPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("fpsMode", AnalogWatchFaceService.fpsMode);

        editor.commit();
        Log.d("DigitalWatchFaceConfig", "TOGGLE ONE UPDATED " + view);
    }

    public void onToggleClickedfpsTwo(View view) {
        AnalogWatchFaceService.fpsMode = 1;
        preferences = getSharedPreferences("watchPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("fpsMode", AnalogWatchFaceService.fpsMode);

        editor.commit();
        Log.d("DigitalWatchFaceConfig", "TOGGLE ONE UPDATED " + view);
    }

    public void onToggleClickedfpsOne(View view) {
        AnalogWatchFaceService.fpsMode = 0;
        preferences = getSharedPreferences("watchPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("fpsMode", AnalogWatchFaceService.fpsMode);

        editor.commit();
        Log.d("DigitalWatchFaceConfig", "TOGGLE ONE UPDATED " + view);
    }


    /**
     * The format handlers write 0, 1 or 2 to match setPositionFormat and persist it under
     * "positionFormat".
     */
    public void onToggleClickedTwoFormat(View view) {
        AnalogWatchFaceService.positionFormat = 1;
        preferences = getSharedPreferences("watchPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("positionFormat", AnalogWatchFaceService.positionFormat);

        editor.commit();
        Log.d("DigitalWatchFaceConfig", "TOGGLE TWO UPDATED " + view);
    }
    public void onToggleClickedThreeFormat(View view) {
        AnalogWatchFaceService.positionFormat = 2;
        preferences = getSharedPreferences("watchPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("positionFormat", AnalogWatchFaceService.positionFormat);

        editor.commit();
        Log.d("DigitalWatchFaceConfig", "TOGGLE THREE UPDATED " + view);
    }

    public void onToggleClickedOneFormat(View view) {
        AnalogWatchFaceService.positionFormat = 0;
        preferences = getSharedPreferences("watchPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("positionFormat", AnalogWatchFaceService.positionFormat);

        editor.commit();
        Log.d("DigitalWatchFaceConfig", "TOGGLE ONE UPDATED " + view);
    }


    /**
     * Opens the color picker seeded with the current font color; the picked color is applied in
     * onActivityResult under FONT_COLOR_PICK_REQUEST_CODE.
     */
    public void button2(View view) {
        ColorPickActivity.IntentBuilder config = new ColorPickActivity.IntentBuilder();
        config.setInitialColor(fontColor);
        startActivityForResult(config.build(this), FONT_COLOR_PICK_REQUEST_CODE);
    }


    /**
     * Opens the color picker seeded with the current panel color; the result is handled under
     * PANEL_COLOR_PICK_REQUEST_CODE.
     */
    public void button1(View view) {
        ColorPickActivity.IntentBuilder config = new ColorPickActivity.IntentBuilder();
        config.setInitialColor(panelColor);
        startActivityForResult(config.build(this), PANEL_COLOR_PICK_REQUEST_CODE);
    }

    /**
     * Each click starts a new thread, so repeated clicks can each launch a purchase flow.
     */
    public void buttonDonate(View view) {
        Log.d("BILLING", "Purchase button clicked");
        DonatePurchaseThread thread = new DonatePurchaseThread();
        thread.start();

    }
    public void buttonPaid(View view) {
        Log.d("BILLING", "Purchase button clicked");
        PremiumPurchaseThread thread = new PremiumPurchaseThread();
        thread.start();
    }

    /**
     * Opens the app's store page through an implicit view intent; if no installed app handles it,
     * startActivity throws ActivityNotFoundException.
     */
    public void buttonRate(View view) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.belrelia.burningflameswatchface"));
        startActivity(i);
    }


    /**
     * Opens the developer's store page with the same implicit view intent as buttonRate.
     */
    public void buttonPremium(View view) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
        startActivity(i);
    }

}
