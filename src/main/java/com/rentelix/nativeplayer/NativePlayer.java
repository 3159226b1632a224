/*
 * Streams video from a remote device over a TCP socket and draws frames into an ImageView, with
 * decoding done in a native library loaded when the class initializes. play records the target
 * device and view after closing any earlier session. startSocket connects, starts a reader thread,
 * sends a connect request and starts a one-second retry timer. The reader hands each chunk to the
 * native receivedData; when that reports a frame, the bitmap is posted through the main Handler to
 * the view. closePlayer tears down timers, streams, socket, thread and native state, and listener
 * events pass through StatePush.
 */
package com.rentelix.nativeplayer;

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
	Context mContext;
	SocketReadThread socketReadThread;
	private  enum PlayerType
	{
		PLAYER_OPEN_SUCCESS,
			PLAYER_OPEN_FALSE,
			PLAYER_READ_ERROR,
			PLAYER_CLOSED,
			PLAYER_RELEASED_ALL
	}
	private final static int bitMessage = 1001;
	private final static int timerMessage = 1002;
	private Bitmap bitmap = null;
	private OnPlayListener onPlayListener = null;
	/**
	 * Static, so the retry count is shared by every instance. closeConnectTimer resets it to zero,
	 * which gives each new connect attempt a fresh set of retries.
	 */
	private static int timeExeCount = 0;
	/**
	 * Set once the start-video request is sent. From then on, a missing bitmap makes the reader
	 * thread stop.
	 */
	boolean isGotArgs = false;
	private Socket socket;
	private InputStream socketInput;
	private OutputStream socketOut;
	ImageView imageView;
	//变量区
	int curBitmapWidth;
	int curBitmapHeight;
	private String curSn;
	private String curCid;
	/**
	 * Maps a state to the listener: an open failure reports error 1 and a read error reports error
	 * 2. PLAYER_RELEASED_ALL falls to default and fires nothing. Without a listener, every state
	 * is dropped.
	 */
	private void StatePush(PlayerType cmd)
	{
		if(onPlayListener==null)
		{
			return ;
		}
		switch (cmd)
		{
			case PLAYER_OPEN_SUCCESS:
				onPlayListener.onStart();
				break;
			case PLAYER_OPEN_FALSE:
				onPlayListener.onError(1);
				break;
			case PLAYER_READ_ERROR:
				onPlayListener.onError(2);
				break;
			case PLAYER_CLOSED:
				onPlayListener.onStop();
				break;
			default:
				break;
		}
	}


	//交付的回调

	public void setOnPlayLitener(OnPlayListener linstener)
	{
		this.onPlayListener = linstener;
	}
	public OnPlayListener getOnPlayListener()
	{
		return this.onPlayListener;
	}
	public NativePlayer(OnPlayListener onPlayListener ) {
		init();
	}
	public  NativePlayer(){};
	
	
	//本地交付函数
	//此函数在更换活动时使用
	public void imageChange(ImageView image)
	{
		if(image==null)
		{
			Log.i(TAG,"image changed nulll");
		}else
		{
			//若此刻为不为空，更换播放
			Log.i(TAG,"image changed not nulll");
			imageView = image;
		}
	}
	
	//测试函数
	public void testJni()
	{
		printJNI();
	}
	//此函数一个画面只调用一次
	public boolean play(ImageView image,String trueip,int port,String sn,String cid)
	{
		boolean result =false;
		// The same serial and camera id, with two null ids counted as equal, means the target is
		// already playing, so the method returns false without restarting. closePlayer clears both
		// ids, so after a close the same target is accepted again.
		if(curSn!=null&&curSn.equals(sn)&& (curCid == null ? cid == null : curCid.equals(cid)))
		{
			//若视频正在播放，且播放的摄像头和摄像头端口均一致，不予处理
		}else
		{
			if(image==null)
			{
				return result;
			}else
			{
				// Ends the earlier session first. This also fires onStop to any listener even when
				// nothing was playing.
				closePlayer();
				//若此刻为不空，播放
				Log.i(TAG,"play");
				imageView = image;
				curSn = sn;
				curCid = cid;
				new Thread()
				{
					@Override
					public void run()
					{
					}
				}.start();
				result =true;
			}

		}
		return result;
	}
	/**
	 * Allocates an ARGB_8888 bitmap and keeps its size. The reader thread passes this bitmap and
	 * these dimensions to receivedData for each chunk.
	 */
	private Object initBitmap(int width,int height)
	{
		curBitmapHeight = height;
		curBitmapWidth = width;
		bitmap = Bitmap.createBitmap(curBitmapWidth, curBitmapHeight, Bitmap.Config.ARGB_8888);
		return bitmap;
	}
	/**
	 * Runs on the reader thread, so drawing is handed to mHandler. The message carries the bitmap,
	 * but the handler draws from the bitmap field.
	 */
	private void displayBitmap(Object mbitmap){
		if(imageView!=null)
		{
			Message message = mHandler.obtainMessage();
			message.obj = mbitmap;
			message.what = bitMessage;
			mHandler.sendMessage(message);
		}else
		{
			Log.i(TAG,"imageView == NULL");
		}

	}
    Handler mHandler =new Handler(){  
        @Override
        public void handleMessage(Message msg) {    
            super.handleMessage(msg);
            switch (msg.what) {
			case bitMessage:
					if(imageView != null&&bitmap!=null)
					{
						imageView.setImageBitmap(bitmap);
						Log.i(TAG,"setBitmap");
					}
				break;
			case timerMessage:
					// The post-increment compares the old count. Ticks with counts 0 to 5 resend
					// the connect request, six in all. The seventh tick, about seven seconds after
					// start, stops the timer, reports an open failure and closes.
					if(timeExeCount++<=5)
					{
						sendProxyConnectData(curSn, curCid);
					}else
					{
						//对外宣布声明，连接失败
						closeConnectTimer();
						StatePush(PlayerType.PLAYER_OPEN_FALSE);
						closePlayer();
					}
					break;
			default:
				break;
			}
        }   
    };  
    
	private native void setBitmap(Bitmap bitmap);
	private native void init();
	private native void close();
	private native void releaseAll();
	private native void printJNI();

	private native boolean receivedData(byte[]bufferReceive,int len,Object out,int width,int height);
	static {
		System.loadLibrary("NativePlayer");
	}

	//连接socket
	private void startSocket(final String ip, final int port,String sn,String cid)
	{
		Log.i(TAG, "ip:"+ip+"port:"+port);
		try {
			Log.i(TAG, "start new Socket");
	        socket = new Socket();
	        InetSocketAddress isa = new InetSocketAddress(ip,port);  
	        
	        // Blocks for up to 10,000 ms. A timeout or refusal lands in the catch, which reports
	        // an open failure and closes everything.
	        socket.connect(isa,10000);
	        socketInput = socket.getInputStream();
	        socketOut = socket.getOutputStream();
			// The reader starts before the connect request is sent, so any reply is consumed, and
			// the retry timer starts last.
			socketReadThread = new SocketReadThread();
	        socketReadThread.start();
			sendProxyConnectData(sn, cid);
			startConnectTimer();
        
        } catch (Exception e) {
        	StatePush(PlayerType.PLAYER_OPEN_FALSE);
        	Log.i(TAG, "exception");
			e.printStackTrace();
			closePlayer();
			return ;
		}
	}

	//连接代理服务器
	private void sendProxyConnectData(String sn,String cid)
	{
		if(sn==null)
		{
			return;
		}
		Log.i("tagdev", "wVideoStart:sn:"+sn+"cid:"+cid);
		if(socket==null||socketOut==null)
		{
			return ;
		}
		byte[] bytes_sn = sn.getBytes();
		int sn_length = bytes_sn.length;
		byte[] bytes_cid = cid.getBytes();
		int cid_length = bytes_cid.length;
		int ilength = sn_length + cid_length;
		// The packet is a 12-byte header, then the serial copied from offset 12 and the camera id
		// from offset 20. Bytes 8 and 9 hold the payload length, high byte first; for example, a
		// length of 300 gives 1 and 44.
		byte[] data = new byte[ilength+12];
		//包头：命令字与数据长度
		data[4] = 28;
		data[5] = 94;
		data[6] = -9;
		data[7] = -58;
		data[8] = (byte) (ilength / 256 % 256);
		data[9] = (byte) (ilength % 256);
		byte[] dataEnd = bytes_sn;

		System.arraycopy(dataEnd, 0, data, 12, sn_length);
		System.arraycopy(bytes_cid, 0, data, 20, cid_length);

		try {
			Log.i(TAG, "sendconnnect data");
			socketOut.write(data);
			socketOut.flush();
		} catch (IOException e) {
		}

	}
	private void sendGetVideoArgsData()
	{
		Log.i(TAG, "sendGetVideoArgsData");
		
		
		if(socket==null||socketOut==null)
		{
			return ;
		}
		Log.i("tagdev", "getVideoInfo");
		byte[] bt = new byte[12];
		bt[4] = 29;
		bt[5] = 55;
		bt[6] = -16;
		bt[7] = 103;
		try {
			socketOut.write(bt);
			socketOut.flush();
		} catch (IOException e) {
		}
		// Sending this request counts as a successful open: the retry timer stops and onStart
		// fires.
		closeConnectTimer();
		StatePush(PlayerType.PLAYER_OPEN_SUCCESS);
	}
	class SocketReadThread extends Thread
	{
		byte[] readBuff = new byte[4096];
		/**
		 * Set by closePlayer before it closes the streams. The read failure or end of stream that
		 * the close causes then does not push another state.
		 */
		volatile boolean stopped = false;
		@Override
		public void run() {
			if(socket==null||socketInput==null)
			{
				return ;
			}
			Log.i(TAG, "SocketReadThreadStart");
			while (socket!=null&&socket.isConnected()&&socketInput!=null){
				int readLen = 0;
				try {
					InputStream input = socketInput;
					if (input == null) {
						break;
					}
					// Blocks until data arrives; closing the socket in closePlayer unblocks it.
					readLen = input.read(readBuff, 0,4096);
					if (readLen < 0) {
						if (!stopped) StatePush(PlayerType.PLAYER_CLOSED);
						break;
					}

				if (readLen>0) {
					// Leaves the loop when there is no view, or when start-video was sent and no
					// bitmap has been allocated yet.
					if((bitmap ==null&&isGotArgs)||imageView == null)
					{
						Log.i(TAG,"bitmap == 0");
					break;
					}
					if(receivedData(readBuff, readLen,bitmap,curBitmapWidth,curBitmapHeight))
					{
						displayBitmap(bitmap);
					}

				}
				}catch (IOException e){
					if (!stopped) StatePush(PlayerType.PLAYER_READ_ERROR);
					break;
				}
				
				// Only a full 4096-byte read loops straight back. Short reads first wait 10 ms.
				if (readLen!=4096) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						
					}
				}
			}
		}
	}
	private Timer timer = null;
	private TimerTask connectTask = null;
	private void startConnectTimer()
	{
		closeConnectTimer();
		timer = new Timer();
		connectTask = new TimerTask() {
			
			@Override
			public void run() {
				Message message = new Message();
				message.what = timerMessage;
				mHandler.sendMessage(message);
				Log.i(TAG,"connect to server");
			}
		};
		// The first tick comes after one second, then one every second. Each tick is posted to
		// mHandler, so the retries run on the Handler's thread.
		timer.schedule(connectTask, 1000,1000);
		
	}
	private void closeConnectTimer()
	{
		if(timer!=null)
		{
			timer.cancel();
		}
		if(connectTask!=null)
		{
			connectTask.cancel();
		}

		timer =null;
		connectTask = null;
		timeExeCount = 0;

		
	}
	private void sendStartVideoData()
	{
		if(socket==null||socketOut==null)
		{
			return ;
		}
		isGotArgs = true;
		Log.i(TAG, "send startVideoData");
		byte[] bt = new byte[12];
		bt[4] = 47;
		bt[5] = 7;
		bt[6] = -125;
		bt[7] = -110;
		try {
			socketOut.write(bt);
			socketOut.flush();
		} catch (IOException e) {
		}
		// Starts the repeating send that follows the start-video request.
		startPAPATimer();
	}

	private void sendPAPA()
	{
		if(socket==null||socketOut==null)
		{
			return ;
		}
		Log.i(TAG, "send startVideoData");
		byte[] bt = new byte[12];
		bt[4] = 50;
		bt[5] = -88;
		bt[6] = -80;
		bt[7] = 7;
		try {
			socketOut.write(bt);
			socketOut.flush();
		} catch (IOException e) {
		}
	}
	private  Timer papaTimer = null;
	private  TimerTask papaTask = null;
	private void startPAPATimer()
	{
		closePAPATimer();
		papaTimer = new Timer();
		papaTask = new TimerTask() {

			@Override
			public void run() {
				sendPAPA();
				Log.i(TAG,"send PAPA");
			}
		};
		// The first send comes after ten seconds, then one every ten seconds, on the Timer's own
		// thread rather than the Handler's.
		papaTimer.schedule( papaTask, 10000,10000);

	}
	private void closePAPATimer()
	{
		if(papaTimer!=null)
		{
			papaTimer.cancel();
			papaTask.cancel();
			papaTask = null;
			papaTimer = null;
		}
	}

	public void closePlayer()
	{
		Log.i(TAG,"closePlayer");
		// Order matters. The flag, state reset and timers come first. Closing output, input and
		// socket next unblocks the reader's read, so the join below can finish. The native close
		// runs last, after the reader has stopped or the one-second join has expired.
		if (socketReadThread != null) {
			socketReadThread.stopped = true;
		}
		StatePush(PlayerType.PLAYER_CLOSED);
		bitmap = null;
		isGotArgs = false;
		curSn = null;
		curCid = null;
		closeConnectTimer();
		closePAPATimer();
		if(socketOut != null)
		{
			try {
				socketOut.close();
			} catch (IOException e) {
			}
			socketOut  = null;
		}
		Log.i(TAG,"closed out");

		if(socketInput!=null)
		{
			try {
				socketInput.close();
			} catch (IOException e) {
			}
			socketInput = null;
		}
		Log.i(TAG,"closed input");
		if(socket!=null)
		{
			try {
				socket.close();
			} catch (IOException e) {
			}
		}

		socket = null;
		Log.i(TAG,"closed socket");
		if(socketReadThread!=null)
		{
			try {
				socketReadThread.join(1000);
			} catch (InterruptedException e) {
			}
		}

		socketReadThread = null;
		Log.i(TAG,"closed thread");
		close();
		Log.i(TAG,"closed ffmpeg");
	}
	/**
	 * Closes the session before the native releaseAll, so the reader thread has stopped or its
	 * join has timed out first.
	 */
	public void JniRelease()
	{
		closePlayer();
		releaseAll();
	}

}
