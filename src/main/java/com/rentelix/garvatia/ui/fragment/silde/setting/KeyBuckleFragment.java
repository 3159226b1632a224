/*
 * Shows a settings screen for one key fob, listing three fixed rows: two scene bindings and an SOS
 * phone number. The scene rows are filled from the shared scene-machine map, keeping entries whose
 * code matches the "shcode" argument and matching each row to a hole number of position + 2. The
 * SOS number is fetched over HTTP. Swiping a row offers edit and delete: editing opens another
 * fragment, and deleting either drops a scene binding locally and on the gateway or calls the
 * server. HTTP results reach the list through mHandler, which rebuilds the adapter.
 */
package com.rentelix.garvatia.ui.fragment.silde.setting;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garvatia.naturegas.R;
import com.renririo.JlkjToast;
import com.rentelix.garvatia.ConstantValue;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.garvatia.utils.Utils;
import com.rentelix.garvatia.utils.dialog.CustomDialog;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenu;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenuCreator;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenuItem;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenuListView;
import com.rentelix.net.abc.Declare;
import com.rentelix.net.table.tableName;
import com.rentelix.net.action.actType;
import com.rentelix.net.table.SceneMachine;
import com.rentelix.net.table.sceneHType;
import com.rentelix.net.webJson.SosAuthCodeBean;
import com.rentelix.net.webJson.SosPhoneNumBean;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * 钥匙扣的设置
 */
public class KeyBuckleFragment extends BaseFragment implements View.OnClickListener {
    
    private View parentView;
    private TextView tv_ScanCode;
    private SwipeMenuListView smlv_Function;
    private SwipeMenuCreator creator;
    private SharedPreferences sp;
    private String sn;
    /**
     * Row labels; the array length fixes the row count at three, and indexes 0 and 1 are the scene
     * rows while index 2 is the SOS row.
     */
    private String[] buttons = {"设防", "撤防", "SOS"};
    /**
     * Placeholder shown on the SOS row until the server returns a number; it is set back to this
     * text after a successful delete.
     */
    private String phoneNum = "未关联";
    /**
     * Code from the fragment arguments that picks which scene machines belong to this screen.
     */
    private String shcode;
    /**
     * Single list instance shared with the adapter; refreshData clears and refills it in place, so
     * a new adapter is built over the same object.
     */
    private ArrayList<SceneMachine> sceneMachines;
    
    @Override
    public View initView(LayoutInflater inflater) {
        parentView = inflater.inflate(R.layout.key_buckle, null);
        // bindViews must run before initListener, because it assigns tv_ScanCode; the listener
        // call would fail on a null field otherwise.
        bindViews();
        initListener();
        return parentView;
    }
    
    @Override
    public void initData(Bundle savedInstanceState) {
        sp = ct.getSharedPreferences("userInfo", ct.MODE_PRIVATE);
        // Serial number used as the "sn" query value in both server URLs.
        sn = sp.getString("sn", "");
        // The fragment must be created with an arguments Bundle; getArguments() returning null
        // would throw here.
        shcode = getArguments().getString("shcode");
        sceneMachines = new ArrayList<SceneMachine>();
        // Fills sceneMachines before the first adapter is attached, so the scene rows show their
        // bindings on first display.
        refreshData();
        // creator is built in bindViews, so this depends on initView having run first.
        smlv_Function.setMenuCreator(creator);
        adapter = new FunctionListAdapter(sceneMachines);
        smlv_Function.setAdapter(adapter);
        smlv_Function.setOnMenuItemClickListener(onMenuItemClickListener);
        // Runs last and finishes asynchronously; until message 1 arrives, the SOS row keeps
        // showing the placeholder.
        getSosPhoneNum();
    }
    
    private void initListener() {
        tv_ScanCode.setOnClickListener(this);
    }
    
