/*
 * Keeps one process-wide server connection through a Client and turns its replies into EventBus
 * events. connect builds the Client, connects it on a background thread and attaches
 * messageDispatcher, which parses each packet as a BaseJSONMessage. A false result posts
 * EventErrMessage, and a failed parse posts EventConnectException and calls tryReConnect. A
 * connectivity receiver, registered by connect and removed by logout, also calls tryReConnect, and
 * isLogout blocks those retries after logout.
 */
package com.renririo.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.util.Log;

import com.renririo.App;
import com.renririo.event.EventConnectException;
import com.renririo.event.EventErrMessage;
import com.renririo.protrol.Client;
import com.renririo.protrol.MessageHandler;
import com.renririo.protrol.Packet;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.net.UnknownHostException;

import org.json.JSONException;

public class DataManger {
	
	private DataManger() {
    }
 	/**
 	 * The holder class is initialized, and INSTANCE built, on the first getInstance call; class
 	 * initialization runs once, so every caller shares one DataManger.
 	 */
 	private static class DataMangerHolder {
        private static final DataManger INSTANCE = new DataManger();
    }
    
   public static DataManger getInstance() {
        return DataMangerHolder.INSTANCE;
    }
    
   
   Client client;
	public Client getClient() {
		return client;
	}
	
	MessageHandler messageDispatcher = new MessageHandler(){
		@Override
		public void handle(Packet packet) {
			
			try {
				// Only a false result is acted on; a parsed message with result true goes no
				// further here.
				BaseJSONMessage baseJsonData = new BaseJSONMessage(new String(packet.contentByteArray,"UTF-8"));
				if(!baseJsonData.result)
					handleErr(baseJsonData);
			} catch (JSONException e) {
				e.printStackTrace();
				handleErr(e); 
				
			} catch (Exception e) {
				e.printStackTrace();
				handleErr(e); 
			}
			
		}
		// The failure is reported first, then a reconnect is tried, which connect skips while
		// client is still set.
		private void handleErr(Exception e) {
			EventBus.getDefault().post(new EventConnectException(e));
			DataManger.this.tryReConnect();
		}
		private void handleErr(BaseJSONMessage baseJsonData) {
			EventBus.getDefault().post(new EventErrMessage(baseJsonData));
		}
		
	};
	
	private String TAG = "DataManger";
	/**
	 * ip, port and token are written only after a successful connect; until then they are null and
	 * 0.
	 */
	private String ip;
	private int port;
	private String token;
	private boolean proxy;

	public void setProxy(boolean proxy){
		this.proxy = proxy;
	}

	/**
	 * While a Client exists this only logs. The connect runs on a new thread, so this returns
	 * before the socket is up, and a failure shows up as a logout.
	 */
	public synchronized void connect(final String ip, final int port, final String token) {
		if (client == null) {
			isLogout = false ;
			client = new Client();
			client.setProxy(proxy);
			registNetWokrListener();
			final Client newClient = client;
			new Thread(){
				@Override
				public void run() {
					try {

						newClient.connect(ip, port,token ); 
						newClient.addMessageHandler(messageDispatcher);
						// These are saved only after connect and addMessageHandler succeed, so
						// tryReConnect reuses the last endpoint that worked.
						DataManger.this.ip = ip ;
						DataManger.this.port = port ;
						DataManger.this.token = token ;

					} catch (UnknownHostException e) {
						e.printStackTrace();
						// logout sets isLogout, so no later broadcast or packet error retries this
						// endpoint.
						DataManger.this.logout(); 
					} catch (IOException e) {
						e.printStackTrace();
						DataManger.this.logout(); 
					}
					
				}
			}.start();
		} else {
			Log.e(TAG, "had connect" );
		}
		
	}
	
	private BroadcastReceiver networkBroadcast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			tryReConnect();
		}
	};
	private void registNetWokrListener() {
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		App.applicationContext.registerReceiver(networkBroadcast, intentFilter);
	}
	private void tryReConnect() { 
		if (checkNetwork(App.applicationContext)&&!isLogout) {
			connect(ip , port , token) ;
		} 
	}
	 
	private boolean isLogout ;
	public synchronized void  logout() {
		isLogout = true ;
		unRegistNetWorkListener();
		if (client != null) {
			client.disConnect(); 
		}
		client = null ;
	}
	private void unRegistNetWorkListener() {
		try {
			// Unregistering twice, or before connect has registered, throws
			// IllegalArgumentException, which is caught here so logout can be repeated.
			App.applicationContext.unregisterReceiver(networkBroadcast);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "network listener not registered");
		}
	}
	 
	/**
	 * Returns true when Wi-Fi or mobile data is connected. With no mobile NetworkInfo, gprs is
	 * null, so Wi-Fi DISCONNECTED falls to the last else and yields false.
	 */
	private boolean checkNetwork( Context m_Context) {
		Log.e("checkNetwork", "checkNetwork");
		ConnectivityManager conManagr = (ConnectivityManager) m_Context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		State wifi = conManagr.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState();
		NetworkInfo mobileInfo = conManagr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		State gprs = mobileInfo == null ? null : mobileInfo.getState();
		if (wifi != null
				&& gprs != null
				&& !(State.CONNECTED == wifi)
				&& (State.CONNECTED == gprs)) {
			Log.e("checkNetwork", "on mobile network connect");
		} else if (wifi != null && gprs != null
				&& !(State.CONNECTED == wifi) && !(State.CONNECTED == gprs)) {

			Log.e("checkNetwork", "disconnect network");
			return false;
		} else if (wifi != null && (State.CONNECTED == wifi)) {
			Log.e("checkNetwork", "on wifi network connect");
		} else {
			return false;
		}

		return true;

	}


}
