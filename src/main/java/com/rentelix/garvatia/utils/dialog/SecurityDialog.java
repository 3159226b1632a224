/*
 * Builds a settings dialog with an open/close radio pair, phone, message and mail check boxes,
 * optional extra content and two buttons. Each state setter stores its value in a field and, once
 * create() has bound the widget fields, also pushes it to the live widget. Each getter reads the
 * live widget when there is one and the stored field otherwise. The caller can therefore set state
 * before or after create() and read the user's choices back through the same Builder. create()
 * copies all stored state onto fresh widgets, and bind() hides any button whose text was never
 * set.
 */
package com.rentelix.garvatia.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garvatia.naturegas.R;

/**
 * 安防关联设置框：关联状态（1 开，2 关，0 未选）和电话、短信、邮件三种通知方式。
 * setPhone、setMessage、setMail 使对应的通知方式可选。
 */
public class SecurityDialog extends Dialog {

	public SecurityDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private View contentView;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		/**
		 * create() checks rbOpen only for 1 and rbClose only for 2, so any other value leaves both
		 * radios unchecked.
		 */
		private int status = 0;
		private boolean statusEnable = true;
		/**
		 * The enable flags default to false, so each check box stays disabled until setPhone,
		 * setMessage or setMail is called. The status radios instead start enabled.
		 */
		private boolean phoneEnable, messageEnable, mailEnable;
		private boolean phoneStatus, messageStatus, mailStatus;
		/**
		 * These stay null until create(), and the setters and getters treat a non-null widget as
		 * the sign that the dialog has been built.
		 */
		private RadioButton rbOpen, rbClose;
		private CheckBox cbPhone, cbMessage, cbMail;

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

		/**
		 * After create() both radios are updated together; for example, setStatus(2) unchecks open
		 * and checks close.
		 */
		public void setStatus(int status) {
			this.status = status;
			if (rbOpen != null) {
				rbOpen.setChecked(status == 1);
				rbClose.setChecked(status == 2);
			}
		}

		public int getStatus() {
			if (rbOpen != null) {
				// Reads the widgets, so the result reflects the user's taps: open checked gives 1,
				// close checked gives 2, and neither gives 0.
				return rbOpen.isChecked() ? 1 : (rbClose.isChecked() ? 2 : 0);
			}
			return status;
		}

		/**
		 * Nothing here turns the radios back on once they are disabled.
		 */
		public void setStatusUnenable() {
			statusEnable = false;
			if (rbOpen != null) {
				rbOpen.setEnabled(false);
				rbClose.setEnabled(false);
			}
		}

		public void setPhone() {
			phoneEnable = true;
			if (cbPhone != null) {
				cbPhone.setEnabled(true);
			}
		}

		public void setMessage() {
			messageEnable = true;
			if (cbMessage != null) {
				cbMessage.setEnabled(true);
			}
		}

		public void setMail() {
			mailEnable = true;
			if (cbMail != null) {
				cbMail.setEnabled(true);
			}
		}

		/**
		 * Only the checked state changes; whether the box can be tapped still depends on the
		 * matching enable call.
		 */
		public void setPhoneStatus(boolean checked) {
			phoneStatus = checked;
			if (cbPhone != null) {
				cbPhone.setChecked(checked);
			}
		}

		public void setMessageStatus(boolean checked) {
			messageStatus = checked;
			if (cbMessage != null) {
				cbMessage.setChecked(checked);
			}
		}

		public void setMailStatus(boolean checked) {
			mailStatus = checked;
			if (cbMail != null) {
				cbMail.setChecked(checked);
			}
		}

		/**
		 * After create() these return what the user ticked, not the value last passed to the
		 * setters.
		 */
		public boolean getPhoneStatus() {
			return cbPhone != null ? cbPhone.isChecked() : phoneStatus;
		}

		public boolean getMessageStatus() {
			return cbMessage != null ? cbMessage.isChecked() : messageStatus;
		}

		public boolean getMailStatus() {
			return cbMail != null ? cbMail.isChecked() : mailStatus;
		}

		/**
		 * Calling create() again rebinds the widget fields to the new dialog, and after that the
		 * setters no longer touch the earlier dialog.
		 */
		public SecurityDialog create() {
			final SecurityDialog dialog = new SecurityDialog(context, R.style.Dialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.securitydialog, null);
			((TextView) layout.findViewById(R.id.title)).setText(title);
			rbOpen = (RadioButton) layout.findViewById(R.id.relate_open);
			rbClose = (RadioButton) layout.findViewById(R.id.relate_close);
			cbPhone = (CheckBox) layout.findViewById(R.id.cb_phone);
			cbMessage = (CheckBox) layout.findViewById(R.id.cb_message);
			cbMail = (CheckBox) layout.findViewById(R.id.cb_mail);
			rbOpen.setChecked(status == 1);
			rbClose.setChecked(status == 2);
			rbOpen.setEnabled(statusEnable);
			rbClose.setEnabled(statusEnable);
			cbPhone.setEnabled(phoneEnable);
			cbMessage.setEnabled(messageEnable);
			cbMail.setEnabled(mailEnable);
			cbPhone.setChecked(phoneStatus);
			cbMessage.setChecked(messageStatus);
			cbMail.setChecked(mailStatus);
			// The extra view is added into R.id.content at full width and its own height.
			if (contentView != null) {
				((LinearLayout) layout.findViewById(R.id.content)).addView(contentView,
						new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			bind(dialog, (Button) layout.findViewById(R.id.positiveButton), positiveButtonText,
					positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			bind(dialog, (Button) layout.findViewById(R.id.negativeButton), negativeButtonText,
					negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * Shared by both buttons. Null text hides the button with GONE and attaches no listener.
		 * Non-null text with a null listener gives a visible button that does nothing. which is
		 * passed through so one listener can tell the buttons apart.
		 */
		private static void bind(final Dialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					}
				}
			});
		}
	}
}
