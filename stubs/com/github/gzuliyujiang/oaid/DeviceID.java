// Stand-in for the OAID library (com.github.gzuliyujiang.oaid; not served here). This host has no
// vendor OAID service, so OAID is reported as not supported.
package com.github.gzuliyujiang.oaid;

import android.content.Context;

public class DeviceID {
    public static boolean supportedOAID(Context context) {
        return false;
    }
}