    /**
     * Created as a field with the no-argument Handler constructor, so its messages are handled on
     * the thread that builds the fragment. Codes: 1 redraws after the phone loads, 1000 means the
     * SOS number was deleted, and 2000 means the delete failed.
     */
    private Handler mHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    adapter = new FunctionListAdapter(sceneMachines);
                    smlv_Function.setAdapter(adapter);
                    break;
                // Clears the local phone text before redrawing, so the SOS row matches the server
                // after a delete.
                case 1000:
                    phoneNum = "未关联";
                    adapter = new FunctionListAdapter(sceneMachines);
                    smlv_Function.setAdapter(adapter);
                    JlkjToast.showToast(ct, "删除成功！", 0);
                    break;
                case 2000:
                    JlkjToast.showToast(ct, "删除失败！", 0);
                    break;
            }
        }
    };
    
    private void getSosPhoneNum() {
        String url = ConstantValue.getInstance().getSosPhone + "sn=" + sn;
        System.out.println("KeyBuckleFragment url:" + url);
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.get(url, new AsyncHttpResponseHandler() {
            
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                // Only connect timeouts are reported to the user; any other failure is silent.
                if (error instanceof ConnectTimeoutException) {
                    JlkjToast.showToast(ct, "服务器异常", 1);
                    
                }
            }
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Responses with any status other than 200 are ignored, leaving the placeholder in
                // place.
                if (statusCode == 200) {
                    String JsonStr = Utils.convertStreamToString(new ByteArrayInputStream(responseBody));
                    System.out.println("onSuccess:" + JsonStr);
                    Gson gson = new Gson();
                    SosPhoneNumBean bean = gson.fromJson(JsonStr, SosPhoneNumBean.class);
                    // A type of "1" marks success; any other type keeps the current phoneNum and
                    // skips the redraw.
                    if ("1".equals(bean.getType())) {
                        phoneNum = bean.getPhoneNum();
                        mHandler.sendEmptyMessage(1);
                    }
                }
            }
        });
    }
    
    private void refreshData() {
        // Clearing first drops bindings that were removed from the shared map, such as after a
        // delete in the confirm dialog.
        sceneMachines.clear();
        for (Map.Entry<String, SceneMachine> entry : Declare.getSceneMachineMap().entrySet()) {
            SceneMachine value = entry.getValue();
            // Calls equals on the stored code, so a null shcode matches nothing and leaves the
            // list empty.
            if (value.getsHCode().equals(shcode)) {
                sceneMachines.add(value);
            }
        }
    }
    
    private void deleteSosPhone() {
        String url = ConstantValue.getInstance().deleteSOSPhone + "sn=" + sn;
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.get(url, new AsyncHttpResponseHandler() {
            
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                if (error instanceof ConnectTimeoutException) {
                    JlkjToast.showToast(ct, "服务器异常", 1);
                    
                }
            }
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    String JsonStr = Utils.convertStreamToString(new ByteArrayInputStream(responseBody));
                    System.out.println("onSuccess:" + JsonStr);
                    Gson gson = new Gson();
                    SosAuthCodeBean bean = gson.fromJson(JsonStr, SosAuthCodeBean.class);
                    
                    // The reply is read with the same "type" rule as the fetch: "1" goes to
                    // handler code 1000, and any other value goes to 2000.
                    if ("1".equals(bean.getType())) {
                        mHandler.sendEmptyMessage(1000);
                    }
                    else {
                        mHandler.sendEmptyMessage(2000);
                        
                    }
                }
            }
        });
        
    }
    
    private void bindViews() {
        ((TextView)parentView.findViewById(R.id.tv_title)).setText("钥匙扣设置");
        parentView.findViewById(R.id.iv_back).setOnClickListener(backListener);
        tv_ScanCode = ((TextView)parentView.findViewById(R.id.tv_duima));
        tv_ScanCode.setVisibility(View.VISIBLE);
        smlv_Function = ((SwipeMenuListView)parentView.findViewById(R.id.menulist_devices));
        // Each row gets two actions in a fixed order, edit at index 0 and delete at index 1.
        // onMenuItemClick switches on that index, so reordering these items changes which action
        // runs.
        creator = new SwipeMenuCreator() {
            
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem editMenuItem = new SwipeMenuItem(getActivity().getApplicationContext());
                // Both items are 90 dp wide, converted to pixels for the current screen density.
                editMenuItem.setWidth(Utils.dp2px(ct, 90));
                editMenuItem.setTitle("编辑");
                editMenuItem.setTitleSize(18);
                editMenuItem.setTitleColor(Color.WHITE);
                editMenuItem.setBackground(R.color.light_blue);
                menu.addMenuItem(editMenuItem);
                SwipeMenuItem deteleMenuItem = new SwipeMenuItem(getActivity().getApplicationContext());
                deteleMenuItem.setWidth(Utils.dp2px(ct, 90));
                deteleMenuItem.setTitle("删除");
                deteleMenuItem.setTitleSize(18);
                deteleMenuItem.setTitleColor(Color.WHITE);
                deteleMenuItem.setBackground(R.color.light_red);
                menu.addMenuItem(deteleMenuItem);
            }
        };
    }
    
    private FunctionListAdapter adapter;
    private SwipeMenuListView.OnMenuItemClickListener onMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        
        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            // For scene rows this is the bound machine, or null if the row has no binding. For row
            // 2 the lookup searches hole "4".
            final SceneMachine item = adapter.getItem(position);
            switch (index) {
                case 0:
                    if (position == 0 || position == 1) {
                        AddSenceMachineFragment addSenceMachineFragment = new AddSenceMachineFragment();
                        Bundle bundle = new Bundle();
                        // With no binding, only sHcode and iHole are passed, so the edit screen
                        // gets no existing ids.
                        if (item != null) {
                            bundle.putString("hsdid", item.getiHSDID());
                            bundle.putString("imid", item.getiSMID());
                        }
                        bundle.putString("sHcode", shcode);
                        // Uses the same row-to-hole mapping as checkSenceMachine: row 0 gives "2"
                        // and row 1 gives "3".
                        bundle.putString("iHole", position + 2 + "");
                        addSenceMachineFragment.setArguments(bundle);
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                                .beginTransaction();
                        transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right,
                                R.anim.slide_out_right_exit, R.anim.slide_in_left_exit);
                        transaction.replace(R.id.main_layout, addSenceMachineFragment);
                        transaction.addToBackStack(null).commit();
                    }
                    else {
                        Bundle bundle = new Bundle();
                        // Passes whatever the row shows, which may still be the "未关联" placeholder
                        // if no number was loaded.
                        bundle.putString("phone", phoneNum);
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                                .beginTransaction();
                        transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right,
                                R.anim.slide_out_right_exit, R.anim.slide_in_left_exit);
                        SosPhoneSettingFragment sosPhoneSettingFragment = new SosPhoneSettingFragment();
                        sosPhoneSettingFragment.setArguments(bundle);
                        transaction.replace(R.id.main_layout, sosPhoneSettingFragment);
                        transaction.addToBackStack(null).commit();
                    }
                    break;
                case 1:
                    if (position == 0 || position == 1) {
                        // Deleting is refused for an unbound scene row, since there is no iSMID to
                        // remove.
                        if (item == null) {
                            JlkjToast.showToast(ct, "您还未关联情景，请先关联", 0);
                        }
                        else {
                            CustomDialog.Builder builder = new CustomDialog.Builder(ct);
                            builder.setMessage("提示\n是否删除情景面板组合?");
                            
                            builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                                
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Removes the binding from the shared map and from the
                                    // gateway.
                                    Declare.getSceneMachineMap().remove(item.getiSMID());
                                    // Tells the gateway to delete the SceneMachine table row keyed
                                    // by the same iSMID that was just removed from the map.
                                    getWayAccess.sendJson(sendFunction.Update_tableRow(actType.actTable_delete, tableName.SceneMachine, new String[] { item.getiSMID() }));
                                    // Rebuilds the list from the updated map, so the row now shows
                                    // "未关联".
                                    refreshData();
                                    adapter = new FunctionListAdapter(sceneMachines);
                                    smlv_Function.setAdapter(adapter);
                                    dialog.dismiss();
                                }
                            });
                            builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                                
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            CustomDialog dialogDelete = builder.create();
                            dialogDelete.show();
                        }
                    }
                    else {
                        // The SOS number is deleted without a confirmation dialog; the result
                        // comes back through handler codes 1000 or 2000.
                        deleteSosPhone();
                    }
                    break;
            }
            return false;
        }
    };
    
    /**
     * Inner adapter that reads the fragment's buttons and phoneNum directly. Its own sceneMachines
     * field hides the fragment's field of the same name.
     */
    class FunctionListAdapter extends BaseAdapter {
        
        public ArrayList<SceneMachine> getSceneMachines() {
            return sceneMachines;
        }
        
        public void setSceneMachines(ArrayList<SceneMachine> sceneMachines) {
            this.sceneMachines = sceneMachines;
        }
        
        ArrayList<SceneMachine> sceneMachines;
        
        public FunctionListAdapter(ArrayList<SceneMachine> sceneMachines) {
            this.sceneMachines = sceneMachines;
        }
        
        @Override
        public int getCount() {
            // Always three rows, however many machines match; missing bindings show as "未关联"
            // instead of removing rows.
            return buttons.length;
        }
        
        @Override
        public SceneMachine getItem(int position) {
            // Returns null for any row with no machine on its hole, so callers must check before
            // use.
            return checkSenceMachine(position);
        }
        
        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so ids cannot tell rows apart.
            return 0;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on each call; convertView is not reused.
            View childView = inflater.inflate(R.layout.spdt_list, null);
            TextView textView = (TextView)childView.findViewById(R.id.devicename);
            TextView detailView = (TextView)childView.findViewById(R.id.detail);
            textView.setText(buttons[position]);
            if (position == 0 || position == 1) {
                SceneMachine machine = checkSenceMachine(position);
                if (machine != null) {
                    String senceName = "";
                    // Finds the scene whose iHSID equals the machine's iHSDID. If none matches,
                    // senceName stays empty and the row reads "已关联:" with no name.
                    for (sceneHType sceneH : Declare.getSceneHList()) {
                        if (sceneH.getiHSID().equals(machine.getiHSDID())) {
                            senceName = sceneH.getsHSName();
                            break;
                        }
                    }
                    detailView.setText("已关联:" + senceName);
                }
                else {
                    detailView.setText("未关联");
                }
            }
            else {
                // The SOS row shows the fetched number or the placeholder.
                detailView.setText(phoneNum);
            }
            return childView;
        }
        
        /**
         * Linear search returning the first machine whose iHole equals position + 2 as a string.
         * For example, position 1 looks for "3"; duplicates after the first are ignored.
         */
        private SceneMachine checkSenceMachine(int position) {
            SceneMachine sc = null;
            for (SceneMachine s : sceneMachines) {
                if (s.getiHole().equals(position + 2 + "")) {
                    sc = s;
                    break;
                }
            }
            return sc;
        }
    }
    
    private View.OnClickListener backListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // Going back pops this fragment's transaction off the back stack.
            getFragmentManager().popBackStack();
        }
    };
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_duima:
                // Sends the key-fob code action with the fixed mac string "ffff". This fragment
                // handles no reply to it.
                scanCode(actType.act_keyBuckle_code, "ffff");
                break;
        }
    }
    
    private void scanCode(int act, String mac) {
        // Builds the key-fob control message and sends it through the gateway connection as JSON.
        getWayAccess.sendJson(sendFunction.KeyBuckle_Control(act, mac));
    }
    
}
