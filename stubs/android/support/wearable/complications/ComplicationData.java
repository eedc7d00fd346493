// Stand-in for the watch's library (android.support.wearable), which no registry here serves; the watch is not rebuilt.
// The watch (here the start class and the tests) makes one from a type, a short text and an optional tap action.
package android.support.wearable.complications;

import android.app.PendingIntent;

public class ComplicationData {
    public static final int TYPE_NOT_CONFIGURED = 1;
    public static final int TYPE_EMPTY = 2;
    public static final int TYPE_SHORT_TEXT = 3;
    public static final int TYPE_RANGED_VALUE = 5;
    public static final int TYPE_ICON = 6;
    public static final int TYPE_SMALL_IMAGE = 7;
    public static final int TYPE_NO_PERMISSION = 9;

    private final int type;
    private final CharSequence shortText;
    private final PendingIntent tapAction;

    public ComplicationData(int type, CharSequence shortText, PendingIntent tapAction) {
        this.type = type;
        this.shortText = shortText;
        this.tapAction = tapAction;
    }

    public int getType() {
        return type;
    }

    public CharSequence getShortText() {
        return shortText;
    }

    public PendingIntent getTapAction() {
        return tapAction;
    }

    public boolean isActive(long currentTimeMillis) {
        return true;
    }
}
