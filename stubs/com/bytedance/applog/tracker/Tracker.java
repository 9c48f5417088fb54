// Stand-in for ByteDance AppLog's WebView Tracker (RangersAppLog; not served here): it only loads the page.
package com.bytedance.applog.tracker;

import android.webkit.WebView;

public class Tracker {
    public static void loadUrl(WebView webView, String url) {
        if (webView != null) webView.loadUrl(url);
    }
}
