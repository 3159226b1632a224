/*
 * Builds CustomDialog prompts with a fixed title: an exit question with confirm and cancel, and a
 * message box with one OK button. Each listener dismisses the dialog itself, since CustomDialog's
 * buttons only forward clicks.
 */
package com.rentelix.garvatia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.renririo.App;
import com.rentelix.garvatia.utils.dialog.CustomDialog;

/**
 * 提示信息管理
 */
public class PromptManager {

	/**
	 * 退出系统提示，确定后关闭所有界面
	 */
	public static void showExitSystem(Activity context) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("是否退出应用？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Confirming dismisses first and then calls App.getApp().exit(); cancelling only
				// dismisses.
				App.getApp().exit();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 提示框，只有一个确定按钮
	 */
	public static void showTipDialog(Context context, String msg) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage(msg);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
