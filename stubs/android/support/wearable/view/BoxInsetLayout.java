// Stand-in for the watch's library (android.support.wearable), which no registry here serves; the watch is not rebuilt.
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BoxInsetLayout extends FrameLayout {
    public BoxInsetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
