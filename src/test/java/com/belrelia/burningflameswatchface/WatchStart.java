/*
 * Renders the watch face and the settings screen to PNG files for viewing. It sets Robolectric's
 * clock to the real current time and brings the engine up in a watch's order. It then saves the
 * surface bitmap while loading, at the first frame, after one more redraw and in ambient mode.
 * Finally it lays out the settings activity and draws its decor view into a bitmap of the same
 * size.
 */
package com.belrelia.burningflameswatchface;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The start: plays the watch on this machine. Robolectric creates the face's service and the settings screen; this
 * class does the rest of the watch's part and saves what they show under target/. Run: mvn test -Dtest=WatchStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchStart {

    private static void save(Bitmap bitmap, String name) throws IOException {
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect. FileOutputStream won't
            // create target, so that directory must already exist.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + file);
    }

    @Test
    public void start() throws Exception {
        // Copying the host's current time into Robolectric's clock makes the pictured time the
        // time of the run.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());

        AnalogWatchFaceService service = Robolectric.setupService(AnalogWatchFaceService.class);
        CanvasWatchFaceService.Engine engine = service.onCreateEngine();
        WatchSurface surface = new WatchSurface();
        engine.onCreate(surface);
        engine.onSurfaceChanged(surface, PixelFormat.RGBA_8888, WatchSurface.SIZE, WatchSurface.SIZE);
        engine.onVisibilityChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        save(surface.bitmap, "face-loading.png");

        surface.drawn.clear();
        // The list is cleared first so only draws made after loading count. Each round advances
        // the looper clock by 50 ms, letting scheduled ticks draw onto the surface, for at most
        // 600 rounds.
        for (int i = 0; i < 600 && surface.drawn.stream().noneMatch(drawn -> drawn.what instanceof Bitmap); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        save(surface.bitmap, "face-frame-1.png");
        // Asks for a redraw, which moves the animation on by one frame before the next save.
        engine.invalidate();
        save(surface.bitmap, "face-frame-2.png");
        engine.onAmbientModeChanged(true);
        save(surface.bitmap, "face-ambient.png");

        DigitalWatchFaceWearableConfigActivity settings =
                Robolectric.buildActivity(DigitalWatchFaceWearableConfigActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = settings.getWindow().getDecorView();
        // The decor view's size comes from the layout pass that setup() ran. Bitmap.createBitmap
        // throws if either side is zero.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        save(shot, "settings.png");
    }
}
