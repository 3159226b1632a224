/*
 * Feeds a list view from one of two record lists, chosen by the isCallPoliceLog flag passed to the
 * constructor: alarm records (CallPolice) or operation records (OperationLog). getCount, getItem
 * and getView read only the chosen list, so the other one may be left null. Each row shows the
 * record's time and a detail sentence naming the device. The device name is looked up by serial
 * number in the shared Constant.homeMachinesList.
 */
package com.garvatia.naturegas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvatia.naturegas.R;
import com.garvatia.naturegas.bean.CallPolice;
import com.garvatia.naturegas.bean.OperationLog;
import com.garvatia.naturegas.util.Constant;

import java.util.List;

public class CallPoliceLogAdapter extends BaseAdapter {
	private Context context;
	private List<CallPolice> list;
	private boolean isCallPoliceLog = true;//true--报警记录  false--设备操作记录
	private List<OperationLog> logList;
	public CallPoliceLogAdapter(Context context, List<CallPolice> list,List<OperationLog> logList,boolean isCallPoliceLog) {
		this.context = context;
		this.list = list;
		this.isCallPoliceLog = isCallPoliceLog;
		this.logList = logList;
	}
	public void setLogList(List<OperationLog> logList) {
		this.logList = logList;
	}
	public List<CallPolice> getList() {
		return list;
	}
	public void setList(List<CallPolice> list) {
		this.list = list;
	}
	@Override
	public int getCount() {
		// The row count comes from whichever list the mode selects, so an empty list gives no
		// rows.
		return isCallPoliceLog ? list.size(): logList.size();
	}

	@Override
	public Object getItem(int position) {
		return isCallPoliceLog ? list.get(position) : logList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Inflates the row layout only when no recycled view is passed in. The holder then caches
		// both TextViews in the view's tag, so reused rows skip findViewById.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.nature_gas_log_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.log_tv_time);
			viewHolder.tv_detail = (TextView) convertView.findViewById(R.id.log_tv_detail);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (isCallPoliceLog) {
			CallPolice bean = list.get(position);
			viewHolder.tv_time.setText(bean.getsCTime());
			// The alarm text reads roughly "detected device <name> concentration over limit, keep
			// the air flowing". An unmatched serial number leaves the name empty.
			String detail = "检测到设备:" + getMachineName(bean)+"浓度超标,请注意空气流通";
			viewHolder.tv_detail.setText(detail);
		}else {
			OperationLog bean = logList.get(position);
			viewHolder.tv_time.setText(bean.getsCTime());
			// Operation text joins the device name with the record's operation content. A null
			// content is concatenated as the text "null".
			String detail = "设备:" + getMachineName(bean)+",操作："+bean.getsOperatingContent();
			viewHolder.tv_detail.setText(detail);
		}

		return convertView;
	}
	/**
	 * Scans every machine and keeps the name of the last one whose serial number equals the
	 * record's, so with duplicates the later entry wins. Returns "" when nothing matches. The
	 * record's sSN must be non-null because equals is called on it.
	 */
	private String getMachineName(OperationLog bean){
		String name = "";
		for (int i = 0; i < Constant.homeMachinesList.size(); i++) {
			if (bean.getsSN().equals(Constant.homeMachinesList.get(i).getsSN())) {
				name = Constant.homeMachinesList.get(i).getsMName();
			}
		}
		return name;
	}
	/**
	 * Same lookup as the OperationLog overload, applied to alarm records.
	 */
	private String getMachineName(CallPolice bean){
		String name = "";
		for (int i = 0; i < Constant.homeMachinesList.size(); i++) {
			if (bean.getsSN().equals(Constant.homeMachinesList.get(i).getsSN())) {
				name = Constant.homeMachinesList.get(i).getsMName();
			}
		}
		return name;
	}
	/**
	 * Per-row cache of the time and detail TextViews, stored as the row view's tag.
	 */
	private class ViewHolder {
		public TextView tv_time, tv_detail;
	}

}
