/*
 * Edits one product, identified by the name and serial number passed in its arguments. On start it
 * chains three GET requests (the user's homes, then the first home's users, then that home's
 * machine-user links), storing each result in shared lists on Constant, and only once the last
 * request reports success does it build the member grid through mHandler. Tapping a non-owner
 * member toggles its check mark, and Save checks the name and then sends the rename and the
 * member-selection requests. A rename response reloads the machine list, after which an event with
 * request code 9 is posted for the product list to rebuild.
 */
package com.garvatia.naturegas.leftsidefragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garvatia.naturegas.R;
import com.garvatia.naturegas.adapter.ProductEditAdapter;
import com.garvatia.naturegas.bean.GetUserHomes;
import com.garvatia.naturegas.bean.MachineUser;
import com.garvatia.naturegas.bean.Machines;
import com.garvatia.naturegas.bean.ProductEditBean;
import com.garvatia.naturegas.bean.QueryMachine;
import com.garvatia.naturegas.bean.QueryMachineUser;
import com.garvatia.naturegas.bean.ResponsStatus;
import com.garvatia.naturegas.bean.UserLogin;
import com.garvatia.naturegas.bean.Users;
import com.garvatia.naturegas.util.Constant;
import com.garvatia.naturegas.util.HttpHelper;
import com.garvatia.naturegas.util.utils;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.garvatia.event.EventTakePicSucess;
import com.rentelix.garvatia.ui.SelectPicForBg;
import com.rentelix.garvatia.ui.fragment.silde.setting.HorizontalListView;
import com.rentelix.garvatia.utils.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;

public class ProductEditFragment extends BaseFragment implements View.OnClickListener{
	
	
	private View parentView;
	private HorizontalListView gv_Members;
	private Button btn_Save;
	private RelativeLayout rl_setNetWork;
	private TextView tv_setNetWork;
	private ImageButton ib_back;
	private TextView tv_back;
	/**
	 * Stays empty until MSG_INIT_MEMBER is handled, so a save before then sends empty iUID and
	 * iUType values.
	 */
	List<ProductEditBean> memberList = new ArrayList<ProductEditBean>();
	private ProductEditAdapter adapter;
	private EditText et_name;
	private ImageView iv_pic;
	private String name = "";
	/**
	 * Serial number of the product being edited; every request and every membership match in
	 * getMemberList is keyed on it.
	 */
	private String sn = "";

	/**
	 * Codes 200 (reload machines) and 300 (post refresh event) are also handled by mHandler but
	 * used as bare literals.
	 */
	private static final int MSG_REFRESH_MEMBER = 0X01;
	private static final int MSG_INIT_MEMBER = 0X02;

