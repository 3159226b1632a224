/*
 * Builds a themed dialog whose message slot is an EditText: setMessage gives its starting text and
 * getMessage reads what was typed. Both buttons go through bindButton, which hides a button with
 * no text and otherwise forwards clicks with the dialog and its button code, never dismissing the
 * dialog.
 */
package com.rentelix.garvatia.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvatia.naturegas.R;

/**
 * 带输入框的提示框：setMessage 为输入框的初始内容，getMessage 取输入的内容
 */
public class CustomEditDialog extends Dialog {

	public CustomEditDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private boolean isMail;
		private View contentView;
		/**
		 * Set only by create, so it points at the EditText of the most recently created dialog.
		 */
		private EditText editText;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * 输入邮箱地址
		 */
		public Builder setBuilder(boolean isMail) {
			this.isMail = isMail;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public String getMessage() {
			// Before create this returns the message as set; afterwards it returns the text
			// currently typed, so a click listener calling it gets the user's input.
			return editText == null ? message : editText.getText().toString();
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

		public CustomEditDialog create() {
			final CustomEditDialog dialog = new CustomEditDialog(context, R.style.Dialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.commondialog, null);
			((TextView) layout.findViewById(R.id.title)).setText(title);
			editText = (EditText) layout.findViewById(R.id.message);
			if (message != null) {
				editText.setText(message);
				// Placing the cursor after the initial text lets typing continue from the end.
				editText.setSelection(message.length());
			}
			if (isMail) {
				// The email variation asks the keyboard for an address layout; no format check
				// happens here.
				editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			}
			bindButton(dialog, (Button) layout.findViewById(R.id.positiveButton), positiveButtonText,
					positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			bindButton(dialog, (Button) layout.findViewById(R.id.negativeButton), negativeButtonText,
					negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			// The custom view goes into R.id.content at full width and wrap-content height.
			if (contentView != null) {
				((LinearLayout) layout.findViewById(R.id.content)).addView(contentView,
						new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * Shared by both buttons; which is BUTTON_POSITIVE or BUTTON_NEGATIVE and passes to the
		 * listener unchanged, and a null listener leaves the shown button inert.
		 */
		private static void bindButton(final Dialog dialog, Button button, String text,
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
