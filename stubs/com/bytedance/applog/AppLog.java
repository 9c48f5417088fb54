// Stand-in for ByteDance AppLog (RangersAppLog; not served by any registry here). Nothing is uploaded:
// events and profile values are kept in memory (the last 500) and written to the log.
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public class AppLog {
    private static final String TAG = "AppLog(stub)";
    private static final int MAX_EVENTS = 500;
    private static final List<String> events = new ArrayList<>();
    private static InitConfig config;
    private static String userUniqueId;

    public static synchronized void init(Context context, InitConfig initConfig) {
        config = initConfig;
        Log.i(TAG, "init " + initConfig + " (stand-in: events stay on this device)");
    }

    public static synchronized void onEventV3(String event, JSONObject params) {
        record(event + " " + params);
    }

    public static synchronized void setUserUniqueID(String id) {
        userUniqueId = id;
        record("user_unique_id " + id);
    }

    public static synchronized void profileSet(JSONObject profile) {
        record("profile_set " + profile);
    }

    private static void record(String entry) {
        if (events.size() >= MAX_EVENTS) events.remove(0);
        events.add(entry);
        Log.d(TAG, (config == null ? "(not initialised) " : "") + "[" + userUniqueId + "] " + entry);
    }
}
