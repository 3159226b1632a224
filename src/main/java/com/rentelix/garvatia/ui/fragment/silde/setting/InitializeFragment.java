/*
 * Runs the area-and-device setup screen. A pager shows one page per area, and each page lists that
 * area's devices with 16-character codes. Popups add, rename and delete areas, and let the user
 * assign unassigned devices to the current area. All data lives in Declare's static lists:
 * initDatas rebuilds the datas map and areaTypes from them, and every edit changes Declare, sends
 * the row to the gateway through getWayAccess, then calls initDatas and refreshes the adapters.
 * currentPosition and currentIAID track the selected page and its area id. Gateway delete results
 * come back through the broadcast receiver registered in initData.
 */
package com.rentelix.garvatia.ui.fragment.silde.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.garvatia.activity.ErcodeScanActivity;
import com.garvatia.naturegas.R;
import com.renririo.JlkjToast;
import com.rentelix.garvatia.ConstantValue;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.garvatia.ui.fragment.senec.MyViewPager;
import com.rentelix.garvatia.utils.PromptManager;
import com.rentelix.garvatia.utils.Utils;
import com.rentelix.garvatia.utils.dialog.CustomDialog;
import com.rentelix.garvatia.utils.dialog.CustomEditDialog;
import com.rentelix.garvatia.view.LazyViewPager;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenu;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenuCreator;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenuItem;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenuListView;
import com.rentelix.net.abc.Declare;
import com.rentelix.net.action.actType;
import com.rentelix.net.receiveJson.GetFunctin;
import com.rentelix.net.table.areaType;
import com.rentelix.net.table.hmachineType;
import com.rentelix.net.table.machinetypeType;
import com.rentelix.net.table.tableName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the click listener for the screen's buttons and as the swipe-menu listener of the area
 * list in the popup; the device lists on the pages use the separate onMenuItemClickListener field
 * instead.
 */
