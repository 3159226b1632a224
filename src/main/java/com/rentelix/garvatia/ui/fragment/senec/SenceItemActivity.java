/*
 * Shows a titled list of device names that belong to one scene or one security entry, chosen by
 * the launching intent. onCreate reads the intent extras, filters the shared Declare lists into
 * macs, and hands them to MyAdapter. The adapter resolves each code to a display name through
 * getName as each row is drawn. The back button closes the activity.
 */
package com.rentelix.garvatia.ui.fragment.senec;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvatia.naturegas.R;
import com.rentelix.net.abc.Declare;
import com.rentelix.net.table.cameraType;
import com.rentelix.net.table.hmachineType;
import com.rentelix.net.table.safeDType;
import com.rentelix.net.table.sceneDType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SenceItemActivity extends Activity implements View.OnClickListener {
	private ListView list;
	private MyAdapter adapter;
	private List<String> macs; // 设备编码列表
	private int type; // 1 情景列表, 2 安防列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_detail);
		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);
		String name = intent.getStringExtra("name");
		String id = "";
		// When the isFromSecurity extra is absent it defaults to true, so the id comes from the
		// "id" extra; only an explicit false reads "ihsid" instead.
		if (intent.getBooleanExtra("isFromSecurity", true))
			id = intent.getStringExtra("id");
		else
			id = intent.getStringExtra("ihsid");
		((TextView) findViewById(R.id.tv_title)).setText(name);
		findViewById(R.id.iv_back).setOnClickListener(this);
		list = (ListView) findViewById(R.id.list);
		macs = new ArrayList<String>();
		macs.clear();
		// Scene entries are kept only when their iHSID equals the id and their iSort is "1";
		// security entries match on iSHID alone. Any other type leaves macs empty, and the list
		// shows no rows.
		if (type == 1) {
			for (int i = 0; i < Declare.getSceneDList().size(); i++) {
				if (id.equals(Declare.getSceneDList().get(i).getiHSID())
						&& "1".equals(Declare.getSceneDList().get(i)
								.getiSort()))
					macs.add(Declare.getSceneDList().get(i).getsHCode());
			}
		} else if (type == 2) {
			for (safeDType dType : Declare.getSafeDList()) {
				if (id.equals(dType.getiSHID()))
					macs.add(dType.getsHCode());
			}
		}
		adapter = new MyAdapter();
		list.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}

	/**
	 * 获取名字：先查设备，再查摄像头
	 */
	private String getName(String sHcode) {
		// Machine names take priority, so a code found in both lists shows the machine name.
		// Cameras are matched on iCID, and a code with no match gives an empty label.
		for (hmachineType mc : Declare.getHmachinesList()) {
			if (sHcode.equals(mc.getsHCode())) {
				return mc.getsMName();
			}
		}
		for (cameraType t : Declare.getCameraList()) {
			if (sHcode.equals(t.getiCID()))
				return t.getsCName();
		}
		return "";
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return macs.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Only a new row is inflated and has its detail icon hidden; a recycled row reuses the
			// ViewHolder stored as its tag, which saves repeated findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(SenceItemActivity.this,
						R.layout.listview_item, null);
				holder.text = (TextView) convertView
						.findViewById(R.id.textitem);
				convertView.findViewById(R.id.icondetail).setVisibility(
						View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.text.setText(getName(macs.get(position)));
			return convertView;
		}
	}

	class ViewHolder {
		TextView text;
	}

}
