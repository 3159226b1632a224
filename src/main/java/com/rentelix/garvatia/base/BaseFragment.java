/*
 * Supplies the shared lifecycle for the app's fragments. onCreate builds the context, SendFunction
 * and GetWayAccess, and onCreateView hands the inflater to initView. onActivityCreated then calls
 * initData, so subclasses can use those helpers and their views when initData runs. A broadcast
 * receiver is registered only when a subclass sets receiveBroadCast and calls initBroadCast, and
 * onDestroy unregisters it. IAID is static, so it is shared by every fragment instance.
 */
package com.rentelix.garvatia.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rentelix.garvatia.ConstantValue;
import com.rentelix.garvatia.interf.OnChangeMenuListener;
import com.rentelix.garvatia.widget.LoadingDialog;
import com.rentelix.net.communication.GetWayAccess;
import com.rentelix.net.sendJson.SendFunction;
import com.rentelix.net.table.hmachineType;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BaseFragment extends Fragment {

	private View view;
	public BroadcastReceiver receiveBroadCast;
	public GetWayAccess getWayAccess;
	public SendFunction sendFunction;
	public Context ct;
	public LayoutInflater inflater;
	public int intType;
	public String message;
	private static String IAID = "-1";
	public static final int MAX_COUNT = 8;
	private LoadingDialog loadingDialog;
	public OnChangeMenuListener mListener;
    public  OnMenuOpenListener menuOpenListener;
	
    
	public void setIAID(String iaid){
		BaseFragment.IAID = iaid;
	}
	public String getIAID(){
		return BaseFragment.IAID;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// initData runs before the superclass callback and after initView has already built the
		// view.
		initData(savedInstanceState);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initResources();// 初始化Resource信息
	}
	
	//初始化Resource信息
	private void initResources() {
		ct = getActivity();
		sendFunction = new SendFunction();
		getWayAccess = new GetWayAccess(ct);
	}
	
	/**
	 * Set receiveBroadCast first, because a null receiver is not registered. Once it is set, this
	 * call is required: onDestroy unregisters any non-null receiver, and Android throws for a
	 * receiver that was never registered.
	 */
	public void initBroadCast(){
		registBroadCast();
	}
	private void registBroadCast() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ConstantValue.sBroadCastflag);
		if(receiveBroadCast != null){
			ct.registerReceiver(receiveBroadCast, myIntentFilter);
		}
	}
	
	private void unRegisterReceiver() {
		if(receiveBroadCast != null){
			ct.unregisterReceiver(receiveBroadCast);
		}
	}
		
	@Override
	public void onDestroy() {
		super.onDestroy();
		unRegisterReceiver();
		try {  
            // Clears the support Fragment's private child manager field; if that field is absent
            // or cannot be accessed, destroying any subclass throws a RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");  
            childFragmentManager.setAccessible(true);  
            childFragmentManager.set(this, null);  
        } catch (NoSuchFieldException e) {  
            throw new RuntimeException(e);  
        } catch (IllegalAccessException e) {  
            throw new RuntimeException(e);  
        }  
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = initView(inflater);
		this.inflater = inflater;
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
			try {
				// Each listener is kept only if the activity implements it and stays null
				// otherwise, so callers must check it before use.
				if(activity instanceof OnChangeMenuListener)
				{
					mListener = (OnChangeMenuListener) activity;
				}
				if(activity instanceof OnMenuOpenListener){
					menuOpenListener = (OnMenuOpenListener) activity;
				}
	        } catch (ClassCastException e) {
	            throw new ClassCastException(activity.toString()
	                    + " must implement OnFragmentListener");
	        }
		
	}

	/**初始化数据
	 * @param savedInstanceState
	 */
	public abstract void initData(Bundle savedInstanceState);

	
	
	/**初始化控件
	 */
	public abstract View initView(LayoutInflater inflater);
	
	public void notifyChange(){}
	public void resumePager(boolean isSwitchTab){}
    public void pausePager(){}

	public interface OnMenuOpenListener {
		void onMenuOpen();
	}
    
	public void showLoading(boolean isShow) {
		// Created lazily with ct, so onCreate must have run first; any failure to show or dismiss
		// is only logged.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(ct, "正在加载......");
		}
		try {
			if (isShow) {
				loadingDialog.show();
			} else {
				loadingDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 将Map中的hmachineType数据转换为List
	 * @param machines
	 * @return
	 */
	public List<hmachineType> getAllData(Map<String, hmachineType> machines){
		// Values come out in the map's iteration order; an empty map gives an empty list.
		List<hmachineType> allData = new ArrayList<>(); 
		for (Map.Entry<String, hmachineType> entry : machines.entrySet()) {
			hmachineType currentHmachine = entry.getValue();
			allData.add(currentHmachine);
		}
		return allData;
	}
	

	
	public void backPress(){
		// popBackStack is asynchronous, so the pop happens after this returns.
		getFragmentManager().popBackStack();
	}

}
