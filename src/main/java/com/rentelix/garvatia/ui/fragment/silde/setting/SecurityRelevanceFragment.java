/*
 * Lists the devices whose iSubType is "3" and whose iAID is not "0", and marks each one as
 * associated or not against the shared safe-H table in Declare. A swipe-to-edit dialog lets the
 * user change a device's association. The adapter's getCount rebuilds the device list on every
 * call. While doing so it adds and sends a default row for any iControl "0" device that lacks one,
 * so each refresh can write to the gateway. Saving the dialog replaces or appends a safeHType row
 * in Declare.getSafeHList() and sends it through sendSafeH, and a broadcast reporting a successful
 * table add triggers notifyDataSetChanged.
 */
package com.rentelix.garvatia.ui.fragment.silde.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garvatia.naturegas.R;
import com.renririo.JlkjToast;
import com.rentelix.garvatia.ConstantValue;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.garvatia.utils.Utils;
import com.rentelix.garvatia.utils.dialog.SecurityDialog;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenu;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenuCreator;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenuItem;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenuListView;
import com.rentelix.net.abc.Declare;
import com.rentelix.net.action.actType;
import com.rentelix.net.table.tableName;
import com.rentelix.net.table.hmachineType;
import com.rentelix.net.table.safeHType;
import com.rentelix.net.webJson.WebJson3;
import com.rentelix.net.webJson.webActionType;
import com.rentelix.net.webJson.webType2;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

/**
 * Relies on ct, mListener, getWayAccess, sendFunction, receiveBroadCast, intType and message, none
 * of which are declared here. initData uses securityList and menuCreator, which are set in
 * bindViews, so initView must have run first.
 */
