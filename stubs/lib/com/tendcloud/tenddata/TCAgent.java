// Stand-in for the TalkingData analytics SDK's TCAgent: keeps the events it is given in memory and sends nothing.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class TCAgent {
    /** When true, each event is also written to the log. */
    public static boolean LOG_ON = false;

    private static final String TAG = "TCAgent";
    private static final List<String> events = new ArrayList<>();
    private static boolean reportUncaughtExceptions;

    private TCAgent() {
    }

    public static void init(Context context) {
        if (LOG_ON) {
            Log.d(TAG, "init " + context.getPackageName());
        }
    }

    public static void setReportUncaughtExceptions(boolean report) {
        reportUncaughtExceptions = report;
    }

    public static void onEvent(Context context, String eventId) {
        synchronized (events) {
            events.add(eventId);
        }
        if (LOG_ON) {
            Log.d(TAG, "event " + eventId);
        }
    }
}
