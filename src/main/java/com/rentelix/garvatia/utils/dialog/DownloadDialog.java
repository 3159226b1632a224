/*
 * Builds a modal upgrade prompt from a message and two button labels, each with an optional click
 * callback. The Builder setters only store values and return the builder so calls can be chained.
 * create() inflates R.layout.downloaddialog, copies the stored values into it, and wires each
 * button to forward its click with the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE. Values set
 * after create() do not reach a dialog that is already built.
 */
package com.rentelix.garvatia.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvatia.naturegas.R;

/**
 * 版本升级提示框
 */
public class DownloadDialog extends Dialog {

	/**
	 * theme is passed straight to Dialog; create() always supplies R.style.Dialog.
	 */
	public DownloadDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = text;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = text;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public DownloadDialog create() {
			// Final so the click listeners below can hand this dialog to the caller's listener. A
			// press alone never closes the dialog, so the listener must dismiss it.
			final DownloadDialog dialog = new DownloadDialog(context, R.style.Dialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.downloaddialog, null);
			((TextView) layout.findViewById(R.id.message)).setText(message);
			Button positive = (Button) layout.findViewById(R.id.positiveButton);
			positive.setText(positiveButtonText);
			positive.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// A button whose listener was never set still shows its text but does nothing
					// when tapped.
					if (positiveButtonClickListener != null) {
						positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					}
				}
			});
			Button negative = (Button) layout.findViewById(R.id.negativeButton);
			negative.setText(negativeButtonText);
			negative.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (negativeButtonClickListener != null) {
						negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					}
				}
			});
			dialog.setContentView(layout);
			// Taps outside the dialog do not close it; only a button handler or the back key can.
			dialog.setCanceledOnTouchOutside(false);
			return dialog;
		}
	}
}
