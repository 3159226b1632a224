/*
 * Reuses CallPoliceLogAdapter, passing null as its second argument, the operation logs as its
 * third and false as its flag.
 */
package com.garvatia.naturegas.adapter;

import android.content.Context;

import com.garvatia.naturegas.bean.OperationLog;

import java.util.List;

/**
 * 设备操作记录：即CallPoliceLogAdapter的操作记录模式
 */
public class OperateLogAdapter extends CallPoliceLogAdapter {

	public OperateLogAdapter(Context context, List<OperationLog> logList) {
		super(context, null, logList, false);
	}
}
