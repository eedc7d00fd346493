/*
 * Runs an animated watch face. A background thread loads a sequence of drawable frames into a
 * shared list. Each redraw paints the next frame, optionally through a hue, saturation and
 * brightness colour filter derived from the panel colour, then the digital time, then three
 * complications when the premium flag is set. Settings live in static fields that loadPreferences
 * fills from the "watchPrefs" preferences, and onDraw compares them with per-engine caches on
 * every frame, reapplying paints, layout or refresh period when one differs. A billing connection
 * started in onCreate checks in-app purchases and writes the "premium" preference, which
 * loadPremiumStatus reads back on creation, on visibility changes and on ambient changes.
 */
package com.belrelia.burningflameswatchface;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationHelperActivity;
import android.support.wearable.complications.rendering.ComplicationDrawable;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.text.format.Time;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * The static fields below are shared by every engine this service creates, so a change made
 * through one engine's setters is seen by all of them on their next onDraw.
 */
public class AnalogWatchFaceService extends CanvasWatchFaceService {
    Context context = this;
    public static String dateZeroLabel;

    /**
     * Scaled animation frames in load order. Each engine's onCreate replaces this with an empty
     * list, BitmapLoaderThread fills it, and onDraw indexes it with frameIndex only after
     * bitmapsReady is set.
     */
    public static ArrayList<Bitmap> frames;
    public static int defaultPanelColor = Color.rgb(127,65,10);
    public static int defaultFontColor = Color.rgb(255,255,255);
    /**
     * Current settings read by onDraw. The engine keeps its own cached copy of each one and acts
     * only when the static value differs from that copy.
     */
    public static int panelColor = defaultPanelColor;
    public  static int fontColor = defaultFontColor;
    public static boolean colorToggle;
    public static boolean use24HourFormat;
    /**
     * Copied into layoutStyle. A value of 0 puts the time at the bottom left with complications on
     * fixed spots, and 1 or 2 centre the time and put complications in a row. Any other value
     * centres the time and leaves complication bounds at zero size.
     */
    public static int positionFormat = 2;
    /**
     * In onDraw, 0, 1 and 2 select redraw periods of 35, 41 and 48 ms; any other value keeps the
     * previous period.
     */
    public static int fpsMode;
    private BillingClient billingClient;
    private BillingClientStateListener billingClientStateListener;
    private PurchasesUpdatedListener purchaseUpdateListener;
    /**
     * One paint per complication slot, indexed like complicationIds. Only its colour is used, as
     * the active colour for icons, ranged values, text and titles.
     */
    List<Paint> complicationPaints;

    // Unique IDs for each complication.
    private static final int[] complicationIds = {0,1,2};

    /**
     * Maps a configuration position to the id used in complicationIds and in the engine's sparse
     * arrays; -1 for any position other than the three listed.
     */
    static int getComplicationId(DigitalWatchFaceWearableConfigActivity.ComplicationPosition alignment) {
            switch (alignment) {
                case LEFT:
                    return 0;
                case CENTER:
                    return 1;
                case RIGHT:
                    return 2;
                default:
                    return -1;
            }
    }
    // Supported complication types for each location.
    private static final int[][] supportedTypes = {
            {ComplicationData.TYPE_RANGED_VALUE, ComplicationData.TYPE_ICON, ComplicationData.TYPE_SHORT_TEXT, ComplicationData.TYPE_SMALL_IMAGE},     // LEFT
            {ComplicationData.TYPE_RANGED_VALUE, ComplicationData.TYPE_ICON, ComplicationData.TYPE_SHORT_TEXT, ComplicationData.TYPE_SMALL_IMAGE},   // CENTER
            {ComplicationData.TYPE_RANGED_VALUE, ComplicationData.TYPE_ICON, ComplicationData.TYPE_SHORT_TEXT, ComplicationData.TYPE_SMALL_IMAGE},   // RIGHT
    };

    private List<ComplicationDrawable> complicationDrawableList;
    /**
     * Resolves a drawable by resource name at run time, for example "a1". A name with no matching
     * drawable yields identifier 0, and getDrawable then throws Resources.NotFoundException.
     */
    public static Drawable loadDrawable(Context cont, String name) {

        return cont.getResources().getDrawable(cont.getResources().getIdentifier(name, "drawable", cont.getPackageName()));

    }
    // Returns all complication ids.
    static int[] getComplicationIds() {
        // Returns the shared array itself, so a caller that writes into it changes the ids every
        // engine uses.
        return complicationIds;
    }

    // Returns the complication types supported at the given location.
    static int[] getSupportedTypes(DigitalWatchFaceWearableConfigActivity.ComplicationPosition alignment) {
        switch (alignment) {
            case LEFT:
                return supportedTypes[0];
            case CENTER:
                return supportedTypes[1];
            case RIGHT:
                return supportedTypes[2];
        }

        // Reached only for a position not handled above; an empty array means that no type is
        // supported there.
        return new int[0];
    }

