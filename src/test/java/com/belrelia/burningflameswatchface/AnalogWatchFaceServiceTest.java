/*
 * Drives AnalogWatchFaceService's engine under Robolectric in the order a watch would: create it,
 * size the surface, make it visible, then draw, tap, and feed it complication, ambient, visibility
 * and time-zone events. Each call records onto a WatchSurface, and the tests read the recorded
 * draws back. Every test first fixes the clock at a tick-aligned UTC instant and clears owned
 * purchases. It then sets the service's static settings fields, either directly or through the
 * "watchPrefs" preferences, and checks time text, frame cycling, colour filters, layout, tick
 * periods and premium gating. The static frame list outlives a single test, so teardown waits for
 * loading to complete.
 */
package com.belrelia.burningflameswatchface;

import static android.support.wearable.complications.ComplicationData.TYPE_SHORT_TEXT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationHelperActivity;
import android.support.wearable.watchface.CanvasWatchFaceService;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Method;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/** The face as the watch drives it. Its package is instrumented so that the face reads the looper's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.belrelia.burningflameswatchface")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnalogWatchFaceServiceTest {
    // 2026-12-16 13:05:55.2 UTC, a multiple of every tick period (35 * 41 * 48 ms).
    private static final long FIVE_PAST_ONE = 1797426355200L;

    /**
     * The surface hands its canvas and frame to onDraw and keeps a list of every draw call, each
     * with what was drawn, its x and y, and its paint.
     */
    private final WatchSurface surface = new WatchSurface();
    private AnalogWatchFaceService service;
    private CanvasWatchFaceService.Engine engine;

    @Before
    public void setUp() {
        // The expected time texts assume UTC, where 13:05 reads "1:05" in 12-hour form.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        SystemClock.setCurrentTimeMillis(FIVE_PAST_ONE);
        BillingClient.setOwnedPurchases();
    }

    @After
    public void letTheFrameLoaderFinish() throws InterruptedException {
        // The loader fills the static frame list, which the next test's face must find empty.
        engine.onVisibilityChanged(false);
        // Hiding the face stops tick scheduling. The loop then waits up to 600 × 50 ms = 30 s and
        // stops as soon as all 84 frames are in the list.
        for (int i = 0; i < 600 && AnalogWatchFaceService.frames.size() < 84; i++) {
            Thread.sleep(50);
        }
    }

    private static SharedPreferences prefs() {
        // This is the preferences file the face reads, so committing values here changes what a
        // face started afterwards does.
        return RuntimeEnvironment.getApplication().getSharedPreferences("watchPrefs", Context.MODE_PRIVATE);
    }

    private static void idle() {
        // Runs only the main-looper tasks already due, without advancing the clock, so a tick
        // scheduled for later stays queued for nextTickDelay to read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void startFace() {
        // The final idle runs whatever work the engine posted while becoming visible.
        service = Robolectric.setupService(AnalogWatchFaceService.class);
        engine = service.onCreateEngine();
        engine.onCreate(surface);
        engine.onSurfaceChanged(surface, PixelFormat.RGBA_8888, WatchSurface.SIZE, WatchSurface.SIZE);
        engine.onVisibilityChanged(true);
        idle();
    }

    private List<WatchSurface.Drawn> draw() {
        // The list is cleared first so it holds only this draw's calls. A copy is returned so that
        // later draws don't change it.
        surface.drawn.clear();
        engine.onDraw(surface.canvas, surface.getSurfaceFrame());
        return new ArrayList<>(surface.drawn);
    }

    private List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (WatchSurface.Drawn drawn : draw()) {
            if (drawn.what instanceof String) {
                texts.add((String) drawn.what);
            }
        }
        return texts;
    }

    /**
     * The first Bitmap drawn is the flame frame. The result is null while frames are still loading
     * and only text is drawn.
     */
    private static WatchSurface.Drawn frameOf(List<WatchSurface.Drawn> draw) {
        for (WatchSurface.Drawn drawn : draw) {
            if (drawn.what instanceof Bitmap) {
                return drawn;
            }
        }
        return null;
    }

    /** Lets the frame loader run until a draw shows a frame. */
    private void waitForFrames() throws InterruptedException {
        // Waits up to 600 × 50 ms. The idle between polls lets results posted to the main looper
        // reach the engine.
        for (int i = 0; i < 600 && frameOf(draw()) == null; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    private void sendComplication(int id, int type) {
        // The request code keeps the three PendingIntents distinct. The action "tap" + id tells
        // tap() which slot fired, and the text "c" + id is what texts() finds.
        PendingIntent tapAction = PendingIntent.getActivity(service, id, new Intent("tap" + id), PendingIntent.FLAG_IMMUTABLE);
        engine.onComplicationDataUpdate(id, new ComplicationData(type, "c" + id, tapAction));
    }

    private void sendComplications(int type0, int type1, int type2) {
        sendComplication(0, type0);
        sendComplication(1, type1);
        sendComplication(2, type2);
    }

    /** A completed tap; answers the action of the activity that it started, if any. */
    private String tap(int x, int y) {
        engine.onTapCommand(CanvasWatchFaceService.Engine.TAP_TYPE_TAP, x, y, 0);
        // getNextStartedActivity removes the intent it returns, so each tap sees only the activity
        // it started itself.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return started == null ? null : started.getAction();
    }

    private long nextTickDelay() {
        Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
        // A zero time means nothing is queued, which is reported as -1. Otherwise the time is
        // turned into a delay from now. For example, a task due at uptime 1048 with uptime at 1000
        // gives 48.
        return next.isZero() ? -1 : next.toMillis() - SystemClock.uptimeMillis();
    }

    private static float[] matrixOf(ColorFilter filter) {
        ColorMatrix matrix = new ColorMatrix();
        ((ColorMatrixColorFilter) filter).getColorMatrix(matrix);
        return matrix.getArray();
    }

    @Test
    public void startShowsLoadingThenEachDrawShowsTheNextFrameAndWraps() throws Exception {
        startFace();
        // Before any frame is ready, a draw shows only the time and then the loading text.
        assertEquals(Arrays.asList("1:05", "Loading..."), texts());

        waitForFrames();
        List<Bitmap> frames = AnalogWatchFaceService.frames;
        assertEquals(84, frames.size());
        assertEquals(WatchSurface.SIZE, frames.get(0).getHeight());
        // The start index is wherever the animation stands. The modulo checks the wrap: from index
        // 82 the next three draws must be 83, then 0, then 1.
        int first = frames.indexOf((Bitmap) frameOf(draw()).what);
        for (int i = 1; i <= 84; i++) {
            assertSame(frames.get((first + i) % 84), frameOf(draw()).what);
        }
    }

    @Test
    public void timeFollowsThe24HourSettingLive() {
        startFace();
        assertEquals("1:05", texts().get(0));
        // The face needs no restart because the field is read again on the next draw.
        AnalogWatchFaceService.use24HourFormat = true;
        assertEquals("13:05", texts().get(0));
    }

    private String timeAt(int hour, int minute, boolean hour24) {
        SystemClock.setCurrentTimeMillis(LocalDateTime.of(2026, 12, 17, hour, minute).toInstant(ZoneOffset.UTC).toEpochMilli());
        AnalogWatchFaceService.use24HourFormat = hour24;
        return texts().get(0);
    }

    @Test
    public void timeTextMapsMidnightAndNoonAndPadsDigits() {
        startFace();
        // In 12-hour form, hour 0 becomes 12 and the hour isn't padded. In 24-hour form the hour
        // is padded to two digits. Minutes are padded in both forms, so 9:07 keeps its "07".
        assertEquals("12:05", timeAt(0, 5, false));
        assertEquals("00:05", timeAt(0, 5, true));
        assertEquals("9:07", timeAt(9, 7, false));
        assertEquals("09:07", timeAt(9, 7, true));
        assertEquals("12:30", timeAt(12, 30, false));
    }

    @Test
    public void colourToggleDrawsFramesThroughThePanelColourFilter() throws Exception {
        startFace();
        waitForFrames();
        // With tinting off, the frame paint carries no colour filter at all.
        assertNull(frameOf(draw()).paint.getColorFilter());

        AnalogWatchFaceService.colorToggle = true;
        float[] defaultMatrix = matrixOf(frameOf(draw()).paint.getColorFilter());
        AnalogWatchFaceService.panelColor = Color.BLUE;
        // This only checks that a different panel colour changes the matrix, not what the new
        // values are.
        assertFalse(Arrays.equals(defaultMatrix, matrixOf(frameOf(draw()).paint.getColorFilter())));
    }

    @Test
    public void defaultPanelColourShiftsTheHueByAboutMinus1Point8Degrees() throws Exception {
        // The setting is stored before the face starts so that creation loads it, with no panel
        // colour saved.
        prefs().edit().putBoolean("colorToggle", true).commit();
        startFace();
        waitForFrames();

        // rgb(127, 65, 10): hue 28.2 - 30, value 0.498 and saturation 0.921 centred on 0.5.
        Method createHsvColorFilter = engine.getClass().getMethod("createHsvColorFilter", float.class, float.class, float.class);
        createHsvColorFilter.setAccessible(true);
        float[] expected = matrixOf((ColorFilter) createHsvColorFilter.invoke(engine, -0.39f, 84.25f, -1.79f));
        float[] drawn = matrixOf(frameOf(draw()).paint.getColorFilter());
        for (int i = 0; i < expected.length; i++) {
            // Each of the matrix's entries may differ by at most 0.01.
            assertEquals(expected[i], drawn[i], 0.01f);
        }
    }

    @Test
    public void fontColourPaintsTheTimeAndTheComplications() throws Exception {
        // The flag is stored before start because complications are drawn only with premium.
        prefs().edit().putBoolean("premium", true).commit();
        startFace();
        sendComplications(TYPE_SHORT_TEXT, TYPE_SHORT_TEXT, TYPE_SHORT_TEXT);
        waitForFrames();

        AnalogWatchFaceService.fontColor = Color.GREEN;
        List<String> texts = new ArrayList<>();
        for (WatchSurface.Drawn drawn : draw()) {
            if (drawn.what instanceof String) {
                texts.add((String) drawn.what);
                assertEquals(Color.GREEN, drawn.paint.getColor());
            }
        }
        // The time is drawn first, then the slots in order 0, 1, 2, each in the font colour.
        assertEquals(Arrays.asList("1:05", "c0", "c1", "c2"), texts);
    }

    @Test
    public void layoutPlacesTheTimeAndTheComplications() {
        startFace();
        sendComplications(TYPE_SHORT_TEXT, TYPE_SHORT_TEXT, TYPE_SHORT_TEXT);

        AnalogWatchFaceService.positionFormat = 0;
        // Format 0 draws the time with its left edge at x 40 and puts slot 0 where (176, 90) hits
        // it.
        assertEquals(40, draw().get(0).x, 0);
        assertEquals("tap0", tap(176, 90));

        AnalogWatchFaceService.positionFormat = 1;
        // The y position in format 1 is kept so it can be compared with format 2, which must draw
        // the time lower.
        float raisedY = draw().get(0).y;
        AnalogWatchFaceService.positionFormat = 2;
        WatchSurface.Drawn time = draw().get(0);
        Rect timeBounds = new Rect();
        time.paint.getTextBounds("1:05", 0, 4, timeBounds);
        // A text's x is its left edge, so adding half the bounds width gives its centre, which
        // must be within 1 px of 200.
        assertEquals(200, time.x + timeBounds.width() / 2f, 1);
        assertTrue(raisedY < time.y);
        // In format 2 the top-right point no longer hits anything, and slot 0 has moved to the
        // lower row at (90, 250).
        assertNull(tap(176, 90));
        assertEquals("tap0", tap(90, 250));
    }

    @Test
    public void complicationBoundsCloseUpAroundEmptySlots() {
        startFace();
        // Data arrives after the face became visible; the slots move with it.
        sendComplications(TYPE_SHORT_TEXT, TYPE_SHORT_TEXT, ComplicationData.TYPE_EMPTY);
        // A centred pair: 95..195 and 205..305.
        assertEquals("tap0", tap(145, 250));
        assertEquals("tap1", tap(255, 250));

        // A single slot's update is enough to lay the slots out again.
        sendComplication(1, ComplicationData.TYPE_EMPTY);
        // Alone in the centre: 150..250.
        assertNull(tap(145, 250));
        assertEquals("tap0", tap(200, 250));
    }

    @Test
    public void frameRateSetsTheTickPeriodOnlyWhileVisibleAndNotAmbient() throws Exception {
        startFace();
        waitForFrames();
        AnalogWatchFaceService.fpsMode = 2;
        // Drawing schedules the next tick, and idle lets that scheduling run without the tick
        // firing, so the queued delay can be read.
        draw();
        idle();
        // Mode 2 ticks every 48 ms.
        assertEquals(48, nextTickDelay());

        engine.onAmbientModeChanged(true);
        // In ambient mode nothing is queued.
        assertEquals(-1, nextTickDelay());
        engine.onAmbientModeChanged(false);
        engine.onVisibilityChanged(false);
        // Leaving ambient while hidden still leaves nothing queued.
        assertEquals(-1, nextTickDelay());
    }

    @Test
    public void frameRateModesMapToTheirPeriodsAndOthersKeepThePrevious() throws Exception {
        startFace();
        waitForFrames();
        // Each pair is a mode and its expected period. Returning to 0 checks that switching back
        // works. The unknown mode 7 keeps the 35 ms of the mode before it.
        int[][] modePeriods = {{0, 35}, {1, 41}, {0, 35}, {7, 35}};
        for (int[] modePeriod : modePeriods) {
            AnalogWatchFaceService.fpsMode = modePeriod[0];
            draw();
            idle();
            assertEquals(modePeriod[1], nextTickDelay());
        }
    }

    @Test
    public void ambientDrawsNoFramesAndAWhiteTimeWithoutAntiAliasOnLowBitScreens() throws Exception {
        startFace();
        Bundle properties = new Bundle();
        // The low-bit ambient property is set here so ambient drawing turns anti-aliasing off.
        properties.putBoolean(CanvasWatchFaceService.Engine.PROPERTY_LOW_BIT_AMBIENT, true);
        engine.onPropertiesChanged(properties);
        AnalogWatchFaceService.fontColor = Color.RED;
        waitForFrames();

        engine.onAmbientModeChanged(true);
        List<WatchSurface.Drawn> ambient = draw();
        assertNull(frameOf(ambient));
        // No frame is drawn, so index 0 is the time, drawn white despite the red font colour.
        assertEquals(Color.WHITE, ambient.get(0).paint.getColor());
        assertFalse(ambient.get(0).paint.isAntiAlias());
        surface.drawn.clear();
        // onTimeTick alone redraws through the surface, so the recorded list fills without draw().
        engine.onTimeTick();
        assertEquals("1:05", surface.drawn.get(0).what);

        engine.onAmbientModeChanged(false);
        List<WatchSurface.Drawn> interactive = draw();
        assertTrue(frameOf(interactive).paint.isAntiAlias());
        // Back in interactive mode, index 0 is the frame and index 1 is the time, which is red and
        // anti-aliased again.
        assertEquals(Color.RED, interactive.get(1).paint.getColor());
        assertTrue(interactive.get(1).paint.isAntiAlias());
    }

    @Test
    public void timeZoneChangeMovesTheTimeOnlyWhileVisible() {
        startFace();
        // Tokyo is UTC+9, so 13:05 UTC becomes 22:05, which is "10:05" in 12-hour form.
        service.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", "Asia/Tokyo"));
        idle();
        assertEquals("10:05", texts().get(0));

        engine.onVisibilityChanged(false);
        service.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", "UTC"));
        idle();
        // The change back to UTC, sent while hidden, doesn't reach the face, so it keeps the Tokyo
        // time.
        assertEquals("10:05", texts().get(0));
    }

    @Test
    public void complicationsAreDrawnOnlyWithPremiumAndATapSendsTheirAction() throws Exception {
        startFace();
        sendComplications(TYPE_SHORT_TEXT, TYPE_SHORT_TEXT, TYPE_SHORT_TEXT);
        waitForFrames();
        // Without premium, the complication data is held but only the time is drawn.
        assertEquals(Arrays.asList("1:05"), texts());

        prefs().edit().putBoolean("premium", true).commit();
        // Showing the face again makes it read the premium flag afresh.
        engine.onVisibilityChanged(true);
        assertEquals(Arrays.asList("1:05", "c0", "c1", "c2"), texts());
        // With three slots, the centre of the lower row belongs to slot 1.
        assertEquals("tap1", tap(200, 250));
    }

    @Test
    public void tapHitsOnlyActiveSlotsAndAsksPermissionForANoPermissionSlot() {
        startFace();
        sendComplications(ComplicationData.TYPE_EMPTY, TYPE_SHORT_TEXT, TYPE_SHORT_TEXT);
        // Slot 1 gets the no-permission type with neither text nor tap action.
        engine.onComplicationDataUpdate(1, new ComplicationData(ComplicationData.TYPE_NO_PERMISSION, null, null));
        engine.onVisibilityChanged(true);

        // Slot 0 is empty, so slots 1 and 2 form the centred pair at 95..195 and 205..305. A tap
        // at x 90 misses both, and (350, 50) lies outside every slot.
        assertNull(tap(90, 250));
        assertEquals(ComplicationHelperActivity.ACTION_PERMISSION_REQUEST_ONLY, tap(145, 250));
        assertEquals("tap2", tap(255, 250));
        assertNull(tap(350, 50));
    }

    @Test
    public void premiumPurchaseIsStoredAtStartAndReadAgainOnAmbientChange() throws Exception {
        // The face checks owned purchases at start and stores what it finds in the "premium" flag.
        BillingClient.setOwnedPurchases(new Purchase("premium", "premium-token", Purchase.PurchaseState.PURCHASED));
        startFace();
        assertTrue(prefs().getBoolean("premium", false));

        sendComplications(TYPE_SHORT_TEXT, TYPE_SHORT_TEXT, TYPE_SHORT_TEXT);
        waitForFrames();
        assertTrue(texts().contains("c0"));
        prefs().edit().putBoolean("premium", false).commit();
        // Leaving ambient reads the flag again even though the face is already interactive.
        engine.onAmbientModeChanged(false);
        assertFalse(texts().contains("c0"));
    }

    @Test
    public void onlyAPurchasedPremiumPurchaseSetsTheStoredFlag() {
        prefs().edit().putBoolean("premium", true).commit();
        // A pending premium purchase and a purchased item of another product don't count, so start
        // overwrites the stored true with false.
        BillingClient.setOwnedPurchases(new Purchase("premium", "premium-token", Purchase.PurchaseState.PENDING),
                new Purchase("donate_small", "donation", Purchase.PurchaseState.PURCHASED));
        startFace();
        assertFalse(prefs().getBoolean("premium", true));
    }
}
