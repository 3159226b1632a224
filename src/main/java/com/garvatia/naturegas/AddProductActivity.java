/*
 * Screen where the user starts adding a device: it shows the phone's current WiFi name, asks for
 * that network's password and opens GasSearchActivity with both. onCreate wires views, data and
 * listeners in that order, because initData and initListener use the view fields found by
 * initView. A search started here is awaited through onActivityResult, and an OK result reveals
 * the rl_lose panel, which the close button hides again.
 */
package com.garvatia.naturegas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvatia.naturegas.util.utils;

public class AddProductActivity extends FragmentActivity implements
		View.OnClickListener {

	private EditText et_wifi;
	private EditText et_pwd;
	private Button btn_search;
    private Button btn_tryMode;
	private String wifiName;
	private ImageButton ib_back;
	private TextView tv_title;
    private RelativeLayout rl_lose;
    private ImageButton ib_close;
    private TextView tv_join_set;
    private TextView tv_distance;

    /**
     * Request code shared by enterSearch and onActivityResult, so that only results from the
     * search screen change this UI.
     */
    private final int RQUEST_SEARCH_CODE = 100;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gas_product_add_new);
		initView();
		initData();
		initListener();
	}

	private void initListener() {
		ib_back.setOnClickListener(this);
		tv_title.setOnClickListener(this);
		et_pwd.setOnFocusChangeListener(new PwdEditChangedListener());
		btn_search.setOnClickListener(this);
        ib_close.setOnClickListener(this);
        btn_tryMode.setOnClickListener(this);
        tv_join_set.setOnClickListener(this);
	}

	private void initData() {
		wifiName = getCurentWifiSSID(this);
		et_wifi.setText(wifiName);
		// The name is read from the current connection and locked, so a search always uses the
		// network the phone is on.
		et_wifi.setEnabled(false);

        String a="WIFI和设备保持在10米以内的距离";

        SpannableStringBuilder mSpannableStringBuilder=new SpannableStringBuilder(a);
        // Span indices are character offsets into the 18-character text: 0–10 covers "WIFI和设备保持在",
        // 10–15 covers "10米以内" in green, and 15–18 covers "的距离"; editing the text means adjusting
        // these numbers, or setSpan throws when an end passes the length.
        mSpannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gas_add_new_distance)),0,10,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        mSpannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gas_add_new_distance_green)),10,15,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        mSpannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gas_add_new_distance)),15,18,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tv_distance.setText(mSpannableStringBuilder);
	}

	private void initView() {
        rl_lose= (RelativeLayout) findViewById(R.id.rl_add_lose);
		ib_back = (ImageButton) findViewById(R.id.product_add_iv_back);
		tv_title = (TextView) findViewById(R.id.product_add_tv_title);
		et_wifi = (EditText) findViewById(R.id.et_choose_wifi);
		et_pwd = (EditText) findViewById(R.id.et_input_wifi_pwd);
		btn_search = (Button) findViewById(R.id.btn_product_add_search);
        ib_close= (ImageButton) findViewById(R.id.iv_close);
        btn_tryMode= (Button) findViewById(R.id.btn_try_more);
        tv_join_set= (TextView) findViewById(R.id.tv_join_set);
        tv_distance= (TextView) findViewById(R.id.tv_distance1);
	}

    /**
     * INVISIBLE hides the panel but still reserves its space in the layout, unlike GONE.
     */
    private void setLoseUI(boolean isOpen){
        if(isOpen){
            rl_lose.setVisibility(View.VISIBLE);
        }else{
            rl_lose.setVisibility(View.INVISIBLE);
        }
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.product_add_iv_back:
			finish();
			break;
		case R.id.product_add_tv_title:
			finish();
			break;
		case R.id.btn_product_add_search:
				// The search button and the try-again button do the same thing: read both fields
				// trimmed and pass them to enterSearch.
				String wifiName = et_wifi.getText().toString().trim();
				String wifiPwd = et_pwd.getText().toString().trim();
				enterSearch(wifiName, wifiPwd);
			break;
            case R.id.iv_close:
                setLoseUI(false);
                break;
            case R.id.btn_try_more:
                String tryWifi = et_wifi.getText().toString().trim();
                String tryPwd = et_pwd.getText().toString().trim();
                enterSearch(tryWifi, tryPwd);
                break;
            case R.id.tv_join_set:
              Intent intent = new Intent();
                intent.setClass(this,SetNoticeActivity.class);
                startActivity(intent);
                break;
		}
	}

	/**
	 * Swaps the password box's background between the focused and normal drawables as focus moves
	 * in and out.
	 */
	class PwdEditChangedListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				et_pwd.setBackground(getResources().getDrawable(
						R.drawable.edittext_valid));
			} else {
				et_pwd.setBackground(getResources().getDrawable(
						R.drawable.edittext_normal));
			}
		}

	}

	private void enterSearch(String wifiName, String wifiPwd) {
		// An empty password shows a toast and stops here; otherwise the name and password travel
		// as the "name" and "pwd" extras.
		if (utils.checkNull(wifiPwd)) {
			utils.showToast(this, "请输入密码");
		} else {
			Intent intent = new Intent();
			intent.setClass(this, GasSearchActivity.class);
			intent.putExtra("name", wifiName);
			intent.putExtra("pwd", wifiPwd);
			// Started for a result so that onActivityResult can react when the search screen
			// finishes with RESULT_OK.
			startActivityForResult(intent, RQUEST_SEARCH_CODE);
		}
	}

	private String getCurentWifiSSID(Context context) {
		// A single space is returned when the context is null.
		String ssid = " ";
		if (context != null) {
			WifiManager wm = (WifiManager) context
					.getSystemService(context.WIFI_SERVICE);
			WifiInfo wifiInfo = wm.getConnectionInfo();
			ssid = wifiInfo.getSSID();
			System.out.println("current ssid:" + ssid);
			// Android reports a UTF-8 SSID wrapped in double quotes, so a value like "\"Home\""
			// has its first and last characters removed, leaving Home.
			if (ssid.substring(0, 1).equals("\"")
					&& ssid.substring(ssid.length() - 1).equals("\"")) {
				ssid = ssid.substring(1, ssid.length() - 1);
			}
		}
		return ssid;
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the search request shows the panel; any other code or result
        // leaves the UI as it is.
        if(requestCode == RQUEST_SEARCH_CODE
                && resultCode == Activity.RESULT_OK ){
            setLoseUI(true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
