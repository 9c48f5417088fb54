// Stand-in for RxFFmpeg (io.microshow.rxffmpeg; its native ffmpeg library can't load on this host).
// The app only sets the debug flag at start; the stand-in keeps it and runs no ffmpeg.
package io.microshow.rxffmpeg;

import android.util.Log;

public class RxFFmpegInvoke {
    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();
    private boolean debug;

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
        Log.i("RxFFmpeg(stub)", "RxFFmpeg stand-in: no native ffmpeg on this host (debug=" + debug + ")");
    }
}
