// Stand-in for the watch's library (android.support.wearable), which no registry here serves; the watch is not rebuilt.
// A plain renderer: it draws the data's short text inside its bounds, in the active or ambient text colour. The
// other styles that the face sets are taken and not drawn.
package android.support.wearable.complications.rendering;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.wearable.complications.ComplicationData;

public class ComplicationDrawable extends Drawable {
    public static final int BORDER_STYLE_SOLID = 1;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ComplicationData complicationData;
    private boolean inAmbientMode;
    private int textColorActive = Color.WHITE;
    private int textColorAmbient = Color.WHITE;

    public ComplicationDrawable(Context context) {
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setContext(Context context) {
    }

    public void setComplicationData(ComplicationData complicationData) {
        this.complicationData = complicationData;
    }

    public void setInAmbientMode(boolean inAmbientMode) {
        this.inAmbientMode = inAmbientMode;
    }

    public void setTextColorActive(int color) {
        textColorActive = color;
    }

    public void setTextColorAmbient(int color) {
        textColorAmbient = color;
    }

    public void draw(Canvas canvas, long currentTimeMillis) {
        // Data with no short text, such as an icon or small image, draws nothing in this stub,
        // whereas the library's drawable renders those types.
        if (complicationData == null || complicationData.getShortText() == null) {
            return;
        }
        Rect bounds = getBounds();
        textPaint.setColor(inAmbientMode ? textColorAmbient : textColorActive);
        // Text size is fixed here at a third of the bounds' height, so 90-pixel bounds give
        // 30-pixel text with its baseline 10 pixels below centre, rather than by the library's own
        // layout.
        textPaint.setTextSize(bounds.height() / 3f);
        canvas.drawText(complicationData.getShortText().toString(), bounds.exactCenterX(), bounds.exactCenterY() + bounds.height() / 9f, textPaint);
    }

    @Override
    public void draw(Canvas canvas) {
        draw(canvas, System.currentTimeMillis());
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public void setBackgroundColorActive(int value) {
    }

    public void setBackgroundColorAmbient(int value) {
    }

    public void setBorderDashGapActive(int value) {
    }

    public void setBorderDashGapAmbient(int value) {
    }

    public void setBorderDashWidthActive(int value) {
    }

    public void setBorderDashWidthAmbient(int value) {
    }

    public void setBorderStyleActive(int value) {
    }

    public void setBorderStyleAmbient(int value) {
    }

    public void setBorderWidthActive(int value) {
    }

    public void setBorderWidthAmbient(int value) {
    }

    public void setIconColorActive(int value) {
    }

    public void setIconColorAmbient(int value) {
    }

    public void setRangedValuePrimaryColorActive(int value) {
    }

    public void setRangedValuePrimaryColorAmbient(int value) {
    }

    public void setRangedValueSecondaryColorActive(int value) {
    }

    public void setRangedValueSecondaryColorAmbient(int value) {
    }

    public void setBorderColorActive(int value) {
    }

    public void setBorderColorAmbient(int value) {
    }

    public void setTitleColorActive(int value) {
    }

    public void setTitleColorAmbient(int value) {
    }

    public void setBurnInProtection(boolean burnInProtection) {
    }
}
