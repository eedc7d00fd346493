// Stand-in for the watch's library (android.support.wearable), which no registry here serves; the watch is not rebuilt.
// No provider service runs here, so each slot asked for is answered with no provider.
package android.support.wearable.complications;

import android.content.ComponentName;
import android.content.Context;

import java.util.concurrent.Executor;

public class ProviderInfoRetriever {

    public abstract static class OnProviderInfoReceivedCallback {
        public abstract void onProviderInfoReceived(int watchFaceComplicationId, ComplicationProviderInfo complicationProviderInfo);
    }

    public ProviderInfoRetriever(Context context, Executor executor) {
    }

    public void init() {
    }

    public void release() {
    }

    public void retrieveProviderInfo(OnProviderInfoReceivedCallback callback, ComponentName watchFace, int... watchFaceComplicationIds) {
        for (int complicationId : watchFaceComplicationIds) {
            callback.onProviderInfoReceived(complicationId, null);
        }
    }
}
