/*
 * Shows two server-side logs for the user in Constant.iUID, call-police records and operation
 * records, in one list, with a top tab to switch between them and a strip of dates to filter by
 * day. Each fetch goes through the shared AsyncHttpClient, parses the JSON body with Gson, stores
 * the result in a list field and posts a message to mHandler, which builds or updates the
 * CallPoliceLogAdapter on lv_callpolice. The isInit flag picks the query form: it starts true, and
 * once a day is chosen from the strip or the date picker it turns false, so later tab switches
 * query by todayStr. todayStr, date and dateList together hold the selected day and the five days
 * before it.
 */
package com.garvatia.naturegas.leftsidefragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garvatia.naturegas.R;
import com.garvatia.naturegas.adapter.CallPoliceLogAdapter;
import com.garvatia.naturegas.adapter.DateAdapter;
import com.garvatia.naturegas.adapter.OperateLogAdapter;
import com.garvatia.naturegas.bean.CallPolice;
import com.garvatia.naturegas.bean.CallPoliceLogBean;
import com.garvatia.naturegas.bean.OperateLogBean;
import com.garvatia.naturegas.bean.OperationLog;
import com.garvatia.naturegas.commonview.TopTabView;
import com.garvatia.naturegas.util.Constant;
import com.garvatia.naturegas.util.HttpHelper;
import com.garvatia.naturegas.util.utils;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.garvatia.ui.fragment.silde.setting.HorizontalListView;
import com.rentelix.garvatia.utils.Utils;
import com.rentelix.garvatia.view.pop.OnSubmitListener;
import com.rentelix.garvatia.view.pop.TimerSelect;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.ByteArrayInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

/**
 * Receives top-tab selection through onIndicatorSelected and taps on the picker icon and both back
 * controls through onClick.
 */
public class SecurityLogFragment extends BaseFragment implements TopTabView.OnTopIndicatorListener, android.view.View.OnClickListener {
	private TopTabView topTabView;
	// 日历选择时间
	private ImageView iv_time;
	// 报警日志的listview
	private ListView lv_callpolice;
	// 操作日志的listview
	private ListView lv_operate;
	private TimerSelect timerSelect;
	// 回退按钮
	private ImageButton ib_back;

	private TextView tv_back;

	// 报警日志的记录
	private List<CallPolice> callPoliceList = new ArrayList<CallPolice>();
	// 操作日志的记录
	private List<OperationLog> operationLogList = new ArrayList<OperationLog>();

	private AsyncHttpClient client = HttpHelper.getInstance(ct);

	private static final int MSG_INIT_CALLPOLICE_LOG = 1;
	private static final int MSG_INIT_OPERATE_LOG = 2;
	private static final int MSG_INIT_CALLPOLICE_LOG_DATE = 3;
	private static final int MSG_INIT_OPERATE_LOG_DATE = 4;
	private static final int MSG_REFRESH_DATE = 555;
	private static final int MSG_REFRESH_DATA_BY_DATE = 666;

	/**
	 * True while the first tab is selected. It is read when URLs are built and again when the
	 * handler constructs the adapter, so the adapter gets the flag as it is when the message is
	 * handled.
	 */
	private boolean isCallPoliceLog = true;

	private CallPoliceLogAdapter callPoliceLogAdapter;
	private OperateLogAdapter operateLogAdapter;

	private HorizontalListView lv_date;

	/**
	 * Selected day as yyyy-MM-dd, sent as sCTime in date queries and shown in tv_today.
	 */
	private String todayStr = "";

	/**
	 * Five days strictly before the selected day, newest first: index 0 is one day earlier and
	 * index 4 is five days earlier. The selected day itself is never in this list.
	 */
	private List<String> dateList = new ArrayList<String>();

	private DateAdapter dateAdapter;

	private TextView tv_today;

	/**
	 * Parsed form of the selected day; refrehDate replaces it so the strip is rebuilt relative to
	 * the new choice.
	 */
	private Date date = new Date();// 当前时间

	private View parentView;

	/**
	 * 是否是初始化过,第一次加载是true，true用查询所有接口的数据，false用按照日期查询的借口
	 */
	private boolean isInit = true;

