/*
 * Shows the SOS phone number passed in the "phone" argument, and labels the action "添加" when that
 * value is "未关联" and "修改" otherwise. Tapping the action opens AddPhoneFragment with an "sos" flag.
 * The fragment registers itself with the GarvatiaInterface singleton as the SOS-phone listener in
 * initView and clears it in onDestroy. A new number arrives through modifyPhoneBySos, is kept in
 * phone, and is shown when mHandler receives message 1000 on its looper.
 */
package com.rentelix.garvatia.ui.fragment.silde.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvatia.naturegas.R;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.garvatia.interf.GarvatiaInterface;
import com.rentelix.garvatia.interf.OnModidySosPhoneListener;

/**
 * setting SOS电话设置
 */
public class SosPhoneSettingFragment extends BaseFragment implements View.OnClickListener,OnModidySosPhoneListener {

	private View parentView;

	private ImageView mIv_back;
	private TextView mTv_modify;
	private TextView mTv_phoneNum;
	/**
	 * Holds the latest number between modifyPhoneBySos and the handler that displays it.
	 */
	private String phone="";

	@Override
	public View initView(LayoutInflater inflater) {
		parentView = inflater.inflate(R.layout.sos_phone_setting, null);
		bindViews();
		initListeners();
		return parentView;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		// A missing key gives "", which is not "未关联", so the label becomes "修改".
		String phoneNum=bundle.getString("phone","");
		if("未关联".equals(phoneNum)){
			mTv_modify.setText("添加");
		}else{
			mTv_modify.setText("修改");
		}
		mTv_phoneNum.setText(phoneNum);
	}

	private void bindViews() {
		mIv_back = (ImageView) parentView.findViewById(R.id.iv_back);
		mTv_modify = (TextView) parentView.findViewById(R.id.tv_modify);
		mTv_phoneNum = (TextView) parentView.findViewById(R.id.tv_phone_num);
	}

	private void initListeners() {
		mIv_back.setOnClickListener(this);
		mTv_modify.setOnClickListener(this);
		GarvatiaInterface.getInstance().setModidySosPhoneListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			getFragmentManager().popBackStack();
			break;
		case R.id.tv_modify:
			Bundle bundle=new Bundle();
			// Tells AddPhoneFragment that it is editing the SOS number.
			bundle.putString("sos", "sos");
			AddPhoneFragment phoneFragment=new AddPhoneFragment();
			phoneFragment.setArguments(bundle);
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_out_right_exit,
					R.anim.slide_in_left_exit);
			ft.replace(R.id.main_layout, phoneFragment);
			ft.addToBackStack(null).commit();
			break;
		}

	}

	/**
	 * Created without a looper, so it runs on the looper of the thread that builds this fragment.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only message 1000 is handled, and it shows the value last stored in phone.
			case 1000:
				mTv_phoneNum.setText(phone);
			}
		}
	};

	@Override
	public void modifyPhoneBySos(String phoneNum) {
		System.out.println("sos setting:"+phoneNum);
		phone=phoneNum;
		// The view is not touched here; the update is left to the handler's looper.
		mHandler.sendEmptyMessage(1000);
	}

	@Override
	public void onDestroy() {
		// Clears the registration so the singleton no longer calls back into this destroyed
		// fragment.
		GarvatiaInterface.getInstance().setModidySosPhoneListener(null);
		super.onDestroy();
	}

}
