/*
 * Lets the user add an infrared appliance under a parent device by picking a type, then a brand,
 * and entering a name. The type and brand lists are fetched over HTTP and kept in data_type and
 * data_brand. Those lists later turn the chosen display names back into numbers for the new row.
 * On finish the inputs are checked, a new numeric code is derived from the device list, and a
 * 16-field comma-joined row is sent as a table add. The broadcast receiver answers that add by
 * offering a code download for the same code, and it leaves the page when the download reports
 * back.
 */
package com.rentelix.garvatia.ui.fragment.silde.setting.infrared;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garvatia.naturegas.R;
import com.renririo.JlkjToast;
import com.rentelix.garvatia.ConstantValue;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.garvatia.utils.Utils;
import com.rentelix.garvatia.utils.dialog.CustomDialog;
import com.rentelix.garvatia.view.pop.CommonSelect;
import com.rentelix.garvatia.view.pop.OnSubmitListener;
import com.rentelix.garvatia.widget.LoadingDialog;
import com.rentelix.net.abc.Declare;
import com.rentelix.net.table.tableName;
import com.rentelix.net.action.actType;
import com.rentelix.net.table.hmachineType;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.apache.http.Header;

public class AddInfraredFragment extends BaseFragment implements View.OnClickListener {

	private View view;
	private TextView tv_type,tv_choose;
	private EditText et_name;
	private Bundle bundle;
	private CommonSelect typeSelect,chooseSelect;
	private AsyncHttpClient asyncHttpClient;
	private LoadingDialog loadingDialog;
	private Gson gson;
	private List<InfraredType> data_type;
	private List<InfraredBrand> data_brand;
	/**
	 * Starts empty, so the first type pick always counts as a change.
	 */
	private String last_type = "";
	/**
	 * Set on finish and read later by the download confirm in the receiver, so a download always
	 * targets the most recently submitted code.
	 */
	private String currentMac;
	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.fragment_add_infrared, null);
		asyncHttpClient = new AsyncHttpClient();
		gson  = new Gson();
		// The arguments must carry "iAid" and "sHcode" strings, which become the new row's iAID
		// and sFCode.
		bundle = getArguments();
		bindViews();
		return view;
	}
	
	private void bindViews() {
		tv_type = (TextView) view.findViewById(R.id.type);
		tv_choose = (TextView) view.findViewById(R.id.choose);
		et_name = (EditText) view.findViewById(R.id.name);
		setListeners();
	}
	
	private void setListeners() {
		view.findViewById(R.id.tv_cancel).setOnClickListener(this);
		view.findViewById(R.id.tv_finish).setOnClickListener(this);
		view.findViewById(R.id.rl_type).setOnClickListener(this);
		view.findViewById(R.id.rl_choose).setOnClickListener(this);
		view.findViewById(R.id.modifytype).setOnClickListener(this);
		view.findViewById(R.id.modifychoose).setOnClickListener(this);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
        if(loadingDialog == null)
        	loadingDialog = new LoadingDialog(ct, "加载中...");
        receiveBroadCast = MyBroadcastReceiver;
		initBroadCast();
	}
	
    /**
     * Brands are fetched per type, so a different type clears the chosen brand. Picking "TV" after
     * "TV" keeps the brand, while "AC" after "TV" clears it.
     */
    private OnSubmitListener listener1 = new OnSubmitListener() {
		public void getTime(String string) {
			if(!last_type.equals(string))
				tv_choose.setText("");
			tv_type.setText(string);
			last_type = string;
		}
	};
	
    private OnSubmitListener listener2 = new OnSubmitListener() {
		public void getTime(String string) {

			tv_choose.setText(string);
		}
	};

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			getFragmentManager().popBackStack();
			ConstantValue.currentFragment=null;
			break;
		case R.id.tv_finish:
			// Checks run in this order: type set, name not empty, name pattern, brand set, name
			// not taken. The first failure shows a toast and stops.
			if (TextUtils.isEmpty(tv_type.getText().toString())) {
				JlkjToast.showToast(ct, "设备类型不能为空", 0);
				return;
			}
			if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
				JlkjToast.showToast(ct, "设备名称不能为空", 0);
				return;
			} else {
				// Only ASCII letters, digits and CJK ideographs U+4E00 to U+9FA5 pass. This also
				// keeps commas out of the name, which would otherwise shift the fields of the
				// comma-joined row.
				if (!et_name.getText().toString().trim()
						.matches("^[a-zA-Z0-9\u4e00-\u9fa5]+$")) {
					JlkjToast.showToast(ct,"设备名称格式有误", 0);
					return;
				}

			}
			if (TextUtils.isEmpty(tv_choose.getText().toString())) {
				JlkjToast.showToast(ct, "设备选择不能为空", 0);
				return;
			}
			if(checkNameInHm(et_name.getText().toString().trim())){
				JlkjToast.showToast(ct,"设备名称已存在", 0);
				return;
			}
			hmachineType mType = new hmachineType();
			// The new code is the highest short code plus one. For existing codes "10003" and
			// "10012" it is "10013", and for an empty device list it is "10001".
			currentMac = new StringBuilder(String.valueOf(getInfraredSHcodeMax() + 1)).toString();
			mType.setsHCode(new StringBuilder(String.valueOf(getInfraredSHcodeMax() + 1)).toString());
			mType.setsMName(et_name.getText().toString().trim());
			mType.setiSubType("2");
			mType.setsHType("1");
			mType.setiAID(bundle.getString("iAid"));
			mType.setiControl("1");
			// Falls back to "0" when the type name is missing from Declare.machinetypeList.
			mType.setiMTID(getMTIDByName(tv_type.getText().toString()));
			mType.setiLearn("1");
			mType.setiNO("1");
			// sBrand and sModel become "0" when the name is not found in data_brand or data_type.
			mType.setsBrand(new StringBuilder(String.valueOf(getBrandnumber(tv_choose.getText().toString()))).toString());
			mType.setsModel(new StringBuilder(String.valueOf(getApplianceNumber(tv_type.getText().toString()))).toString());
			mType.setsFCode(bundle.getString("sHcode"));
			mType.setsDID("0");
			mType.setSdFID("0");
			mType.setExt1("0");
			mType.setExt2("0");
			// The 16 values must stay in this order because they are joined into one
			// comma-separated row. The outcome arrives later as an actTable_add broadcast.
			getWayAccess.sendJson(sendFunction.Update_tableRow(actType.actTable_add, tableName.Hmachines, new String[] { mType.getsHCode() + "," + mType.getsMName() + "," + mType.getiSubType() + "," + mType.getsHType() + "," + mType.getiAID() + "," + mType.getiControl() + "," + mType.getiMTID() + "," + mType.getiLearn() + "," + mType.getiNO() + "," + mType.getsBrand() + "," + mType.getsModel() + "," + mType.getsFCode() + "," + mType.getsDID() + "," + mType.getSdFID() + "," + mType.getExt1() + "," + mType.getExt2() }));
			break;
		case R.id.rl_type:
		case R.id.modifytype:
			loadingDialog.show();
			// Every tap fetches the list again and builds a new popup.
			asyncHttpClient.get(ConstantValue.getInfraredType, new AsyncHttpResponseHandler()
			{
				public void onSuccess(int statusCode, Header[] headers, byte[] bytes){
					loadingDialog.dismiss();
					// Only status 200 is parsed. ret false shows a toast, while ret true with a
					// type other than "0" or an empty list shows nothing.
					if (statusCode == 200) {
						String strJson = Utils.convertStreamToString(new ByteArrayInputStream(bytes));
						JSon_InfraredType jSon_InfraredType = gson.fromJson(strJson, JSon_InfraredType.class);
						if(jSon_InfraredType.isRet()){
							if(jSon_InfraredType.getType().equals("0")){
								data_type = jSon_InfraredType.getData();
								if(data_type!=null&&data_type.size()>0){
									types = new String[data_type.size()];
									for(int i = 0; i<data_type.size();i++){
										types[i] = data_type.get(i).getHomeApplianceTypeName();
									}
									typeSelect = new CommonSelect(getActivity(),
											types, R.string.type);
									typeSelect.setOnSubmitListener(listener1);
									typeSelect.setOutsideTouchable(false);
									typeSelect.showAtLocation((View) view.findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
									typeSelect.update();
								}
							}
						}else{
							JlkjToast.showToast(ct, "未获取到数据", 0);
						}
					}
				}

				@Override
				public void onFailure(int i, Header[] headers, byte[] bytes,
						Throwable throwable) {
					
					loadingDialog.dismiss();
				}
			});
			break;
		case R.id.rl_choose:
		case R.id.modifychoose:
			// The brand query needs the type's appliance number, so a type must be chosen first.
			if(TextUtils.isEmpty(tv_type.getText().toString())){
				JlkjToast.showToast(ct, "请先选择设备类型", 0);
				return;
			}
			loadingDialog.show();
			// A type with ApplianceNumber 7 gives "?type=7". An unmatched type sends "?type=0".
			asyncHttpClient.get(ConstantValue.getInfraredBrand4Type+"?type="+getTypeByName(tv_type.getText().toString()), new AsyncHttpResponseHandler()
			{
				public void onSuccess(int statusCode, Header[] headers, byte[] bytes){
					Log.i("tagzhang","statusCode:"+statusCode);
					loadingDialog.dismiss();
					if (statusCode == 200) {
						String strJson = Utils.convertStreamToString(new ByteArrayInputStream(bytes));
						Log.i("tagzhang","strJson:"+strJson);
						JSon_InfraredBrand jSon_InfraredBrand = gson.fromJson(strJson, JSon_InfraredBrand.class);
						if(jSon_InfraredBrand.isRet()){
							Log.i("tagzhang","jSon_InfraredBrand.getType():"+jSon_InfraredBrand.getType());
							if(jSon_InfraredBrand.getType().equals("0")){
								data_brand = jSon_InfraredBrand.getData();
								Log.i("tagzhang","data_brand.size():"+(data_brand == null ? 0 : data_brand.size()));
								if(data_brand!=null&&data_brand.size()>0){
									chooses = new String[data_brand.size()];
									for(int i = 0; i<data_brand.size();i++){
										chooses[i] = data_brand.get(i).getBrandName();
									}
									chooseSelect = new CommonSelect(getActivity(),
											chooses, R.string.choose);
									chooseSelect.setOnSubmitListener(listener2);
									chooseSelect.setOutsideTouchable(false);
									chooseSelect.showAtLocation((View) view.findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
									chooseSelect.update();
								}
							}
						}else{
							JlkjToast.showToast(ct, "未获取到数据", 0);
						}
					}
				}

				@Override
				public void onFailure(int i, Header[] headers, byte[] bytes,
						Throwable throwable) {
					
					loadingDialog.dismiss();
				}
			});
			break;
		default:
			break;
		}

	}
	/**
	 * Display names kept in the same order as data_type and data_brand.
	 */
	private String[] types = null;
	private String[] chooses = null;
	
	private String getMTIDByName(String HomeApplianceTypeName){
		for(int i=0;i<Declare.machinetypeList.size();i++){
			if(HomeApplianceTypeName.equals(Declare.machinetypeList.get(i).getsTName())){
				return Declare.machinetypeList.get(i).getiMTID();
			}
		}
		return "0";
	}
	
	/**
	 * data_type is set before tv_type ever gets text, because listener1 is the only code here that
	 * fills tv_type, and it runs from the type popup. Returns 0 when nothing matches.
	 */
	private int getApplianceNumber(String HomeApplianceTypeName)
	{
		for(int i=0;i<data_type.size();i++){
			if(HomeApplianceTypeName.equals(data_type.get(i).getHomeApplianceTypeName()))
			{
				return data_type.get(i).getApplianceNumber();
			}
		}
		return 0;
	}
	
	/**
	 * Like getApplianceNumber, but over data_brand, which is loaded before any brand can be
	 * chosen.
	 */
	private int getBrandnumber(String brandName)
	{
		for(int i=0;i<data_brand.size();i++){
			if(brandName.equals(data_brand.get(i).getBrandName()))
			{
				return data_brand.get(i).getBrandNumber();
			}
		}
		return 0;
	}
	/**
	 * An exact, case-sensitive match of the trimmed name against every existing device name.
	 */
	private boolean checkNameInHm(String name) {
		for (hmachineType mType : Declare.getHmachinesList()) {
			if (name.equals(mType.getsMName())) {
				return true;
			}
		}
		return false;
	}
	
	// Highest code among devices with codes shorter than 10 characters, at least 10000.
	private int getInfraredSHcodeMax() {
		// Codes of 10 or more characters are skipped. With codes "10012", "9000" and "1234567890",
		// the result is 10012, because 9000 stays below the 10000 floor.
		int max = 10000;
		for (int i = 0; i < Declare.getHmachinesList().size(); i++) {
			if (Declare.getHmachinesList().get(i).getsHCode().length() < 10) {
				if (max < Integer.parseInt(Declare.getHmachinesList().get(i)
						.getsHCode())) {
					max = Integer.parseInt(Declare.getHmachinesList().get(i)
							.getsHCode());
				}
			}
		}
		return max;
	}
	
	/**
	 * Returns the appliance number as text, or "0" when data_type is null or nothing matches.
	 */
	private String getTypeByName(String name){
		if(data_type!=null){
			for(int i=0;i<data_type.size();i++){
				if(name.equals(data_type.get(i).getHomeApplianceTypeName())){
					return new StringBuilder(String.valueOf(data_type.get(i).getApplianceNumber())).toString();
				}
			}
		}else
			return "0";
		return "0";
	}
	private BroadcastReceiver MyBroadcastReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only broadcasts with sBroadCastflag are handled. A successful add, meaning a message
			// containing "true", asks about downloading codes. Confirm asks the gateway to load
			// them, while back leaves the page. A finished code load always leaves the page.
			if (action.equals(ConstantValue.sBroadCastflag)) {
				// intType picks the branch, and message is only examined for a table add.
				intType = intent.getIntExtra(ConstantValue.sflag, 0);
				message = intent.getStringExtra(ConstantValue.sBroadCastdate);
				if (actType.actTable_add == intType) {
					// Any message containing "true" anywhere counts as success. Otherwise no
					// dialog is shown and the page stays open.
					if (message.contains("true")) {
						CustomDialog.Builder customBuilder = new CustomDialog.Builder(ct);
						customBuilder
								.setMessage("提示\n是否下载红外编码")
								.setPositiveButton(
										"确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,int which) {
												// The page stays open until the actInfrared_load
												// broadcast arrives.
												getWayAccess.sendJson(sendFunction.Infrared_load(currentMac));
												dialog.dismiss();
											}
										})
								.setNegativeButton(
										"返回",
										new DialogInterface.OnClickListener() {
											public void onClick(
													final DialogInterface dialog,int which) {
												// Back closes the keyboard and then leaves the page
												// the same way cancel does.
												Utils.closeInputMethods(getActivity());
												dialog.dismiss();
												getFragmentManager().popBackStack();
												ConstantValue.currentFragment=null;
											}
										});
						Dialog dialog = customBuilder.create();
						dialog.show();
					}
				} else if (actType.actInfrared_load == intType) {
					// Leaves the page without examining message.
					JlkjToast.showToast(ct, "下载成功", 0);
					
					getFragmentManager().popBackStack();
					ConstantValue.currentFragment=null;
				}
			}
		}
	};
				
}