	@Override
	public View initView(LayoutInflater inflater) {

		// Inflated without a parent; parentView is kept because onClick later looks up the popup
		// anchor inside it.
		parentView = inflater.inflate(R.layout.nature_gas_leftside_security_log, null);
		topTabView = (TopTabView) parentView.findViewById(R.id.top_tab);

		iv_time = (ImageView) parentView.findViewById(R.id.iv_time);
		lv_callpolice = (ListView) parentView.findViewById(R.id.log_lv);
		lv_operate = (ListView) parentView.findViewById(R.id.operqte_log_lv);
		ib_back = (ImageButton) parentView.findViewById(R.id.log_iv_back);
		tv_back = (TextView) parentView.findViewById(R.id.log_tv_title);
		lv_date = (HorizontalListView) parentView.findViewById(R.id.lv_date);

		tv_today = (TextView) parentView.findViewById(R.id.tv_today);

		// Called only after every view is found, since initListener dereferences topTabView,
		// iv_time, ib_back, tv_back and lv_date.
		initListener();

		return parentView;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		setLogData(isCallPoliceLog);

		// todayStr starts as the device's current day, and tv_today shows only its third
		// dash-separated part, e.g. a string ending in -07 shows 07.
		todayStr = getCurrentDate(date);
		tv_today.setText(todayStr.split("-")[2]);
		// On the 3rd of a month, the entries four and five days back fall in the previous month.
		dateList.add(getDateBefore(date, 1));
		dateList.add(getDateBefore(date, 2));
		dateList.add(getDateBefore(date, 3));
		dateList.add(getDateBefore(date, 4));
		dateList.add(getDateBefore(date, 5));

		dateAdapter = new DateAdapter(ct, dateList);
		lv_date.setAdapter(dateAdapter);

	}

	/**
	 * 设置不同的界面数据
	 * 
	 * @param isCallPoliceLog
	 */
	private void setLogData(boolean isCallPoliceLog) {
		// While isInit is true the URL carries no sCTime; after a day has been picked it carries
		// sCTime=todayStr.
		if(isInit){
			if (isCallPoliceLog) {
				String callpoliceUrl = "http://gasweb.example:8880/gasWeb/api/callpolice?type=2&&iUID=" + Constant.iUID;
				initCallPoliceLog(client, ct, callpoliceUrl);
				// Both branches show lv_callpolice and hide lv_operate, because the handler puts
				// either kind of log into the adapter on lv_callpolice.
				lv_callpolice.setVisibility(View.VISIBLE);
				lv_operate.setVisibility(View.GONE);
			} else {
				String operateLogUrl = "http://gasweb.example:8880/gasWeb/api/operationlog?type=2&&iUID=" + Constant.iUID;
				initOperateLog(client, ct, operateLogUrl);
				lv_callpolice.setVisibility(View.VISIBLE);
				lv_operate.setVisibility(View.GONE);
			}
		}else{
			if (isCallPoliceLog) {
				String callPoliceLogUrl = "http://gasweb.example:8880/gasWeb/api/callpolice?type=3&&iUID=" + Constant.iUID+"&sCTime="+todayStr;
				initCallPoliceLog(client, ct, callPoliceLogUrl);
				lv_callpolice.setVisibility(View.VISIBLE);
				lv_operate.setVisibility(View.GONE);
			} else {
				String operateLogUrl = "http://gasweb.example:8880/gasWeb/api/operationlog?type=3&&iUID=" + Constant.iUID+"&sCTime="+todayStr;
				initOperateLog(client, ct, operateLogUrl);
				lv_callpolice.setVisibility(View.VISIBLE);
				lv_operate.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 初始化控件的相关监听
	 */
	private void initListener() {
		topTabView.setOnTopIndicatorListener(this);
		iv_time.setOnClickListener(this);
		ib_back.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		lv_date.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The picked entry becomes the selected day, so the strip shifts to the five days
				// before it; picking index 2 (three days back) makes the new index 0 four days
				// before the former selection.
				todayStr = dateList.get(position);
					isInit = false;
					System.out.println("clicked:todayStr:"+todayStr);
					refrehDate(todayStr);//刷新日期列表
					// Posted after refrehDate, so todayStr and isInit are already set when the
					// handler builds the date URL.
					mHandler.sendEmptyMessage(MSG_REFRESH_DATA_BY_DATE);//按照日期刷新数据列表
			}
		});
	}

