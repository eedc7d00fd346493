// Stand-in for an outside analytics library's session builder, under the name that the face's onCreate uses;
// no registry serves it. It sends nothing, as there is no analytics server here; it only logs a started session.
package c.a.a.b_2;

import android.content.Context;
import android.util.Log;

public class a_2 {
    private boolean logSession;

    public void b(boolean logSession) {
        this.logSession = logSession;
    }

    public void a(Context context, String apiKey) {
        if (logSession) {
            Log.d("Analytics", "Session started");
        }
    }
}
