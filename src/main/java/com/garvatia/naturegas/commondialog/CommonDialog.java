/*
 * Builds a dialog in the Dialog style from the commondialog layout. Builder collects a title and
 * an optional content view. create inflates the layout, sets the title and hides the message and
 * both buttons. It then swaps the given view into the content container.
 */
package com.garvatia.naturegas.commondialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvatia.naturegas.R;

/**
 * 通用对话框：标题加自定义内容
 */
public class CommonDialog extends Dialog {

	public CommonDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private View contentView;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public CommonDialog create() {
			// Each create call builds a new dialog and inflates a new layout, so one Builder can
			// produce several dialogs.
			CommonDialog dialog = new CommonDialog(context, R.style.Dialog);
			View layout = View.inflate(context, R.layout.commondialog, null);
			((TextView) layout.findViewById(R.id.title)).setText(title);
			// 只有标题和内容，没有输入框和按钮
			layout.findViewById(R.id.message).setVisibility(View.GONE);
			layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
			layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
			// With no content view, whatever the layout already holds in its content area stays.
			if (contentView != null) {
				LinearLayout content = (LinearLayout) layout.findViewById(R.id.content);
				// Clears the layout's own children first, so only the given view is shown; a view
				// that already has a parent makes addView throw IllegalStateException.
				content.removeAllViews();
				content.addView(contentView, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
