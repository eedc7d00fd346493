// Stand-in for the watch's library (android.support.wearable), which no registry here serves; the watch is not rebuilt.
// Makes the intents for the watch's provider-chooser and permission screens.
package android.support.wearable.complications;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class ComplicationHelperActivity {
    public static final String ACTION_START_PROVIDER_CHOOSER = "android.support.wearable.complications.ACTION_START_PROVIDER_CHOOSER";
    public static final String ACTION_PERMISSION_REQUEST_ONLY = "android.support.wearable.complications.ACTION_PERMISSION_REQUEST_ONLY";

    public static Intent createProviderChooserHelperIntent(Context context, ComponentName watchFace, int watchFaceComplicationId, int... supportedTypes) {
        return new Intent(ACTION_START_PROVIDER_CHOOSER)
                .putExtra(ProviderChooserIntent.EXTRA_WATCH_FACE_COMPONENT_NAME, watchFace)
                .putExtra(ProviderChooserIntent.EXTRA_COMPLICATION_ID, watchFaceComplicationId)
                .putExtra(ProviderChooserIntent.EXTRA_SUPPORTED_TYPES, supportedTypes);
    }

    /** The face starts it from its service, so it opens in a task of its own. */
    public static Intent createPermissionRequestHelperIntent(Context context, ComponentName watchFace) {
        return new Intent(ACTION_PERMISSION_REQUEST_ONLY)
                .putExtra(ProviderChooserIntent.EXTRA_WATCH_FACE_COMPONENT_NAME, watchFace)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
