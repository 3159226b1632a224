/*
 * Builds an about screen showing the gateway and app versions, node counts from the shared machine
 * list, the stored server IP, and three on/off switches. Each switch is saved as 0 or 1 in the
 * "soundswitch" preferences. Everything is wired in initView, and initData does nothing. Turning
 * on the third switch, or tapping its row while it is on, opens gesture password creation with
 * request code 200. onActivityResult unchecks that switch when the screen returns result 100.
 */
package com.rentelix.garvatia.ui.fragment.silde;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvatia.naturegas.R;
import com.renririo.JlkjToast;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.garvatia.ConstantValue;
import com.rentelix.garvatia.ui.pattern.CreateGesturePasswordActivity;
import com.rentelix.garvatia.utils.dialog.CustomDialog;
import com.rentelix.garvatia.view.checkbox.SwitchButton;
import com.rentelix.net.abc.Declare;
import com.rentelix.net.table.hmachineType;

public class AboutPhoneFragment extends BaseFragment {
	private View view;
	private TextView mTitle;
	private ImageView mIv_back;
	private SharedPreferences sp;
	private SwitchButton soundswitch1;
	private SwitchButton soundswitch2;
	private SwitchButton soundswitch3;

	@SuppressLint("InflateParams")
	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.fragment_aboutphone, null);
		bindViews();
		TextView txtgetgwVersion = (TextView) view
				.findViewById(R.id.txtgetgwVersion);
		// Each label is built by appending a value to the text already in the layout, so the
		// layout text works as the caption.
		txtgetgwVersion.setText(txtgetgwVersion.getText()
				+ Declare.getGetgwVersion());
		// If the package lookup throws, the stack trace is printed and the label keeps its caption
		// with no version.
		try {
			TextView txtgetSoftVersion = (TextView) view
					.findViewById(R.id.txtgetSoftVersion);
			txtgetSoftVersion.setText(txtgetSoftVersion.getText()
					+ getVersionName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		int icount = 0;
		int ycount = 0;
		// Only machines whose code is exactly 16 characters count as nodes, and ycount also needs
		// an iAID other than "0". For example, codes of length 16, 16 and 12 with iAIDs "0", "3"
		// and "5" give icount 2 and ycount 1.
		for (int i = 0; i < Declare.getHmachinesList().size(); i++) {
			hmachineType ht = Declare.getHmachinesList().get(i);
			if (ht.getsHCode().length() == 16) {
				icount++;
				if (!ht.getiAID().equals("0")) {
					ycount++;
				}
			}
		}
		TextView txtnode_total = (TextView) view.findViewById(R.id.node_total);
		txtnode_total.setText(txtnode_total.getText() + "" + icount + "个");
		TextView txtynode_total = (TextView) view
				.findViewById(R.id.y_node_total);
		txtynode_total.setText(txtynode_total.getText() + "" + ycount + "个");
		TextView txtsericeIP = (TextView) view.findViewById(R.id.txtsericeIP);
		// The IP is read from the "userInfo" preferences and falls back to a fixed placeholder
		// when none is stored.
		txtsericeIP.setText(txtsericeIP.getText()
				+ ct.getSharedPreferences("userInfo", Context.MODE_PRIVATE)
						.getString("ip", "IP未获取"));

		sp = ct.getSharedPreferences("soundswitch", 0);
		soundswitch1 = (SwitchButton) view.findViewById(R.id.soundswitch1);
		// Each switch is set from its stored value before its listener is attached, so restoring
		// the state writes nothing and does not open the gesture screen.
		soundswitch1.setChecked(sp.getInt("soundswitch1", 0) == 1);
		soundswitch1
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						SharedPreferences.Editor editor = sp.edit();
						if (isChecked) {
							editor.putInt("soundswitch1", 1);
						} else {
							editor.putInt("soundswitch1", 0);

						}
						editor.commit();

					}
				});
		soundswitch2 = (SwitchButton) view.findViewById(R.id.soundswitch2);
		soundswitch2.setChecked(sp.getInt("soundswitch2", 0) == 1);
		soundswitch2
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						SharedPreferences.Editor editor = sp.edit();
						if (isChecked) {
							editor.putInt("soundswitch2", 1);
						} else {
							editor.putInt("soundswitch2", 0);

						}
						editor.commit();

					}
				});
		soundswitch3 = (SwitchButton) view.findViewById(R.id.soundswitch3);
		soundswitch3.setChecked(sp.getInt("soundswitch3", 0) == 1);
		soundswitch3
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						SharedPreferences.Editor editor = sp.edit();
						if (isChecked) {
							editor.putInt("soundswitch3", 1);
							// Turning this switch on stores 1 and starts gesture password
							// creation, while turning it off only stores 0.
							enterCreateGesturePassword();
						} else {
							editor.putInt("soundswitch3", 0);

						}
						editor.commit();

					}
				});
		return view;
	}

	/*
	 * 获取当前程序的版本号
	 */
	public String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = ct.getPackageManager();
		// getPackageName()是当前应用的包名
		PackageInfo packInfo = packageManager.getPackageInfo(ct.getPackageName(), 0);
		String version = packInfo.versionName;
		return version;
	}

	public void bindViews() {
		mTitle = (TextView) view.findViewById(R.id.tv_title);
		mTitle.setText("关于本机");
		mIv_back = ((ImageView) view.findViewById(R.id.iv_back));
		// The back slot shows a menu icon, and setListeners makes it open the side menu through
		// menuOpenListener instead of navigating back.
		mIv_back.setImageResource(R.drawable.sel_icon_menu);
		setListeners();
	}

	private void setListeners() {
		mIv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuOpenListener.onMenuOpen();
			}
		});

		view.findViewById(R.id.rl_soundswitch3).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The row reopens gesture creation only while the switch is on; otherwise
						// a short toast asks the user to turn it on first.
						if (soundswitch3.isChecked()) {
							enterCreateGesturePassword();
						} else {
							JlkjToast.showToast(ct, "请先打开手势密码", Toast.LENGTH_SHORT);
						}

					}
				});
		view.findViewById(R.id.rl_activity).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The dialog text listing the activated modules is fixed, and its single
						// button only dismisses it.
						CustomDialog.Builder builder = new CustomDialog.Builder(
								ct);
						builder.setTitle("已激活模块");
						builder.setMessage("智能灯光/智能家电/智能安防/视频监控/情景控制");
						builder.setPositiveButton("知道了",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						CustomDialog dialog = builder.create();
						dialog.show();
					}
				});
	}

	@Override
	public void initData(Bundle savedInstanceState) {
	}

	private void enterCreateGesturePassword() {
		Intent intent = new Intent(getActivity(),
				CreateGesturePasswordActivity.class);
		// The Type extra is set to true and ConstantValue.flag2 is cleared before launch.
		// onActivityResult matches on request code 200.
		intent.putExtra("Type", true);
		ConstantValue.flag2 = false;
		startActivityForResult(intent, 200);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 200 with result 100 unchecks the third switch; any other result leaves it
		// as it is.
		if (requestCode == 200 && resultCode == 100) {
			soundswitch3.setChecked(false);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
