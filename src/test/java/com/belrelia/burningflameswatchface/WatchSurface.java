/*
 * Gives a watch face under test a SurfaceHolder whose single canvas draws into a 400-pixel square
 * bitmap and also records the drawText and drawBitmap calls that take a position and a paint, so a
 * test can check both pixels and what was drawn where. lockCanvas always returns that same canvas
 * and unlockCanvasAndPost does nothing, so successive frames paint over one bitmap and keep adding
 * to the one drawn list.
 */
package com.belrelia.burningflameswatchface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;

/** The watch's screen for the face: a SurfaceHolder whose canvas draws into a bitmap and notes each text and bitmap. */
class WatchSurface implements SurfaceHolder {
    /**
     * Side in pixels of both the bitmap and the frame that getSurfaceFrame reports.
     */
    static final int SIZE = 400;

    /** One drawText or drawBitmap call: the String or Bitmap, where, and a copy of its paint. */
    static class Drawn {
        final Object what;
        final float x;
        final float y;
        final Paint paint;

        Drawn(Object what, float x, float y, Paint paint) {
            this.what = what;
            this.x = x;
            this.y = y;
            // The paint is copied because a caller may change one Paint between draws; keeping the
            // reference would show only its latest state.
            this.paint = new Paint(paint);
        }
    }

    final Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
    final List<Drawn> drawn = new ArrayList<>();
    final Canvas canvas = new Canvas(bitmap) {
        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            drawn.add(new Drawn(text, x, y, paint));
            // After recording, the real draw still runs, so the bitmap's pixels change as well.
            super.drawText(text, x, y, paint);
        }

        @Override
        public void drawBitmap(Bitmap frame, float left, float top, Paint paint) {
            drawn.add(new Drawn(frame, left, top, paint));
            super.drawBitmap(frame, left, top, paint);
        }
    };

    @Override
    public Canvas lockCanvas() {
        return canvas;
    }

    @Override
    public Canvas lockCanvas(Rect dirty) {
        return canvas;
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
    }

    @Override
    public Rect getSurfaceFrame() {
        // Same size as the bitmap, so bounds passed to onDraw cover all of it.
        return new Rect(0, 0, SIZE, SIZE);
    }

    @Override
    public Surface getSurface() {
        // Code that needs a real Surface gets null from this holder.
        return null;
    }

    @Override
    public void addCallback(Callback callback) {
    }

    @Override
    public void removeCallback(Callback callback) {
    }

    @Override
    public boolean isCreating() {
        return false;
    }

    @Override
    public void setType(int type) {
    }

    @Override
    public void setFixedSize(int width, int height) {
    }

    @Override
    public void setSizeFromLayout() {
    }

    @Override
    public void setFormat(int format) {
    }

    @Override
    public void setKeepScreenOn(boolean screenOn) {
    }
}
