// Stand-in for ByteDance AppLog's payload encryptor callback (RangersAppLog; not served here).
package com.bytedance.applog.encryptor;

public interface IEncryptor {
    byte[] encrypt(byte[] data, int length);
}
