/*
 * Plays a video URL through native decoding on a background thread and shows the frames in an
 * ImageView. play records the URL and starts a thread that opens it natively. The thread then
 * repeatedly asks native code to draw into one shared Bitmap and posts that Bitmap to a Handler,
 * which sets it on the current ImageView. The caller and the playback thread share the run flag,
 * the URL and the thread reference. Stopping clears the flag and joins the thread. Listener
 * callbacks report open success, open and read errors, and closing, all from the playback thread.
 */
package com.rentelix.rtspplayer;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.valtatec.nativeplayer.ErrorType;
import com.rentelix.plyaer.util.OnPlayListener;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 包含JNI方法
 *
 */
public class JniFFmpeg {
    private String Tag = "====JniFFmpeg=====";

    private int iHeight = 0;

    private int iWidth = 0;

    /**
     * 视频播放中所需要的位图
     */
    private Bitmap mBitmap = null;

    /**
     * 需要处理的imageView
     */
    private ImageView imageView = null;

    private String TAG = "JNI FFMPEG";
    /**
     * Message code the playback thread uses to hand a decoded frame to the Handler.
     */
    private static final int bitMessage = 1001;
    private OnPlayListener onPlayListener = null;

    /**
     * 构造方法初始化
     */
    public JniFFmpeg() {
        init();
    }

    /**
     * 构造方法初始化带一个播放异常监听者参数
     *
     * @param onPlayListener 播放异常监听
     */
    public JniFFmpeg(OnPlayListener onPlayListener) {
        this.onPlayListener = onPlayListener;
        init();
    }

    static {
        // Loaded when the class is first used, before either constructor calls the native init.
        System.loadLibrary("NativePlayer");
    }

    private native void init();

    private native int openFile(String filePath);

    private native int drawFrame(Bitmap bmp, int w, int h);

    /**
     * 释放C产生的需要手动释放的资源(完全释放)
     */
    private native void releaseAll();

    private native void closeFile();

    /**
     * Bound to the Looper of the thread that creates this object, so construction must happen on a
     * thread with a Looper, normally the main one, for setImageBitmap to run there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case bitMessage:
                    if (imageView != null) {
                        imageView.setImageBitmap((Bitmap) msg.obj);
                    }
                    break;
            }
        }
    };
    /**
     * 线程状态
     */
    private volatile boolean threadState = false;
    /**
     * 播放地址
     */
    private volatile String playUrl = null;
    /**
     * 线程
     */
    private volatile Thread thread = null;

    /**
     * @param type 用于判断对上传的状态
     */
    private void StatePush(PlayerType type) {
        // Runs on the playback thread, so callbacks do not arrive on the UI thread. With no
        // listener every state is dropped, and PLAYER_RELEASED_ALL maps to no callback.
        if (onPlayListener != null) {
            switch (type) {
                case PLAYER_OPEN_SUCCESS:
                    onPlayListener.onStart();
                    break;
                case PLAYER_OPEN_FALSE:
                    onPlayListener.onError(ErrorType.OPENFAILED);

                    break;
                case PLAYER_READ_ERROR:
                    onPlayListener.onError(ErrorType.READFAILED);
                    break;
                case PLAYER_CLOSED:
                    onPlayListener.onStop();
                    break;
                case PLAYER_RELEASED_ALL:

                    break;

                default:
                    break;
            }
        }
    }

    public void setOnPlayLitener(OnPlayListener onPlayListener) {
        this.onPlayListener = onPlayListener;
    }

    public OnPlayListener getOnPlayListener() {
        return onPlayListener;
    }

