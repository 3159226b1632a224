/*
 * Reads an ip and port from its start intent and starts a thread with an empty body. It touches
 * the gateway code only in onDestroy, which calls stopTCP on its own GetWayAccess. Because the
 * socket and streams there are static, that call closes whatever connection any instance opened.
 */
package com.rentelix.net.communication;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.rentelix.net.sendJson.SendFunction;

public class MyService extends Service {
	GetWayAccess getWayAccess = new GetWayAccess(this);
	SendFunction sendFunction = new SendFunction();

	private String ip;
	private int port;
	private Thread thread;

	@Override
	public IBinder onBind(Intent arg0) {
		// Returns null, so clients that bind get no binder and MyBinder is not handed out.
		return null;
	}

	public class MyBinder extends Binder {
		MyService getService() {
			return MyService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		if (intent != null) {
			ip = intent.getStringExtra("ip");
			// The port is 0 when the extra is missing.
			port = intent.getIntExtra("port", 0);
			Log.i("tagnet", "ip=" + ip);
			Log.i("tagnet", "port=" + port);
			thread = new Thread(new ThreadShow());
			thread.start();
		}
		super.onStart(intent, startId);
	}

	class ThreadShow implements Runnable {
		@Override
		public void run() {

		}
	}

	@Override
	public void onDestroy() {
		getWayAccess.stopTCP();
		Log.i("tagnet", "onDestroy()");
		super.onDestroy();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i("tagnet", "onUnbind()");
		return super.onUnbind(intent);
	}

}
