/*
 * Streams video frames from a TCP server into an ImageView through a native decoder. play checks
 * the view, closes any earlier session and opens a socket on a new thread. startSocket starts
 * SocketReadThread, a one-second resend timer and the first connect request. The reader feeds each
 * chunk to receivedData and, when that returns true, sends the bitmap through mHandler to the
 * view. State changes reach the posted runnables and OnPlayListener through StatePush, and
 * closePlayer tears down the timers, streams, socket, reader and native side in that order.
 */
package com.valtatec.nativeplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.rentelix.plyaer.util.OnPlayListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

public class NativePlayer {
	private String TAG = "NativePlayer";
	private Bitmap bitmap = null; 

	   /**
	    * The native methods below bind to this library when the class is first loaded; if it is
	    * absent, loading throws UnsatisfiedLinkError.
	    */
	   static
	   {
	       System.loadLibrary("NativePlayer");

	   }
	     
	     private static final int bitMessage = 1001;
	     private static final int timerMessage = 1002;
	     private OnPlayListener onPlayListener = null;
		 /**
		  * Set once sendStartVideoData runs and cleared by closePlayer; while it is true, a null
		  * bitmap makes the reader thread exit.
		  */
		 boolean isGotArgs = false;
	                     
		 private String curSn;
	     private String curCid;

