/*
 * Splits the globally cached camera list by its camera type field and shows the names in two
 * ListViews. initData must follow initView, because it fills the name lists and attaches adapters
 * to the views bound there. Tapping a type "0" camera copies its connection details into an Intent
 * for RealTimeMonitoringActivity. Type "1" entries fill the second list, whose click handler does
 * nothing.
 */
package com.rentelix.garvatia.ui.fragment.silde.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garvatia.naturegas.R;
import com.rentelix.garvatia.ConstantValue;
import com.rentelix.garvatia.adapter.ListViewAdapter;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.net.abc.Declare;
import com.rentelix.net.table.cameraType;

import java.util.ArrayList;
import java.util.List;

/**
 * “视频监控界面”，用于展示实时监控与视频回放
 */
public class VideoSubFragment extends BaseFragment {

	private View view;

	private ListView mRealtimemonitoring;
	private ListView mReviewvideo;
	private ListViewAdapter MmonitoringAdapter;
	private ListViewAdapter mReviewVideoAdapter;
	/**
	 * strs1 is filled in step with cameraList and strs2 with nvrList, so a row position in either
	 * ListView is also the index of its camera object.
	 */
	private List<String> strs1 = new ArrayList<String>();
	private List<String> strs2 = new ArrayList<String>();
	private List<cameraType> cameraList = new ArrayList<cameraType>();
	private List<cameraType> nvrList = new ArrayList<cameraType>();
	protected static final int TYPE_REALTIME = 0;
	protected static final int TYPE_REVIEW = 1;
	Intent intent = null;
	/**
	 * Set by selectCamera just before it is read; because it shares its class's name, the
	 * identifier cameraType in expressions here means this field.
	 */
	private cameraType cameraType;

	@Override
	public View initView(LayoutInflater mInflator) {
		view = mInflator.inflate(R.layout.fragment_video_sub, null);

		bindViews();

		return view;
	}

	private void initCameraData() {
		// Clearing first keeps a repeat call from duplicating entries.
		strs1.clear();
		strs2.clear();
		cameraList.clear();
		nvrList.clear();
		for (int i = 0; i < Declare.getCameraList().size(); i++) {
			// Cameras whose type is neither "0" nor "1" appear in neither list.
			if ("0".equals(Declare.getCameraList().get(i).getiCameraT())) {
				strs1.add(Declare.getCameraList().get(i).getsCName());
				cameraList.add(Declare.getCameraList().get(i));
			} else if ("1".equals(Declare.getCameraList().get(i).getiCameraT())) {
				strs2.add(Declare.getCameraList().get(i).getsCName());
				nvrList.add(Declare.getCameraList().get(i));
			}
		}
	}

	private void bindViews() {
		mRealtimemonitoring = (ListView) view
				.findViewById(R.id.realtimemonitoring);
		mReviewvideo = (ListView) view.findViewById(R.id.reviewvideo);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		initCameraData();
		MmonitoringAdapter = new ListViewAdapter(getActivity(), strs1);
		mRealtimemonitoring.setAdapter(MmonitoringAdapter);
		mReviewVideoAdapter = new ListViewAdapter(getActivity(), strs2);
		mReviewvideo.setAdapter(mReviewVideoAdapter);
		mRealtimemonitoring.setOnItemClickListener(realTimeMonitoringListener);
		mReviewvideo.setOnItemClickListener(reviewVideoListener);

	}

	private AdapterView.OnItemClickListener realTimeMonitoringListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Type 0 takes the camera from cameraList at the tapped position, which matches the
			// row's name in strs1.
			selectCamera(0, position);
			intent = new Intent(getActivity(), RealTimeMonitoringActivity.class);
			intent.putExtra("cameraName", cameraType.getsCName());
			intent.putExtra("ip", cameraType.getsIP());
			intent.putExtra("isp", cameraType.getiSP());
			intent.putExtra("sUser", cameraType.getsUser());
			intent.putExtra("sPwd", cameraType.getsPwd());
			intent.putExtra("icid", cameraType.getiCID());
			intent.putExtra("url", cameraType.getsSStream());
			intent.putExtra("brand", cameraType.getsCBrand());
			// This extra is added only for that brand value.
			if ("wangshiwuyou".equals(cameraType.getsCBrand())) {
				intent.putExtra("wangshiwuyou", cameraType.getExt1());
			}
			// Cleared before leaving, as the playback screen also does.
			ConstantValue.flag2=false;
			startActivity(intent);
		}
	};
	private AdapterView.OnItemClickListener reviewVideoListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}

	};

	/**
	 * An unknown type leaves the previous selection unchanged.
	 */
	private void selectCamera(int type, int position) {
		switch (type) {
		case TYPE_REALTIME:
			cameraType = cameraList.get(position);
			break;
		case TYPE_REVIEW:
			cameraType = nvrList.get(position);
			break;
		default:
			break;
		}
	}
}
