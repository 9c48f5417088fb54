// Stand-in for ByteDance AppLog's EncryptorUtil (RangersAppLog; its native cipher is not served here).
// The stand-in uploads nothing, so it does not encrypt: it returns the first `length` bytes unchanged.
package com.bytedance.applog.encryptor;

import java.util.Arrays;

public class EncryptorUtil {
    public static byte[] encrypt(byte[] data, int length) {
        if (data == null) return new byte[0];
        return Arrays.copyOf(data, Math.max(0, Math.min(length, data.length)));
    }
}