	/**
	 * 刷新显示日期
	 * 
	 * @param todayStr2
	 */
	private void refrehDate(String todayStr2) {
		// Rebuilds dateList in place; the list object stays the same, so the MSG_REFRESH_DATE case
		// only hands it back to dateAdapter and notifies.
		tv_today.setText(todayStr2.split("-")[2]);
		date = stringToDate(todayStr2);
		dateList.clear();
		dateList.add(getDateBefore(date, 1));
		dateList.add(getDateBefore(date, 2));
		dateList.add(getDateBefore(date, 3));
		dateList.add(getDateBefore(date, 4));
		dateList.add(getDateBefore(date, 5));

		mHandler.sendEmptyMessage(MSG_REFRESH_DATE);

	}

	/**
	 * Returns null when the text does not match yyyy-MM-dd; the parse error is only printed.
	 */
	private Date stringToDate(String dateString) {
		Date date = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			date = sdf.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	// 操作日志
	private void initOperateLog(AsyncHttpClient asyncHttpClient, final Context ct, String url) {
		// Only a 200 status with isT() true replaces operationLogList and posts
		// MSG_INIT_OPERATE_LOG; any other successful response changes nothing and shows nothing,
		// while onFailure shows a toast.
		asyncHttpClient.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable error) {
				utils.showToast(ct, "服务器异常");
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onSuccess(int statusCode, Header[] arg1, byte[] responseBody) {

				if (statusCode == 200) {
					String JsonStr = Utils.convertStreamToString(new ByteArrayInputStream(responseBody));
					System.out.println("initOperateLog onSuccess:" + JsonStr);
					Gson gson = new Gson();
					OperateLogBean bean = gson.fromJson(JsonStr, OperateLogBean.class);
					if (bean.isT()) {
						operationLogList = bean.getOperationLog();
						System.out.println("operationLogList:" + operationLogList.size());

						mHandler.sendEmptyMessage(MSG_INIT_OPERATE_LOG);

					}
				}

			}

		});
	}

	// 操作日志上面的日期查询
	private void initOperateLogByDate(AsyncHttpClient asyncHttpClient, final Context ct, String url) {
		// Same request flow as initOperateLog, but the result updates the existing adapter through
		// MSG_INIT_OPERATE_LOG_DATE instead of building a new one.
		asyncHttpClient.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable error) {
				utils.showToast(ct, "服务器异常");
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onSuccess(int statusCode, Header[] arg1, byte[] responseBody) {

				if (statusCode == 200) {
					String JsonStr = Utils.convertStreamToString(new ByteArrayInputStream(responseBody));
					System.out.println("initOperateLogByDate onSuccess:" + JsonStr);
					Gson gson = new Gson();
					OperateLogBean bean = gson.fromJson(JsonStr, OperateLogBean.class);
					if (bean.isT()) {
						// clear() empties the previous list object before the field is pointed at
						// the parsed one, so anything still holding the old reference sees it
						// empty.
						operationLogList.clear();
						operationLogList = bean.getOperationLog();
						mHandler.sendEmptyMessage(MSG_INIT_OPERATE_LOG_DATE);
					}
				}

			}

		});
	}

	// 报警日志
	private void initCallPoliceLog(AsyncHttpClient asyncHttpClient, final Context ct, String url) {
		// Call-police counterpart of initOperateLog: parsed records go to callPoliceList and
		// MSG_INIT_CALLPOLICE_LOG builds a new adapter.
		asyncHttpClient.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable error) {
				utils.showToast(ct, "服务器异常");
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onSuccess(int statusCode, Header[] arg1, byte[] responseBody) {

				if (statusCode == 200) {
					String JsonStr = Utils.convertStreamToString(new ByteArrayInputStream(responseBody));
					System.out.println("initCallPoliceLog onSuccess:" + JsonStr);
					Gson gson = new Gson();
					CallPoliceLogBean bean = gson.fromJson(JsonStr, CallPoliceLogBean.class);
					if (bean.isT()) {
						callPoliceList = bean.getCallPolice();
						mHandler.sendEmptyMessage(MSG_INIT_CALLPOLICE_LOG);

					}
				}

			}

		});
	}

	// 报警日志上面的日期查询
	private void initCallPoliceLogByDate(AsyncHttpClient asyncHttpClient, final Context ct, String url) {
		// Call-police counterpart of initOperateLogByDate, posting MSG_INIT_CALLPOLICE_LOG_DATE.
		asyncHttpClient.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable error) {
				utils.showToast(ct, "服务器异常");
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onSuccess(int statusCode, Header[] arg1, byte[] responseBody) {

				if (statusCode == 200) {
					String JsonStr = Utils.convertStreamToString(new ByteArrayInputStream(responseBody));
					System.out.println("initCallPoliceLogByDate onSuccess:" + JsonStr);
					Gson gson = new Gson();
					CallPoliceLogBean bean = gson.fromJson(JsonStr, CallPoliceLogBean.class);
					if (bean.isT()) {
						callPoliceList.clear();
						callPoliceList = bean.getCallPolice();
						mHandler.sendEmptyMessage(MSG_INIT_CALLPOLICE_LOG_DATE);
					}
				}

			}

		});
	}

	/**
	 * 报警日志和操作日志的切换
	 */
	@Override
	public void onIndicatorSelected(int index) {
		// Index 0 selects call-police logs and any other index selects operation logs; setLogData
		// then refetches for that tab, keeping the day filter once isInit is false.
		topTabView.setTabsDisplay(ct, index);
		if (index == 0) {
			isCallPoliceLog = true;
		} else {
			isCallPoliceLog = false;
		}
		setLogData(isCallPoliceLog);

	}

	/**
	 * Adapter work for responses and the date fetch for strip clicks run here, so network
	 * callbacks only store lists and post codes.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_INIT_CALLPOLICE_LOG:// 初始化报警界面的数据
				// Both initial cases create a fresh adapter with both lists and the current tab
				// flag and attach it to lv_callpolice.
				callPoliceLogAdapter = new CallPoliceLogAdapter(ct, callPoliceList, operationLogList, isCallPoliceLog);
				lv_callpolice.setAdapter(callPoliceLogAdapter);
				break;
			case MSG_INIT_OPERATE_LOG:// 初始化操作界面的数据
				callPoliceLogAdapter = new CallPoliceLogAdapter(ct, callPoliceList, operationLogList, isCallPoliceLog);
				lv_callpolice.setAdapter(callPoliceLogAdapter);
				break;
			case MSG_INIT_CALLPOLICE_LOG_DATE:// 选择日期进行查询
				// The adapter does not exist yet if a day is picked before the first fetch
				// returned; in that case it is created here and then given the new list.
				if (callPoliceLogAdapter == null) {
					callPoliceLogAdapter = new CallPoliceLogAdapter(ct, callPoliceList, operationLogList, isCallPoliceLog);
					lv_callpolice.setAdapter(callPoliceLogAdapter);
				}
				callPoliceLogAdapter.setList(callPoliceList);
				callPoliceLogAdapter.notifyDataSetChanged();
				break;

			case MSG_INIT_OPERATE_LOG_DATE:
				if (callPoliceLogAdapter == null) {
					callPoliceLogAdapter = new CallPoliceLogAdapter(ct, callPoliceList, operationLogList, isCallPoliceLog);
					lv_callpolice.setAdapter(callPoliceLogAdapter);
				}
				callPoliceLogAdapter.setLogList(operationLogList);
				callPoliceLogAdapter.notifyDataSetChanged();
				break;

			case MSG_REFRESH_DATE:
				// dateList is the same object refrehDate rebuilt; setList and the notify make the
				// strip redraw.
				dateAdapter.setList(dateList);
				dateAdapter.notifyDataSetChanged();
				break;
			case MSG_REFRESH_DATA_BY_DATE:
			    
				// todayStr and isCallPoliceLog are read when the message is handled, after the
				// strip click has set them.
				if(isCallPoliceLog){
					String callPoliceLogUrl = "http://gasweb.example:8880/gasWeb/api/callpolice?type=3&&iUID=" + Constant.iUID+"&sCTime="+todayStr;
					initCallPoliceLogByDate(client, ct, callPoliceLogUrl);
				}else{
					String operateLogUrl = "http://gasweb.example:8880/gasWeb/api/operationlog?type=3&&iUID=" + Constant.iUID+"&sCTime="+todayStr;
					System.out.println("operateLogUrl:"+operateLogUrl);
					initOperateLogByDate(client, ct, operateLogUrl);
				}
				
				break;
			default:
				break;
			}
		};
	};

	private OnSubmitListener onSubmitListener = new OnSubmitListener() {

		@Override
		public void getTime(String string) {
			// Turns the picker text into dash form, e.g. Y年3月5日 becomes Y-3-5; compareTime checks
			// this unpadded form against today.
			String date = string.replace("年", "-").replace("月", "-").replace("日", "");
			String formatType = "yyyy-MM-dd";
			try {
				String currentDate = utils.longToString(System.currentTimeMillis(), formatType);
				// Only a day strictly after today is rejected; a parse failure inside compareTime
				// yields false, so such a day goes on to the padding step.
				if (compareTime(date, currentDate)) {
					utils.showToast(ct, "选择日期大于当前日期，请重新选择");

				} else {
					//月和日是个位数时向前补零
					String[] array = date.split("-");
					String month = array[1];
					String day = array[2];
					if (month.length() == 1) {
						month = "0" + month;
					}
					if (day.length() == 1) {
						day = "0" + day;
					}
					// Y-3-5 becomes Y-03-05, matching the yyyy-MM-dd strings held in dateList and
					// sent as sCTime.
					String data = array[0] + "-" + month + "-" + day;
					System.out.println("onsubmit:" + data);
					todayStr = data;
					refrehDate(data);
					// With isInit false, later tab switches in setLogData keep querying by this
					// day.
					isInit = false;
					// Unlike the strip click, the picker fetches directly instead of posting
					// MSG_REFRESH_DATA_BY_DATE; the URL built is the same.
					if (isCallPoliceLog) {
						String callPoliceLogUrl = "http://gasweb.example:8880/gasWeb/api/callpolice?type=3&&iUID="
								+ Constant.iUID + "&sCTime=" + data;
						System.out.println("callPoliceLogUrl:" + callPoliceLogUrl);
						initCallPoliceLogByDate(client, ct, callPoliceLogUrl);
					} else {
						String operateLogUrl = "http://gasweb.example:8880/gasWeb/api/operationlog?type=3&&iUID="
								+ Constant.iUID + "&sCTime=" + data;
						System.out.println("operateLogUrl:" + operateLogUrl);
						initOperateLogByDate(client, ct, operateLogUrl);
					}
				}

			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 把给定日期格式化为yyyy-MM-dd
	 */
	private String getCurrentDate(Date d) {
		// Uses the device's default time zone and locale, as do the other date helpers here.
		Calendar now = Calendar.getInstance();
		now.setTime(d);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(now.getTime());
	}

	/**
	 * 获得指定日期的前几天
	 * 
	 * @param d
	 * @param day
	 * @return
	 */
	private String getDateBefore(Date d, int day) {
		Calendar now = Calendar.getInstance();
		now.setTime(d);
		// Subtracting from DATE relies on the lenient Calendar rolling over month and year
		// boundaries: day 2 minus 5 lands near the end of the previous month.
		now.set(Calendar.DATE, now.get(Calendar.DATE) - day);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(now.getTime());
	}

	/**
	 * 获得指定日期的后几天
	 * 
	 * @param d
	 * @param day
	 * @return
	 */
	private String getDateAfter(Date d, int day) {
		Calendar now = Calendar.getInstance();
		now.setTime(d);
		now.set(Calendar.DATE, now.get(Calendar.DATE) + day);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(now.getTime());
	}

	/**
	 * 比较是否大于当前时间
	 * 
	 * @param choice
	 *            用户选择时间
	 * @param current
	 *            当前系统时间
	 * @return
	 */
	private boolean compareTime(String choice, String current) {
		String formatType = "yyyy-MM-dd";
		try {
			long choiceL = utils.stringToLong(choice, formatType);
			long currentL = utils.stringToLong(current, formatType);
			// Strict comparison: the same day does not count as later, so today itself is
			// accepted.
			if (choiceL > currentL) {
				return true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		switch (vId) {
		case R.id.iv_time:
			// A new popup is built on every tap and shown at the bottom of the window that holds
			// R.id.bottom.
			timerSelect = new TimerSelect(getActivity(), onSubmitListener, R.string.selecttime);
			timerSelect.showAtLocation((View) parentView.findViewById(R.id.bottom), Gravity.BOTTOM, 0, 0);
			timerSelect.setOutsideTouchable(false);
			timerSelect.update();
			timerSelect.setOnSubmitListener(onSubmitListener);
			break;
		// The back icon and the title text both call backPress.
		case R.id.log_iv_back:
			backPress();
			break;
		case R.id.log_tv_title:
			backPress();
			break;
		default:
			break;
		}
	}

}
