/*
 * Plays a video stream through a native decoder. `play` sizes a shared bitmap and starts a worker
 * thread, which opens the URL natively. That thread decodes each frame into the same bitmap and
 * posts it through a Handler to the ImageView. Open, error and stop events reach the listener. The
 * constructor runs native `init`; `close` and `JniRelease` stop the thread and free native
 * resources.
 */
package com.valtatec.player;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;

public class JniFFmpeg implements Serializable
{
    private static final long serialVersionUID = 1L;
    private String Tag = "====JniFFmpeg=====";
   
   
	private int iHeight = 0;
	private int iWidth = 0;
	private Bitmap mBitmap = null;
	private ImageView imageView = null;
	private String TAG = "JNI FFMPEG";
    private OnPlayListener onPlayListener = null;

    /*
	 *
	 *绘图类消息
	 */
	private static final int bitMessage = 1001;

	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so the object must be
	 * built on a Looper thread (normally the UI thread) for `setImageBitmap` to run there.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			//绑定Bitmap
			case bitMessage:
				if (imageView != null)
					imageView.setImageBitmap((Bitmap) msg.obj);
				break;
			default:
				break;
			}
		}
	};

    /**
     * Native `init` runs only after the listener is stored.
     */
    public JniFFmpeg(OnPlayListener onPlayListener){
        this.onPlayListener = onPlayListener;
        init();
    }

    /**
     * Runs on the worker thread, so listener callbacks arrive off the UI thread;
     * `PLAYER_RELEASED_ALL` falls to the default branch and triggers nothing.
     */
    private void StatePush(PlayerType state) {
        if (onPlayListener == null)
            return;

        switch (state) {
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

            default:
                break;
        }
    }
   /**
    * Writes a PNG to /sdcard/, replacing any file of the same name; the quality value is ignored
    * for PNG, and failures are only printed.
    */
   public void saveBitmap(Bitmap bm, String picName){  
       Log.e(Tag, "\u6dc7\u6fc6\u74e8\u9365\u5267\u5896");  
       File f = new File("/sdcard/", picName);  
       if (f.exists()) {  
           f.delete();  
       }  
       try {  
           FileOutputStream out = new FileOutputStream(f);  
           bm.compress(Bitmap.CompressFormat.PNG, 90, out);  
           out.flush();  
           out.close();  
           Log.i(Tag, "\u5bb8\u832c\u7ca1\u6dc7\u6fc6\u74e8");  
       } catch (Exception e) {  
           e.printStackTrace();  
       }  
   } 
	//加载jni库
	static {
	
		// Runs once when the class loads, before any native method can be called; if the library
		// cannot be found, class initialisation fails.
		System.loadLibrary("MyPlayer");
	}
	
	//打开播放视频
	private native int openFile(String filePath);
	//循环读取帧数
	private native int drawFrame(Bitmap pic, int h, int w);
	//close
	private native void closeFile();
	//初始化变量
	private native void init();
	//release
	private native void releaseAll();
	
   
	/**
	 * Non-positive sizes fall back to 355x288, and the bitmap is reallocated only when the size
	 * changes, so (0,0) followed by (355,288) keeps the same bitmap.
	 */
	public void setImageView(ImageView imageView, int width, int height) {
		if (width <=0)
			width = 355;
		if (height <=0)
			height = 288;
		
		if(mBitmap == null)
		{
			iHeight = height;
			iWidth = width;
			mBitmap = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
		}
		else
		{
			if (iHeight != height || iWidth != width)
			{
				iHeight = height;
				iWidth = width;
				mBitmap = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
			}
		}
		
		this.imageView = null;
		this.imageView = imageView;
	}

		
	/**
	 * Volatile so that the worker and the calling thread see each other's updates.
	 */
	private volatile boolean threadState = false;
	private String playUrl = null;
	private volatile Thread thread = null;
	private void threadStart() {
		if (thread != null) 
			threadEnd();

		thread = new Thread() {
			public void run() {				
				// With a null URL the thread skips straight to `closeFile` and reports
				// PLAYER_CLOSED.
				if (playUrl != null) {
					int ret = openFile(playUrl);

					// The native open returns 0 on failure; any other value counts as success.
					if (ret == 0) {
                        StatePush(PlayerType.PLAYER_OPEN_FALSE);
					} else {
                        StatePush(PlayerType.PLAYER_OPEN_SUCCESS);
						threadState = true;
						// Return values other than -1 and 1 just loop again; only -1, `threadEnd`
						// clearing the flag, or a missing bitmap or size ends the loop.
						while (threadState && mBitmap != null && iHeight != 0 && iWidth != 0)
						{
							ret = drawFrame(mBitmap, iHeight, iWidth);
							switch (ret) {
							case -1: // error
								Log.i("JniFFmpeg", "frame read error");
								threadState = false;
                                StatePush(PlayerType.PLAYER_READ_ERROR);
								break;
							case 1: //success
								Message message = mHandler.obtainMessage();
								message.obj = mBitmap;
								message.what = bitMessage;
								mHandler.sendMessage(message);
								break;
							}
						}
					}
				}
				
				// Runs on every exit, including after a failed open, so the listener always gets
				// onStop last.
				closeFile();
                StatePush(PlayerType.PLAYER_CLOSED);
				// Only the current thread clears the URL, so an old thread finishing after `play`
				// started a new one does not wipe the new URL.
				if (thread == this)
					playUrl = null;
			}
		};
		thread.start();

	}

	/**
	 * Waits at most one second; after that the reference is dropped even if the old thread is
	 * still running.
	 */
	private void threadEnd() {
		Log.i(TAG, "thread end");
		if (thread != null) {
			threadState = false;
			try {
				thread.join(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		thread = null;
	}

	//播放视频
	public void play(ImageView imageView, int width, int height, String url) {
		setImageView(imageView, width, height);
		
		//判断是否正在播放
		if (thread != null) {
			if (playUrl == null)
				threadEnd();
			else if (url != null && url.equals(playUrl)) {
				Log.i(TAG, "url is not changed!!!");
				return;
			} else
				threadEnd();
		}

		Log.i(TAG, "thread start");
		playUrl = url;
		threadStart();
	}
	
	private void usleep(int time)
	{
		
	}

	
	/**
	 * The worker also calls `closeFile` when it exits, so the native close can run twice.
	 */
	public void close() {
		threadEnd();
		closeFile();
	}

	/**
	 * Stops playback before `releaseAll` frees the native state.
	 */
	public void JniRelease() {
		close();
		releaseAll();
	}

    private enum PlayerType {
        PLAYER_OPEN_SUCCESS,
        PLAYER_OPEN_FALSE,
        PLAYER_READ_ERROR,
        PLAYER_CLOSED,
        PLAYER_RELEASED_ALL,
    }
}
