/*
 * Lets the user pick a start date, an end date and a camera channel, checks the range, then
 * fetches a list of recorded videos from the server on a worker thread and shows their file names
 * in a list. initData must run after initView, because it fills the channel array from Declare's
 * camera list and attaches the adapter to the ListView that bindViews found. A query reads the
 * three TextViews and builds a GET URL. On a 200 response with the expected action type, it posts
 * the parsed list through handler, which assigns resourceLists and runs runnable to refresh the
 * adapter. Tapping a row opens VideoViewDemo with that file's path.
 */
package com.rentelix.garvatia.ui.fragment.silde.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garvatia.naturegas.R;
import com.renririo.JlkjToast;
import com.rentelix.garvatia.ConstantValue;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.garvatia.utils.Utils;
import com.rentelix.garvatia.view.pop.CommonSelect;
import com.rentelix.garvatia.view.pop.OnSubmitListener;
import com.rentelix.garvatia.view.pop.TimerSelect;
import com.rentelix.net.abc.Declare;
import com.rentelix.net.table.cameraType;
import com.rentelix.net.webJson.ResourceList;
import com.rentelix.net.webJson.WebJson6;
import com.rentelix.net.webJson.webActionType;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 视频回放界面
 */
public class VideoPlayBackFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView mStratTime;
	private TextView mEndTime;
	private TextView mChannelSelection;
	private ImageView mModifystarttime;
	private ImageView mModifyEndTime;
	private ImageView mModifyChannel;
	private RelativeLayout mRlStarttime;
	private RelativeLayout mRlEndTime;
	private RelativeLayout mRlChannel;
	private Button mQuery;
	private ListView mVideoList;
	private View view;
	/**
	 * Recreated on each date tap; the same field serves both the start and end pickers, which
	 * differ only in the listener and title they receive.
	 */
	private TimerSelect timerSelect;
	private CommonSelect channleSelect;
	private MyListViewAdapter adapter;
	/**
	 * Index 0 holds the all-channels entry "全部" and index i+1 holds camera i from Declare's list,
	 * so three cameras give a length of 4.
	 */
	private String[] channels;
	private WebJson6 webJson;
	/**
	 * Null until the first successful query; getCount treats null as an empty list.
	 */
	private List<ResourceList> resourceLists;

	@Override
	public View initView(LayoutInflater mInflator) {
		view = mInflator.inflate(R.layout.fragment_video_playback, null);
		bindViews();
		return view;
	}

	private void bindViews() {
		mStratTime = (TextView) view.findViewById(R.id.starttime);
		mEndTime = (TextView) view.findViewById(R.id.endtime);
		mChannelSelection = (TextView) view.findViewById(R.id.channelselection);
		mModifystarttime = (ImageView) view.findViewById(R.id.modifystarttime);
		mModifyEndTime = (ImageView) view.findViewById(R.id.modifyendtime);
		mModifyChannel = (ImageView) view.findViewById(R.id.modifychannel);
		mRlStarttime = (RelativeLayout) view.findViewById(R.id.rl_starttime);
		mRlEndTime = (RelativeLayout) view.findViewById(R.id.rl_endtime);
		mRlChannel = (RelativeLayout) view.findViewById(R.id.rl_channel);
		mQuery = (Button) view.findViewById(R.id.query);
		// Both dates start as today's value from Utils.getCurrentDate, the same value the query
		// compares the end date against.
		mStratTime.setText(Utils.getCurrentDate());
		mEndTime.setText(Utils.getCurrentDate());
		mVideoList = (ListView) view.findViewById(R.id.video_list);
		setListeners();
	}

	private void setListeners() {
		mModifystarttime.setOnClickListener(this);
		mModifyEndTime.setOnClickListener(this);
		mModifyChannel.setOnClickListener(this);
		mRlStarttime.setOnClickListener(this);
		mRlEndTime.setOnClickListener(this);
		mRlChannel.setOnClickListener(this);
		mQuery.setOnClickListener(this);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// With an empty camera list the array has length 1 and holds only the all entry; onClick
		// uses that length to decide whether the channel picker may open.
		channels = new String[Declare.getCameraList().size() + 1];
		channels[0] = "全部";
		if (Declare.getCameraList().size() > 0) {
			for (int i = 0; i < Declare.getCameraList().size(); i++) {
				channels[i + 1] = Declare.getCameraList().get(i).getsCName();
			}
		}

		// Starting on the all entry makes a query send camerid 0 unless the user picks a channel.
		mChannelSelection.setText(channels[0]);
		adapter = new MyListViewAdapter();
		mVideoList.setAdapter(adapter);
		view.findViewById(R.id.line2).setVisibility(View.VISIBLE);
		mVideoList.setOnItemClickListener(this);
	}

	/**
	 * The three listeners differ only in which TextView they write; listener3 reuses the getTime
	 * callback to receive the chosen channel name rather than a time.
	 */
	private OnSubmitListener listener1 = new OnSubmitListener() {

		@Override
		public void getTime(String time) {
			mStratTime.setText(time);
		}
	};
	private OnSubmitListener listener2 = new OnSubmitListener() {

		@Override
		public void getTime(String time) {
			mEndTime.setText(time);
		}
	};
	private OnSubmitListener listener3 = new OnSubmitListener() {

		@Override
		public void getTime(String time) {
			mChannelSelection.setText(time);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modifystarttime:
		case R.id.rl_starttime:
			// The listener is passed both to the constructor and to setOnSubmitListener, so the
			// picked date ends up in the start field.
			timerSelect = new TimerSelect(getActivity(), listener1,
					R.string.starttime);
			timerSelect.showAtLocation((View) view.findViewById(R.id.root),
					Gravity.BOTTOM, 0, 0);
			timerSelect.setOutsideTouchable(false);
			timerSelect.setOnSubmitListener(listener1);
			break;
		case R.id.modifyendtime:
		case R.id.rl_endtime:
			timerSelect = new TimerSelect(getActivity(), listener2,
					R.string.endtime);
			timerSelect.showAtLocation((View) view.findViewById(R.id.root),
					Gravity.BOTTOM, 0, 0);
			timerSelect.setOutsideTouchable(false);
			timerSelect.setOnSubmitListener(listener2);
			break;
		case R.id.modifychannel:
		case R.id.rl_channel:
			// A length of 1 means no cameras are configured, so a toast replaces the picker.
			if (channels.length > 1) {
				channleSelect = new CommonSelect(getActivity(), channels,
						R.string.channelseletion);
				channleSelect.setOnSubmitListener(listener3);
				channleSelect.setOutsideTouchable(false);
				channleSelect.showAtLocation((View) view.findViewById(R.id.root),
						Gravity.BOTTOM, 0, 0);
				channleSelect.update();
			} else {
				JlkjToast.showToast(ct, "您还未配置视频摄像头", 1);
			}
			break;
		case R.id.query:
			String n_stime = mStratTime.getText().toString();
			String n_etime = mEndTime.getText().toString();
			// The start date must not be after the end date, and the end date must not be after
			// today; either failure shows a toast and returns before any network call.
			if (!Utils.compareDate(n_stime, n_etime)) {
				JlkjToast.showToast(ct, "开始时间不能大于结束时间！", 0);
				return;
			}
			if (!Utils.compareDate(n_etime, Utils.getCurrentDate())) {
				JlkjToast.showToast(ct, "结束时间不能大于系统时间！", 0);
				return;
			}
			// Returns at once; the list changes later, when the worker thread posts its result.
			getResourceList();
			break;

		default:
			break;
		}
	}

	/**
	 * Reads resourceLists directly, so it shows whatever list the handler last assigned once
	 * notifyDataSetChanged runs; getItem and getItemId return fixed values, and onItemClick
	 * indexes resourceLists itself.
	 */
	class MyListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return resourceLists != null ? resourceLists.size() : 0;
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
			ViewHolder holder = null;
			// A recycled row keeps its ViewHolder in the tag, so findViewById runs only when a row
			// is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(ct, R.layout.listview_item, null);
				holder.itemText = (TextView) convertView
						.findViewById(R.id.textitem);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.itemText.setText(getFileNameFrom(resourceLists
					.get(position).getsFilePath()));
			return convertView;
		}
	}

	/**
	 * 根据摄像头名称，从全局缓存中获取其对应的摄像头ID
	 * 
	 * @param select
	 *            摄像头名字
	 * @return 对应摄像头ID，若未找到，返回null
	 */
	public String getCIDByCameraName(String select) {
		// Linear scan in which the first name match wins, so duplicate names resolve to the
		// earliest camera; select must be non-null because equals is called on it.
		for (cameraType camera : Declare.getCameraList()) {
			if (select.equals(camera.getsCName())) {
				return camera.getiCID();
			}
		}
		return null;
	}

	/**
	 * 获取录像列表
	 */
	private void getResourceList() {
		// Each query starts its own thread, and each thread posts its result separately.
		new Thread() {
			@Override
			public void run() {
				Gson gson = new Gson();
				HttpResponse response1 = null;
				DefaultHttpClient httpClient = new DefaultHttpClient();
				try {
					// The serial number comes from the userInfo shared preferences.
					String sn = ct.getSharedPreferences("userInfo",
							Context.MODE_PRIVATE).getString("sn", null);
					String stime = Utils.formatDate(mStratTime.getText()
							.toString());
					String etime = Utils.formatDate(mEndTime.getText()
							.toString());
					// camerid 0 stands for all channels; any other selection is mapped back to its
					// camera ID by name.
					String camerid = "0";
					if (!mChannelSelection.getText().toString()
							.equals("全部")) {
						camerid = getCIDByCameraName(mChannelSelection
								.getText().toString());
					}
					 // type is always 3 in this request, and the dates go through Utils.formatDate
					 // before they are added to the URL.
					 response1 = httpClient
							.execute(new HttpGet(ConstantValue
									.getInstance().getResourceList + "sn="
									+ sn + "&stime=" + stime + "&etime=" + etime
									+ "&type=3"
									+ "&camerid=" + camerid));
					Log.i("tagzhang", "ConstantValue.getUsersUrl:"
							+ ConstantValue.getInstance().getResourceList + "sn="
							+ sn + "&stime=" + stime + "&etime=" + etime
							+ "&type=3" + "&camerid="
							+ camerid);
					
					// Only status 200 is processed; any other status, or an act other than
					// actbackresourcelist, leaves the list as it was without a message.
					if (response1.getStatusLine().getStatusCode() == 200) {
						Log.i("tagzhang", "response1：访问服务器成功-客户端请求资源服务器资源");
						 InputStream is = response1.getEntity().getContent();
						 String contentString = Utils.convertStreamToString(is);
						 Log.i("tagzhang", "contentString1=" + contentString);
						 webJson = gson.fromJson(contentString, WebJson6.class);
						 if (webJson.getAct() == webActionType.actbackresourcelist) {
							 final List<ResourceList> data = webJson.getData();
							 // The list is swapped and refreshed on the handler's thread, not this
							 // worker thread.
							 handler.post(new Runnable() {
								 @Override
								 public void run() {
									 resourceLists = data;
									 runnable.run();
								 }
							 });
						 }
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Each call creates its own client, so its connection manager is shut down in
					// every path, including after an exception.
					httpClient.getConnectionManager().shutdown();
				}

			}
		}.start();

	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this fragment, and
	 * posted runnables run there.
	 */
	Handler handler = new Handler();
	/**
	 * Runs only after resourceLists has been assigned in the posted runnable; it refreshes the
	 * rows and shows a "no videos found" toast when the new list is empty.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			adapter.notifyDataSetChanged();
			if (resourceLists.size() <= 0) {
				JlkjToast.showToast(ct, "未获取相关视频", 1);
			}
		}
	};

	static class ViewHolder {
		TextView itemText;
	}

	/**
	 * For "/rec/cam1/a.mp4", lastIndexOf returns 9 and the substring from 10 is "a.mp4"; a path
	 * with no slash gives -1, so the whole path is returned.
	 */
	private String getFileNameFrom(String sFilePath) {
		int index = sFilePath.lastIndexOf("/");
		return sFilePath.substring(index + 1, sFilePath.length());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(ct, VideoViewDemo.class);
		// The fixed resource host name in the path is replaced with ConstantValue.host before it
		// is passed as the path extra, and flag2 is cleared before the new activity starts.
		intent.putExtra("path",resourceLists.get(position).getsFilePath().replace("resource.garvatia.com", ConstantValue.host));
		ConstantValue.flag2 = false;
		startActivity(intent);
	}
}
