// Stand-in for the outside Google-Analytics-style service, which is not rebuilt here. It keeps
// what the app sends it in memory and sends nothing anywhere.
package analytics;

import android.content.Context;

/**
 * The one analytics instance of the process; it hands out trackers.
 */
public class Analytics {

    private static Analytics instance;

    private int localDispatchPeriod;

    public static synchronized Analytics getInstance(Context context) {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    /**
     * Kept only; nothing is dispatched.
     */
    public void setLocalDispatchPeriod(int seconds) {
        localDispatchPeriod = seconds;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