		/**
		 * The no-argument Handler binds to the Looper of the constructing thread, so the player
		 * must be built on a thread with a Looper; frames and timer ticks are handled there.
		 */
		Handler mHandler =new Handler(){
	        @Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			    switch (msg.what) {
	          case bitMessage:
	        	  // Shows the bitmap field rather than msg.obj; if closePlayer cleared it before
	        	  // this ran, nothing is set.
	        	  if (imageView != null && bitmap != null) {
        			   
   					imageView.setImageBitmap(bitmap);
   					Log.i(TAG, "setBitmap");
        	  }
        		 
        		  break;
	   	      case timerMessage:
	   	    	   // Ticks start one second after the first request. Counts 0 to 5 resend, giving
	   	    	   // six resends; the seventh tick gives up. The counter belongs to this
	   	    	   // instance.
	   	    	   if (timeExeCount++ <= 5 ) {
	   			        sendProxyConnectData(curSn , curCid );
	   	    	   } else {
	   	    		 closeConnectTimer();
	   	    		 errorType = ErrorType.OPENFAILED;
	                 StatePush(PlayerType.PLAYER_OPEN_FALSE);
	   	    		 closePlayer();
	   	    	   }
	   			   break;
			    }
			}
		 };
		 
	     private Runnable start_play_runnable;     
	     private Runnable end_play_runnable;   

	     private Runnable start_runnable;
	     private Runnable stop_runnable;
	     private Runnable error_runnable;
		 
		 private enum PlayerType {
			 PLAYER_OPEN_SUCCESS
			 , PLAYER_OPEN_FALSE
			 , PLAYER_READ_ERROR
			 , PLAYER_CLOSED
			 , PLAYER_RELEASED_ALL
			 , PLAYER_INIT_FAILED
		 } 
		 
			    /**
			     * Runnables go through mHandler, but listener callbacks run at once on whichever
			     * thread calls StatePush: the caller, the socket thread, the reader or the handler
			     * thread.
			     */
			    private void StatePush(PlayerType playerType)
			    {
			        
			        switch (playerType) {
					case PLAYER_OPEN_SUCCESS:
						   mHandler.post(start_runnable);
						   if (onPlayListener != null) onPlayListener.onStart();
						break;
					case PLAYER_CLOSED:
						   mHandler.post(stop_runnable);
						   if (onPlayListener != null) onPlayListener.onStop();
						   break;
					// Both failures post the error runnable before the stop runnable and pass the
					// errorType stored just before the push.
					case PLAYER_OPEN_FALSE:
					case PLAYER_READ_ERROR:
						   mHandler.post(error_runnable);
						   mHandler.post(stop_runnable);
						   if (onPlayListener != null) onPlayListener.onError(errorType);
						break; 
					// PLAYER_INIT_FAILED, PLAYER_RELEASED_ALL and any other unlisted state end
					// here and notify nobody.
					default:
						break;
					}

			    }
	  public void setRunnable(Runnable start_playRunnable,Runnable stop_playRunnable,Runnable start_Runnable,Runnable stop_Runnable,Runnable error_Runnable){
		   this.start_play_runnable = start_playRunnable;
		   this.end_play_runnable = stop_playRunnable;
		   this.start_runnable = start_Runnable;
		   this.stop_runnable = stop_Runnable;
		   this.error_runnable = error_Runnable;
	   }
	   
	   private Context ct;
	     Context mContext;
	     private int errorType;
	     ImageView imageView;
	     private  Socket socket = null;

	     int curBitmapHeight;
		 int curBitmapWidth; 
	     public NativePlayer(Context context){
	           ct = context;
	           init();
	     }
	     public NativePlayer(){
	           init();
	     }
	     public NativePlayer(OnPlayListener onPlayListener){
	           this.onPlayListener = onPlayListener;
	           init();
	     }
	     public void setOnPlayLitener(OnPlayListener onPlayListener){
	           this.onPlayListener = onPlayListener;
	     }
	     public OnPlayListener getOnPlayListener(){
	           return onPlayListener;
	     }
	   // Called from native code to allocate the frame buffer bitmap
	   private Object initBitmap(int vw, int vh) {
		   curBitmapHeight = vh;
		   curBitmapWidth = vw;
		   bitmap = Bitmap.createBitmap(curBitmapWidth , curBitmapHeight, Bitmap.Config.ARGB_8888);

		return bitmap;  
	}
	   
		private InputStream socketInput;
		private OutputStream socketOut;

	    private native void init();
	    private native void printJNI();
	    private native boolean receivedData(byte data[], int len, Object bitmap, int vw, int vh);
	    private native void close();
	    private native void releaseAll();
	    private native void setBitmap(Bitmap bmp);
	    /**
	     * Counts connect-timer ticks; closeConnectTimer resets it to 0.
	     */
	    private int timeExeCount = 0;

	     /**
	      * Returns true only when a new session thread was started; the same sn and cid as the
	      * current session give false.
	      */
	     public boolean play(ImageView img_view, final String ip , final int port , final String sn, final String cid){
	    	 boolean result = false;
	    	 mHandler.post(start_play_runnable);
	    	 if (curSn == null || (curSn != sn || curCid != cid)) {
	    	// A null view, or one not yet laid out and so 0 wide or high, stores INITFAILED and
	    	// returns false without touching the current session.
	    	if (img_view == null) {
	    		System.out.println("image == null");
	    		errorType = ErrorType.INITFAILED;
	            StatePush(PlayerType.PLAYER_INIT_FAILED);
	             
			} else if (img_view.getWidth() <= 0 || img_view.getHeight() <= 0) {
				System.out.println("image.getWidth():"+ img_view.getWidth());
				System.out.println("image.getHeight():"+ img_view.getHeight());
				errorType = ErrorType.INITFAILED;
	            StatePush(PlayerType.PLAYER_INIT_FAILED);
			}else {
                 // The earlier session is closed first, which pushes PLAYER_CLOSED and clears
                 // curSn and curCid before the new pair is stored.
                 closePlayer();
	    		Log.i(TAG, "play");
	    		 imageView = img_view;
	    		 curSn = sn;
	    		 curCid = cid;
	    	    // Connecting can block for up to ten seconds, so it runs off the calling thread; a
	    	    // true result only means the attempt started.
	    	    new Thread(){
		    		@Override
		    		public void run() {
		    			
		    			startSocket(ip , port , sn , cid);
		    		}
		    	  }.start();
		    	  result = true;
			}
	      
	    	 }
	    	 return result;
	     }
	     /**
	      * Retargets frames to another view. It reports open success even when img_view is null,
	      * and in that case the old view stays in use.
	      */
	     public void imageChange(ImageView img_view){
	    	 mHandler.post(start_play_runnable);
	    	 StatePush(PlayerType.PLAYER_OPEN_SUCCESS);
	    	 if (img_view == null) {
	    		errorType = ErrorType.INITFAILED;
	            StatePush(PlayerType.PLAYER_INIT_FAILED);
	       	    Log.i(TAG, "image changed nulll");
	    	 } else {
				 Log.i(TAG, "image changed not nulll");
				 imageView = img_view;
			 }
	     }
	     /**
	      * Runs on the reader thread and hands the frame to mHandler, so the view is touched only
	      * on the handler's thread.
	      */
	     private void displayBitmap(Object source) {
	    	   if (imageView != null) {
                   Message msg = mHandler.obtainMessage();
                   msg.obj = source;
                   msg.what = bitMessage;
                   mHandler.sendMessage(msg);
	    	   } else {
	    		   Log.i(TAG, "imageView == NULL");
	    	   }
		}
	     private  void startSocket(String ip ,int port , String sn , String cid){
	    	 Log.i(TAG, "ip:" + ip + "port:" + port);
	    	 try { 
	 			Log.i(TAG, "start new Socket");
	 			socket = new Socket();

	 			InetSocketAddress isa = new InetSocketAddress(ip, port);
	 			// connect waits at most 10,000 ms; a timeout or any other exception reports
	 			// OPENFAILED and closes the player.
	 			socket.connect(isa, 10000);
	 			socketOut = socket.getOutputStream();
	 			socketInput = socket.getInputStream();
	 			//连接成功
	 			
	 			socketReadThread = new SocketReadThread();
	 			// Order: the reader starts, then the one-second resend timer, then the first request,
	 			// so that a quick reply's closeConnectTimer finds the timer already running.
	 			socketReadThread.start();
	 			startConnectTimer();
	 			sendProxyConnectData(sn, cid);
	 		} catch (Exception e ) {
	 			//连接失败
	 			errorType = ErrorType.OPENFAILED;
                StatePush(PlayerType.PLAYER_OPEN_FALSE);
	 			Log.i(TAG, "exception");
	 			e.printStackTrace();
	 			closePlayer();
	 		}
	     }
	     /**
	      * Does nothing without sn or an open stream. Bytes 4 to 7 are constants, bytes 8 and 9
	      * hold the summed sn and cid byte length, high byte first, and sn is copied from offset
	      * 12 and cid from offset 20. For an 8-byte sn and a 4-byte cid, ilength is 12, the array
	      * is 24 bytes, byte 8 is 0 and byte 9 is 12.
	      */
	     private void sendProxyConnectData(String sn, String cid) {
	    	if (sn != null) {
	 			Log.i("tagzhang", "wVideoStart:sn:" + sn + "cid:" + cid);
	 			
	 			if (socket != null && socketOut != null) {
	 				byte[] bytes_sn = sn.getBytes();
	 				int sn_length = bytes_sn.length;

	 				byte[] bytes_cid = cid.getBytes();
	 				int cid_length = bytes_cid.length;

	 				int ilength = sn_length + cid_length;
	 				byte[] data = new byte[ilength + 12];
	 				int i = 0;
	 				data[i+4] = 28;
	 				data[i+5] = 94;
	 				data[i+6] = -9;
	 				data[i+7] = -58;
	 				data[i+8] = (byte) (ilength / 256 % 256);
	 				data[i+9] = (byte) (ilength % 256);

	 				System.arraycopy(bytes_sn, 0, data, 12, sn_length);
	 				System.arraycopy(bytes_cid, 0, data, 20, cid_length);
	 				try {
	 					Log.i(TAG, "sendconnnect data");
	 					socketOut.write(data);
	 					socketOut.flush();

	 				} catch (IOException e) {
	 					e.printStackTrace();
	 				}
	 			}
	    	} 
	     }

	     /**
	      * Sends a 12-byte request, then stops the connect resends and reports open success. Both
	      * happen even if the write throws, since the IOException is only printed.
	      */
	     private void sendGetVideoArgsData() {		
	 		Log.i(TAG, "sendGetVideoArgsData");
	 		
	 		
	 		if (socket != null && socketOut != null) {
	 			Log.i("tagzhang", "getVideoInfo");
	 			byte[] m_shareBuff = new byte[12];
	 			int i = 0;
	 			m_shareBuff[i+4] = 29;
	 			m_shareBuff[i+5] = 55;
	 			m_shareBuff[i+6] = -16;
	 			m_shareBuff[i+7] = 103;
	 			try {
	 				socketOut.write(m_shareBuff);
	 				socketOut.flush();

	 			} catch (IOException e) {
	 				e.printStackTrace();
	 			}
	 			closeConnectTimer();
	 			StatePush(PlayerType.PLAYER_OPEN_SUCCESS);
	 		}

	 	}

	     /**
	      * Marks the arguments as received before sending its 12-byte request, then starts the
	      * ten-second PAPA timer.
	      */
	     private void sendStartVideoData() {
	 		
	 		if (socket != null && socketOut != null) {
	 			isGotArgs = true;
	 			Log.i(TAG, "send startVideoData");
	 			
	 			byte[] m_shareBuff = new byte[12];
	 			int i = 0;
	 			m_shareBuff[i+4] = 47;
	 			m_shareBuff[i+5] = 7;
	 			m_shareBuff[i+6] = -125;
	 			m_shareBuff[i+7] = -110;
	 			try {
	 				socketOut.write(m_shareBuff);
	 				socketOut.flush();

	 			} catch (IOException e) {
	 				e.printStackTrace();
	 			}
	 			startPAPATimer();
	 		}

	 	}
	     private void sendPAPA() {

	 		if (socket != null && socketOut != null) {
	 			Log.i(TAG, "send startVideoData");
	 			byte[] m_shareBuff = new byte[12];
	 			m_shareBuff[4] = 50;
	 			m_shareBuff[5] = -88;
	 			m_shareBuff[6] = -80;
	 			m_shareBuff[7] = 7;
	 			try {
	 				socketOut.write(m_shareBuff);
	 				socketOut.flush();

	 			} catch (IOException e) {
	 				e.printStackTrace();
	 			}
	   
	 		}

	 	}
	     SocketReadThread socketReadThread;
	     /**
	      * Closing any running timer first also resets timeExeCount to 0, so each start begins a
	      * fresh set of resends.
	      */
	     private void startConnectTimer() { 
			 closeConnectTimer();
			 timer = new Timer();
			 connectTask = new TimerTask() {

				@Override
				public void run() {
					Message message = new Message();
					message.what = timerMessage;
					mHandler.sendMessage(message);
					Log.i(TAG, "connect to server");
				}
			};
			timer.schedule(connectTask, 1000, 1000);
		}
	 	private Timer timer= null;
		private TimerTask connectTask = null;
		private void closeConnectTimer() {
			if (timer != null) {
				timer.cancel();
			}
			if (connectTask != null) {
				connectTask.cancel();
			}
			timer = null;
			connectTask = null;
			timeExeCount = 0;
		}
		private Timer papaTimer = null;
		private TimerTask papaTask = null;
		private void startPAPATimer() {
			closePAPATimer();
			papaTimer = new Timer();
			papaTask = new TimerTask() {

				@Override
				public void run() {
					sendPAPA();
					Log.i(TAG, "send PAPA");
				}
			};
			papaTimer.schedule(papaTask, 10000, 10000);
		}
		private void closePAPATimer() {
			if (papaTimer != null) {
				papaTimer.cancel();
				papaTask.cancel();
				papaTask = null;
				papaTimer = null;
			}
		}
		 /**
		  * stopped is volatile because closePlayer sets it from another thread and readFailed
		  * reads it here.
		  */
		 class SocketReadThread extends Thread {
			 byte[] readBuff = new byte[4096];
			 volatile boolean stopped = false;

			 @Override
				public void run() {
				 // The socket and stream are read once here; the loop still tests the fields, so
				 // closePlayer nulling them ends it.
				 final Socket readSocket = socket;
				 final InputStream readInput = socketInput;
				 if(readSocket == null || readInput == null) {
						return ;
					}
				 Log.i(TAG, "SocketReadThreadStart");
					while (socket != null && readSocket.isConnected() &&socketInput != null) {
						int readLen = 0;
						try {
							readLen = readInput.read(readBuff, 0, 4096);
							if (readLen < 0) {
								readFailed();
								return;
							}
							if(  readLen > 0  ) {
								// After sendStartVideoData, a null bitmap ends the reader without
								// reporting an error.
								if (bitmap == null && isGotArgs) {
									return;
								}
								if (NativePlayer.this.receivedData(readBuff, readLen, bitmap, curBitmapWidth, curBitmapHeight)) {
									displayBitmap(bitmap);
								}
							}
						} catch (IOException e) {
							e.printStackTrace();
							readFailed();
							return;
						}
						// A short read pauses the loop 10 ms; a full 4096-byte read loops at once
						// in case more data is waiting.
						if( readLen != 4096) {
		                    try {
		                        Thread.sleep(10);
		                    } catch (InterruptedException e) {
		                        e.printStackTrace();
		                    }
		                }
					}
				}

			 // Before the stream opened, the connect timer reports the open failure as it gives up.
			 private void readFailed() {
				 // stopped is checked so that errors caused by closePlayer closing the socket are
				 // not reported.
				 if (!stopped && timer == null) {
					 errorType = ErrorType.READFAILED;
					 StatePush(PlayerType.PLAYER_READ_ERROR);
				 }
			 }
		 }
	 
		 public  void closePlayer() {
			
			Log.i(TAG, "closePlayer");
			if (socketReadThread != null) {
				// stopped is set before the socket closes, because closing it makes the blocked
				// read throw, and readFailed must then stay silent.
				socketReadThread.stopped = true;
			}
			StatePush(PlayerType.PLAYER_CLOSED);
			bitmap = null;
			isGotArgs = false;
			curSn = null;
			curCid = null;
			closeConnectTimer();
			closePAPATimer();
			if (socketOut != null) {
				try {
					socketOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				socketOut = null;
			}
			
			Log.i(TAG, "closed out");
			if (socketInput != null) {
				try {
					socketInput.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				socketInput = null;
			}
			Log.i(TAG, "closed input");
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			socket = null;
			Log.i(TAG, "closed socket");
			//播放线程
			if (socketReadThread != null) {
				try {
					// Closing the socket above unblocks the reader; join waits at most one second
					// for it to leave receivedData before the native close below.
					socketReadThread.join(1000);  
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			socketReadThread = null;
       
			Log.i(TAG, "closed thread");
			//解码库

			close();
			
			Log.i(TAG, "closed ffmpeg");
		}
		
		/**
		 * 销毁所有
		 */
		public void JniRelease(){
			// closePlayer runs first so the reader and native session are closed before
			// releaseAll.
			closePlayer();
			releaseAll();
		}
		
	     public void testJni(){
	           printJNI();
	     }
}
