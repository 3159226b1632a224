/*
 * Shows a paged log list for the query that LoggingManagerFragment passes in its arguments.
 * initData reads sn, dates, type and mac and calls getData, which runs an HTTP GET on a background
 * thread and parses the body with Gson into WebJson5. Results go into data or dataTemp, and
 * runnable is posted to the main-thread handler to bind or grow MyAdapter. Pull-to-refresh and
 * load-more both call getData again, passing the last entry's iJLID as minijlid. The loading flag
 * keeps requests from overlapping, and paging stops once 500 rows are held.
 */
package com.rentelix.garvatia.ui.fragment.silde;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garvatia.naturegas.R;
import com.renririo.JlkjToast;
import com.rentelix.garvatia.ConstantValue;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.net.webJson.WebJson5;
import com.rentelix.net.webJson.webActionType;
import com.rentelix.net.webJson.webType4;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 *接口实现下拉刷新和上拉加载
 */
public class LoggingDetailFragment extends BaseFragment implements
		View.OnClickListener, XListView.IXListViewListener {

	/**
	 * Page size, sent as the count query parameter on every request.
	 */
	private int count = 10;
	private View view;
	private TextView mTitle;
	private View mIv_back;
	private XListView mLv_list;
	private DefaultHttpClient client;
	private MyAdapter adapter;
	private Bundle bundle;
	private String sn;
	private String sdate;
	private String edate;
	private String type;
	private String mac;
	/**
	 * Holds the iJLID of the last row received so far and is sent as minijlid for the next page.
	 * "0" asks for the first page.
	 */
	private String iJLID = "0";
	private List<webType4> data;
	Gson gson = new Gson();
	/**
	 * Set true only by a type "1" reply. It keeps its earlier value on a type "0" reply, so a
	 * first empty reply also sends errStr to showError.
	 */
	private Boolean b = false;
	/**
	 * Set true before each request thread starts and set back to false on the main thread, so
	 * onRefresh and onLoadMore skip while a request is in flight.
	 */
	private boolean loading = false;
	private String errStr = "没有查询到日志";
	private static final int MESSAGE_ERROR = 0;
	/**
	 * Only MESSAGE_ERROR is handled: its String obj is shown as a toast on the main thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_ERROR:
				String errorMsg=(String)msg.obj;
				JlkjToast.showToast(ct, errorMsg, 0);
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Holds the newest page when data already exists; runnable appends it to data.
	 */
	private List<webType4> dataTemp;
	/**
	 * Runs on the main thread after each successful or empty reply. The first run creates the
	 * adapter; later runs append dataTemp and stop the XListView indicators.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// An empty first page shows a no-logs toast and never creates an adapter. If data is
			// still null, the adapter is built over null and getCount gives 0.
			if (data != null) {
				if (data.size() <= 0) {
					JlkjToast.showToast(ct, "没有查询到日志", 1);
					return;
				}
			}
			// MyAdapter keeps the same list object as data, so data.addAll plus
			// notifyDataSetChanged is enough to show the new rows.
			if (adapter == null) {
				adapter = new MyAdapter(data);
				mLv_list.setAdapter(adapter);
			} else {
				if (dataTemp != null) data.addAll(dataTemp);
				adapter.notifyDataSetChanged();
				onLoad();
			}

		}
	};
	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.fragment_log, null);
		bindViews();
		return view;
	}

	private void bindViews() {
		mTitle = (TextView)view.findViewById(R.id.tv_title);
		mTitle.setText("日志详情");
		mIv_back = (ImageView)view.findViewById(R.id.iv_back);
		mIv_back.setOnClickListener(this);
		mLv_list = (XListView)view.findViewById(R.id.lv_list);
		mLv_list.setXListViewListener(this);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// The bundle must hold sn, sdate, edate, type and mac; a missing bundle would throw here.
		bundle = getArguments();
		sn = bundle.getString("sn");
		sdate = bundle.getString("sdate");
		edate = bundle.getString("edate");
		type = bundle.getString("type");
		mac = bundle.getString("mac");
		getData(sn, sdate, edate, type, mac, "0", count);
	}

	private void getData(final String sn, final String sdate,
			final String edate, final String type, final String mac,
			final String minijlid, final int count) {
		// Set on the caller's thread before the worker starts, so a second scroll event right
		// after sees it already true.
		loading = true;
		new Thread() {
			
			@Override
			public void run() {
				try {
					client = new DefaultHttpClient();
					Log.i("tagzhang", "url = " + ConstantValue.getInstance().getLogsUrl +
									"sn=" + sn +
									"&sdate=" + sdate +
									"&edate=" + edate +
									"&ltype=" + type +
									"&mac=" + mac +
									"&minijlid=" + minijlid +
									"&count=" + count);
					
					// Values are joined into the query string without URL encoding, so they must
					// already be query-safe.
					HttpResponse response = client.execute(new HttpGet(
							ConstantValue.getInstance().getLogsUrl +
							"sn=" + sn +
							"&sdate=" + sdate+
									"&edate=" + edate +
									"&ltype=" + type +
									"&mac=" + mac +
									"&minijlid=" + minijlid +
									"&count=" + count));
					Log.i("tagzhang", "response.getStatusLine().getStatusCode()="
							+ response.getStatusLine().getStatusCode());
					//访问成功
					//Json字符串转JavaBean
					if (response.getStatusLine().getStatusCode() == 200) {
						Log.i("tagzhang","response1：访问服务器成功1");
						String contentString = EntityUtils.toString(response
								.getEntity());
						Log.i("tagzhang","contentString1="+contentString);
						WebJson5 webJson = gson.fromJson(contentString,
								WebJson5.class);
						// Any other act value is treated as a server error and reported through
						// showError.
						if (webJson.getAct() == webActionType.actbackgetlogs) {
							// The first type "1" reply becomes data itself; later pages land in
							// dataTemp for runnable to append.
							if(webJson.getType().equals("1")){
								if(data==null){
										data = webJson.getData();
								}else{
									dataTemp=webJson.getData();
								}
								b = true;
								// For example, a page whose last row has iJLID "120" makes the
								// next request send minijlid=120.
								if(webJson.getData()!=null && !webJson.getData().isEmpty()){
									iJLID = webJson.getData().get(webJson.getData().size()-1).getiJLID();
								}
								handler.post(runnable);
								
							}else if(webJson.getType().equals("0")){
								//没有查询到日志
								dataTemp = new ArrayList<webType4>();
								// Type "0" means nothing more was found; posting an empty dataTemp
								// still stops the refresh and load indicators.
								handler.post(runnable);
							}
							
						} else {
							errStr = "服务器返回错误";
							b = false;
							
						}
					}else{
						errStr = "访问服务器失败";
						b = false;
						
					}
					if (!b) {
						showError(errStr);
					}
				} catch (Exception e) {
					e.printStackTrace();
					showError("访问服务器失败");
				} finally {
					// Posted rather than set directly, so loading only changes on the main thread,
					// after any runnable posted earlier.
					handler.post(new Runnable() {
						@Override
						public void run() {
							loading = false;
						}
					});
				}
			};
		}.start();
	}

	/**
	 * Binds webType4 rows from the list it was given; its layout depends on the fragment's type.
	 */
	class MyAdapter extends BaseAdapter {
		private List<webType4> data;

		public MyAdapter(List<webType4> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			// Returns 0 for a null or empty list.
			int number = 0;
			if (data != null) {
				if (data.size() > 0) {
					number = data.size();
				}

			}

			return number;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position index, not the webType4 row.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(ct, R.layout.logging_detail_item,
						null);
				holder.tv_user = (TextView) convertView
						.findViewById(R.id.tv_user);
				holder.user = (TextView) convertView.findViewById(R.id.user);
				holder.tv_date = (TextView) convertView.findViewById(R.id.date);
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// For types "4", "5" and "6", the user fields are cleared and sHName is joined with
			// sEvent. Other types show sName in the user field.
			if (type.equals("4") || type.equals("5") || type.equals("6")) {
				holder.tv_user.setText("");
				holder.user.setText("");
				holder.tv_content.setText(data.get(position).getsHName()
						+ " " + data.get(position).getsEvent());
			} else {
				holder.user.setText(data.get(position).getsName() + " ");
				holder.tv_content.setText(data.get(position).getsEvent());
			}
			String date = data.get(position).getdDate();
			// Longer strings are cut to their first 19 characters; shorter or null values are
			// shown as they are.
			if (date != null && date.length() >= 19) {
				holder.tv_date.setText(date.substring(0, 19));
			} else {
				holder.tv_date.setText(data.get(position).getdDate());
			}
			return convertView;
		}

	}

	/**
	 * Can be called from the worker thread: the message carries the text to the main-thread
	 * handler. what 0 is MESSAGE_ERROR.
	 */
	private void showError(String errStr){
		 Message message=Message.obtain();
		 message.what=0;
		 message.obj=errStr;
		 handler.sendMessage(message);	 
	}
	
	class ViewHolder {
		TextView tv_user;
		TextView user;
		TextView tv_date;
		TextView tv_content;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			getFragmentManager().popBackStack();
			ConstantValue.currentFragment = null;
			break;
		}
	}

	/**
	 * Fetches the next page after iJLID, the same as onLoadMore. It does nothing until a first
	 * reply has set data, or while loading.
	 */
	@Override
	public void onRefresh() {

			if (data != null) {
				if (data.size() < 500 && !loading) {
					getData(sn, sdate, edate, type, mac, iJLID, count);
				}
			}

		onLoad();
	}

	@Override
	public void onLoadMore() {
		// The 500 cap and the loading check stop further paging and overlapping requests.
		if (data != null) {
			if (data.size() < 500 && !loading) {
				getData(sn, sdate, edate, type, mac, iJLID, count);
			}
		}

		onLoad();
	}

	/**
	 * Both indicators are stopped at once, whichever gesture started them.
	 */
	private void onLoad() {
		mLv_list.stopRefresh();
		mLv_list.stopLoadMore();
	}
}
