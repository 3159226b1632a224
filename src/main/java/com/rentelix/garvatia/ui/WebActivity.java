/*
 * Shows a web page full screen without a title bar. The title text is chosen from the Type extra,
 * and the WebView loads the URL from the web extra. A back icon closes the activity.
 */
package com.rentelix.garvatia.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvatia.naturegas.R;

/**
 * 网页：web 为网址，Type 1 为服务条款，2 为安全设置说明
 */
public class WebActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; requesting a window feature after content has been
		// added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.web);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		// Any Type other than 2, including a missing extra that defaults to 1, shows the terms
		// title.
		tv_title.setText(getIntent().getIntExtra("Type", 1) == 2 ? R.string.securitysetting : R.string.termsofservice);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView web = (WebView) findViewById(R.id.web);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser.
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(getIntent().getStringExtra("web"));
	}
}
