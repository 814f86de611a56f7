// Stand-in for the outside Google-Analytics-style service, which is not rebuilt here. It keeps
// what the app sends it in memory and sends nothing anywhere.
package analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The one analytics instance of the process, and the trackers it has handed out.
 */
public class Analytics {

    private static Analytics instance;

    private int localDispatchPeriod;
    private final List<Tracker> trackers = new ArrayList<Tracker>();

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

    public int getLocalDispatchPeriod() {
        return localDispatchPeriod;
    }

    public synchronized Tracker newTracker(String trackingId) {
        Tracker tracker = new Tracker(trackingId);
        trackers.add(tracker);
        return tracker;
    }

    /**
     * Every tracker made so far, oldest first.
     */
    public synchronized List<Tracker> getTrackers() {
        return new ArrayList<Tracker>(trackers);
    }
}
