/*
 * Static entry points into native video playback, TCP/RTMP live streaming and μ-law audio
 * conversion. The class initializer picks the NEON or plain builds of two native libraries, as
 * reported by NativeTester, so every native method here binds to the variant the device supports.
 */
package com.garritix.rnbs.jni;

import android.graphics.Bitmap;

public class JNI {

    static {
        // Constructing NativeTester runs its own class initializer, which loads the tester library
        // before isNeon is called.
        NativeTester tester = new NativeTester();
        if (tester.isNeon()) {
            System.out.println("loadLibrary-neon");
            System.loadLibrary("ffmpeg-neon");
            System.loadLibrary("glffmpeg-neon");
        } else {
            System.out.println("loadLibrary");
            System.loadLibrary("ffmpeg");
            System.loadLibrary("glffmpeg");
        }
    }

    public static native String openVideoUrl(String url);

    public static native void stopVideoPlay();

    public static native void setBitmapBuffer(Bitmap bitmap, int w, int h);

    public static native int startTCPLiving(Bitmap bitmap,  String url, int port,
                                     String sRtmpSvr, String sRtmpPort, String sRtmpApp, int nRtmpBFrames);

    public static native int stopTCPLiving();

    public static native String linear2ulaw(short[] pSamples, int iLineSize, byte[] pUlaws, int iMulawSize);
}
