/*
 * Reads text aloud through a speech synthesizer when key "soundswitch2" in the "soundswitch"
 * preferences is 1, queueing text that arrives while speech is under way. The constructor
 * configures and starts the engine, then copies a licence file from raw resources to external
 * storage. spker either speaks at once or appends to listText. The engine's callbacks drive the
 * queue: onStartWorking sets isSpeaking, and onSpeechFinish starts the next queued item or clears
 * the flag. The flag and the queue are static, so every instance shares them.
 */
package com.rentelix.garvatia.tts;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.baidu.speechsynthesizer.SpeechSynthesizer;
import com.baidu.speechsynthesizer.SpeechSynthesizerListener;
import com.baidu.speechsynthesizer.publicutility.DataInfoUtils;
import com.baidu.speechsynthesizer.publicutility.SpeechError;
import com.baidu.speechsynthesizer.publicutility.SpeechLogger;
import com.baidu.speechsynthesizer.publicutility.SpeechPlayer;
import com.baidu.speechsynthesizer.publicutility.SpeechPlayerListener;
import com.garvatia.naturegas.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class TtsHelper implements SpeechSynthesizerListener{

    private static final String TAG = "TtsHelper";
    private Context context;
	/**
	 * 语音合成初始化
	 */
	private SpeechSynthesizer speechSynthesizer;
	/** 是否正在播放 */
	private static boolean isSpeaking;
	/** license 文件路径 */
    private static final String LICENCE_FILE_NAME =
            Environment.getExternalStorageDirectory() + "/tts/baidu_tts_licence.dat";
    
    private SharedPreferences sp;
	
	private boolean isTTSOpen;
	
    static {
        // A failure to load this first library is logged and ignored. The two loads below are not
        // caught, so if either library is missing, TtsHelper fails to initialize.
        try {
            System.loadLibrary("BDSpeechDecoder_V1");
        } catch (UnsatisfiedLinkError e) {
            SpeechLogger.logD("load BDSpeechDecoder_V1 failed, ignore");
        }
        System.loadLibrary("bd_etts");
        System.loadLibrary("bds");

        // Created once when the class loads, before any constructor runs.
        listText = new ArrayList<String>();
    }
    
	/**
	 * The engine is set up before the licence is written; sp is assigned last and is read by spker
	 * on every call.
	 */
	public TtsHelper(Context context) {
		this.context = context;
		initSpeech();
		loadLicence();
		
		sp = context.getSharedPreferences("soundswitch", 0);
	}

	/**
	 * 初始化语音合成
	 * 
	 */
	private void initSpeech() {

		speechSynthesizer =
                SpeechSynthesizer.newInstance(2,
                        context.getApplicationContext(), "holder", this);
		/**
		 * 设置apikey和secret
		 */
		speechSynthesizer.setApiKey(
                "YOUR_API_KEY",
                "YOUR_SECRET_KEY");
		
        // 设置TTS的模型文件路径
        String ttsTextModelFilePath = context.getApplicationContext().getApplicationInfo().dataDir
                + "/lib/libbd_etts_text.dat.so";
        String ttsSpeechModelFilePath = context.getApplicationContext().getApplicationInfo().dataDir
                + "/lib/libbd_etts_speech_female.dat.so";
		speechSynthesizer.setParam("tts_text_model_file",
                ttsTextModelFilePath);
		speechSynthesizer.setParam("tts_speech_model_file",
                ttsSpeechModelFilePath);

		speechSynthesizer.setParam("vol", "5");
		speechSynthesizer.setParam("spd", "5");
		speechSynthesizer.setParam("pit", "5");

        // Thread.MAX_PRIORITY is 10, so the engine receives the string "10".
        speechSynthesizer.setParam("tts_thread_priority", Thread.MAX_PRIORITY + "");
        
        speechSynthesizer.setParam("tts_vocoder_optimization", "2");
		
		//确认刚才的模型文件对应了正确的版本
        DataInfoUtils.verifyDataFile(ttsTextModelFilePath);
        DataInfoUtils.getDataFileParam(ttsTextModelFilePath, 0);
        DataInfoUtils.getDataFileParam(ttsTextModelFilePath, 1);
        DataInfoUtils.getDataFileParam(ttsTextModelFilePath, 2);
        DataInfoUtils.getDataFileParam(ttsTextModelFilePath, 3);
        DataInfoUtils.getDataFileParam(ttsTextModelFilePath, 4);

		// 初始化tts引擎
        speechSynthesizer.initEngine();

	}

	/**
	 * 将 raw 资源中的 license 文件复制到 LICENCE_FILE_NAME
	 */
	private void loadLicence() {
	    // The path is fixed when the class loads. FileOutputStream opens without append, so any
	    // existing file is overwritten.
	    File outFile = new File(LICENCE_FILE_NAME);

	    FileOutputStream fos = null;
	    // The result of mkdirs is not checked, so a failure shows up as the FileNotFoundException
	    // caught below.
	    if(!outFile.getParentFile().exists()){
	        outFile.getParentFile().mkdirs();
	    }

	    InputStream inputStream = context.getResources().openRawResource(R.raw.trial_license);

	    try {
	        fos = new FileOutputStream(LICENCE_FILE_NAME);
	        int count = 1024;
	        byte[] buffer = new byte[count];
	        int size = 0;
	        // read returns -1 at end of stream. With chunks of at most 1024 bytes, a 2500-byte
	        // resource is written as 1024, 1024 and 452 bytes.
	        while ((size = inputStream.read(buffer, 0, count)) >= 0) {
	            SpeechLogger.logD("size written: " + size);
	            fos.write(buffer, 0, size);
	        }
	    } catch (FileNotFoundException e) {
	        // Errors are printed and swallowed, so the constructor still completes even if the
	        // file is missing or partial.
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        if (fos != null) {
	            try {
	                fos.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	        try {
	            inputStream.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	}

	/**
	 * Every callback except onStartWorking and onSpeechFinish only logs.
	 */
	@Override
	public void onBufferProgressChanged(SpeechSynthesizer arg0, int arg1) {
		Log.i(TAG, "onBufferProgressChanged");
	}

	@Override
	public void onCancel(SpeechSynthesizer arg0) {
		Log.i(TAG, "onCancel");
	}

	@Override
	public void onError(SpeechSynthesizer arg0, SpeechError arg1) {
		Log.i(TAG, "onError");
	}

	@Override
	public void onNewDataArrive(SpeechSynthesizer arg0, byte[] arg1,
			boolean arg2) {
		Log.i(TAG, "onNewDataArrive");
	}

	@Override	
	public void onSpeechFinish(SpeechSynthesizer arg0) {
		Log.i(TAG, "onSpeechFinish");
		
		// 继续执行下一次播放
		while (!listText.isEmpty()) {
			// Each text is removed from the queue before it is tried. A return of 0 means the
			// engine accepted it, so isSpeaking stays set for the next finish. A nonzero return
			// drops that text and moves on to the next one.
			if (speechSynthesizer.speak(listText.remove(0)) == 0) {
				return;
			}
		}
		// isSpeaking is cleared only when no queued text could be started.
		isSpeaking = false;

	}

	@Override
	public void onSpeechPause(SpeechSynthesizer arg0) {
		Log.i(TAG, "onSpeechPause");
	}

	@Override
	public void onSpeechProgressChanged(SpeechSynthesizer arg0, int arg1) {
		Log.i(TAG, "onSpeechProgressChanged");
	}

	@Override
	public void onSpeechResume(SpeechSynthesizer arg0) {
		Log.i(TAG, "onSpeechResume");
	}

	@Override
	public void onSpeechStart(SpeechSynthesizer arg0) {
		Log.i(TAG, "onSpeechStart");
	}

	@Override
	public void onStartWorking(SpeechSynthesizer arg0) {
		// While this flag is set, spker queues new text instead of speaking it.
		isSpeaking = true;
		Log.i(TAG, "onStartWorking");
	}

	@Override
	public void onSynthesizeFinish(SpeechSynthesizer arg0) {
		Log.i(TAG, "onSynthesizeFinish");
	}
	/**
	 * spker adds to the tail and onSpeechFinish takes from index 0, so queued texts play in
	 * arrival order.
	 */
	public static ArrayList<String> listText;

	/**
	 * 开始发音
	 */
	public void spker(String text) {
		
		// A missing key reads as 0, so speech stays off until the preference is set to 1.
		isTTSOpen = sp.getInt("soundswitch2", 0) == 1 ? true : false;
		
		if(isTTSOpen) {
			if (isSpeaking) {
				listText.add(text);
			} else {
				String str = text;
				if (text.contains("单")) {
					str = text.replace("单", "丹");
				}
				int result = speechSynthesizer.speak(str);
				// A nonzero result is only logged; isSpeaking changes only through the callbacks.
				if (result != 0) {
					Log.i(TAG, "开始合成器失败：" + errorCodeAndDescription(result));
				} else {
					Log.e(TAG, "开始工作，请等待数据...");
				}
			}
		}
	}

	/**
	 * 销毁
	 * 
	 */
	public void release() {

		// Neither isSpeaking nor listText is reset here, so later instances see their current
		// values.
		speechSynthesizer.releaseSynthesizer();

	}
	/**
	 * Only wraps the code in the fixed prefix and parentheses: error -3 becomes the prefix
	 * followed by "(-3)".
	 */
	private String errorCodeAndDescription(int error) {
        String title = "错误码：";
        return title + "(" + error + ")";
    }

	SpeechPlayerListener speechPlayerListener = new SpeechPlayerListener(){

        @Override
        public void onError(SpeechPlayer player, SpeechError error) {
        }

        @Override
        public void onFinished(SpeechPlayer player) {
        }
	};
}