    /**
     * Sets one colour on the first complicationIds.length paints. complicationPaints must already
     * hold that many entries, which initializeComplications ensures before calling this; with
     * fewer, get(i) throws IndexOutOfBoundsException.
     */
    private  void setComplicationsColor(int color) {
        for (int i = 0; i < complicationIds.length; i++) {

            complicationPaints.get(i).setColor(color);
        }
    }
    @Override
    public Engine onCreateEngine() {
        // Each engine has its own caches, paints and complication state but shares the static
        // settings and frames.
        return new WatchFaceEngine();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private class WatchFaceEngine extends Engine {
        /**
         * Last data received for each id. It stays null for an id until onComplicationDataUpdate
         * delivers data, and computeComplicationBounds returns real bounds only once all three ids
         * have data.
         */
        private SparseArray<ComplicationData> complicationData;

        /* Maps complication ids to the ComplicationDrawable that renders the
         * complication data on the watch face.
         */
        private SparseArray<ComplicationDrawable> complicationDrawables;
        private SharedPreferences prefs;
        private Time time;
        private int textX;
        private int textY;
        private boolean hour24Format = false;
        private Paint bitmapPaint;
        private Paint smallTextPaint;
        private Paint timePaint;
        private Paint ambientTimePaint;

        private Paint filteredBitmapPaint;

        /**
         * Set by BitmapLoaderThread after loading and a two-second pause. Until then onDraw shows
         * the time with a Loading line instead of animation frames.
         */
        private boolean bitmapsReady = false;
        /**
         * Makes onDraw start the loader thread only once per engine.
         */
        private boolean loaderPending = true;
        private boolean firstDraw = true;
        /**
         * Text sizes are scaled from width on the first draw only, once the surface size is known.
         */
        private boolean needsTextSetup = true;
        private boolean lowBitAmbient;
        /**
         * These caches start at the defaults, so a stored colour that differs is applied by
         * onDraw's comparison on the first frame.
         */
        private int panelColorCache = defaultPanelColor;
        private int fontColorCache = defaultFontColor;
        private boolean receiverRegistered;
        private long lastTimeMillis;
        /**
         * Starts equal to positionFormat's default. onDraw copies positionFormat here and restyles
         * the complications when the two differ.
         */
        private int layoutStyle = 2;
        /**
         * Starts at 1, matching the 41 ms refreshPeriodMillis, so only a stored fpsMode other than
         * 1 changes the period.
         */
        private int fpsModeCache = 1;
        private long refreshIntervalMillis = 8 * 60 * 1000;   // 8 minutes

        /**
         * Index of the next frame to draw. It advances once per onDraw while frames are ready and
         * wraps to 0 at the list size.
         */
        private int frameIndex = 0;

        {
            getResources().getString(R.string.list_dateone);
        }
        /**
         * Multiplies a small-text line height in the Loading text position. At 0, in layout 2, the
         * text sits 8 px below the vertical centre.
         */
        private int loadingOffset = 0;

        /**
         * Period of the interactive redraw loop in milliseconds; onDraw replaces it when fpsMode
         * changes.
         */
        private int refreshPeriodMillis = 41;
        private boolean useColorFilter = false;
        private boolean premium = false;

        /**
         * Surface size, replaced by onSurfaceChanged. Complication bounds, border widths, text
         * sizes and frame scaling are all derived from it.
         */
        private int width = 300;
        private int height = 300;

        /**
         * Redraw loop. Message 0 invalidates and, while interactive, reschedules itself for the
         * next multiple of refreshPeriodMillis of wall-clock time, so ticks stay on a fixed grid
         * instead of drifting by the handling time. For example, at 1000 ms with a 41 ms period,
         * 1000 % 41 = 16, so the next message comes 25 ms later at 1025. Once the face is ambient
         * or invisible, the chain ends after the current message.
         */
        final Handler tickHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    invalidate();
                    if (isInteractive()) {
                        long timeMs = System.currentTimeMillis();
                        long delayMs = refreshPeriodMillis - (timeMs % refreshPeriodMillis);
                        tickHandler.sendEmptyMessageDelayed(0, delayMs);
                    }
                }
            }

        };

        private final BroadcastReceiver timeZoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Time keeps its own zone. Without this reset, the setToNow in onDraw would keep
                // showing the hour in the old zone after a change.
                time.clear(intent.getStringExtra("time-zone"));
                time.setToNow();
                lastTimeMillis = System.currentTimeMillis();
            }
        };

        private void setUse24HourFormat(boolean is24Hour) {
            // Updates both the engine copy and the shared static, so onDraw sees no difference to
            // reconcile for this engine.
            hour24Format = is24Hour;
            use24HourFormat = is24Hour;
        }
        private void setFpsMode(int newMode) {
            fpsMode = newMode;
        }
        private void setColorToggle(boolean newMode) {
            colorToggle = newMode;
        }
        private void setFontColor(int color) {
            fontColor = color;
        }
        private void setPositionFormat(int format) {
            positionFormat = format;
        }

        private void setPanelColor(int color) {
            panelColor = color;
        }

    /**
     * Reads the cached in-app purchases. For each one with sku "premium", it writes true to the
     * premium preference when the state is PURCHASED and false otherwise; with no such purchase,
     * the stored value is left as it was. It then reloads premium from the preference, so the flag
     * onDraw checks comes from storage, not directly from the query.
     */
    private void checkPurchases() {

        Log.d("BILLING", "Check a purchase");

        if (billingClient != null) {
            List<Purchase> lpr = billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
            // A null list is treated as no purchases, and only loadPremiumStatus runs.
            if (lpr != null) {
                for (int i = 0; i < lpr.size(); i++) {
                    if (lpr.get(i) != null && lpr.get(i).getSku().equals("premium")) {
                        if (lpr.get(i).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            prefs = getSharedPreferences("watchPrefs", Context.MODE_PRIVATE);
                            prefs = getSharedPreferences("watchPrefs", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("premium", true);
                            // commit writes synchronously, so the loadPremiumStatus below reads
                            // the value just stored.
                            editor.commit();
                            Log.d("BILLING", "Commit true face");
                        } else {
                            getSharedPreferences("watchPrefs", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = getSharedPreferences("watchPrefs", Context.MODE_PRIVATE).edit();
                            editor.putBoolean("premium", false);
                            editor.commit();
                            Log.d("BILLING", "Commit false face");

                        }
                    }
                }
            }
        }
        loadPremiumStatus();

    }
        /**
         * Defaults to false when the preference has never been written, so complications stay
         * hidden until a purchase has been recorded.
         */
        private void loadPremiumStatus() {
            premium = getSharedPreferences("watchPrefs", Context.MODE_PRIVATE).getBoolean("premium", false);
        }
        /* Draws ComplicationDrawable for each complication onto the given canvas. */
        private void drawComplications(Canvas canvas, long currentTimeMillis) {
            for (int complicationId : complicationIds) {
                complicationDrawables.get(complicationId).draw(canvas, currentTimeMillis);
            }
        }
        /**
         * Returns the first id whose data is present, active now, and neither not-configured nor
         * empty, and whose drawable bounds contain the point; otherwise -1.
         */
        private int hitTestComplication(int x, int y) {
            long currentTimeMillis = System.currentTimeMillis();
            for (int complicationId : complicationIds) {
                ComplicationData complicationData = this.complicationData.get(complicationId);
                if ((complicationData != null) && (complicationData.isActive(currentTimeMillis))
                        && complicationData.getType() != ComplicationData.TYPE_NOT_CONFIGURED
                        && complicationData.getType() != ComplicationData.TYPE_EMPTY) {
                    ComplicationDrawable complicationDrawable = complicationDrawables.get(complicationId);
                    Rect complicationBoundingRect = complicationDrawable.getBounds();
                    // Bounds keep zero width until all three slots have data, so such a slot is
                    // logged and skipped instead of matched.
                    if (complicationBoundingRect.width() > 0) {
                        if (complicationBoundingRect.contains(x, y)) {
                            return complicationId;
                        }
                    } else {
                        Log.e("COMPLICATION", "Not a recognized complication id.");
                    }
                }
            }
            // -1 means no active complication is under the point, and onTapCommand then does
            // nothing.
            return -1;
        }
        /**
         * Builds one drawable and one paint per id, maps the ids to the drawables, tells the
         * system which ids this face shows, and colours the paints with the font colour.
         * complicationPaints must already exist, which is why onCreate creates it before calling
         * this.
         */
        private void initializeComplications() {
            Log.d("COMPLICATIONS", "initializeComplications()");
            complicationData = new SparseArray<>(complicationIds.length);
            complicationDrawableList = new ArrayList<>();

            for (int complicationId = 0; complicationId < complicationIds.length; complicationId++) {
                ComplicationDrawable complicationDrawable = new ComplicationDrawable(AnalogWatchFaceService.this);
                complicationDrawable.setContext(getApplicationContext());
                complicationDrawableList.add(complicationDrawable);
                complicationPaints.add(new Paint());

            }

            complicationDrawables = new SparseArray<>(complicationIds.length);
            // Maps exactly three ids, matching the three entries in complicationIds.
            complicationDrawables.put(complicationIds[0], complicationDrawableList.get(0));
            complicationDrawables.put(complicationIds[1], complicationDrawableList.get(1));
            complicationDrawables.put(complicationIds[2], complicationDrawableList.get(2));

            // Requests data for these ids. The data arrives later through
            // onComplicationDataUpdate, which fills complicationData.
            setActiveComplications(complicationIds);
            setComplicationsColor(fontColor) ;

        }
        /**
         * Fires the complication's tap action if it has one. Otherwise, for a no-permission
         * placeholder, it opens the system helper that asks for permission to receive complication
         * data. Other data without a tap action does nothing.
         */
        private void onComplicationTap(int complicationId) {
            Log.d("COMPLICATION", "onComplicationTap()");

            ComplicationData complicationData = this.complicationData.get(complicationId);

            if (complicationData != null) {

                if (complicationData.getTapAction() != null) {
                    try {
                        // send throws CanceledException when the intent can no longer be sent; the
                        // error is logged and the tap is ignored.
                        complicationData.getTapAction().send();
                    } catch (PendingIntent.CanceledException e) {
                        Log.e("COMPLICATION", "onComplicationTap() tap action error: " + e);
                    }

                } else if (complicationData.getType() == ComplicationData.TYPE_NO_PERMISSION) {
                    // Ask the user for permission to receive complication data.
                    ComponentName watchFace = new ComponentName(AnalogWatchFaceService.this.getApplicationContext(), AnalogWatchFaceService.class);
                    Intent complicationHelperActivity = ComplicationHelperActivity.createPermissionRequestHelperIntent(
                            AnalogWatchFaceService.this.getApplicationContext(),
                            watchFace
                    );
                    startActivity(complicationHelperActivity);
                }
            } else {
                Log.d("COMPLICATION", "No PendingIntent for complication " + complicationId + ".");
            }
        }
        /**
         * Copies the stored settings into the static fields through the setters. The defaults
         * (12-hour time, fpsMode 1, layout 2, default colours, filter off) match the engine
         * caches, so only stored values that differ cause work in onDraw.
         */
        private void loadPreferences () {
            prefs = getSharedPreferences("watchPrefs", Context.MODE_PRIVATE);
            setUse24HourFormat(prefs.getBoolean("hourToggle", false));
            setFpsMode(prefs.getInt("fpsMode", 1));
            setPositionFormat(prefs.getInt("positionFormat",2));
            setPanelColor(prefs.getInt("panelColor",defaultPanelColor));
            setFontColor(prefs.getInt("fontColor",defaultFontColor));
            setColorToggle(prefs.getBoolean("colorToggle",false));
        }
        private void registerTimeZoneReceiver() {
            // The flag keeps the receiver from being registered twice when visibility toggles
            // repeatedly.
            if (receiverRegistered) {
                return;
            }

            receiverRegistered = true;
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
            AnalogWatchFaceService.this.registerReceiver(timeZoneReceiver, filter);
        }

        /**
         * Turns the panel colour into a filter by measuring it in HSV. Hue minus 30 gives the
         * rotation, and value and saturation are mapped from 0..1 to -100..100. For pure red
         * (255,0,0): hue 0, saturation 1, value 1, giving rotation -30, brightness 100 and
         * saturation 100. For mid grey (128,128,128): saturation 0 gives -100, which fully
         * desaturates the frames.
         */
        private void updateColorFilter(int color) {
            float[] hsv = new float[3];
            Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), hsv);
            // Wraps the shifted hue into -180..180; for example, hue 240 gives 210 and then -150.
            float h = hsv[0] - 30;
            if( h < -180 ) h += 360;
            if( h > 180 ) h = h - 360f;
            filteredBitmapPaint.setColorFilter(createHsvColorFilter((hsv[2] - 0.5f) * 200f, (hsv[1] - 0.5f) * 200f, h));
        }
        private boolean isInteractive() {
            // The redraw loop runs only while this holds; in ambient or invisible states redraws
            // come from onTimeTick or explicit invalidate calls.
            return isVisible() && !isInAmbientMode();
        }
        /**
         * Connects the billing client asynchronously. Only a setup result of OK leads to
         * checkPurchases; a disconnect is only logged, so premium keeps its stored value.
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
                    public void onBillingSetupFinished(BillingResult prResult) {
                        Log.d("BILLING", "Start Billing 3");

                        if (prResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            Log.d("BILLING", "Start Billing 4");

                            // The billing client is ready; check the purchases.
                            checkPurchases();
                        }
                    }

                });
            }
        }
        private void unregisterTimeZoneReceiver() {
            // Android throws IllegalArgumentException when unregistering a receiver that is not
            // registered, so the flag is checked first.
            if (!receiverRegistered) {
                return;
            }
            receiverRegistered = false;
            AnalogWatchFaceService.this.unregisterReceiver(timeZoneReceiver);
        }
        /**
         * Restyles each drawable from the current paints and surface width and recomputes its
         * bounds. It is called whenever colour, layout, data, visibility or ambient mode changes.
         * Border widths scale with width: at 400 px, 400*4/400 gives 4 px; at 320 px, 3.2 rounds
         * to 3.
         */
        private void applyComplicationStyle() {

            for (int i = 0; i < complicationIds.length; i++)
            {
                // Index i picks both the drawable and its paint, so complicationPaints must hold
                // at least as many entries as complicationIds. initializeComplications fills both
                // lists.
                if (complicationDrawableList != null && complicationDrawableList.size()>0 && complicationDrawableList.get(i) !=null)  {
                        // Transparent backgrounds let the animation frames show through behind
                        // each complication.
                        complicationDrawableList.get(i).setBackgroundColorActive(Color.TRANSPARENT);
                        complicationDrawableList.get(i).setBackgroundColorAmbient(Color.TRANSPARENT);
                        complicationDrawableList.get(i).setBorderDashGapActive(0);
                        complicationDrawableList.get(i).setBorderDashGapAmbient(0);
                        complicationDrawableList.get(i).setBorderDashWidthActive(Math.round(width * 4 / 400f));
                        complicationDrawableList.get(i).setBorderDashWidthAmbient(Math.round(width * 4 / 400f));
                        complicationDrawableList.get(i).setBorderStyleActive(ComplicationDrawable.BORDER_STYLE_SOLID);
                        complicationDrawableList.get(i).setBorderStyleAmbient(ComplicationDrawable.BORDER_STYLE_SOLID);
                        complicationDrawableList.get(i).setBorderWidthActive(Math.round(width * 4 / 400f));
                        complicationDrawableList.get(i).setBorderWidthAmbient(Math.round(width * 4 / 400f));
                        complicationDrawableList.get(i).setBurnInProtection(false);
                        // Active colours come from the slot's paint, which setComplicationsColor
                        // keeps equal to the font colour; ambient colours are fixed to white.
                        complicationDrawableList.get(i).setIconColorActive(complicationPaints.get(i).getColor());
                        complicationDrawableList.get(i).setIconColorAmbient(Color.WHITE);
                        complicationDrawableList.get(i).setRangedValuePrimaryColorActive(complicationPaints.get(i).getColor());
                        complicationDrawableList.get(i).setRangedValuePrimaryColorAmbient(Color.WHITE);
                        complicationDrawableList.get(i).setRangedValueSecondaryColorActive(Color.TRANSPARENT);
                        complicationDrawableList.get(i).setRangedValueSecondaryColorAmbient(Color.TRANSPARENT);
                        complicationDrawableList.get(i).setBorderColorActive(Color.TRANSPARENT);
                        complicationDrawableList.get(i).setBorderColorAmbient(Color.TRANSPARENT);
                        complicationDrawableList.get(i).setTextColorActive(complicationPaints.get(i).getColor());
                        complicationDrawableList.get(i).setTextColorAmbient(Color.WHITE);
                        complicationDrawableList.get(i).setTitleColorActive(complicationPaints.get(i).getColor());
                        complicationDrawableList.get(i).setTitleColorAmbient(Color.WHITE);
                        // Bounds are recomputed on every restyle because a slot's position depends
                        // on which of the other slots are empty.
                        complicationDrawableList.get(i).setBounds(computeComplicationBounds(i));
                }
            }
        }

        /**
         * Returns a slot's rectangle with each edge given in thousandths of the surface; for
         * example, width 400 and 100/1000 gives 40. Real bounds are returned only when all three
         * slots have data and layoutStyle is 0, 1 or 2; otherwise the rect spans (1,1) to (1,1)
         * and has zero size.
         */
        private Rect computeComplicationBounds(int slotId){
            // A 1x1 rect at the origin is used when no bounds apply.
            int leftPos = 1;
            int topPos = 1;
            int rightPos = 1;
            int bottomPos = 1;
            if (complicationData != null && complicationData.size() > 0 && complicationData.get(0) != null && complicationData.get(1) != null && complicationData.get(2) != null) {

                // Layout 0 places the three slots at fixed, staggered spots whatever their
                // contents.
                if (layoutStyle == 0)
                {
                    switch (slotId) {
                        case 0:
                            leftPos =  Math.round(width * (315) / 1000f)  ;
                            topPos = Math.round(height * (100) / 1000f) ;
                            rightPos = Math.round(width * (565) / 1000f) ;
                            bottomPos = Math.round(height * (350) / 1000f) ;
                            break;
                        case 1:
                            leftPos = Math.round(width * (590) / 1000f) ;
                            topPos = Math.round(height * (160) / 1000f) ;
                            rightPos =Math.round(width * (840) / 1000f) ;
                            bottomPos = Math.round(height * (410) / 1000f) ;
                            break;
                        case 2:
                            leftPos = Math.round(width * (650) / 1000f) ;
                            topPos = Math.round(height * (435) / 1000f) ;
                            rightPos =Math.round(width * (900) / 1000f) ;
                            bottomPos = Math.round(height * (685) / 1000f) ;
                            break;
                    }
                }
                else   if (layoutStyle == 1 || layoutStyle == 2)
                {
                    if (layoutStyle == 1) {
                        // These bounds are always replaced by the ones computed below.
                        switch (slotId) {
                            case 0:
                                if (complicationData.get(1).getType() != ComplicationData.TYPE_EMPTY && complicationData.get(2).getType() != ComplicationData.TYPE_EMPTY) {
                                    leftPos = Math.round(width * (100) / 1000f);
                                    rightPos = Math.round(width * (350) / 1000f);
                                } else if (complicationData.get(1).getType() == ComplicationData.TYPE_EMPTY && complicationData.get(2).getType() == ComplicationData.TYPE_EMPTY) {
                                    leftPos = Math.round(width * (375) / 1000f);
                                    rightPos = Math.round(width * (625) / 1000f);
                                } else {
                                    leftPos = Math.round(width * (238) / 1000f);
                                    rightPos = Math.round(width * (488) / 1000f);
                                }
                                topPos = Math.round(height * (550) / 1000f);
                                bottomPos = Math.round(height * (800) / 1000f);
                                break;
                            case 1:
                                if (complicationData.get(0).getType() != ComplicationData.TYPE_EMPTY && complicationData.get(2).getType() != ComplicationData.TYPE_EMPTY) {
                                    leftPos = Math.round(width * (375) / 1000f);
                                    rightPos = Math.round(width * (625) / 1000f);
                                } else if (complicationData.get(0).getType() == ComplicationData.TYPE_EMPTY && complicationData.get(2).getType() != ComplicationData.TYPE_EMPTY) {
                                    leftPos = Math.round(width * (238) / 1000f);
                                    rightPos = Math.round(width * (488) / 1000f);
                                } else if (complicationData.get(0).getType() == ComplicationData.TYPE_EMPTY) {
                                    leftPos = Math.round(width * (375) / 1000f);
                                    rightPos = Math.round(width * (625) / 1000f);
                                } else {
                                    leftPos = Math.round(width * (513) / 1000f);
                                    rightPos = Math.round(width * (763) / 1000f);
                                }
                                topPos = Math.round(height * (550) / 1000f);
                                bottomPos = Math.round(height * (800) / 1000f);
                                break;
                            case 2:
                                if (complicationData.get(0).getType() == ComplicationData.TYPE_EMPTY && complicationData.get(1).getType() == ComplicationData.TYPE_EMPTY) {
                                    leftPos = Math.round(width * (375) / 1000f);
                                    rightPos = Math.round(width * (625) / 1000f);
                                } else if (complicationData.get(0).getType() != ComplicationData.TYPE_EMPTY && complicationData.get(1).getType() != ComplicationData.TYPE_EMPTY) {
                                    leftPos = Math.round(width * (650) / 1000f);
                                    rightPos = Math.round(width * (900) / 1000f);
                                } else {
                                    leftPos = Math.round(width * (513) / 1000f);
                                    rightPos = Math.round(width * (763) / 1000f);
                                }
                                topPos = Math.round(height * (550) / 1000f);
                                bottomPos = Math.round(height * (800) / 1000f);
                                break;
                        }
                    }

                    // Row layout between 500 and 750 thousandths of the height. With all three
                    // slots filled they sit at 100-350, 375-625 and 650-900. A single filled slot
                    // is centred at 375-625. Two filled slots sit side by side at 238-488 and
                    // 513-763, the lower id on the left. A slot counts as filled unless its type
                    // is TYPE_EMPTY. At width 320, 238 to 488 gives 76 to 156 px.
                    switch (slotId) {
                        case 0:
                            if (complicationData.get(1).getType() !=  ComplicationData.TYPE_EMPTY && complicationData.get(2).getType() !=  ComplicationData.TYPE_EMPTY)
                            {
                                leftPos = Math.round(width * (100) / 1000f);
                                topPos = Math.round(height * (500) / 1000f);
                                rightPos = Math.round(width * (350) / 1000f);
                                bottomPos = Math.round(height * (750) / 1000f);
                            }

                            else if(complicationData.get(1).getType() ==  ComplicationData.TYPE_EMPTY && complicationData.get(2).getType() == ComplicationData.TYPE_EMPTY)
                            {
                                leftPos = Math.round(width * (375) / 1000f);
                                topPos = Math.round(height * (500) / 1000f);
                                rightPos = Math.round(width * (625) / 1000f);
                                bottomPos = Math.round(height * (750) / 1000f);
                            }
                            else
                            {
                                leftPos = Math.round(width * (238) / 1000f);
                                topPos = Math.round(height * (500) / 1000f);
                                rightPos = Math.round(width * (488) / 1000f);
                                bottomPos = Math.round(height * (750) / 1000f);
                            }


                            break;
                        case 1:
                            if (complicationData.get(0).getType() !=  ComplicationData.TYPE_EMPTY && complicationData.get(2).getType() !=  ComplicationData.TYPE_EMPTY )
                            {
                                leftPos = Math.round(width * (375) / 1000f);
                                topPos = Math.round(height * (500) / 1000f);
                                rightPos = Math.round(width * (625) / 1000f);
                                bottomPos = Math.round(height * (750) / 1000f);
                            }
                            else if (complicationData.get(0).getType() ==  ComplicationData.TYPE_EMPTY &&  complicationData.get(2).getType() ==  ComplicationData.TYPE_EMPTY )
                            {
                                leftPos = Math.round(width * (375) / 1000f);
                                topPos = Math.round(height * (500) / 1000f);
                                rightPos = Math.round(width * (625) / 1000f);
                                bottomPos = Math.round(height * (750) / 1000f);
                            }
                            else if (complicationData.get(0).getType() !=  ComplicationData.TYPE_EMPTY &&  complicationData.get(2).getType() ==  ComplicationData.TYPE_EMPTY )
                            {
                                leftPos = Math.round(width * (513) / 1000f);
                                topPos = Math.round(height * (500) / 1000f);
                                rightPos = Math.round(width * (763) / 1000f);
                                bottomPos = Math.round(height * (750) / 1000f);
                            }
                            else
                            {
                                leftPos = Math.round(width * (238) / 1000f);
                                topPos = Math.round(height * (500) / 1000f);
                                rightPos = Math.round(width * (488) / 1000f);
                                bottomPos = Math.round(height * (750) / 1000f);
                            }

                            break;
                        case 2:
                            if (complicationData.get(0).getType() !=  ComplicationData.TYPE_EMPTY && complicationData.get(1).getType() !=  ComplicationData.TYPE_EMPTY ) {
                                leftPos = Math.round(width * (650) / 1000f);
                                topPos = Math.round(height * (500) / 1000f);
                                rightPos = Math.round(width * (900) / 1000f);
                                bottomPos = Math.round(height * (750) / 1000f);
                            }

                           else if (complicationData.get(0).getType() ==  ComplicationData.TYPE_EMPTY && complicationData.get(1).getType() ==  ComplicationData.TYPE_EMPTY ) {
                                leftPos = Math.round(width * (375) / 1000f);
                                topPos = Math.round(height * (500) / 1000f);
                                rightPos = Math.round(width * (625) / 1000f);
                                bottomPos = Math.round(height * (750) / 1000f);
                            }
                            else
                            {
                                leftPos = Math.round(width * (513) / 1000f);
                                topPos = Math.round(height * (500) / 1000f);
                                rightPos = Math.round(width * (763) / 1000f);
                                bottomPos = Math.round(height * (750) / 1000f);
                            }
                            break;
                    }
                }
            }

            // Rect takes left, top, right and bottom edges, not a width and height.
            return new Rect(leftPos, topPos, rightPos, bottomPos);
        }
        /**
         * Removes any pending tick first so repeated calls do not stack extra loops. It then
         * starts the loop at once only if interactive; in ambient or invisible states it just
         * stops the loop.
         */
        private void scheduleDraw() {
            tickHandler.removeMessages(0);
            if (isInteractive()) {
                tickHandler.sendEmptyMessage(0);
            }
        }
        /**
         * Runs off the UI thread because decoding and scaling every frame is slow. When the shared
         * list is empty, it loads every other resource, a1, a3 and so on up to a167 (84 frames),
         * and scales each one to the surface height using the aspect ratio of a1. It then waits
         * two seconds before setting bitmapsReady, so onDraw keeps the loading screen until then.
         */
        private class BitmapLoaderThread extends Thread {
            @Override
            public void run() {
                if (frames.size() == 0) {
                    BitmapDrawable bd = (BitmapDrawable) loadDrawable(context,"a1");
                    Bitmap loadedBitmapStart = bd.getBitmap();
                    // Keeps a1's aspect ratio at the surface height; for example, a 400x500 source
                    // at height 320 gives 400*320/500 = 256. Every frame is scaled to this same
                    // width.
                    int scaledWidth = Math.round((float) (loadedBitmapStart.getWidth() * height) / loadedBitmapStart.getHeight());
                    for (int i = 1; i <= 167; i=i+2) {

                        Drawable frameDrawable = loadDrawable(context,"a"+i);
                        Bitmap loadedBitmap = ((BitmapDrawable) frameDrawable).getBitmap();
                        loadedBitmap = Bitmap.createScaledBitmap(loadedBitmap, scaledWidth, height, true);
                        frames.add(loadedBitmap);
                        // Asks the runtime to reclaim the source bitmaps between frames, since
                        // each scaled copy adds memory.
                        System.gc();
                    }

                    // Posting through the handler runs the redraw on the handler's own thread, not
                    // on this loader thread.
                    scheduleDraw();
                }
                System.gc();
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                bitmapsReady = true;
            }
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);

            if(!inAmbientMode) {
                if (firstDraw) {
                    firstDraw = false;
                }
            }
            // The premium flag is reread here, so a purchase recorded since the last check shows
            // or hides complications after the mode switch.
            loadPremiumStatus();

            // Each drawable switches between its active and ambient colours set by
            // applyComplicationStyle.
            for (int i = 0; i < complicationIds.length; i++) {
                // Every id must have a drawable here; complicationDrawables is filled in
                // initializeComplications.
                complicationDrawables.get(complicationIds[i]).setInAmbientMode(inAmbientMode);
            }

            applyComplicationStyle();

            // On low-bit ambient screens, anti-aliasing is turned off in ambient and back on when
            // leaving it. On other screens the paints keep anti-aliasing in both modes.
            if (lowBitAmbient) {
                boolean antiAlias = !inAmbientMode;
                bitmapPaint.setAntiAlias(antiAlias);
                filteredBitmapPaint.setAntiAlias(antiAlias);
                smallTextPaint.setAntiAlias(antiAlias);
                timePaint.setAntiAlias(antiAlias);
                ambientTimePaint.setAntiAlias(antiAlias);
            }

            // Draws once in the new mode, then restarts the loop when interactive or stops it in
            // ambient.
            invalidate();
            scheduleDraw();
        }

        @Override
        public void onComplicationDataUpdate(int complicationId, ComplicationData complicationData) {

            Log.d("COMPLICATIONS", "onComplicationDataUpdate() id: " + complicationId);

            // Stored before styling, because computeComplicationBounds reads this array to decide
            // every slot's position.
            this.complicationData.put(complicationId, complicationData);

            complicationDrawables.get(complicationId).setComplicationData(complicationData);
            // New data can fill or empty a slot, which moves the others, so bounds are recomputed.
            applyComplicationStyle();
            invalidate();
        }

        @Override
        public void onApplyWindowInsets(WindowInsets insets) {
            super.onApplyWindowInsets(insets);
        }

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);

            // Starts the analytics agent with logging enabled before the rest of the engine setup.
            FlurryAgent.Builder flurryBuilder = new FlurryAgent.Builder();
            flurryBuilder.withLogEnabled(true);
            flurryBuilder.build(context, "YOUR_API_KEY");

            // A fresh empty list makes BitmapLoaderThread load the frames again for this engine.
            frames = new ArrayList<>();
            dateZeroLabel = getResources().getString(R.string.list_datezero);
            loadPreferences();

            // Purchase updates are only logged here; the premium flag changes only when
            // checkPurchases runs after a billing setup finishes.
            purchaseUpdateListener = new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                    Log.d("BILLING", "Purchases changed");

                }
            };
            billingClientStateListener = new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    checkPurchases();

                }

                @Override
                public void onBillingServiceDisconnected() {
                    Log.d("BILLING", "Start Billing disconnected");
                }

            };

            // The billing library requires enablePendingPurchases before build.
            billingClient = BillingClient.newBuilder(context)
                    .setListener(purchaseUpdateListener)
                    .enablePendingPurchases()
                    .build();

            Log.d("BILLING", "BillingCLient: " + billingClient.toString());
            startBilling();
            // Reads the stored flag right away, because billing setup finishes asynchronously and
            // may update it later.
            loadPremiumStatus();

            // Tap events must be accepted for onTapCommand to receive taps, and the system time is
            // hidden because the face draws its own.
            setWatchFaceStyle(new WatchFaceStyle.Builder(AnalogWatchFaceService.this)
                    .setCardPeekMode(WatchFaceStyle.PEEK_MODE_SHORT)
                    .setBackgroundVisibility(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE)
                    .setShowSystemUiTime(false)
                    .setAcceptsTapEvents(true)
                    .build());


            // Created before initializeComplications, which appends one paint per slot to it.
            complicationPaints = new ArrayList<>();

            bitmapPaint = new Paint();
            bitmapPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

            smallTextPaint = new Paint();
            // Paints start with the cached default font colour. A different stored fontColor is
            // applied by onDraw's comparison on the first frame.
            smallTextPaint.setARGB(255, Color.red(fontColorCache), Color.green(fontColorCache), Color.blue(fontColorCache));
            smallTextPaint.setTextSize(15);
            smallTextPaint.setAntiAlias(true);

            timePaint = new Paint();
            timePaint.setARGB(255, Color.red(fontColorCache), Color.green(fontColorCache), Color.blue(fontColorCache));
            // These sizes are replaced on the first draw with sizes scaled to the surface width.
            timePaint.setTextSize(70);
            timePaint.setAntiAlias(true);

            ambientTimePaint = new Paint();
            // The ambient time is drawn white whatever the font colour.
            ambientTimePaint.setARGB(255, 255, 255, 255);
            ambientTimePaint.setTextSize(70);
            ambientTimePaint.setAntiAlias(true);

            filteredBitmapPaint = new Paint();
            filteredBitmapPaint.setFlags(Paint.ANTI_ALIAS_FLAG);


            // Starts in the default time zone; onVisibilityChanged and timeZoneReceiver reset the
            // zone later.
            time = new Time();

            initializeComplications();

        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        @Override
        public void onDraw(Canvas canvas, Rect bounds) {
            // On each frame, onDraw syncs the caches with the statics, starts the loader once,
            // scales the text once, and clears to black. It then draws either the animation frame,
            // time and complications, or the time and a Loading line.
            time.setToNow();

            if (use24HourFormat != hour24Format) {
                hour24Format = use24HourFormat;
            }

            // A panel colour change rebuilds the colour filter used when useColorFilter is on.
            if (panelColorCache != panelColor) {
                panelColorCache = panelColor;
                updateColorFilter(panelColorCache);
            }

            // A font colour change updates the text paints and the complication paints, then
            // restyles, because the drawables copy colours only when styled.
            if (fontColorCache != fontColor) {
                fontColorCache = fontColor;
                smallTextPaint.setARGB(255, Color.red(fontColorCache), Color.green(fontColorCache), Color.blue(fontColorCache));
                timePaint.setARGB(255, Color.red(fontColorCache), Color.green(fontColorCache), Color.blue(fontColorCache));
                setComplicationsColor(fontColorCache);
                applyComplicationStyle();
            }
            if (useColorFilter != colorToggle) {
                useColorFilter = colorToggle;
            }

            if (layoutStyle != positionFormat) {
                layoutStyle = positionFormat;
                applyComplicationStyle();
            }

            if (fpsModeCache != fpsMode) {

                fpsModeCache = fpsMode;

                if (fpsMode == 0) {
                    refreshPeriodMillis = 35;
                } else if (fpsMode == 1) {
                    refreshPeriodMillis = 41;
                } else if (fpsMode == 2) {
                    refreshPeriodMillis = 48;
                }

                // Restarts the loop so the new period applies at once instead of after the pending
                // tick at the old period.
                scheduleDraw();
            }

            // The loader reads height at run time for scaling, so it is started here on the first
            // draw instead of in onCreate.
            if (loaderPending) {
                loaderPending = false;
                new BitmapLoaderThread().start();
            }
            if (needsTextSetup) {
                needsTextSetup = false;
                // Sizes scale from a 320 px base; for example, width 400 gives 15*400/320 = 18.75,
                // which rounds to 19, and 70*400/320 = 87.5, which rounds to 88.
                smallTextPaint.setTextSize(Math.round(width * 15 / 320f));
                timePaint.setTextSize(Math.round(width * 70 / 320f));
                ambientTimePaint.setTextSize(Math.round(width * 70 / 320f));
                updateColorFilter(panelColorCache);
            }

            // The black fill clears the previous frame. In ambient no frame is drawn, so the
            // background stays black.
            canvas.drawARGB(255, 0, 0, 0);

            if (bitmapsReady) {
                if (!isInAmbientMode()) {
                    if (useColorFilter) {
                        Bitmap bmp = frames.get(frameIndex);
                        canvas.drawBitmap(bmp, 0, 0, filteredBitmapPaint);
                    } else {
                        Bitmap bmp = frames.get(frameIndex);
                        canvas.drawBitmap(bmp, 0, 0, bitmapPaint);
                    }
                }
                int hour = time.hour;

                // In 12-hour mode, hours 13 to 23 become 1 to 11, 12 stays 12, and 0 becomes 12
                // below; for example, 13:05 gives 1:05. In 24-hour mode, single-digit hours get a
                // leading zero, so 7:05 gives 07:05.
                if (hour > 12 && !hour24Format) {
                    hour -= 12;
                }

                String hourFormat = "";
                if (hour < 10 && hour24Format) {
                    hourFormat = hourFormat + "0";
                }

                String timeResult;
                if (hour == 0 && !hour24Format) {
                    timeResult = hourFormat + "12:";
                } else {
                    timeResult = hourFormat + hour + ":";
                }

                if (time.minute < 10) {
                    timeResult = timeResult + "0";
                }

                timeResult = timeResult + time.minute;
                Rect textShortBounds = new Rect();
                // A fixed sample string measures the small-text line height, used to place the
                // time in layout 0.
                smallTextPaint.getTextBounds("TEST SIZE", 0, 9, textShortBounds);
                Rect textLongBounds = new Rect();
                timePaint.getTextBounds(timeResult, 0, timeResult.length(), textLongBounds);

                // drawText takes the baseline as y. At 320x320 with a time 150 wide and 50 tall,
                // layout 2 gives x 85 and y 135, and layout 1 gives y 160 - 75 = 85. Layout 0 uses
                // x 32 and y 288 minus the small line height, the time height and 16.
                if (layoutStyle != 0)
                {
                    textX = (int) (width / 2.0f - textLongBounds.width() / 2.0f);
                    if (layoutStyle == 1) {
                        textY = (int) (height / 2.0f - (textLongBounds.height() * 3) / 2.0f);
                    } else {
                        textY = (int) (height / 2.0f - textLongBounds.height() / 2.0f);
                    }
                } else
                {
                    textX = Math.round(width * 0.1f);
                    textY = Math.round(height * 0.9f) - textShortBounds.height() - textLongBounds.height() - 8 - 8;
                }

                if (!isInAmbientMode()) {
                    canvas.drawText(timeResult, textX, textY, timePaint);
                } else {
                    canvas.drawText(timeResult, textX, textY, ambientTimePaint);

                }

                // Complications are drawn only when the stored premium flag is true.
                if (premium) {
                    drawComplications(canvas, System.currentTimeMillis());
                }

                // This advances on every draw in this branch, ambient included, so each ambient
                // minute tick also moves the animation on by one frame.
                frameIndex++;
                if (frameIndex >= frames.size()) {
                    frameIndex = 0;
                }
            } else {
                // Until the frames are ready, this formats the time the same way and adds a
                // Loading line, with no frames or complications drawn.
                int hour = time.hour;

                if (hour > 12 && !hour24Format) {
                    hour -= 12;
                }

                String hourFormat = "";
                if (hour < 10 && hour24Format) {
                    hourFormat = hourFormat + "0";
                }

                String timeResult;
                if (hour == 0 && !hour24Format) {
                    timeResult = hourFormat + "12:";
                } else {
                    timeResult = hourFormat + hour + ":";
                }

                if (time.minute < 10) {
                    timeResult = timeResult + "0";
                }

                timeResult = timeResult + time.minute;
                Rect textShortBounds = new Rect();
                smallTextPaint.getTextBounds("AAA", 0, 3, textShortBounds);
                Rect textLongBounds = new Rect();
                timePaint.getTextBounds(timeResult, 0, timeResult.length(), textLongBounds);
                if (layoutStyle != 0) {
                    if (layoutStyle == 1)
                    {
                        textX = (int) (width / 2.0f - textLongBounds.width() / 2.0f);
                        textY = (int) (height / 2.0f - (textLongBounds.height()*3) / 2.0f);
                    } else
                    {
                        textX = (int) (width / 2.0f - textLongBounds.width() / 2.0f);
                        textY = (int) (height / 2.0f - textLongBounds.height() / 2.0f);
                    }
                } else
                {
                    textX = Math.round(width * 0.1f);
                    textY = Math.round(height * 0.9f) - textShortBounds.height() - textLongBounds.height() - 8 - 8;
                }

                if (!isInAmbientMode()) {
                    canvas.drawText(timeResult, textX, textY, timePaint);
                } else {
                    canvas.drawText(timeResult, textX, textY, ambientTimePaint);
                }


                String loadingText = "Loading...";
                Rect loadingTextBounds = new Rect();
                smallTextPaint.getTextBounds(loadingText, 0, loadingText.length(), loadingTextBounds);
                int xpos;
                int ypos;
                if (layoutStyle != 0) {
                    if (layoutStyle == 1)
                    {
                        xpos = (int) (width / 2.0f - (loadingTextBounds.width()) / 2.0f);
                        // In layout 1 the Loading line sits three small-line heights below the
                        // centre, plus loadingOffset lines and an 8 px gap.
                        ypos = (int) (height / 2.0f + (textShortBounds.height()*3) + (textShortBounds.height() + 8) * loadingOffset + 8);
                    } else
                    {
                        xpos = (int) (width / 2.0f - (loadingTextBounds.width()) / 2.0f);
                        ypos = (int) (height / 2.0f + (textShortBounds.height() + 8) * loadingOffset + 8);
                    }
                } else
                {
                    // In layout 0 the Loading line sits at 20% of the width, one small line and 8
                    // px above 90% of the height.
                    xpos = Math.round(width * 0.2f);
                    ypos = Math.round(height * 0.9f) - textShortBounds.height() - 8;
                }

                // The Loading line is hidden in ambient, leaving only the white time.
                if (!isInAmbientMode()) {
                    canvas.drawText(loadingText, xpos, ypos, smallTextPaint);
                }
            }
        }

        /**
         * After clamping to -100..100, this adds the same offset to red, green and blue on the
         * 0..255 scale; 0 leaves the matrix unchanged. postConcat applies this step after whatever
         * the matrix already does.
         */
        public void applyBrightness(ColorMatrix cBright, float brightness) {
            brightness = clamp(brightness, 100);
            if (brightness == 0) return;
            float[] mat = new float[] {
                    1, 0, 0, 0, brightness,
                    0, 1, 0, 0, brightness,
                    0, 0, 1, 0, brightness,
                    0, 0, 0, 1, 0,
                    0, 0, 0, 0, 1 };
            cBright.postConcat(new ColorMatrix(mat));
        };

        public void applyHueRotation(ColorMatrix cHue, float h) {
            // Clamps to -180..180 and converts to radians; for example, 90 gives pi/2. A zero
            // angle returns early and leaves the matrix unchanged.
            h = clamp(h, 180) / 180f * (float) Math.PI;
            if (h == 0) return;
            float cosVal = (float) Math.cos(h);
            float sinVal = (float) Math.sin(h);
            // These weights and the 0.143, 0.140 and -0.283 terms form the standard
            // luminance-preserving hue-rotation matrix, so the hue changes while perceived
            // brightness stays close to the same.
            final float lumR = 0.213f;
            final float lumG = 0.715f;
            final float lumB = 0.072f;
            float[] mat = new float[] {
                    lumR + cosVal * (1 - lumR) + sinVal * (-lumR), lumG + cosVal * (-lumG) + sinVal * (-lumG), lumB + cosVal * (-lumB) + sinVal * (1 - lumB), 0, 0,
                    lumR + cosVal * (-lumR) + sinVal * (0.143f), 	lumG + cosVal * (1 - lumG) + sinVal * (0.140f), lumB + cosVal * (-lumB) + sinVal * (-0.283f), 0, 0,
                    lumR + cosVal * (-lumR) + sinVal * (-(1 - lumR)), lumG + cosVal * (-lumG) + sinVal * (lumG), lumB + cosVal * (1 - lumB) + sinVal * (lumB), 0, 0,
                    0, 0, 0, 1, 0,
                    0, 0, 0, 0, 1 };
            cHue.postConcat(new ColorMatrix(mat));
        };

        public void applySaturation(ColorMatrix cSat, float sat) {
            sat = clamp(sat, 100);
            if (sat == 0) return;
            // Maps the percentage to a channel-mixing factor: +100 gives 4, +50 gives 2.5, -50
            // gives 0.5, and -100 gives 0, where every channel becomes the weighted grey value.
            // Positive values are stretched three times as far as negative ones.
            float x = (sat > 0 ? sat * 3 : sat) / 100 + 1;
            final float LumR = 0.3086f;
            final float LumG = 0.6094f;
            final float LumB = 0.0820f;
            float[] mat = new float[] {
                    LumR * (1 - x) + x,LumG * (1 - x),LumB * (1 - x),0,0,
                    LumR * (1 - x),LumG * (1 - x) + x,LumB * (1 - x),0,0,
                    LumR * (1 - x),LumG * (1 - x),LumB * (1 - x) + x,0,0,
                    0, 0, 0, 1, 0,
                    0, 0, 0, 0, 1 };
            cSat.postConcat(new ColorMatrix(mat));
        };

        protected float clamp(float value, float max) {
            // Limits the value to -max..max; for example, clamp(250, 180) is 180 and clamp(-500,
            // 100) is -100.
            return Math.min(max, Math.max(-max, value));
        }

        /**
         *
         * @param brightnessPercent between -100 and 100
         * @param saturationPercent between -100 and 100
         * @param hueRotateDegree between -180 and 180
         */
        public ColorFilter createHsvColorFilter(float brightnessPercent, float saturationPercent, float hueRotateDegree) {
            // postConcat appends each step, so pixels are hue-rotated first, then brightened, then
            // saturated; a zero argument leaves its step out.
            ColorMatrix cm = new ColorMatrix();
            applyHueRotation(cm, hueRotateDegree);
            applyBrightness(cm, brightnessPercent);
            applySaturation(cm, saturationPercent);
            return new ColorMatrixColorFilter(cm);
        }

        @Override
        public void onPropertiesChanged(Bundle properties) {
            super.onPropertiesChanged(properties);
            // Defaults to false when the property is missing, which keeps anti-aliasing on in
            // ambient.
            lowBitAmbient = properties.getBoolean( PROPERTY_LOW_BIT_AMBIENT, false);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            // Stores the size, then sets bounds. Until all three slots have data,
            // computeComplicationBounds returns empty rects, and later data updates reposition the
            // slots through applyComplicationStyle. Text sizes and frame scaling are set from the
            // size in place at the first draw and are not redone here.
            this.width = width;
            this.height = height;

            Rect bounds0 = computeComplicationBounds(0);
            complicationDrawables.get(0).setBounds(bounds0);

            Rect bounds1 = computeComplicationBounds(1);
            complicationDrawables.get(1).setBounds(bounds1);

            Rect bounds2 = computeComplicationBounds(2);
            complicationDrawables.get(2).setBounds(bounds2);

        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);

            if (visible) {
                // The receiver is registered only while the face is visible and is removed when
                // hidden, so zone changes made while hidden are not received.
                registerTimeZoneReceiver();
                applyComplicationStyle();
                loadPremiumStatus();

                // Resets to the current default zone, covering any zone change missed while the
                // receiver was unregistered.
                time.clear(TimeZone.getDefault().getID());
                time.setToNow();
            } else {
                unregisterTimeZoneReceiver();
            }
            // Starts the loop when visible and interactive, or stops it otherwise.
            scheduleDraw();
        }

        @Override
        public void onTapCommand(
                int tapType,
                int x,
                int y,
                long eventTime) {

            // Only a completed tap is hit-tested; touch and cancel events are ignored.
            switch (tapType) {
                case TAP_TYPE_TOUCH:
                    // The user has started touching the screen.
                    break;
                case TAP_TYPE_TOUCH_CANCEL:
                    // The user has started a different gesture or otherwise cancelled the tap.

                    break;
                case TAP_TYPE_TAP:
                    int tappedComplicationId = hitTestComplication(x, y);
                    if (tappedComplicationId != -1) {
                        onComplicationTap(tappedComplicationId);
                    }
                    break;
                default:
                    // Other tap types go to the base engine.
                    super.onTapCommand(tapType, x, y, eventTime);
            }
        }

        @Override
        public void onTimeTick() {
            super.onTimeTick();
            // The system calls onTimeTick once a minute in ambient mode, and the handler loop is
            // stopped there, so this invalidate keeps the displayed minute current.
            invalidate();
        }
    }

}
