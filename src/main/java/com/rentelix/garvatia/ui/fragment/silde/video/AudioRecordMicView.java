/*
 * A custom view that records 8 kHz mono 16-bit microphone audio on a background thread and
 * converts each read to u-law through a native call. It passes the result to a registered receiver
 * in 160-byte chunks, while drawing a circle whose size follows the input loudness. StartRecord
 * starts a new RecordThread, and stopRecord clears that thread's running flag. The thread and the
 * UI share isRecord, currentlevel and spaceRect, and the thread triggers redraws through
 * postInvalidate. Detaching or hiding the view stops recording; detaching also releases the
 * SoundPool, which is rebuilt when the view is attached again.
 */
package com.rentelix.garvatia.ui.fragment.silde.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.garvatia.naturegas.R;
import com.garritix.rnbs.jni.JNI;

public class AudioRecordMicView extends View {

	private static final String TAG = "AudioRecordMicView";

	public AudioRecordMicView(Context context) {
		super(context);
		init();

	}

	public AudioRecordMicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();

	}

	public AudioRecordMicView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private Drawable micBgDrawable;
	private Drawable mic_1Drawable;
	private Drawable mic_2Drawable;

	private Rect micBgDrawableRect = new Rect();
	private Rect mic_1DrawableRect = new Rect();
	private Rect mic_2DrawableRect = new Rect();
	private Rect spaceRect = new Rect();
	/**
	 * Number of volume steps; setLevel clamps to it and onMeasure divides the width by it, so it
	 * must not be zero.
	 */
	private int maxLevel = 5;

	Paint paint = new Paint();
	Handler handler = new Handler();

	boolean isRecord = false;
	private RecordThread recordThread = null;

	private void init() {
		micBgDrawable = getBackground();
		mic_1Drawable = getResources().getDrawable(R.drawable.icon_voice);
		mic_2Drawable = getResources().getDrawable(R.drawable.sel_button_voice);
		paint.setColor(0x8833b5e5);
		dip = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f,
				getResources().getDisplayMetrics());

		// This thread is never started; it only gives StartRecord a non-null object to query, and
		// its flag starts false.
		recordThread = new RecordThread();

		soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 100);
		sound_start = soundPool.load(getContext(), R.raw.audio_record, 1);
		sound_end = soundPool.load(getContext(), R.raw.audio_record_over, 2);
	}

	private float currentlevel;

	public void setLevel(int level) {
		if (level > maxLevel) {
			level = maxLevel;
		}
		// Scales the level to a pixel height, e.g. level 3 of 5 on a 100 px rect gives a progress
		// of 60. Only levels above the maximum are clamped, not negative ones.
		int progress = level * mic_2DrawableRect.height() / maxLevel;
		setProgress(progress);
		currentlevel = level;
	}

	public void setMaxLevel(int l) {
		maxLevel = l;
	}

	public int getMaxLevel() {
		return maxLevel;
	}

	private void setProgress(int progress) {
		int bottom = 0;
		if (progress > mic_2DrawableRect.height()) {
			bottom = 0;
		} else {
			bottom = mic_2DrawableRect.height() - progress;
		}
		// spaceRect covers the top part of the rect that the progress does not reach: height 100
		// and progress 60 give a rect from top to top+40. postInvalidate is used because the
		// record thread calls this.
		spaceRect.set(mic_2DrawableRect.left, mic_2DrawableRect.top,
				mic_2DrawableRect.right, mic_2DrawableRect.top + bottom);
		postInvalidate();
	}

	float dip;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (micBgDrawable != null) {
			setMeasuredDimension(widthMeasureSpec,
					micBgDrawable.getIntrinsicHeight());
			micBgDrawableRect.set(0, 0, micBgDrawable.getIntrinsicWidth(),
					micBgDrawable.getIntrinsicHeight());
			micBgDrawable.setBounds(micBgDrawableRect);
		} else {
			setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
		}
		int left = (getMeasuredWidth() - mic_1Drawable.getIntrinsicWidth()) / 2;
		int top = (getMeasuredHeight() - mic_1Drawable.getIntrinsicHeight()) / 2;

		mic_1DrawableRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
		mic_1Drawable.setBounds(mic_1DrawableRect);
		// Makes a full level draw a circle as wide as the view: width 300 and maxLevel 5 give 60,
		// so level 5 gives radius 5*60/2 = 150.
		dip = getMeasuredWidth() / maxLevel;

		mic_2DrawableRect.set(mic_1DrawableRect);
		mic_2Drawable.setBounds(mic_2DrawableRect);
		spaceRect.set(mic_1DrawableRect);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Consumes every touch, so no event passes to views underneath.
		return true;
	}

	public void changeBg(boolean s) {
		if (s) {
			setBackgroundDrawable(mic_2Drawable);
		} else {
			setBackgroundDrawable(mic_1Drawable);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (micBgDrawable != null) {
			micBgDrawable.draw(canvas);
		}
		if (!isRecord) {
			mic_1Drawable.draw(canvas);
		} else {
			canvas.drawCircle(getWidth() / 2, getHeight() / 2, currentlevel
					* dip / 2, paint);
			mic_2Drawable.draw(canvas);
		}
	}

	RecordReceiver mRecorder;

	public interface RecordReceiver {
		public void onRecord(byte[] data, int len);

		public void onOver();
	}

	public void setRecorder(RecordReceiver r) {
		mRecorder = r;
	}

	public void StartRecord() {
		// A thread cannot be restarted, so each start creates a new one. The flag is set before
		// start(), so a second call right away sees it running and does nothing.
		if (!recordThread.isRecordThreadRuning()) {
			recordThread = new RecordThread();
			recordThread.bRecordThreadRuning = true;
			recordThread.start();
		}
	}

	public void stopRecord() {
		// This only clears the flag; the thread leaves its loop after its current read and sleep,
		// so onOver arrives later on that thread.
		if (recordThread != null) {
			recordThread.stopRecord();
			isRecord = false;
		}
		currentlevel = 0;
		postInvalidate();
	}
	
	SoundPool soundPool;
	private boolean soundPoolReleased = false;
	int sound_start;
	int sound_end;

	class RecordThread extends Thread {
		int m_in_buf_size = 0;
		private AudioRecord m_in_rec = null;
		private short[] m_inReadShortData = null;
		private boolean bRecordThreadRuning = false;

		public boolean initRecorder() {
			boolean result = true;
			m_in_buf_size = AudioRecord.getMinBufferSize(8000,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			// getMinBufferSize returns a negative error code when the parameters are not
			// supported.
			if (m_in_buf_size < 0) {
				System.out.println("m_in_buf_size:" + m_in_buf_size);
				result = false;
			} else {
				m_in_rec = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,
						AudioFormat.CHANNEL_CONFIGURATION_MONO,
						AudioFormat.ENCODING_PCM_16BIT, m_in_buf_size);
				if (null == m_in_rec) {
					result = false;
					System.out.println("m_in_rec:" + m_in_rec.toString());
				}
			}
			return result;
		}

		@Override
		public void run() {
			if (!initRecorder()) {
				bRecordThreadRuning = false;
				return;
			}
			// A recorder that failed to initialize is released and the flag is cleared, so
			// StartRecord can try again.
			if (m_in_rec.getState() != AudioRecord.STATE_UNINITIALIZED) {
				m_in_rec.startRecording();
				
				soundPool.play(sound_start, 1, 1, 0, 0, 1);
				
				try {
					sleep(500);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				// Copies the flag after the 500 ms wait, so a stop during the wait keeps the idle
				// icon.
				isRecord = bRecordThreadRuning;

				// Mutes the music stream while capturing; both the normal exit and the exception
				// path unmute it.
				setMute(true);
				// 用于读取的 buffer
				try {
					while (bRecordThreadRuning) {
						m_inReadShortData = new short[m_in_buf_size];
						int bufferRead = 0;
						bufferRead = m_in_rec.read(m_inReadShortData, 0,
								m_in_buf_size);
						int v = getWavVolume(m_inReadShortData, bufferRead);

						// Subtracts 4 from the digit count, with a floor of 0: 7 becomes level 3.
						v = v - 4 > 0 ? v - 4 : 0;

						setLevel(v);

						// ------ 转换为 u-law 数据并按 160 字节分块回调
						byte[] rawDataFromMic = new byte[bufferRead];
						JNI.linear2ulaw(m_inReadShortData, bufferRead, rawDataFromMic, bufferRead);
						
						// Only whole 160-byte blocks are delivered: 640 bytes give 4 chunks, and
						// 700 bytes also give 4, with the last 60 dropped. Each chunk is a fresh
						// array, so the receiver may keep it.
						for (int i = 0; i < rawDataFromMic.length / 160; i++) {
							byte[] outG726Buf_Q = new byte[160];
							System.arraycopy(rawDataFromMic, i * 160,
									outG726Buf_Q, 0, 160);
							if (mRecorder != null)
								mRecorder.onRecord(outG726Buf_Q, 160);
						}
						
						try {
							// Pauses 20 ms between reads.
							Thread.sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					m_in_rec.stop();
					m_in_rec.release();

					setMute(false);
					
					if (mRecorder != null)
						mRecorder.onOver();
					
					soundPool.play(sound_end, 1, 1, 0, 0, 0.5f);
					
				} catch (Exception e) {
					// On failure the recorder is released and the stream unmuted, but onOver and
					// the end sound are skipped.
					e.printStackTrace();
					bRecordThreadRuning = false;
					m_in_rec.release();
					setMute(false);
				}
			} else {
				m_in_rec.release();
				bRecordThreadRuning = false;
			}
		}

		public void stopRecord() {
			bRecordThreadRuning = false;
		}

		public boolean isRecordThreadRuning() {
			return bRecordThreadRuning;
		}
	}

	/**
	 * Returns the number of decimal digits of the mean square: samples of 1000 give 1,000,000,
	 * which is 7. len must be positive, because long division by zero throws ArithmeticException.
	 */
	public static int getWavVolume(short[] data, int len) {
		long v = 0;
		for (int i = 0; i < len; i++) {
			v += data[i] * data[i];
		}
		v = v / len;
		int volume = 0;
		while (v > 0) {
			volume++;
			v /= 10;
		}
		return volume;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The pool from init is still live; it is rebuilt only after a detach released it.
		if (soundPoolReleased) {
			soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 100);
			sound_start = soundPool.load(getContext(), R.raw.audio_record, 1);
			sound_end = soundPool.load(getContext(), R.raw.audio_record_over, 2);
			soundPoolReleased = false;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopRecord();
		soundPool.release();
		soundPoolReleased = true;
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);

		// Any state other than VISIBLE stops recording.
		if (visibility != View.VISIBLE) {
			stopRecord();
		}
	}

	private void setMute(boolean mute) {

		final AudioManager manager = (AudioManager) getContext()
				.getSystemService(Context.AUDIO_SERVICE);
		if (mute) {
			manager.setStreamMute(AudioManager.STREAM_MUSIC, true);
		} else {
			manager.setStreamMute(AudioManager.STREAM_MUSIC, false);
		}
	}

}
