/*
 * Application subclass. onCreate stores this instance and its application context in statics and
 * creates the shared P2P camera object. The TTS and key-tone helpers are created on first use.
 * Activities are added and removed by callers. exit finishes every one of them that is not already
 * finishing and empties the list.
 */
package com.renririo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.garvatia.wansview.camera.WSWYP2pCamera;
import com.rentelix.garvatia.ConstantValue;
import com.rentelix.garvatia.tts.KeyToneHelper;
import com.rentelix.garvatia.tts.TtsHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用入口：保存全局的Application，管理打开过的Activity，退出时全部关闭。
 */
public class App extends Application {

	private static App app;

	/**
	 * Set in onCreate, so it is null before the application is created.
	 */
	public static Context applicationContext;

	/**
	 * Holds strong references until removeActivity or exit.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();

	private TtsHelper ttsHelper;

	private KeyToneHelper keyToneHelper;

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		applicationContext = getApplicationContext();
		// P2P摄像头
		ConstantValue.wswyp2pCamera = new WSWYP2pCamera(true, this);
	}

	public static App getApp() {
		return app;
	}

	/**
	 * 语音播报，第一次使用时创建
	 */
	public TtsHelper getTtsHelper() {
		if (ttsHelper == null) {
			ttsHelper = new TtsHelper(this);
		}
		return ttsHelper;
	}

	/**
	 * 按键音，第一次使用时创建
	 */
	public KeyToneHelper getKeyToneHelper() {
		if (keyToneHelper == null) {
			keyToneHelper = new KeyToneHelper(this);
		}
		return keyToneHelper;
	}

	/**
	 * 添加Activity到容器中
	 */
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 从容器中移除已销毁的Activity
	 */
	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * 关闭所有Activity并退出
	 */
	public void exit() {
		for (Activity activity : activityList) {
			// Skips null entries and activities already finishing.
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		// finish() only schedules destruction, so the list is emptied here to stop holding the
		// finished activities.
		activityList.clear();
	}
}