public class SecurityRelevanceFragment extends BaseFragment implements View.OnClickListener{
    private View view;
    private ImageView  iv_back;
    private TextView tv_title;
    private SwipeMenuListView securityList;
    private SharedPreferences sp ;
    private String sn;
    private AsyncHttpClient asyncHttpClient;
    private Gson gson;
    /**
     * First record from the safe-settings request; it stays null until that asynchronous response
     * succeeds.
     */
    private webType2 data;
    private MyAdapter adapter;
    private SwipeMenuCreator menuCreator;
    /**
     * Rebuilt by initSecurityHmachine on every getCount, so positions passed to the listeners
     * index the list as of the last adapter pass.
     */
    private ArrayList<hmachineType> securityHmachines;
    /**
     * Shared between the edit dialog's pre-fill loop and its positive button. It is reset to null
     * when the dialog opens, set to an existing row's id if the device already has one, then read
     * when saving.
     */
    String iSHID=null;
    private SwipeMenuListView.OnMenuItemClickListener onMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {

            // Index 0 is the only menu item, the edit entry built in menuCreator.
            switch (index) {
                case 0:
                    // edit
                    iSHID = null;
                    final SecurityDialog.Builder securityBuilder = new SecurityDialog.Builder(ct);
                    securityBuilder
                            .setTitle("安防关联")
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Devices whose iControl is not "1" keep iListen "0".
                                            // For controllable ones, status 1 maps to "开" and 2 to
                                            // "关", while 0 shows a toast and returns early without
                                            // dismissing the dialog.
                                            String iListen = "0";
                                            if("1".equals(securityHmachines.get(position).getiControl())){
                                                //可控
                                                if (securityBuilder.getStatus() == 1) {
                                                    iListen = "开";
                                                } else if (securityBuilder.getStatus() == 2) {
                                                    iListen = "关";
                                                }else if (securityBuilder.getStatus() == 0) {
                                                    JlkjToast.showToast(ct, "请选择安防关联状态", 0);
                                                    return;
                                                }
                                            }


                                            String sType_phone ;
                                            if(securityBuilder.getPhoneStatus()){
                                                sType_phone = "1";
                                            }else{
                                                sType_phone = "0";
                                            }
                                            String sType_message;
                                            if(securityBuilder.getMessageStatus()){
                                                sType_message = "1";
                                            }else{
                                                sType_message = "0";
                                            }
                                            String sType_mail;
                                            if(securityBuilder.getMailStatus()){
                                                sType_mail = "1";
                                            }else{
                                                sType_mail = "0";
                                            }
                                            // Packs the three toggles as phone$message$mail flags;
                                            // for example, phone and mail on with message off
                                            // gives "1$0$1".
                                            String sType = sType_phone+"$"+sType_message+"$"+sType_mail;
                                            safeHType hType = new safeHType();
                                            // Reuses the id found when the dialog was filled from
                                            // an existing entry, which it then replaces; otherwise
                                            // takes max id + 1 and is appended to the list.
                                            if(!TextUtils.isEmpty(iSHID)){
                                               hType.setiSHID(iSHID);
                                            }else{
                                                // With ids 1, 4 and 2 already in the list, the new
                                                // id is 5.
                                                hType.setiSHID((getSafeHMaxID()+1)+"");
                                            }
                                            hType.setsHCode(securityHmachines.get(position).getsHCode());
                                            hType.setsType(sType);
                                            hType.setiListen(iListen);
                                            hType.setiDisarm("2");
                                            // Keeps the last index whose id matches, so a reused
                                            // id overwrites the row in place instead of adding a
                                            // second one.
                                            int old = -1;
                                            for (int i = 0; i < Declare.getSafeHList().size(); i++) {
                                                if (hType.getiSHID().equals(Declare.getSafeHList().get(i).getiSHID())) {
                                                    old = i;
                                                }
                                            }
                                            if (old >= 0) {
                                                Declare.getSafeHList().set(old, hType);
                                            } else {
                                                Declare.getSafeHList().add(hType);
                                            }
                                            // The row is sent with actTable_add whether it was
                                            // replaced or appended.
                                            sendSafeH(hType);
                                            dialog.dismiss();
                                        }

                                    });
                    securityBuilder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // The dialog is shown first; the steps below then adjust the builder from the
                    // fetched contacts and the existing row.
                    securityBuilder.create().show();

                    // When the fetched record has no email, the mail option is adjusted; when it
                    // has no phone number, both the phone and message options are.
                    if(data!=null){
                        if(TextUtils.isEmpty(data.getsEmail())){
                            securityBuilder.setMail();
                        }
                        if(TextUtils.isEmpty(data.getsTel())){
                            securityBuilder.setPhone();
                            securityBuilder.setMessage();
                        }
                    }

                    // Fills the dialog from every row sharing the device's sHCode, so the last
                    // match wins. Non-controllable devices also get setStatusUnenable.
                    for(safeHType hType:Declare.getSafeHList()){
                        if(hType.getsHCode().equals(securityHmachines.get(position).getsHCode())){
                            if("0".equals(securityHmachines.get(position).getiControl())){
                                //不可控
                                iSHID = hType.getiSHID();
                                securityBuilder.setStatusUnenable();
                                String iListen = hType.getiListen();
                                if("开".equals(iListen)){
                                    securityBuilder.setStatus(1);
                                }else if("关".equals(iListen)){
                                    securityBuilder.setStatus(2);
                                }else{
                                    securityBuilder.setStatus(0);
                                }
                                String sType = hType.getsType();
                                // The -1 limit keeps empty trailing fields. Reading indices 0 to 2
                                // requires at least three $-separated fields, as in the "1$1$0"
                                // default.
                                String[] split = sType.split("\\$",-1);
                                securityBuilder.setPhoneStatus("1".equals(split[0]));
                                securityBuilder.setMessageStatus("1".equals(split[1]));
                                securityBuilder.setMailStatus("1".equals(split[2]));
                            }else if("1".equals(securityHmachines.get(position).getiControl())){
                                //可控
                                iSHID = hType.getiSHID();
                                String iListen = hType.getiListen();
                                if("开".equals(iListen)){
                                    securityBuilder.setStatus(1);
                                }else if("关".equals(iListen)){
                                    securityBuilder.setStatus(2);
                                }else{
                                    securityBuilder.setStatus(0);
                                }
                                String sType = hType.getsType();
                                String[] split = sType.split("\\$",-1);
                                securityBuilder.setPhoneStatus("1".equals(split[0]));
                                securityBuilder.setMessageStatus("1".equals(split[1]));
                                securityBuilder.setMailStatus("1".equals(split[2]));
                            }
                        }
                    }
                    break;
            }
            //false for close, true for not.
            return false;
        }
    };
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TextView status = (TextView) view.findViewById(R.id.textstatus);
            // The row state is read from the status text the adapter set, not recomputed, and only
            // rows not showing the unassociated label open the detail screen.
            if (!status.getText().toString().trim().equals("未关联")) {
                Bundle bundle = new Bundle();
                //将点击的条目的hashcode，name传递到Fragment中
                bundle.putString("hashcode", securityHmachines.get(position).getsHCode());
                bundle.putString("name", securityHmachines.get(position).getsMName());
                // Passes the id of the last safe-H row matching the device; if none matches, no
                // "ishid" key is put.
                for(safeHType hType:Declare.getSafeHList()){
                    if(hType.getsHCode().equals(securityHmachines.get(position).getsHCode())){
                        bundle.putString("ishid", hType.getiSHID());
                    }
                }
                ItemSecurityRelFragment itemSecurityRelFragment = new ItemSecurityRelFragment();
                itemSecurityRelFragment.setArguments(bundle);
                final FragmentTransaction transaction1 = getActivity()
                        .getSupportFragmentManager().beginTransaction();
                transaction1.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right,R.anim.slide_out_right_exit,R.anim.slide_in_left_exit);
                transaction1.replace(R.id.main_layout, itemSecurityRelFragment);
                // Pushing onto the back stack means popping it returns to this list.
                transaction1.addToBackStack(null).commit();
            }else{
                JlkjToast.showToast(ct,"您还未关联此设备，右滑编辑以关联！",0);
                return;
            }
        }
    };

    @Override
    public View initView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.security_settings,null);
        asyncHttpClient = new AsyncHttpClient();
        sp = ct.getSharedPreferences("userInfo", Context.MODE_PRIVATE);

        // Without a stored sn the value is null, and string concatenation makes the request URL
        // end in "sn=null".
        sn = sp.getString("sn",null);
        bindViews();
        return view;
    }

    private void bindViews(){
        iv_back = (ImageView) view.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("安防关联");
        securityList = (SwipeMenuListView) view.findViewById(R.id.list_setting);
        menuCreator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteMenuItem = new SwipeMenuItem(getActivity().
                        getApplicationContext());
                deleteMenuItem.setWidth(Utils.dp2px(ct, 90));
                deleteMenuItem.setTitle("编辑");
                deleteMenuItem.setTitleSize(18);
                deleteMenuItem.setTitleColor(Color.WHITE);
                deleteMenuItem.setBackground(R.color.light_blue);
                menu.addMenuItem(deleteMenuItem);
            }
        };
        // Registering a listener, even an empty one, makes the view clickable, so taps on it are
        // consumed there.
        view.findViewById(R.id.blank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Starts the asynchronous fetch. Until it answers, data is null, so an edit dialog opened
        // earlier skips the contact checks.
        getSafeSet();
    }

    /**
     * 安防信息
     */
    private void getSafeSet() {
        gson = new Gson();
        String url = ConstantValue.getInstance().userGetSafeUrl+"sn=" + sn;
        asyncHttpClient.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if(statusCode==HttpStatus.SC_OK) {
                    InputStream is = new ByteArrayInputStream(responseBody);
                    String contentString = Utils.convertStreamToString(is);
                    WebJson3 webJson = gson.fromJson(contentString, WebJson3.class);
                    if(webJson.getAct()==webActionType.actbackusergetsafe) {
                        // Accepts the reply when ret is "true" or type is "1", and keeps only the
                        // first record of a non-empty data list.
                        if(webJson.getRet().equals("true")||webJson.getType().equals("1")) {
                            if (webJson.getData()!=null&&webJson.getData().size() > 0){
                                data=webJson.getData().get(0);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                error.printStackTrace();
            }
        });
    }

    /**
     * Returns the largest numeric iSHID, or 0 for an empty list, so the first new row gets id 1. A
     * non-numeric id makes Integer.parseInt throw NumberFormatException.
     */
    private int getSafeHMaxID(){
        int max = 0;
        for(int i=0;i<Declare.getSafeHList().size();i++){
            int shid = Integer.parseInt(Declare.getSafeHList().get(i).getiSHID());
            if(max<=shid){
                max = shid;
            }
        }
        return max;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mListener.onCloseMenu();
        securityList.setMenuCreator(menuCreator);
        securityList.setOnMenuItemClickListener(onMenuItemClickListener);
        adapter = new MyAdapter();
        securityList.setAdapter(adapter);
        securityList.setOnItemClickListener(onItemClickListener);
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Because the list is rebuilt here, every notifyDataSetChanged or layout pass
            // recalculates the devices and may add and send default safe-H rows.
            initSecurityHmachine();
            return securityHmachines.size();
        }

        @Override
        public hmachineType getItem(int position) {
            return   securityHmachines.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(ct, R.layout.listview_item,null);
                holder.name = (TextView) convertView.findViewById(R.id.textitem);
                holder.status=(TextView) convertView.findViewById(R.id.textstatus);
                holder.icon=(ImageView) convertView.findViewById(R.id.icondetail);
                holder.line=(View) convertView.findViewById(R.id.line);
                holder.tv=(TextView) convertView.findViewById(R.id.tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Views are recycled, so every displayed field is reset before being set for this
            // position.
            holder.tv.setVisibility(View.GONE);
            holder.name.setText(securityHmachines.get(position).getsMName());
            holder.status.setVisibility(View.VISIBLE);
            // A row starts as unassociated and a matching sHCode marks it associated. A device
            // with iControl "0" is marked associated as soon as the safe-H list has any row at
            // all.
            holder.status.setText("未关联");
            for(safeHType hType : Declare.getSafeHList()){
                if(hType.getsHCode().equals(securityHmachines.get(position).getsHCode())){
                    holder.status.setText("已关联");
                }else{
                    if(securityHmachines.get(position).getiControl().equals("0")){
                        holder.status.setText("已关联");
                    }
                }
            }
            return convertView;
        }
    }

    private void initSecurityHmachine() {
        securityHmachines = new ArrayList<hmachineType>();
        for(int i=0;i<Declare.getHmachinesList().size();i++){
            // Keeps devices with an iAID other than "0" and an iSubType of "3", in Declare's
            // order.
            if(!"0".equals(Declare.getHmachinesList().get(i).getiAID())&&"3".equals(Declare.getHmachinesList().get(i).getiSubType())){
                securityHmachines.add(Declare.getHmachinesList().get(i));
                // A non-controllable device with no safe-H row gets a default one (phone and
                // message on, mail off, listening "开", iDisarm "1"). The row is added and sent at
                // once, so later passes find it and skip it.
                if(Declare.getHmachinesList().get(i).getiControl().equals("0")&&!getItemFromSafeHByHcode(Declare.getHmachinesList().get(i).getsHCode())){
                    //手动存一个不可控的开的安防设置
                    safeHType hType = new safeHType();
                    hType.setsHCode(Declare.getHmachinesList().get(i).getsHCode());
                    hType.setiSHID((getSafeHMaxID() + 1)+"");
                    hType.setsType("1$1$0");
                    hType.setiDisarm("1");
                    hType.setiListen("开");
                    Declare.getSafeHList().add(hType);
                    sendSafeH(hType);
                }
            }
        }
    }

    /**
     * 把安防通道表的一行（iSHID,sHCode,sType,iDisarm,iListen）发给网关
     */
    private void sendSafeH(safeHType h) {
        // Sends one comma-joined row in the field order iSHID, sHCode, sType, iDisarm, iListen.
        // For example, id 5 with sType "1$0$1", iDisarm "2" and iListen "开" yields 5, then the
        // sHCode, then "1$0$1,2,开".
        getWayAccess.sendJson(sendFunction.Update_tableRow(actType.actTable_add, tableName.SafeH, new String[]{h.getiSHID() + "," + h.getsHCode() + "," + h.getsType() + "," + h.getiDisarm() + "," + h.getiListen()}));
    }

    /**
     * Linear search by sHCode that returns true at the first matching row.
     */
    private boolean getItemFromSafeHByHcode(String sHcode){
        for(safeHType hType: Declare.getSafeHList()){
            if(sHcode.equals(hType.getsHCode())){
                return true;
            }
        }
        return false;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                //返回按键
                this.getFragmentManager().popBackStack();
                // Clears the shared current-fragment marker after popping back.
                ConstantValue.currentFragment=null;
                break;
            default:

                break;
        }
    }


    @Override
    public void onResume() {
        // The receiver is assigned before initBroadCast is called, so that call sees this
        // fragment's receiver rather than an earlier value.
        receiveBroadCast= MyReceiveBroadCast;
        initBroadCast();
        super.onResume();
    }

    private BroadcastReceiver MyReceiveBroadCast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals(ConstantValue.sBroadCastflag)){
                intType=intent.getIntExtra(ConstantValue.sflag,0);
                message=intent.getStringExtra(ConstantValue.sBroadCastdate);
                // Only a successful table-add reply refreshes the list. notifyDataSetChanged leads
                // the list to call getCount again, which rebuilds the devices and their statuses.
                if(actType.actTable_add==intType) {
                    if ("true".equals(message)) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * Caches a row's child views in the convertView tag so that recycled rows skip the
     * findViewById lookups.
     */
    class ViewHolder {
        TextView  name;
        TextView  status;
        ImageView icon;
        View line;
        TextView  tv;
    }
}