	@Override
	public View initView(LayoutInflater inflater) {
		parentView = inflater.inflate(R.layout.nature_gas_leftside_product_manager_edit,null);
		//init View
		gv_Members = (HorizontalListView) parentView.findViewById(R.id.gv_members);
		rl_setNetWork = (RelativeLayout) parentView.findViewById(R.id.rl_product_init_network);
		tv_setNetWork = (TextView) parentView.findViewById(R.id.tv_init_network);
		ib_back = (ImageButton) parentView.findViewById(R.id.product_edit_iv_back);
		et_name = (EditText) parentView.findViewById(R.id.et_name);
		btn_Save = (Button) parentView.findViewById(R.id.product_edit_save);
		iv_pic = (ImageView) parentView.findViewById(R.id.iv_theme_pic);
		tv_back = (TextView) parentView.findViewById(R.id.product_manager_tvtitle);
		//init Listener
		initListener();
		return parentView;
	}
	/**
	 * Last step of the refresh after a rename: it replaces the shared machine list and then sends
	 * 300 so the product list can rebuild.
	 */
	private void getMachines(AsyncHttpClient asyncHttpClient,final Context ct,String url) {
		System.out.println("getMachines url:"+url);
		asyncHttpClient.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if(statusCode == 200){
					String JsonStr = Utils.convertStreamToString(new ByteArrayInputStream(responseBody));

		        	System.out.println("getMachines onSuccess:"+JsonStr);
		        	Gson gson = new Gson();
		        	QueryMachine queryMachine = gson.fromJson(JsonStr, QueryMachine.class);
		        	// A false flag keeps the previous contents of Constant.homeMachinesList.
		        	if(queryMachine.isT()){
		        		Constant.homeMachinesList.clear();
		        		Constant.homeMachinesList.addAll(queryMachine.getMachines());
		        		System.out.println("Constant.homeMachinesList:"+Constant.homeMachinesList.size());
		        	}else{
		        		System.out.println("没有数据");
		        	}
		        	// Sent for every 200 response, even when the query flag is false, so the
		        	// refresh event still fires with the old list.
		        	mHandler.sendEmptyMessage(300);
		       }
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Only connect timeouts show a toast; other failures end the chain silently.
				if(error instanceof ConnectTimeoutException){
					utils.showToast(ct, "服务器异常");
				}
			}
		});
	}
	@Override
	public void initData(Bundle savedInstanceState) {
		// Both keys are put into the bundle by ProductManagerFragment.enterProductEdit.
		name = getArguments().getString("name");
		sn = getArguments().getString("sn");
		et_name.setText(name);
		// First link of the chain getUserHomes → getHomeUsers → getMachineUser → MSG_INIT_MEMBER.
		getUserHomes(client, ct, "http://gas.example:8880/newGasWeb/homeuser?type=5&iUID=" + Constant.iUID);
	}
	
	private void getUserHomes(final AsyncHttpClient asyncHttpClient, final Context ct, String url) {
		asyncHttpClient.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if(statusCode == 200){
					String JsonStr = Utils.convertStreamToString(new ByteArrayInputStream(responseBody));
		        	GetUserHomes bean = new Gson().fromJson(JsonStr, GetUserHomes.class);
		        	// An empty homes list or a false flag stops the chain, so the member grid is
		        	// never built.
		        	if(bean.isT() && bean.getHomes().size() > 0){
		        		// Only the first home is used; later homes in the response are ignored.
		        		Constant.iHID = bean.getHomes().get(0).getiHID();
		        		getHomeUsers(asyncHttpClient, ct, "http://gas.example:8880/newGasWeb/homeuser?type=6&iHID=" + Constant.iHID);
		        	}
		        }
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if(error instanceof ConnectTimeoutException){
					utils.showToast(ct, "服务器异常");
				}
			}
		});
	}
	
	
	private void getHomeUsers(final AsyncHttpClient asyncHttpClient, final Context ct,String url) {
		asyncHttpClient.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if(statusCode == 200){
					String JsonStr = Utils.convertStreamToString(new ByteArrayInputStream(responseBody));
		        	System.out.println("onSuccess:"+JsonStr);
		        	Gson gson = new Gson();
		        	UserLogin bean = gson.fromJson(JsonStr, UserLogin.class);
		        	if(bean.isT()){
		        		Constant.homeUsersList.clear();
		        		// The old list object is emptied first, then the field is pointed at the
		        		// list parsed from the response.
		        		Constant.homeUsersList = bean.getUsers();
		        		getMachineUser(asyncHttpClient, ct, "http://gas.example:8880/newGasWeb/machineuser?type=4&iHID=" + Constant.iHID);
		        	}
		        }
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if(error instanceof ConnectTimeoutException){
					utils.showToast(ct, "服务器异常");
				}
			}
		});
	}
	
	private void getMachineUser(AsyncHttpClient asyncHttpClient, final Context ct,String url) {
		asyncHttpClient.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if(statusCode == 200){
					String JsonStr = Utils.convertStreamToString(new ByteArrayInputStream(responseBody));
		        	System.out.println("getMachineUser onSuccess:"+JsonStr);
		        	Gson gson = new Gson();
		        	QueryMachineUser  bean = gson.fromJson(JsonStr, QueryMachineUser.class);
		        	if(bean.isT()){
		        		Constant.machineUserList.clear();
		        		Constant.machineUserList = bean.getMachineUsers();
		        		// The grid is built only here, after users and machine-user links are both
		        		// stored.
		        		mHandler.sendEmptyMessage(MSG_INIT_MEMBER);
		        	}
		        }
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if(error instanceof ConnectTimeoutException){
					utils.showToast(ct, "服务器异常");
				}
			}
		});
	}
	/**
	 * 组装家庭成员列表，成员对该产品的iUType为"1"时选中，绑定该产品的成员为主人
	 */
	private List<ProductEditBean> getMemberList(String sn ) {
		// Each home user yields one bean, built from three shared lists. For example, with users
		// 11 and 12, a machine record (sn, 11) and a machine-user record (12, sn, "1"), user 11
		// becomes the owner (unchecked) and user 12 is checked.
		List<ProductEditBean> list = new ArrayList<ProductEditBean>();
		for(int i =0;i<Constant.homeUsersList.size();i++ ){
			Users user = Constant.homeUsersList.get(i);
			String iuid = user.getiUID();
			String name = user.getsName();
			ProductEditBean bean = new ProductEditBean();
			bean.setIuid(iuid);
			bean.setName(name);
			bean.setChecked(false);
			// Constant.homeMachinesList is not fetched by this chain; it holds whatever was loaded
			// before this screen opened.
			for(int k=0;k<Constant.homeMachinesList.size();k++){
				Machines machine = Constant.homeMachinesList.get(k);
				// Both the serial and the user ID must match; sn and each iUID must be non-null
				// for these equals calls.
				if(sn.equals(machine.getsSN())&&iuid.equals(machine.getiUID())){
					bean.setiMaster("1");
				}
			}
			for(int j=0;j< Constant.machineUserList.size();j++){
				MachineUser machineUser = Constant.machineUserList.get(j);
				// Records with any iUType other than "1" leave the bean unchecked.
				if(iuid.equals(machineUser.getiUID())&&sn.equals(machineUser.getsSN())){
					String status = machineUser.getiUType();
					if("1".equals(status)){
						bean.setChecked(true);
					}
				}
			}
			list.add(bean);
		}
		return list;
	}
	


	private boolean isMasterUser(ProductEditBean bean) {
		// A null or any other value of iMaster counts as not the owner.
		boolean isMaster = false;
		String iMaster = bean.getiMaster();
		if("1".equals(iMaster)){
			isMaster = true;
		}
		return isMaster;
	}
	private void initListener() {
		ib_back.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		rl_setNetWork.setOnClickListener(this);
		tv_setNetWork.setOnClickListener(this);
		btn_Save.setOnClickListener(this);
		iv_pic.setOnClickListener(this);
		// Item clicks are wired here, but items exist only once MSG_INIT_MEMBER has set an
		// adapter.
		gv_Members.setOnItemClickListener(gvItemClickListener);
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		case R.id.iv_theme_pic:
			SelectPicForBg.pickImage(getActivity(),1,sn);
			break;
		case R.id.product_manager_tvtitle:
			backPress();
			break;
		case R.id.product_edit_iv_back:
			backPress();
			break;
		case R.id.rl_product_init_network:
			enterSetNetWork();
			break;
		case R.id.tv_init_network:
			enterSetNetWork();
			break;
		case R.id.product_edit_save:
			//1、检查用户输入
			String pName = et_name.getText().toString().trim();
			if("".equals(pName)){
				utils.showToast(ct, "产品名称为空!");
			}else if(pName.length()>10||!utils.isNameValid(pName)){
				utils.showToast(ct, "产品名称不符合规格");
			}else{
				commitEditInfo(pName);
			}
			break;
		}
	
	}
	
	
	/**
	 * 网格点击对事件
	 */
	private AdapterView.OnItemClickListener gvItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The toggled bean is the one in the adapter's list, and that state is what
			// subMembersUrl later reads from memberList.
			ProductEditBean bean = (ProductEditBean) adapter.getList().get(position);
			//判断该用户是不是管理员下拉不能点击
			if(isMasterUser(bean)){
				utils.showToast(ct, "主人用户不能被编辑");
			}else{
				//1、修改状态
				bean.setChecked(!bean.isChecked());
				//2、发送消息给handler
				mHandler.sendEmptyMessage(MSG_REFRESH_MEMBER);
			}
		}
	};
	/**
	 * 组装URL
	 * @return
	 */
	private String subMembersUrl() {
		// Builds comma-joined iUID and iUType lists in memberList order, with each flag matching
		// the member at the same position. For example, member 11 checked and member 12 unchecked
		// produce iUID=11,12&iUType=1,0. The trailing comma is cut only when a list is non-empty.
		String url = "http://gas.example:8880/newGasWeb/machineuser?type=1&&sSN="+sn+"&iUID=";
		String iuid="";
		String iutype="";
		for( int i =0;i<memberList.size();i++){
			ProductEditBean bean = memberList.get(i);
			iuid+=bean.getIuid()+",";
			boolean isChecked = bean.isChecked();
			if(isChecked){
				iutype+="1,";
			}else{
				iutype+="0,";
			}
		}
		if(iuid.length()>0){
			iuid = iuid.substring(0, iuid.length()-1);
		}
		if(iutype.length()>0){
			iutype = iutype.substring(0,iutype.length()-1);
		}
		String urlString = url+iuid+"&iUType="+iutype;
			
		return urlString;
	}

	/**
	 * A single client from HttpHelper serves every request sent by this fragment.
	 */
	private AsyncHttpClient client = HttpHelper.getInstance(ct);
	
	
	
	private void saveMembersStatus(AsyncHttpClient asyncHttpClient,
			final Context ct, String url) {
		// The request goes through the client field; the asyncHttpClient argument is not used.
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if(statusCode == 200){
					String JsonStr = Utils.convertStreamToString(new ByteArrayInputStream(responseBody));
		        	Gson gson = new Gson();
		        	ResponsStatus bean = gson.fromJson(JsonStr, ResponsStatus.class);
		        	// The toast reports the server's flag; a non-200 success code shows nothing.
		        	if(bean.isT()){
		        		utils.showToast(ct, "数据添加成功");
		        	}else{
		        		utils.showToast(ct, "数据添加失败");
		        	}
		       }
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if(error instanceof ConnectTimeoutException){
					utils.showToast(ct, "服务器异常");
				}
			}
		});
	}
	private void saveProductName(AsyncHttpClient client, final Context ct,
			String url, int type) {
		// 名称保存后再刷新产品列表（同时发出的查询可能先于修改到达）
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if(statusCode == 200){
					String JsonStr = Utils.convertStreamToString(new ByteArrayInputStream(responseBody));
					ResponsStatus bean = new Gson().fromJson(JsonStr, ResponsStatus.class);
					utils.showToast(ct, bean.isT() ? "修改成功！" : "修改失败！");
					// Sent for every 200 response, including a false flag, so the machine list
					// reloads either way.
					mHandler.sendEmptyMessage(200);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if(error instanceof ConnectTimeoutException){
					utils.showToast(ct, "服务器异常");
				}else{
					// Unlike the other requests, any non-timeout failure is reported as a failed
					// rename.
					utils.showToast(ct, "修改失败！");
				}
			}
		});
	}
	/**
	 * 保存产品名称并刷新产品列表
	 */
	private void commitEditInfo(String productName){
		// The rename and the member update go out back to back with no ordering between them, so
		// their two toasts can appear in either order.
		String productNameUrl = "http://gas.example:8880/newGasWeb/garvatia/machines?type=3&&sSN="+sn+"&sMName="+productName;
		saveProductName(client,ct,productNameUrl,3);
		saveMembersStatus(client, ct, subMembersUrl());
	}
	/**
	 * 进入联网界面
	 */
	private void enterSetNetWork() {
		// Replaces main_layout and adds the transaction to the back stack, so Back returns to this
		// editor.
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		NetWorkSettingFragment netWorkSettingFragment = new NetWorkSettingFragment();
		transaction.replace(R.id.main_layout, netWorkSettingFragment);
		transaction.addToBackStack(null).commit();
		return;
	}
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch(what){
			case 200:
				String queryMachineUrl = "http://gas.example:8880/newGasWeb/garvatia/machines?type=6&iUID="+Constant.iUID;
				getMachines(client,ct,queryMachineUrl);
				break;
			case MSG_REFRESH_MEMBER:
				//刷新数据
				adapter.setList(adapter.getList());
				adapter.notifyDataSetChanged();
				break;
			case 300:
				// Request code 9 is the value ProductManagerFragment.onEvent checks before
				// rebuilding its list.
				EventBus.getDefault().post(new EventTakePicSucess("",9));
				break;
			case MSG_INIT_MEMBER:
				// Rebuilds the beans from the shared lists and replaces any earlier adapter, which
				// drops unsaved check toggles.
				memberList = getMemberList(sn);
				adapter = new ProductEditAdapter(ct,memberList);
				gv_Members.setAdapter(adapter);
				break;
			}
		}
		
	};
	

}
