// Stand-in for the watch's library (android.support.wearable), which no registry here serves; the watch is not rebuilt.
// The members that this project calls, doing the watch's part for them: it reports visibility and ambient mode
// as they were last set, and a draw request draws on the canvas of the surface handed to onCreate.
package android.support.wearable.watchface;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.support.wearable.complications.ComplicationData;
import android.view.SurfaceHolder;

public abstract class CanvasWatchFaceService extends WallpaperService {

    public class Engine extends WallpaperService.Engine {
        public static final String PROPERTY_LOW_BIT_AMBIENT = "low_bit_ambient";
        public static final String PROPERTY_BURN_IN_PROTECTION = "burn_in_protection";
        public static final int TAP_TYPE_TOUCH = 0;
        public static final int TAP_TYPE_TOUCH_CANCEL = 1;
        public static final int TAP_TYPE_TAP = 2;

        private SurfaceHolder surfaceHolder;
        private boolean visible;
        private boolean inAmbientMode;

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            surfaceHolder = holder;
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            this.visible = visible;
        }

        @Override
        public boolean isVisible() {
            return visible;
        }

        public void onAmbientModeChanged(boolean inAmbientMode) {
            this.inAmbientMode = inAmbientMode;
        }

        public boolean isInAmbientMode() {
            return inAmbientMode;
        }

        public void invalidate() {
            Canvas canvas = surfaceHolder == null ? null : surfaceHolder.lockCanvas();
            if (canvas != null) {
                onDraw(canvas, surfaceHolder.getSurfaceFrame());
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }

        public void onDraw(Canvas canvas, Rect bounds) {
        }

        public void onTimeTick() {
        }

        public void onPropertiesChanged(Bundle properties) {
        }

        public void onTapCommand(int tapType, int x, int y, long eventTime) {
        }

        public void onComplicationDataUpdate(int complicationId, ComplicationData complicationData) {
        }

        public void setActiveComplications(int... complicationIds) {
        }

        public void setWatchFaceStyle(WatchFaceStyle watchFaceStyle) {
        }
    }
}
