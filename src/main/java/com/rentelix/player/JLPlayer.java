/*
 * Wraps two video players behind one interface and picks one at construction. A local source gets
 * the JniFFmpeg RTSP player, and a remote source gets NativePlayer, which connects by ip, port, sn
 * and cid. Only the chosen player is built, so the play overload for the other mode returns false,
 * and close and release act on whichever player exists.
 */
package com.rentelix.player;

import android.widget.ImageView;

import com.valtatec.nativeplayer.NativePlayer;
import com.rentelix.plyaer.util.OnPlayListener;
import com.rentelix.rtspplayer.JniFFmpeg;

public class JLPlayer {
	//是不是本地的地址
	boolean isLocal = false;
	NativePlayer nativePlayer = null;
	JniFFmpeg rtspPlayer = null;
	
	/**
	 * isLocal is set only here within this class, and the other player field stays null for the
	 * life of the object.
	 */
	public JLPlayer(boolean isLocal) {
		if(rtspPlayer==null && nativePlayer==null){
			this.isLocal = isLocal;
			if(isLocal){
				rtspPlayer = new JniFFmpeg();
			}else{
				nativePlayer = new NativePlayer();
			}
		}
		
	}
	/**
	 * Makes the same choice as the constructor above, but hands the listener to the chosen player
	 * when it is created.
	 */
	public JLPlayer(boolean isLocal,OnPlayListener onPlayListener) {
		if(rtspPlayer==null && nativePlayer==null){
			this.isLocal = isLocal;
			if(isLocal){
				rtspPlayer = new JniFFmpeg(onPlayListener);
			}else{
				nativePlayer = new NativePlayer(onPlayListener);
			}
		}
	}
	
	/**
	 * 播放函数CXServer
	 * 
	 * @param image
	 * @param ip
	 * @param port
	 * @param sn
	 * @param cid
	 */
	public boolean play(ImageView image, String ip, int port,
			String sn, String cid){
		return (!isLocal&&nativePlayer!=null)?nativePlayer.play(image, ip, port, sn, cid):false;
	}
	/**
	 * 播放函数RTSP
	 * 
	 * @param image
	 * @param url
	 */
	public boolean play( ImageView image, String url){
		return (isLocal&&rtspPlayer!=null)?rtspPlayer.play(image, url):false;
	}
	
	/**
	 * Relies on the constructor having built the player that matches isLocal, then delegates the
	 * listener to that player.
	 */
	public void setOnPlayListener(OnPlayListener onPlayListener) {
		if(isLocal)
			rtspPlayer.setOnPlayLitener(onPlayListener);
		else
			nativePlayer.setOnPlayLitener(onPlayListener);
	}
	
	public OnPlayListener getOnPlayListener() {
		return isLocal?rtspPlayer.getOnPlayListener():nativePlayer.getOnPlayListener();
	}
	
	/**
	 * 将宽高不同的图片放入到image中去
	 * 
	 * @param image
	 */
	public void imageChange(ImageView image) {
		if(rtspPlayer!=null)
			rtspPlayer.imageChange(image);
		if(nativePlayer!=null)
			nativePlayer.imageChange(image);
	}
	/**
	 * 关闭画面 释放播放器已申请的缓存区 请保持通讯连接
	 */
	public void closePlayer(){
		if(rtspPlayer!=null)
			rtspPlayer.close();
		if(nativePlayer!=null)
			nativePlayer.closePlayer();
	}
	/**
	 * 释放通讯通道
	 */
	public void releasePlayer(){
		if(rtspPlayer!=null)
			rtspPlayer.JniRelease();
		if(nativePlayer!=null)
			nativePlayer.JniRelease();
	}
}
