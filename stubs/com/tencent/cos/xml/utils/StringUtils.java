// Stand-in for the Tencent COS SDK's StringUtils (cos-android; not served by any registry here).
package com.tencent.cos.xml.utils;

public class StringUtils {
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
