// Stand-in for Bugly's CrashReport (its native crash handler can't load on this host).
// No crash reporting happens: init only logs that it is off.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    public static void initCrashReport(Context context) {
        Log.i("CrashReport(stub)", "Bugly stand-in: crash reporting is off on this host");
    }
}
