/*
 * Lists the connections of one device, named by the "title" and "shcode" intent extras. It walks
 * the shared Spdt map from Declare and adds a table row for each entry with either end matching
 * shcode, with the current device shown first. Device names come from Declare's lights map, keyed
 * by code.
 */
package com.rentelix.garvatia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.garvatia.naturegas.R;
import com.rentelix.net.abc.Declare;
import com.rentelix.net.table.Spdt;
import com.rentelix.net.table.hmachineType;

import java.util.Iterator;
import java.util.Map;

public class SpdtActivity extends Activity {
	private Intent intent;
	private TableLayout mTl;
	private String title;
	private String shcode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spdt);
		intent = getIntent();
		bindViews();
		
	}

	/**
	 * Needs intent set and the layout inflated first; it fills the table at the end, so it runs
	 * once per onCreate.
	 */
	private void bindViews() {
		title = intent.getStringExtra("title");
		shcode = intent.getStringExtra("shcode");
		((TextView) findViewById(R.id.tv_title)).setText(title);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTl = (TableLayout) findViewById(R.id.tl);
		initDatas();
		
	}
	// Adds one row per connection that has the current device on either end
	private void initDatas(){
		Iterator<Map.Entry<String, Spdt>> iter = Declare.getSpdtMap().entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Spdt> entry = iter.next();
			Spdt spdt = entry.getValue();
			if(shcode.equals(spdt.getsHCode())){
				View convertView = View.inflate(SpdtActivity.this, R.layout.spdt_list, null);
				TextView devicename = (TextView) convertView.findViewById(R.id.devicename);
				TextView detail = (TextView) convertView.findViewById(R.id.detail);
				// Hides the detail text so each row shows only the connection label.
				detail.setVisibility(View.GONE);
				// For example, this device named "A" at hole 2, linked to "B" at hole 5, gives
				// "A#2   <->   B#5".
				devicename.setText(getNameByHcode(spdt.getsHCode())+"#"+spdt.getiHole()+"   <->   "+getNameByHcode(spdt.getsBHCodec())+"#"+spdt.getiBHole());
				mTl.addView(convertView);
			}else if(shcode.equals(spdt.getsBHCodec())){
				View convertView = View.inflate(SpdtActivity.this, R.layout.spdt_list, null);
				TextView devicename = (TextView) convertView.findViewById(R.id.devicename);
				TextView detail = (TextView) convertView.findViewById(R.id.detail);
				detail.setVisibility(View.GONE);
				// Same label with the ends swapped, so the matched device is listed on the left.
				devicename.setText(getNameByHcode(spdt.getsBHCodec())+"#"+spdt.getiBHole()+"   <->   "+getNameByHcode(spdt.getsHCode())+"#"+spdt.getiHole());
				mTl.addView(convertView);
			}
			
		}
		
	}
	/**
	 * Scans the lights map comparing keys and returns an empty string if none match, so the label
	 * then shows just "#" and the hole.
	 */
	private String getNameByHcode(String hcode){
		Iterator<java.util.Map.Entry<String, hmachineType>> iter = Declare.getLights_map().entrySet().iterator();
		while (iter.hasNext()) {
			java.util.Map.Entry<String, hmachineType> entry = iter.next();
			if(hcode.equals(entry.getKey())){
				return entry.getValue().getsMName();
			}
		}
		return "";
	}
}
