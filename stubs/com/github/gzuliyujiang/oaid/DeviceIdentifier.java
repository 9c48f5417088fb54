// Stand-in for the OAID library (com.github.gzuliyujiang.oaid; not served here). No OAID service on this
// host: the answer is the empty string, as the library gives when OAID is unsupported.
package com.github.gzuliyujiang.oaid;

import android.content.Context;

public class DeviceIdentifier {
    public static String getOAID(Context context) {
        return "";
    }
}
