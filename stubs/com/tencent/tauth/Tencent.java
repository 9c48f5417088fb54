// Stand-in for the QQ Connect SDK (com.tencent.tauth, qqopensdk; not served by any registry here).
// QQ is never installed on this host: isQQInstalled answers false, and login / share calls report the
// missing app through the listener's onError, as the SDK does when it cannot reach QQ.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class Tencent {
    /** Error code the stand-in reports for every call that needs the QQ app. */
    public static final int ERROR_QQ_NOT_INSTALLED = -6;
    private static final String TAG = "Tencent(stub)";
    private static boolean permissionGranted;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static void setIsPermissionGranted(boolean granted, String model) {
        permissionGranted = granted;
    }

    /** The SDK caches what it learnt about the installed QQ; with no QQ there is nothing cached. */
    public static void resetTargetAppInfoCache() {
        Log.d(TAG, "resetTargetAppInfoCache: no QQ app, nothing cached");
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent(appId);
    }

    public boolean isQQInstalled(Context context) {
        return false;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        notInstalled("login(" + scope + ")", listener);
        return ERROR_QQ_NOT_INSTALLED;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        notInstalled("shareToQQ", listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        notInstalled("shareToQzone", listener);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        notInstalled("publishToQzone", listener);
    }

    private void notInstalled(String call, IUiListener listener) {
        Log.w(TAG, call + " for app " + appId + ": QQ is not installed (permission granted: " + permissionGranted + ")");
        if (listener != null) {
            listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", call));
        }
    }
}
