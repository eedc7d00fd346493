// Stand-in for the watch's library (android.support.wearable), which no registry here serves; the watch is not rebuilt.
// A plain stand-in: the style is built as the engine writes it and the watch does nothing more with it here.
package android.support.wearable.watchface;

import android.app.Service;

public class WatchFaceStyle {

    public static class Builder {
        public Builder(Service service) {
        }

        public Builder b(boolean value) {
            return this;
        }

        public Builder c(int value) {
            return this;
        }

        public Builder d(int value) {
            return this;
        }

        public Builder e(boolean value) {
            return this;
        }

        public WatchFaceStyle build() {
            return new WatchFaceStyle();
        }
    }
}
