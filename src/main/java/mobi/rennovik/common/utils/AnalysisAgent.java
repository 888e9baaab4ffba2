/*
 * Keeps one static analytics tracker, created by init, and sends events through it. Each sendEvent
 * overload returns silently while the tracker is null, so events sent before init are dropped. The
 * overloads differ only in what they attach to category and action: nothing, a label and a value,
 * or a map of fields.
 */
package mobi.rennovik.common.utils;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

public class AnalysisAgent {
    private static Tracker mTracker;

    public static void init(Context context, String trackId) {
        mTracker = GoogleAnalytics.getInstance(context).newTracker(trackId);
    }

    public static Tracker getTracker() {
        return mTracker;
    }

    public static void sendEvent(String category, String action) {
        if (mTracker == null) {
            return;
        }
        mTracker.send(new HitBuilders.EventBuilder(category, action).build());
    }
    
    public static void sendEvent(String category, String action, String label, long value) {
        if (mTracker == null) {
            return;
        }
        // A null label is sent as an empty string, so the label is always set.
        String strLabel = label == null ? "" : label;
        mTracker.send(new HitBuilders.EventBuilder(category, action).setLabel(strLabel).setValue(value).build());
    }
    
    public static void sendEvent(String category, String action, Map<String, String> map) {
        if (mTracker == null) {
            return;
        }
        // The map's entries are added to the hit along with category and action.
        mTracker.send(new HitBuilders.EventBuilder(category, action).setAll(map).build());
    }
}