    /**
     * 保存图片
     *
     * @param bm       位图
     * @param fileName 图片名称
     */
    public void saveBitmap(Bitmap bm, String fileName) {
        Log.e(Tag, "\u6dc7\u6fc6\u74e8\u9365\u5267\u5896");
        // Writes to the root of /sdcard and deletes any existing file of that name first. Failures
        // are only printed, and the caller gets no result.
        File f = new File("/sdcard/", fileName);
        if (f.exists()) {
            f.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(f);
            try {
                // PNG is lossless, so the quality argument of 90 has no effect.
                bm.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
            } finally {
                out.close();
            }
            Log.i(Tag, "\u5bb8\u832c\u7ca1\u6dc7\u6fc6\u74e8");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 改变需要显示的imageView
     *
     * @param image 改变后的ImageView
     */
    public void imageChange(ImageView image) {
        // A null argument keeps the previous view, so play(null, url) reuses the last one.
        if (image != null) {
            imageView = image;
        }
    }

    /**
     * @param w 位图的宽
     * @param h 位图的高
     * @return 返回初始化位图
     */
    private Object initialBitmap(int w, int h) {
        // Width and height are joined with no separator, so 640 and 480 log as initBitmap640480.
        Log.i(TAG, "initBitmap" + w + h);
        iWidth = w;
        iHeight = h;
        // ARGB_8888 takes four bytes per pixel, so 640 by 480 needs 1,228,800 bytes. The playback
        // loop runs only while this bitmap exists and both sizes are non-zero.
        mBitmap = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
        return mBitmap;
    }

    /**
     * 开启播放线程
     */
    private void threadStart() {
        // An earlier thread is stopped and joined first, so it has finished before the new one
        // opens a file.
        if (thread != null) {
            threadEnd();
        }
        thread = new Thread() {
            @Override
            public void run() {
                if (playUrl != null) {
                    int ret = openFile(playUrl);
                    // A return of 0 from openFile means failure. The thread still falls through to
                    // closeFile and PLAYER_CLOSED, so the listener sees onError and then onStop.
                    if (ret == 0) {
                        StatePush(PlayerType.PLAYER_OPEN_FALSE);
                    } else {
                        StatePush(PlayerType.PLAYER_OPEN_SUCCESS);
                        threadState = true;
                        // The loop ends when threadEnd clears the flag, on a read error, or when
                        // the bitmap or its size is unset. In that last case it stops right after
                        // opening.
                        while (threadState && mBitmap != null && iHeight != 0 && iWidth != 0) {
                            // -1 ends playback with a read error, 1 means a new frame is in the
                            // bitmap, and any other value just loops again.
                            switch (drawFrame(mBitmap, iHeight, iWidth)) {
                                case -1:
                                    Log.i("JniFFmpeg", "frame read error");
                                    threadState = false;
                                    StatePush(PlayerType.PLAYER_READ_ERROR);
                                    break;
                                case 1:
                                    Message message = mHandler.obtainMessage();
                                    // The same Bitmap instance is posted for every frame, so the
                                    // view shows whatever native code last wrote into it.
                                    message.obj = mBitmap;
                                    message.what = bitMessage;
                                    mHandler.sendMessage(message);
                                    break;
                                case 0:
                                default:
                                    break;
                            }
                        }
                    }
                }
                Log.i(TAG, "java thread end");
                // Closing runs on the playback thread itself on every exit path, including a
                // failed open or a null URL.
                closeFile();
                Log.i(TAG, "jave file closed");
                StatePush(PlayerType.PLAYER_CLOSED);
                // Only the thread still registered clears playUrl, so a replaced thread cannot
                // wipe its successor's URL. Clearing it lets play restart the same URL after
                // playback ends by itself.
                if (thread == this) {
                    playUrl = null;
                }
            }
        };
        thread.start();
    }

    private void threadEnd() {
        Log.i(TAG, "thread end");
        if (thread != null) {
            // This signals the loop, and join waits until the thread has finished.
            threadState = false;
            try {
                // Blocks the caller until the playback thread has left drawFrame and closed the
                // file. An interrupt ends the wait early.
                thread.join();
            } catch (InterruptedException e) {

            }
        }
        thread = null;
    }


    /**
     * @param imageView 图片位图
     * @param url       连接地址
     */
    public boolean play(ImageView imageView, String url) {
        imageChange(imageView);
        // If a thread is live with the same URL, play returns false and playback keeps running.
        // With a different URL, or after playback ended and cleared playUrl, the old thread is
        // stopped and joined first.
        if (thread != null) {
            if (playUrl == null)
                threadEnd();
            else {
                if (playUrl.equals(url)) {
                    Log.i(TAG, "url is not changed!!!");
                    return false;
                } else {
                    threadEnd();
                }
            }
        }

        Log.i(TAG, "thread start");
        // the playback thread reads playUrl, so it must be set before the thread starts
        playUrl = url;
        threadStart();
        // true means a new playback thread was started.
        return true;
    }

    private void usleep(int millis) {
    }

    /**
     * Internal states passed to StatePush to choose which listener callback fires.
     */
    private enum PlayerType {
        PLAYER_OPEN_SUCCESS, PLAYER_OPEN_FALSE, PLAYER_READ_ERROR, PLAYER_CLOSED, PLAYER_RELEASED_ALL
    }

    public void close() {
        // When a thread exists, threadEnd makes that thread call closeFile itself. Otherwise
        // closeFile is called here, so the file is closed once either way.
        boolean hadThread = thread != null;
        threadEnd();
        if (!hadThread) {
            closeFile();
        }
    }

    /**
     * 完全释放占用资源（实体类释放时用）
     */
    public void JniRelease() {
        // Playback is stopped and the file closed before releaseAll frees the native resources
        // that the thread uses.
        close();
        releaseAll();
    }
}
