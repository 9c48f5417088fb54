// Stand-in for ByteDance AppLog's InitConfig (RangersAppLog; not served here): holds the settings.
package com.bytedance.applog;

import com.bytedance.applog.encryptor.IEncryptor;

public class InitConfig {
    /**
     * Kept only for toString, which AppLog.init logs; in the real SDK these settings configure how
     * events are collected and uploaded.
     */
    private final String appId;
    private final String channel;
    private IEncryptor encryptor;
    private UriConfig uriConfig;
    private boolean abEnable;
    private boolean autoStart;
    private String version;
    private int trackCrashType;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setEncryptor(IEncryptor encryptor) {
        this.encryptor = encryptor;
    }

    public void setUriConfig(UriConfig uriConfig) {
        this.uriConfig = uriConfig;
    }

    public void setAbEnable(boolean abEnable) {
        this.abEnable = abEnable;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setTrackCrashType(int trackCrashType) {
        this.trackCrashType = trackCrashType;
    }

    @Override
    public String toString() {
        return "InitConfig(appId=" + appId + ", channel=" + channel + ", uri=" + uriConfig + ", version=" + version
                + ", ab=" + abEnable + ", autoStart=" + autoStart + ", crashType=" + trackCrashType
                + ", encryptor=" + (encryptor != null) + ")";
    }
}