public class InitializeFragment extends BaseFragment implements View.OnClickListener,
		SwipeMenuListView.OnMenuItemClickListener {
	private ImageView mIv_back;
	private TextView mTitle;
	private RelativeLayout mTop;
	private ImageButton mAdddeivces;
	private SwipeMenuListView mList_devices;
	private PopupWindow popupWindow;
	private View popView;

	private ImageButton mAddArea;
	private View line;

	private PopupWindow devicePopupWindow;
	private View addDeviceView;
	private RadioGroup mChoose_sys;
	private TableLayout mTl_device;

	private TextView mTv_noarea_init;

	private TextView mCancel;
	private TextView mFinish;
	private EditText mEd_deivcename;

	private RadioButton mLights;

	private RadioButton mAppliance;

	private RadioButton mSecurity;

	private HorizontalListView mHlistView;

	private HlistViewAdapter mHladapter;
	private TextView mTv_noarea;
	private ImageButton mClosePop;
	private SwipeMenuListView mSwipeMenuListView;
	private ListView node_listView;
	private NodeListViewAdapter mNodeListViewadapter;

	private View mFl_nodevice;
	private ImageButton mShowPop;
	private ImageView mSweep;

	/**
	 * Static, so it keeps the last selected page index across instances of this fragment, and
	 * bindPager reopens that page. It also indexes areaTypes and datas for every device edit, so
	 * it must stay within the current area count.
	 */
	private static int currentPosition = 0;
	private AreaAdapter areaAdapter;
	/**
	 * Adapter of whichever device list received one last; it is replaced each time a page is
	 * created and after each device edit.
	 */
	private CommonAdapter deviceAdapter;
	private List<hmachineType> currentHmachineTypes;

	/**
	 * Keeps currentPosition and currentIAID in step with the visible page. The area id is read
	 * from Declare's area list at the same index, which matches areaTypes because initDatas builds
	 * areaTypes in that list's order. With no areas currentIAID becomes "0", the same id that
	 * getNoAreasHmachineTypes treats as a device without an area.
	 */
	private LazyViewPager.OnPageChangeListener onPageChangeListener = new LazyViewPager.OnPageChangeListener() {
		public void onPageSelected(int position) {
			Log.i("tagzhang", "tabsonPageSelected:" + position);
			currentPosition = position;
			if (Declare.getAreasList().size() > 0) {
				currentIAID = Declare.getAreasList().get(position).getiAID();
			} else {
				currentIAID = "0";
			}
			Log.i("tagzhang", "currentIAID:" + currentIAID);
			currentHmachineTypes = new ArrayList<>();
			currentHmachineTypes.clear();
			// Collects every device whose iAID matches the selected area; unlike initDatas, this
			// step does not require a 16-character code.
			if (Declare.getHmachinesList().size() > 0) {
				for (int i = 0; i < Declare.getHmachinesList().size(); i++) {
					if (Declare.getAreasList().size() > 0) {
						if (Declare.getAreasList().get(position).getiAID()
								.equals(Declare.getHmachinesList().get(i).getiAID())) {
							currentHmachineTypes.add(Declare.getHmachinesList().get(i));
						}
					}
				}
			}

		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onPageScrollStateChanged(int state) {
		}
	};

	/**
	 * Maps each area to its listed devices. Because it is a LinkedHashMap, iteration follows
	 * Declare's area list order; every initDatas call replaces it with a new map.
	 */
	private HashMap<areaType, List<hmachineType>> datas;
	private PagerSlidingTabStrip tabs;
	private MyViewPager pager;
	private View view;
	/**
	 * Each page view created by instantiateItem is appended here.
	 */
	private List<View> pagers = new ArrayList<View>();
	// 定义一个区域集合，将初始化所有的哟区域名字都存入其中。
	private List<String> areaNames = new ArrayList<String>();
	private MyPagerAdapter pagerAdapter;
	/**
	 * Keys of datas in insertion order, so index n is both pager page n and row n of the area
	 * lists in the popup.
	 */
	private List<areaType> areaTypes;

	/**
	 * Swipe menu of the device lists on the pages: index 0 renames and index 1 deletes, matching
	 * the order in which instantiateItem's menu creator adds the two items. The device is looked
	 * up in the current page's area list, so position is a row of that list.
	 */
	private SwipeMenuListView.OnMenuItemClickListener onMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
			final hmachineType item = datas.get(areaTypes.get(currentPosition)).get(position);
			switch (index) {
			case 0:
				final CustomEditDialog.Builder customBuilder = new CustomEditDialog.Builder(ct);
				customBuilder
						.setTitle("修改名称\n\n mac:" + item.getsHCode())
						.setMessage(item.getsMName())
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// An empty name leaves the dialog open with no message. Length is
								// checked before the pattern, so a nine-letter name gets the
								// length message even though its characters are allowed.
								if (!TextUtils.isEmpty(customBuilder.getMessage())) {
									if (customBuilder.getMessage().length() > 8) {
										JlkjToast.showToast(ct, "设备名称不能超过8个字符",0);
										return;
									} else {
										// Only ASCII letters, digits and the common CJK range
										// pass, which also keeps commas out of the name field that
										// sendHmachine joins with commas.
										Pattern p = Pattern
												.compile("^[a-zA-Z0-9\u4e00-\u9fa5]+$");
										Matcher m = p
												.matcher(customBuilder.getMessage());
										if (!m.matches()) {
											PromptManager.showTipDialog(ct,"设备名称只能为字母,数字,中文");
											return;
										} else {
											// An unchanged name closes the dialog without sending
											// anything to the gateway.
											if (item.getsMName().equals(
													customBuilder.getMessage())) {
												dialog.dismiss();
												return;
											} else {
												item.setsMName(customBuilder
														.getMessage());

												// Replaces the global entry with the same device
												// code by the edited item. lastIndexOf finds that
												// entry's index through equals, and set keeps the
												// list size, so the loop walks every element.
												for (hmachineType hmachine : Declare
														.getHmachinesList()) {
													if (hmachine
															.getsHCode()
															.equals(item
																	.getsHCode())) {
														Declare.getHmachinesList()
																.set(Declare
																		.getHmachinesList()
																		.lastIndexOf(
																				hmachine),
																		item);
													}
												}
												// The full row is sent first; then datas is rebuilt
												// so the current page's list shows the new name.
												sendHmachine(item);
												initDatas();
												deviceAdapter = new CommonAdapter(
														ct,
														datas.get(areaTypes
																.get(currentPosition)));
												getCurrentDeviceList()
														.setAdapter(deviceAdapter);
												// Existing page views are kept here. Only the list
												// of the current page gets the new adapter.
												pagerAdapter
														.notifyDataSetChanged();
												tabs.notifyDataSetChanged();
												tabs.setTabsDisplay(currentPosition);
												dialog.dismiss();
												Utils.closeInputMethods(getActivity());
											}
										}
									}
								}
							}
						})
						.setNegativeButton("返回", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								Utils.closeInputMethods(getActivity());
							}
						});
				customBuilder.create().show();
				break;
			// Deletion hands the item to GetFunctin.deleteDevice, sends its row through
			// sendHmachine, then refreshes the current page the same way a rename does.
			case 1:
				CustomDialog.Builder builder = new CustomDialog.Builder(ct);
				builder.setMessage("提示\n是否删除设备??");
				builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						GetFunctin.deleteDevice(item);
						sendHmachine(item);
						initDatas();
						deviceAdapter = new CommonAdapter(ct, datas
								.get(areaTypes.get(currentPosition)));
						getCurrentDeviceList().setAdapter(deviceAdapter);
						pagerAdapter.notifyDataSetChanged();
						tabs.notifyDataSetChanged();
						tabs.setTabsDisplay(currentPosition);
						dialog.dismiss();

					}
				});
				builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				CustomDialog dialog = builder.create();
				dialog.show();
				break;
			}
			// false : close the menu; true : not close the menu

			return false;
		}
	};
	/**
	 * Row index of the chosen device in newHmachineTypes, or -1 when none is chosen. It is reset
	 * whenever the rows are rebuilt or the system choice changes.
	 */
	private int checkedIndex = -1;
	/**
	 * Devices offered in the add-device popup, filtered by the chosen system.
	 */
	private ArrayList<hmachineType> newHmachineTypes = new ArrayList<hmachineType>();
	/**
	 * Area id of the selected page. New devices in the add popup receive it, and the scan activity
	 * gets it as the "iAid" extra.
	 */
	private String currentIAID;
	/**
	 * Reacts only to the app's own broadcast action; the int and string extras are stored in the
	 * inherited intType and message fields before they are checked.
	 */
	private BroadcastReceiver MyBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action =intent.getAction();
			if (action.equals(ConstantValue.sBroadCastflag)) {
				intType = intent.getIntExtra(ConstantValue.sflag, 0);
				message = intent
						.getStringExtra(ConstantValue.sBroadCastdate);
				// 接收成功后的返回结果
				if (actType.actBacktable_delete == intType) {
					// A delete result with a non-empty message rebuilds datas and gives the pager
					// a fresh adapter, so every page view is created again, then jumps to page 0.
					// currentIAID becomes the first area's id, or "1" when no area is left.
					if (!TextUtils.isEmpty(message)) {
						initDatas();
						areaAdapter.notifyDataSetChanged();
						mHladapter.notifyDataSetChanged();
						pagerAdapter = new MyPagerAdapter();
						pager.setAdapter(pagerAdapter);
						tabs.setViewPager(pager);
						pager.setCurrentItem(0);
						currentPosition = 0;
						if(Declare.getAreasList().size()==0){
							currentIAID ="1";
						}else {
							currentIAID = Declare.getAreasList().get(0).getiAID();
						}
						
					}
				}

			}

		}
	};
	
	
	@Override
	public View initView(LayoutInflater layoutInflater) {
		// initDatas must run before bindViews, because bindPager attaches the adapter whose
		// getCount and instantiateItem read areaTypes and datas.
		view = layoutInflater.inflate(
				R.layout.fragment_setting_initialize, null);
		mListener.onCloseMenu();
		initDatas();
		bindViews();
		return view;
	}

	/**
	 * Pairs each area with every device whose iAID equals the area's iAID and whose sHCode has
	 * exactly 16 characters. Example: areas A ("1") and B ("2"), and devices d1 ("1", 16-char
	 * code), d2 ("1", 4-char code) and d3 ("2", 16-char code), give {A:[d1], B:[d3]} and areaTypes
	 * [A, B]. An area with no match still gets an empty list, so every area has a page.
	 */
	private void initDatas() {
		datas = new LinkedHashMap<areaType,List<hmachineType>>();
		int countArea = Declare.getAreasList().size();
		Log.i("tagzhang", "countArea:" + countArea);
		int countHmachine = Declare.getHmachinesList().size();
		Log.i("tagzhang", "countHmachine:" + countHmachine);
		for (int i = 0;i<countArea;i++){
			List<hmachineType> hmachineTypes = new ArrayList<>();
			for(int j = 0;j<countHmachine;j++){
				if(Declare.getAreasList().get(i).getiAID().equals(
						Declare.getHmachinesList().get(j).getiAID())){
					if(Declare.getHmachinesList().get(j).getsHCode().length()==16){
						hmachineTypes.add(Declare.getHmachinesList().get(j));
					}}
			}
			datas.put(Declare.getAreasList().get(i), hmachineTypes);
		}
		Log.i("tagzhang", "data.size():" + datas.size());
		
		areaTypes = new ArrayList<>();		
		 Iterator<Map.Entry<areaType, List<hmachineType>>> iterator = datas.entrySet().iterator();
		 while(iterator.hasNext()){
			 Map.Entry<areaType, List<hmachineType>> entry = iterator.next();
			 areaTypes.add(entry.getKey());
		 }
		 Log.i("tagzhang", "areaTypes.size():" + areaTypes.size());
		 // The returned list is dropped; the call matters here only for its side effect of filling
		 // control, learn, subtype and machine-type id on unassigned devices.
		 getNoAreasHmachineTypes();
	}

	/**
	 * Returns a new list on each call, holding the devices with iAID "0" whose sHType is neither
	 * "0001" nor "0013". Each of them passes through initHmachine on the way, so every call also
	 * refreshes their type fields.
	 */
	public ArrayList<hmachineType> getNoAreasHmachineTypes(){
		ArrayList<hmachineType> noAreasHmachineTypes = new ArrayList<hmachineType>();
		for(hmachineType hmachine : Declare.getHmachinesList()){
			if(!"0001".equals(hmachine.getsHType()) && !"0013".equals(hmachine.getsHType())){
				if("0".equals(hmachine.getiAID())){
					noAreasHmachineTypes.add(hmachine);
					initHmachine(hmachine);
				}
			}
		}
			return noAreasHmachineTypes;
	}
	/**
	 * Copies control, learn, subtype and machine-type id from the machine type that shares the
	 * device's sHType; with no match the device is left as it is.
	 */
	private void initHmachine(hmachineType hmachine) {
		machinetypeType hmachineTypeByType = getHmachineTypeByType(hmachine.getsHType());
		if(hmachineTypeByType!=null){
			hmachine.setiControl(hmachineTypeByType.getiControl());
			hmachine.setiLearn(hmachineTypeByType.getiLearn());
			hmachine.setiSubType(hmachineTypeByType.getiSubType());
			hmachine.setiMTID(hmachineTypeByType.getiMTID());
		}
		
	}

	/**
	 * Linear search of Declare.machinetypeList that returns the first entry with this sHType, or
	 * null. hType must not be null, because equals is called on it.
	 */
	public machinetypeType getHmachineTypeByType(String hType) {
		machinetypeType machinetypeType = null;
		Iterator<machinetypeType> iterator = Declare.machinetypeList.iterator();
		while(iterator.hasNext()){
			machinetypeType  = iterator.next();
			if(hType.equals(machinetypeType.getsHType())){
				return machinetypeType;
			}
		}
		return null;
	}

	/**
	 * pagerAdapter is created before bindPager attaches it, and the same page listener goes to
	 * both the pager and the tab strip so either one updates currentPosition.
	 */
	private void bindViews() {
		mIv_back = (ImageView) view.findViewById(R.id.iv_back);
		mTitle = (TextView) view.findViewById(R.id.tv_title);
		mTitle.setText("初始化设置");
		mTop = (RelativeLayout) view.findViewById(R.id.top);

		mTv_noarea_init = (TextView) view.findViewById(R.id.tv_noarea);
		mShowPop = (ImageButton) view.findViewById(R.id.showpop);
		tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
		pager = (MyViewPager) view.findViewById(R.id.viewpager);
		pagerAdapter = new MyPagerAdapter();
		pager.setOnPageChangeListener(onPageChangeListener);
		tabs.setOnPageChangeListener(onPageChangeListener);
		bindPager();

		setListeners();
	}

	/**
	 * Sets the title again each time the fragment resumes.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mTitle.setText("初始化设置");
	}

	/**
	 * The listener is called by hand so that currentIAID and the device list for the restored page
	 * are set before any page change is reported.
	 */
	private void bindPager() {
		pager.setAdapter(pagerAdapter);
		tabs.setViewPager(pager);
		onPageChangeListener.onPageSelected(currentPosition);
	}
	/**
	 * 获取区域名称
	 * 
	 * @param position
	 * @return
	 */
	private String getAreaName(int position) {
		// An index out of range throws. The area popup passes a row index, which matches this list
		// because areaTypes follows its order.
		return Declare.getAreasList() != null ? Declare.getAreasList().get(position)
				.getsName() : null;

	}
	/**
	 * 获取区域名称list集合
	 * 
	 */
	public List<String> getAreaNames() {

		// Refills the shared areaNames list in place, so callers holding it see the new names; a
		// null area list returns the previous contents unchanged.
		if (Declare.getAreasList() != null) {
			areaNames.clear();
			for (int i = 0; i < Declare.getAreasList().size(); i++) {
				areaNames.add(Declare.getAreasList().get(i).getsName());
			}
		}

		return areaNames;
	}
	private void setListeners() {
		mShowPop.setOnClickListener(this);
		mIv_back.setOnClickListener(this);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// The receiver is handed to the base class through receiveBroadCast before initBroadCast
		// is called.
		receiveBroadCast =MyBroadcastReceiver;
		initBroadCast();
	}
	@Override
	public void onClick(View v) {

		// One handler serves the back arrow, the popup buttons and every page's add button.
		// tv_cancel is only reachable once an add-device popup has been built.
		switch (v.getId()) {
		case R.id.tv_cancel:
			mEd_deivcename.setText("");
			devicePopupWindow.dismiss();
			break;
		case R.id.iv_back:
			// Leaving pops this fragment, clears the app's record of the current fragment and
			// reopens the side menu that initView closed.
			getFragmentManager().popBackStack();
			ConstantValue.currentFragment = null;
			mListener.onOpenMenu();
			break;
		case R.id.showpop:
			showPop(mTop);
			break;
		case R.id.adddeivces:
			// Measures how long building the add-device popup takes and prints it.
			long start = System.currentTimeMillis();
			
			showAddDivcePop2(mTop,(String) v.getTag());
			long millis = System.currentTimeMillis();
			System.out.println("方法3耗时：" + (millis - start) + "ms");
			break;
		case R.id.closepop:
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;

		case R.id.addarea:
			// Reached only from the area popup, so areaAdapter and mHladapter already exist when
			// the new area is added and the adapters are notified.
			final CustomEditDialog.Builder customBuilder = new CustomEditDialog.Builder(ct);
			customBuilder.setTitle("区域名称")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Log.i("tagzhang", dialog.toString());
							if(!TextUtils.isEmpty(customBuilder.getMessage())){
									// Names over 4 characters, names with other characters, or
									// names already used by an area keep the dialog open with a
									// toast; an empty name does nothing.
									if(customBuilder.getMessage().length()>4){
										JlkjToast.showToast(ct, "区域名不能超过4个字符",0);
									}else{
										Pattern p = Pattern.compile("^[a-zA-Z0-9\u4e00-\u9fa5]+$");
										Matcher m = p.matcher(customBuilder.getMessage());
										if(!m.matches()){
											JlkjToast.showToast(ct, "区域名称只能为字母,数字,中文",0);
										}else{
											//判断区域名字是否已经存在
											for(int i = 0;i<Declare.getAreasList().size();i++){
												if(customBuilder.getMessage().equals(Declare.getAreasList().get(i).getsName())){
													JlkjToast.showToast(ct, "该名称已经存在！", 0);
													return;
												}
											}
											// The new id is one more than the largest numeric
											// iAID. Example: ids "1", "3" and "2" give 4; with no
											// areas the id is 1. A non-numeric iAID would make
											// parseInt throw.
											int maxID =0;
											for(int i = 0;i<Declare.getAreasList().size();i++){
												if(Integer.parseInt(Declare.getAreasList().get(i).getiAID())>=maxID){
													maxID = Integer.parseInt(Declare.getAreasList().get(i).getiAID());
												}
											}
										areaType newArea = new areaType();
										newArea.setiAID(maxID+1+"");
										newArea.setsName(customBuilder.getMessage());
										newArea.setExt1("0");
										//添加到区域集合
										Declare.getAreasList().add(newArea);
										// Sends the new area as an "id,name" row to the gateway's
										// Areas table.
										getWayAccess.sendJson(sendFunction.Update_tableRow(actType.actTable_add, tableName.Areas, new String[] { newArea.getiAID() + "," + newArea.getsName() }));
										Log.i("tagzhang", "前Declare.getAreasList().size():"+Declare.getAreasList().size());
										initDatas();
										areaAdapter.notifyDataSetChanged();
										mHladapter.notifyDataSetChanged();
										pagerAdapter.notifyDataSetChanged();
										// After the jump to page 0, the listener is called again
										// so currentIAID matches currentPosition even when no page
										// change is reported.
										pager.setCurrentItem(0);
										tabs.notifyDataSetChanged();
										onPageChangeListener.onPageSelected(currentPosition);
										dialog.dismiss();
										}
									}
								}
							}
					}).setNegativeButton("返回",  new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			customBuilder.create().show();
			break;

		default:
			break;
		}

	}

	/**
	 * Builds a fresh add-device popup on every call and rebinds the shared popup fields, so the
	 * tv_cancel branch of onClick and onActivityResult act on the latest popup. The rows start
	 * with all unassigned devices until a system is chosen.
	 */
	private void showAddDivcePop2(final View parent, String iAID) {
			addDeviceView = View.inflate(ct, R.layout.adddevice, null);
			mCancel = (TextView) addDeviceView.findViewById(R.id.tv_cancel);
			mFinish = (TextView) addDeviceView.findViewById(R.id.tv_finish);
			mEd_deivcename = (EditText) addDeviceView.findViewById(R.id.ed_deivcename);
			mChoose_sys = (RadioGroup) addDeviceView.findViewById(R.id.choose_sys);
			mTl_device = (TableLayout) addDeviceView.findViewById(R.id.tl_device);
			mLights = (RadioButton) addDeviceView.findViewById(R.id.lights);
			mAppliance = (RadioButton) addDeviceView.findViewById(R.id.appliance);
			mSecurity = (RadioButton) addDeviceView.findViewById(R.id.security);
			newHmachineTypes = getNoAreasHmachineTypes();
			mSweep = (ImageView) addDeviceView.findViewById(R.id.sweep);
			addViewToTl();
			mSweep.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Request code 100 ties the scan result to onActivityResult, and the activity
					// receives the current area id as "iAid".
					Intent intent = new Intent(ct,ErcodeScanActivity.class);
					intent.putExtra("iAid", currentIAID);
					startActivityForResult(intent, 100);
					
				}
			});
		
			mChoose_sys.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Choosing a system drops any chosen row and refills the list from fresh
					// getNoAreasHmachineTypes calls. newHmachineTypes always holds a list built
					// here or by that method, so clearing it leaves Declare's data alone.
					checkedIndex =-1;
					newHmachineTypes.clear();
					switch (checkedId) {
					case R.id.lights:
						// A device that passes both tests is added once and shows as one row.
						for(hmachineType hmachine : getNoAreasHmachineTypes()){
							if(hmachine.getiSubType().equals("1")){
								newHmachineTypes.add(hmachine);
							} else if(hmachine.getsHType().equals("0012")||hmachine.getsHType().equals("0016")||hmachine.getsHType().equals("0015")||hmachine.getsHType().equals("0014")){
								newHmachineTypes.add(hmachine);
							}
						}
						break;
					case R.id.appliance:
						for(hmachineType hmachine:getNoAreasHmachineTypes()){
							// The appliance and security lists filter on iSubType "2" and "3"
							// only, with no type-based additions.
							if(hmachine.getiSubType().equals("2")){
								newHmachineTypes.add(hmachine);
							}
						}
						break;
					case R.id.security:
						for(hmachineType hmachine :getNoAreasHmachineTypes()){
							if(hmachine.getiSubType().equals("3")){
								newHmachineTypes.add(hmachine);
							}
						}
						break;

					default:
						break;
					}
					Log.i("tagzhang", "newHmachineTypes.size():" + newHmachineTypes.size());
					addViewToTl();
				}
			});
			mCancel.setOnClickListener(this);
			mFinish.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.i("tagzhang", "checkedIndex:" + checkedIndex);
					// Checks run in this order: empty name, allowed characters, at most 8
					// characters after trimming, a system chosen, a row chosen, and a name not
					// used by any device. Each failure shows a toast and keeps the popup open. A
					// nine-letter name passes the pattern and then fails on length.
					if (TextUtils.isEmpty(mEd_deivcename.getText().toString())) {
						JlkjToast.showToast(ct, "设备名称不能为空", 0);
						return;
					} else {
						Pattern p = Pattern.compile("^[a-zA-Z0-9\u4e00-\u9fa5]+$");
						Matcher m = p.matcher(mEd_deivcename.getText().toString());
						if (!m.matches()) {
							JlkjToast.showToast(ct, "设备名称只能为字母,数字,中文", 0);
							return;
						} else {
							if (mEd_deivcename.getText().toString().trim().length() > 8) {
								JlkjToast.showToast(ct, "设备名称不能超过8个字符", 0);
								return;
							} else if (!mLights.isChecked() && !mAppliance.isChecked()
									&& !mSecurity.isChecked()) {
								JlkjToast.showToast(ct, "系统未选择", 0);
								return;
							} else {
								if (checkedIndex == -1) {
									JlkjToast.showToast(ct, "请选择节点号", 0);
									return;
								} else {
									//判断设备名是否有相同的，
									for(hmachineType actType : Declare.getHmachinesList()){
										if(mEd_deivcename.getText().toString().equals(actType.getsMName())){
											JlkjToast.showToast(ct, "设备名已存在", 0);
											return ;
										}
									}
									
									// checkedIndex indexes newHmachineTypes, the same list the
									// rows were built from in addViewToTl.
									hmachineType item = newHmachineTypes.get(checkedIndex);
									if (item == null) {
										JlkjToast.showToast(ct, "请选择节点号", 0);
										return;
									}
									// Types 0014 to 0016 can enter the lights list by type alone,
									// so they get subtype "1" before the row is sent.
									if (mLights.isChecked()) {
										if ("0014".equals(item.getsHType())
												|| "0015".equals(item.getsHType())
												|| "0016".equals(item.getsHType())) {
											// msubType == 1：灯控；
											item.setiSubType("1");
										}
									}
									item.setsMName(mEd_deivcename.getText().toString());
									// The device moves from area "0" into the selected page's
									// area, which takes it out of later unassigned lists.
									item.setiAID(currentIAID);
									Log.i("tagzhang", "item.getsHCode():" + item.getsHCode());
									Log.i("tagzhang", "item.getsMName():" + item.getsMName());
									Log.i("tagzhang", "item.getiAID():" + item.getiAID());
									
									// Same replace-by-code step as in rename, so Declare holds the
									// edited item before it is sent.
									for (hmachineType hmachine : Declare
											.getHmachinesList()) {
										if (hmachine.getsHCode()
												.equals(item.getsHCode())) {
											Declare.getHmachinesList()
													.set(Declare.getHmachinesList()
															.lastIndexOf(hmachine),
															item);
										}
									}
									
									sendHmachine(item);
									initDatas();
									devicePopupWindow.dismiss();
									// The refresh steps mirror the rename path in the device swipe
									// menu, targeting the current page's list.
									deviceAdapter = new CommonAdapter(ct,
											datas.get(areaTypes.get(currentPosition)));
									getCurrentDeviceList().setAdapter(deviceAdapter);
									pagerAdapter.notifyDataSetChanged();
									tabs.notifyDataSetChanged();
									tabs.setTabsDisplay(currentPosition);
								}
							}
						}
					}
				}
			});
			// Full-screen, focusable popup that does not close on outside touches.
			devicePopupWindow = new PopupWindow(addDeviceView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);
			devicePopupWindow.setFocusable(true);
			devicePopupWindow.setOutsideTouchable(false);
			devicePopupWindow.setBackgroundDrawable(new BitmapDrawable());
			devicePopupWindow.setAnimationStyle(R.anim.slide_in_left);
		devicePopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		devicePopupWindow.update();
	}

	/** 把设备表的一行发给网关（增加或修改） */
	private void sendHmachine(hmachineType item) {
		// Always uses actTable_add. The row is one string of 16 comma-joined fields in fixed
		// order: sHCode, sMName, iSubType, sHType, iAID, iControl, iMTID, iLearn, iNO, sBrand,
		// sModel, sFCode, sDID, SdFID, Ext1, Ext2. A null field becomes the text "null" through
		// string concatenation.
		getWayAccess.sendJson(sendFunction.Update_tableRow(actType.actTable_add, tableName.Hmachines,
				new String[] { item.getsHCode() + "," + item.getsMName()
						+ "," + item.getiSubType() + ","
						+ item.getsHType() + "," + item.getiAID() + ","
						+ item.getiControl() + "," + item.getiMTID()
						+ "," + item.getiLearn() + "," + item.getiNO() + ","
						+ item.getsBrand()+ ","+item.getsModel()+","
						+ item.getsFCode()+ ","+item.getsDID()+","+item.getSdFID()+"," + item.getExt1() +","+item.getExt2()}));
	}

	/** Device list of the page at currentPosition; the last created one if that page is not found. */
	private SwipeMenuListView getCurrentDeviceList() {
		// Pages carry their position as an Integer tag set in instantiateItem; findViewWithTag
		// matches tags by equals, so the autoboxed currentPosition finds the page.
		View page = pager.findViewWithTag(currentPosition);
		return page != null ? (SwipeMenuListView) page.findViewById(R.id.list_devices) : mList_devices;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result for request 100 counts, whatever resultCode is. performClick on cancel clears
		// the name and closes the add-device popup through onClick.
		if(requestCode == 100){
			mCancel.performClick();
			initDatas();
			// Sends the last device of the current area's rebuilt list, in Declare's device order;
			// an empty list skips both sending and refreshing.
			List<hmachineType> list = datas.get(areaTypes.get(currentPosition));
			if(list.size()!=0){
				hmachineType item = list.get(list.size() - 1);
				
				System.out.println("on activity result:"+item.getsDID());
				
				sendHmachine(item);
				
				
				deviceAdapter = new CommonAdapter(ct, list);				
				getCurrentDeviceList().setAdapter(deviceAdapter);
				pagerAdapter.notifyDataSetChanged();
				tabs.notifyDataSetChanged();
				tabs.setTabsDisplay(currentPosition);
			}
			
		}
		
	}
	/**
	 * Rebuilds one row per device in newHmachineTypes and drops any previous choice. Each row's
	 * check box gets its row index as its view id, so the handlers find row i's box with
	 * findViewById(i), and checkedIndex serves as both row index and box id.
	 */
	private void addViewToTl() {
		mTl_device.removeAllViews();
		checkedIndex = -1;
		
		for(int i = 0;i<newHmachineTypes.size();i++){
			final hmachineType currentHmachineType = newHmachineTypes.get(i);
			final int position = i;
			View view = inflater.inflate(R.layout.node_listview_item, null);
			CheckBox radioButton = (CheckBox) view.findViewById(R.id.radioButton);
			TextView tv_node = (TextView) view.findViewById(R.id.node);
			TextView tv_type = (TextView) view.findViewById(R.id.type);
			tv_node.setText(currentHmachineType.getsHCode());
			// The type label comes from the machine-type map keyed by iMTID; a missing id, entry
			// or name leaves the label as inflated.
			String mTid = currentHmachineType.getiMTID();
			if(mTid != null){
				machinetypeType type = Declare.getMap_machinetype().get(mTid);
				if(type != null){
					String name = type.getsTName();
					if(name !=null){
						tv_type.setText(name);
					}
					
				}
			}
			radioButton.setFocusable(false);
			radioButton.setId(i);
			// Emulates single choice. Unchecking the old box fires this listener with false, which
			// sets checkedIndex to -1, so the assignment that records the new row must come after
			// it.
			radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						if (checkedIndex != -1) {
							int childId = checkedIndex;
							if (childId >= 0) {
								View item = mTl_device.getChildAt(childId);
								if (item != null) {
									CheckBox rb = (CheckBox) item
											.findViewById(checkedIndex);
									if (rb != null) {
										rb.setChecked(false);
									}
								}
							}
						}
						checkedIndex = buttonView.getId();
					} else {
						checkedIndex = -1;
					}
				}
			});
			// Tapping a row checks its box and unchecks all others. Example: with three rows and
			// row 0 chosen, tapping row 2 unchecks row 0's box (index becomes -1), checks row 2's
			// box (index becomes 2), and the final assignment keeps 2. Tapping the already chosen
			// row changes nothing.
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (checkedIndex != position) {
						for (int i = 0; i < mTl_device.getChildCount(); i++) {
							View item = mTl_device.getChildAt(i);
							if (item != null) {
								CheckBox rb = (CheckBox) item.findViewById(i);
								if (rb != null) {
									if (i != position) {
										rb.setChecked(false);
									} else {
										rb.setChecked(true);
									}
								}
							}
						}
						checkedIndex = position;
					}
				}
			});
			mTl_device.addView(view);
		}
	}
	private void showAddDivcePop(final View parent, String iAID) {
			addDeviceView = View.inflate(ct, R.layout.adddevice, null);
			mCancel = (TextView) addDeviceView.findViewById(R.id.tv_cancel);
			mFinish = (TextView) addDeviceView.findViewById(R.id.tv_finish);
			mEd_deivcename = (EditText) addDeviceView.findViewById(R.id.ed_deivcename);
			mChoose_sys = (RadioGroup) addDeviceView.findViewById(R.id.choose_sys);
			mLights = (RadioButton) addDeviceView.findViewById(R.id.lights);
			mAppliance = (RadioButton) addDeviceView.findViewById(R.id.appliance);
			mSecurity = (RadioButton) addDeviceView.findViewById(R.id.security);
			mNodeListViewadapter = new NodeListViewAdapter(ct, node_listView, getNoAreasHmachineTypes());
			node_listView.setAdapter(mNodeListViewadapter);
			Utils.setListViewHeight(node_listView);
			
			node_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					ListView lv = (ListView) parent;
					if (checkedIndex != position) {
						for (int i = 0; i < mNodeListViewadapter.getCount(); i++) {
							View item = lv.getChildAt(i);
							if (item != null) {
								CheckBox rb = (CheckBox) item.findViewById(i);
								if (rb != null) {
									if (i != position) {
										rb.setChecked(false);
									} else {
										rb.setChecked(true);
									}
								}
							}
						}
						checkedIndex = position;
					}
				}
			});
			mChoose_sys.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					checkedIndex =-1;
					newHmachineTypes.clear();
					switch (checkedId) {
					case R.id.lights:
						for(hmachineType hmachine : getNoAreasHmachineTypes()){
							if(hmachine.getiSubType().equals("1")){
								newHmachineTypes.add(hmachine);
							}
							if(hmachine.getsHType().equals("0012")||hmachine.getsHType().equals("0016")||hmachine.getsHType().equals("0015")||hmachine.getsHType().equals("0014")){
								newHmachineTypes.add(hmachine);
							}
						}
						break;
					case R.id.appliance:
						for(hmachineType hmachine:getNoAreasHmachineTypes()){
							if(hmachine.getiSubType().equals("2")){
								newHmachineTypes.add(hmachine);
							}
						}
						break;
					case R.id.security:
						for(hmachineType hmachine :getNoAreasHmachineTypes()){
							if(hmachine.getiSubType().equals("3")){
								newHmachineTypes.add(hmachine);
							}
						}
						break;

					default:
						break;
					}
					Log.i("tagzhang", "newHmachineTypes.size():" + newHmachineTypes.size());
					mNodeListViewadapter.hmachineTypes.clear();
					mNodeListViewadapter.hmachineTypes.addAll(newHmachineTypes);
					mNodeListViewadapter.notifyDataSetChanged();
				}
			});
			mCancel.setOnClickListener(this);
			mFinish.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.i("tagzhang", "checkedIndex:" + checkedIndex);
					if (TextUtils.isEmpty(mEd_deivcename.getText().toString())) {
						JlkjToast.showToast(ct, "设备名称不能为空", 0);
						return;
					} else {
						Pattern p = Pattern.compile("^[a-zA-Z0-9\u4e00-\u9fa5]+$");
						Matcher m = p.matcher(mEd_deivcename.getText().toString());
						if (!m.matches()) {
							JlkjToast.showToast(ct, "设备名称只能为字母,数字,中文", 0);
							return;
						} else {
							if (mEd_deivcename.getText().toString().trim().length() > 8) {
								JlkjToast.showToast(ct, "设备名称不能超过8个字符", 0);
								return;
							} else if (!mLights.isChecked() && !mAppliance.isChecked()
									&& !mSecurity.isChecked()) {
								JlkjToast.showToast(ct, "系统未选择", 0);
								return;
							} else {
								if (mNodeListViewadapter.checkedIndex == -1) {
									JlkjToast.showToast(ct, "请选择节点号", 0);
									return;
								} else {
									//判断设备名是否有相同的，
									for(hmachineType actType : Declare.getHmachinesList()){
										if(mEd_deivcename.getText().toString().equals(actType.getsMName())){
											JlkjToast.showToast(ct, "设备名已存在", 0);
											return ;
										}
									}
									
									hmachineType item = mNodeListViewadapter.getItem(mNodeListViewadapter.checkedIndex);
									if (item == null) {
										JlkjToast.showToast(ct, "请选择节点号", 0);
										return;
									}
									if (mLights.isChecked()) {
										if ("0014".equals(item.getsHType())
												|| "0015".equals(item.getsHType())
												|| "0016".equals(item.getsHType())) {
											// msubType == 1：灯控；
											item.setiSubType("1");
										}
									}
									item.setsMName(mEd_deivcename.getText().toString());
									item.setiAID(currentIAID);
									Log.i("tagzhang", "item.getsHCode():" + item.getsHCode());
									Log.i("tagzhang", "item.getsMName():" + item.getsMName());
									Log.i("tagzhang", "item.getiAID():" + item.getiAID());
									
									for (hmachineType hmachine : Declare
											.getHmachinesList()) {
										if (hmachine.getsHCode()
												.equals(item.getsHCode())) {
											Declare.getHmachinesList()
													.set(Declare.getHmachinesList()
															.lastIndexOf(hmachine),
															item);
										}
									}
									
									initDatas();
									devicePopupWindow.dismiss();
									deviceAdapter = new CommonAdapter(ct,
											datas.get(areaTypes.get(currentPosition)));
									mList_devices.setAdapter(deviceAdapter);
									pagerAdapter.notifyDataSetChanged();
									tabs.notifyDataSetChanged();
									tabs.setTabsDisplay(currentPosition);
									mNodeListViewadapter.notifyDataSetChanged();
								}
							}
						}
					}
				}
			});
			devicePopupWindow = new PopupWindow(addDeviceView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);
			devicePopupWindow.setFocusable(true);
			devicePopupWindow.setOutsideTouchable(false);
			devicePopupWindow.setBackgroundDrawable(new BitmapDrawable());
			devicePopupWindow.setAnimationStyle(R.anim.slide_in_left);
		devicePopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		devicePopupWindow.update();
	}

	/**
	 * Same search as getHmachineTypeByType, but a null or empty type returns null instead of being
	 * compared.
	 */
	public machinetypeType getMachinetypeType(String sHType) {
		machinetypeType machinetype = null;
		if (!TextUtils.isEmpty(sHType)) {
			for (machinetypeType type : Declare.machinetypeList) {
				if (sHType.equals(type.getsHType())) {
					machinetype = type;
					break;
				}
			}
		}
		return machinetype;
	}

	/**
	 * Builds the area popup once and reuses it; later calls only show it again and reattach the
	 * button listeners. The swipe menu's item order, modify then delete, gives the indexes 0 and 1
	 * that onMenuItemClick handles.
	 */
	private void showPop(View parent) {
		if (popupWindow == null) {
			popView = ((LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.fragment_setting_pop, null);
			mAddArea = (ImageButton) popView.findViewById(R.id.addarea);
			mClosePop = (ImageButton) popView.findViewById(R.id.closepop);
			mTv_noarea = (TextView) popView.findViewById(R.id.tv_noarea);

			// 获取自定义的滑动布局listView
			mSwipeMenuListView = (SwipeMenuListView) popView
					.findViewById(R.id.swipemenulistview);
			if (areaNames != null) {
				setSwipeListViewAdapter();
			}

			// create a menu creator
			SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
				@Override
				public void create(SwipeMenu menu) {
					// create "modify" item
					SwipeMenuItem modifyMenuItem = new SwipeMenuItem(
							getActivity().getApplicationContext());

					// set item width
					modifyMenuItem
							.setWidth(Utils.dp2px(ct, 120));
					// set item title
					modifyMenuItem.setTitle("修改名称");
					// set item title_name fontsize
					modifyMenuItem.setTitleSize(18);
					// set item title_name font color
					modifyMenuItem.setTitleColor(Color.WHITE);
					modifyMenuItem.setBackground(R.color.light_gray);
					// create "delete" item
					SwipeMenuItem deleteMenuItem = new SwipeMenuItem(
							getActivity().getApplicationContext());
					// set item width
					deleteMenuItem
							.setWidth(Utils.dp2px(ct, 90));
					// set item title
					deleteMenuItem.setTitle("删除");
					// set item title_name fontsize
					deleteMenuItem.setTitleSize(18);
					// set item title_name font color
					deleteMenuItem.setTitleColor(Color.WHITE);
					deleteMenuItem.setBackground(R.color.light_red);
					// add to menu
					menu.addMenuItem(modifyMenuItem);
					menu.addMenuItem(deleteMenuItem);

				}
			};
			// set creator
			mSwipeMenuListView.setMenuCreator(menuCreator);
			// The fragment itself handles this list's menu, through onMenuItemClick.
			mSwipeMenuListView.setOnMenuItemClickListener(this);
			mHlistView = (HorizontalListView) popView
					.findViewById(R.id.hlistview);
			mHladapter = new HlistViewAdapter();
			mHlistView.setAdapter(mHladapter);
			popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);
		}
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		// The background and both button listeners are applied on every show, whether or not the
		// popup was just built.
		popupWindow.setBackgroundDrawable(getActivity().getResources()
				.getDrawable(R.color.tran_bg));
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		popupWindow.update();
		mAddArea.setOnClickListener(this);
		mClosePop.setOnClickListener(this);
	}
	/**
	 * Runs once, when the popup is first built; this adapter then lives as long as the popup.
	 */
	private void setSwipeListViewAdapter() {
		this.areaAdapter = new AreaAdapter(ct);
		this.mSwipeMenuListView.setAdapter(areaAdapter);
	}
	/**
	 * Handles the area list's swipe menu: 0 renames the area at position, 1 asks the gateway to
	 * delete it.
	 */
	@Override
	public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
		switch (index) {
		case 0:
			final CustomEditDialog.Builder customBuilder = new CustomEditDialog.Builder(ct);
			customBuilder
					.setTitle("区域名称")
					.setMessage(getAreaName(position))
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(!TextUtils.isEmpty(customBuilder.getMessage())){
									// Rename rules: not empty, at most 4 characters, allowed
									// characters only; an unchanged name just closes the dialog
									// without sending.
									if(customBuilder.getMessage().length()>4){
										JlkjToast.showToast(ct, "区域名不能超过4个字符", 0);
									}else if(areaAdapter.getItem(position).getsName().equals(customBuilder.getMessage())){
										dialog.dismiss();
									}else{
										Pattern p = Pattern.compile("^[a-zA-Z0-9\u4e00-\u9fa5]+$");
										Matcher m = p.matcher(customBuilder.getMessage());
										if(!m.matches()){
											JlkjToast.showToast(ct, "区域名称只能为字母,数字,中文", 0);
										}else{
											// The name is changed in Declare by row index and sent
											// as an "id,name" row with actTable_add, the same
											// action used when adding an area.
											Declare.getAreasList().get(position).setsName(customBuilder.getMessage());
											getWayAccess.sendJson(sendFunction.Update_tableRow(actType.actTable_add, tableName.Areas, new String[] { Declare.getAreasList().get(position).getiAID() + "," + customBuilder.getMessage() }));
											initDatas();
											areaAdapter.notifyDataSetChanged();
											mHladapter.notifyDataSetChanged();
											pagerAdapter.notifyDataSetChanged();
											tabs.notifyDataSetChanged();
											tabs.setTabsDisplay(currentPosition);
											dialog.dismiss();
										}
									}
								}
							}
					}).setNegativeButton("返回",  new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Utils.closeInputMethods(getActivity());
							dialog.dismiss();
						}
					});
			customBuilder.create().show();
			break;
		case 1:
			CustomDialog.Builder builder1 = new CustomDialog.Builder(ct);
			builder1.setMessage("提示\n是否删除区域?");
			builder1.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Only the delete request is sent. Local lists stay as they are until the
					// receiver handles a delete result broadcast and rebuilds the pager.
					getWayAccess.sendJson(sendFunction.Update_tableRow(actType.actTable_delete, tableName.Areas, new String[] { areaTypes.get(position).getiAID() }));
					dialog.dismiss();

				}
			});
			builder1.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			CustomDialog dialog2 = builder1.create();
			dialog2.show();

			break;
		}
		// false : close the menu; true : not close the menu

		return false;
	}

	// 左侧我的区域右滑的适配器
	public class AreaAdapter extends BaseAdapter {
		private Context context;

		public AreaAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// Reads the areaTypes field on each call, so a list replaced by initDatas shows up
			// after notifyDataSetChanged.
			return areaTypes.size();
		}

		@Override
		public areaType getItem(int position) {
			return areaTypes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse the holder stored in the tag; the icon and the second text are
			// hidden on every row.
			AreaViewHolder viewHolder = new AreaViewHolder();
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.listview_item,
						null);
				viewHolder.textView = (TextView) convertView
						.findViewById(R.id.textitem);
				viewHolder.view = (TextView) convertView.findViewById(R.id.tv);
				View video = convertView.findViewById(R.id.icondetail);
				video.setVisibility(View.GONE);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (AreaViewHolder) convertView.getTag();
			}
			viewHolder.textView.setText(areaTypes.get(position).getsName());

			viewHolder.view.setVisibility(View.GONE);

			return convertView;
		}
	}

	class AreaViewHolder {

		public TextView textView;

		public TextView view;
	}

	/**
	 * Lists device names for one area. The list reference is stored as given, so it is the same
	 * list object held in datas.
	 */
	public class CommonAdapter extends BaseAdapter {
		private Context context;
		private List<hmachineType> listItems;

		public CommonAdapter(Context context, List<hmachineType> listItems) {

			this.context = context;
			this.listItems = listItems;

		}

		public List<hmachineType> getListItems() {
			return listItems;
		}

		@Override
		public int getCount() {
			// Shows or hides the no-device view and the line on the views bound by the most recent
			// instantiateItem call; a null list returns 0 and leaves them alone.
			if (listItems != null) {
				if (listItems.size() > 0) {
					mFl_nodevice.setVisibility(View.GONE);
					line.setVisibility(View.GONE);
				} else {
					mFl_nodevice.setVisibility(View.VISIBLE);
				}
				return listItems.size();
			}
			return 0;
		}

		@Override
		public hmachineType getItem(int position) {
			return listItems.get(position);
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
				convertView = View.inflate(context, R.layout.listview_item,
						null);

				holder.text = (TextView) convertView
						.findViewById(R.id.textitem);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.icondetail);
				holder.line = convertView.findViewById(R.id.line);
				holder.tv = (TextView) convertView.findViewById(R.id.tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Only the device name is shown; the icon and second text are hidden for every row,
			// recycled or new.
			holder.tv.setVisibility(View.GONE);
			holder.icon.setVisibility(View.GONE);
			holder.text.setText(listItems.get(position).getsMName());

			return convertView;
		}

	}

	class ViewHolder {

		ImageView icon;

		View line;

		TextView text;

		TextView tv;

	}

	/**
	 * HorizontalListView适配器
	 * 
	 */
	class HlistViewAdapter extends BaseAdapter {

		public HlistViewAdapter() {
		}

		/**
		 * Uses the popup's no-area label, so this adapter needs showPop to have bound mTv_noarea;
		 * the label shows only when there are no areas.
		 */
		@Override
		public int getCount() {
			if (areaTypes.size() == 0) {
				mTv_noarea.setVisibility(View.VISIBLE);
			} else {
				mTv_noarea.setVisibility(View.GONE);
			}
			return areaTypes.size();
		}

		@Override
		public Object getItem(int position) {
			// Items are just positions; getView reads the name from areaTypes.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds a new TextView on every call and ignores convertView; each one shows an area
			// name above a bottom line drawable.
			TextView textView = new TextView(ct);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.WRAP_CONTENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(params);
			textView.setTextColor(getResources().getColor(R.color.text_black));
			textView.setTextSize(20);
			textView.setPadding(20, 12, 20, 12);
			textView.setGravity(Gravity.CENTER);
			textView.setText(areaTypes.get(position).getsName());
			textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.line);
			return textView;
		}
	}
	/**
	 * One page per entry of areaTypes, and the page titles feed the tab strip.
	 */
	class MyPagerAdapter extends PagerAdapter {
		@Override
		public CharSequence getPageTitle(int position) {
			return areaTypes.get(position).getsName();
		}

		@Override
		public int getCount() {
			// Also shows the screen's no-area label whenever the pager asks for the count and
			// finds no areas.
			if (areaTypes.size() > 0) {
				mTv_noarea_init.setVisibility(View.GONE);
			} else {
				mTv_noarea_init.setVisibility(View.VISIBLE);
			}
			Log.i("tagzhang", "MyPagerAdapter----------areaTypes.size():" + areaTypes.size());
			return areaTypes.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself, so identity is the match.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((MyViewPager) container).removeView((View) object);

		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Each new page rebinds the shared page fields, so mFl_nodevice, mAdddeivces,
			// mList_devices and line always refer to the last page created.
			View view = View
					.inflate(ct,
							R.layout.fragment_setting_initialize_viewpaper_item,
							null);
			mFl_nodevice = view.findViewById(R.id.fl_nodevice);
			mAdddeivces = (ImageButton) view.findViewById(R.id.adddeivces);
			mList_devices = (SwipeMenuListView) view.findViewById(R.id.list_devices);
			line = view.findViewById(R.id.line);
			// The Integer tag lets getCurrentDeviceList find this page by its position.
			view.setTag(position);
			
			mAdddeivces.setOnClickListener(InitializeFragment.this);
			// The adapter wraps the area's list from datas, looked up through the areaTypes entry
			// at this page's position.
			deviceAdapter = new CommonAdapter(ct, datas.get(areaTypes.get(position)));
			mList_devices.setAdapter(deviceAdapter);

			mList_devices.setViewPager(pager);

			// create a menu creator
			SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
				@Override
				public void create(SwipeMenu menu) {
					// create "modify" item
					SwipeMenuItem modifyMenuItem = new SwipeMenuItem(
							getActivity().getApplicationContext());

					// set item width
					modifyMenuItem
							.setWidth(Utils.dp2px(ct, 120));
					// set item title
					modifyMenuItem.setTitle("修改名称");
					// set item title_name fontsize
					modifyMenuItem.setTitleSize(18);
					// set item title_name font color
					modifyMenuItem.setTitleColor(Color.WHITE);
					modifyMenuItem.setBackground(R.color.light_gray);
					// create "delete" item
					SwipeMenuItem deleteMenuItem = new SwipeMenuItem(
							getActivity().getApplicationContext());
					// set item width
					deleteMenuItem
							.setWidth(Utils.dp2px(ct, 90));
					// set item title
					deleteMenuItem.setTitle("删除");
					// set item title_name fontsize
					deleteMenuItem.setTitleSize(18);
					// set item title_name font color
					deleteMenuItem.setTitleColor(Color.WHITE);
					deleteMenuItem.setBackground(R.color.light_red);
					// add to menu
					menu.addMenuItem(modifyMenuItem);
					menu.addMenuItem(deleteMenuItem);

				}
			};
			// Item order, modify then delete, gives the indexes 0 and 1 that
			// onMenuItemClickListener handles.
			mList_devices.setMenuCreator(menuCreator);
			mList_devices.setOnMenuItemClickListener(onMenuItemClickListener);

			// Every created page is kept in pagers and added to the pager container before it is
			// returned.
			pagers.add(view);
			pager.addView(view);
			return view;
		}
	}


}
