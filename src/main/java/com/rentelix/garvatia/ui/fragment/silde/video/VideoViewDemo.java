/*
 * Plays the recording named by the "path" intent extra full screen in a VideoView built in code,
 * with a MediaController giving play, pause and seek.
 */
package com.rentelix.garvatia.ui.fragment.silde.video;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * 录像回放：播放 path 指定的录像
 */
public class VideoViewDemo extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		VideoView videoView = new VideoView(this);
		setContentView(videoView);
		videoView.setMediaController(new MediaController(this));
		// The caller must put the path extra in the intent; it is read once, here.
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("path")));
		videoView.start();
	}
}
