/*
 * Shows the security devices of the current area in two tables, eight devices per page. One table
 * holds devices that can be armed and disarmed with a slider, the other sensors whose slider only
 * displays state. resumePager and notifyChange page Declare.getSecurity_map() into a PageModel and
 * post a handler message that clears both tables and adds page 1 through initHmachines and
 * get_macs, which records each row in map under its device code. Releasing a touch at the bottom
 * of the scroll view posts message 4 to append the next page, and a delayed runnable paints stored
 * statuses onto the rows. EventBus events received between onStart and onStop update, rename or
 * remove single rows.
 */
package com.rentelix.garvatia.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.garvatia.naturegas.R;
import com.rentelix.garvatia.utils.Utils;
import com.renririo.App;
import com.renririo.DeviceUtil;
import com.renririo.JlkjToast;
import com.rentelix.garvatia.ConstantValue;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.garvatia.event.EventHmacStu;
import com.rentelix.garvatia.event.EventSecurityStu;
import com.rentelix.garvatia.event.EventUpdate;
import com.rentelix.garvatia.interf.OnDoubleClickListener;
import com.rentelix.garvatia.ui.fragment.senec.SenceItemActivity;
import com.rentelix.garvatia.utils.PageModel;
import com.rentelix.garvatia.view.drag.DragControllerView;
import com.rentelix.net.abc.Declare;
import com.rentelix.net.action.actType;
import com.rentelix.net.table.hmachineType;
import com.rentelix.net.table.safeHType;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SecurityFragment extends BaseFragment {
    
    private static final String TAG = "SecurityFragment";

    private TableLayout mContorl_tl;
    private TableLayout mUnContorl_tl;
    
    private ScrollView sv;
    private View view;
    
    private TextView control_text;
    private TextView uncontrol_text;
    private View control_line;
    private View uncontrol_line;
    private ScrollView control_scroll;
    private ScrollView uncontrol_scroll;
    
    
    /**
     * Device code to its row view, filled by get_macs. Status events and the refresh passes look
     * rows up here and skip any code that has no row yet.
     */
    private Map<String,View> map;
    
    public HmaStatusHelper statusHelper;
    
    private PageModel pageModel = null;
    
    /**
     * allData is the list paged by pageModel and currentData the page most recently added.
     * currentPage is the last page requested and is reset to 1 whenever the tables are rebuilt.
     */
    private List<hmachineType> allData = new ArrayList<hmachineType>();
    private List<hmachineType> currentData = new ArrayList<hmachineType>();
    private int currentPage = 1;
    
    /**
     * Only logs the area id; views, map and statusHelper are set up in initView.
     */
    public SecurityFragment() {
        Log.i("tagzhang", "IAID:"+getIAID());
    }

    @Override
    public View initView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.fragment_security, null);
        bindViews();
        init_Visibility();
        map = new LinkedHashMap<String, View>();
        // statusHelper and map are created here, so the event handlers and refresh passes rely on
        // initView having run.
        statusHelper = new HmaStatusHelper(ct);
        return view;
    }

    /**
     * Hides both sections with their title, divider, scroll view and table. set_Scroll_On reveals
     * a section again when its first row is added, so a section with no devices stays hidden.
     */
    protected void init_Visibility() {
        control_text.setVisibility(View.GONE);
        uncontrol_text.setVisibility(View.GONE);

        control_line.setVisibility(View.GONE);
        uncontrol_line.setVisibility(View.GONE);

        control_scroll.setVisibility(View.GONE);
        uncontrol_scroll.setVisibility(View.GONE);
        
        mContorl_tl.setVisibility(View.GONE);
        mUnContorl_tl.setVisibility(View.GONE);
    }

    /**
     * true reveals the controllable section and false the uncontrolled one. The GONE check means
     * only the first row added to a hidden section changes any visibility.
     */
    protected void set_Scroll_On(boolean bval) {
        
        if(bval){
            if(View.GONE==mContorl_tl.getVisibility()){
                control_text.setVisibility(View.VISIBLE);
                control_line.setVisibility(View.VISIBLE);
                control_scroll.setVisibility(View.VISIBLE);
                mContorl_tl.setVisibility(View.VISIBLE);
            }
        }else{
            if(View.GONE==mUnContorl_tl.getVisibility()){
                uncontrol_text.setVisibility(View.VISIBLE);
                uncontrol_line.setVisibility(View.VISIBLE);
                uncontrol_scroll.setVisibility(View.VISIBLE);
                mUnContorl_tl.setVisibility(View.VISIBLE);
            }
        }
        
    }

    private void bindViews() {
        mContorl_tl = (TableLayout) view.findViewById(R.id.control_tl);
        mUnContorl_tl = (TableLayout) view.findViewById(R.id.unControl_tl);
        control_text = (TextView) view.findViewById(R.id.control_text);
        uncontrol_text = (TextView) view.findViewById(R.id.uncontrol_text);
        control_scroll = (ScrollView) view.findViewById(R.id.control_scroll);
        uncontrol_scroll = (ScrollView) view.findViewById(R.id.uncontrol_scroll);
        control_line = (View) view.findViewById(R.id.control_line);
        uncontrol_line = (View) view.findViewById(R.id.uncontrol_line);
        sv = (ScrollView) view.findViewById(R.id.sv);
        // Attaching the touch listener here is what lets a finger lift at the bottom of sv load
        // further pages.
        sv.setOnTouchListener(new SviewTouchListenerImpl());
    }

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Messages 1, 2 and 100 rebuild from page 1 and clear both tables; message 4
                // appends the page in arg1 without clearing.
                case 1:
                    currentPage = 1;
                    currentData = pageModel.getCurrentList(currentPage);
                    initHmachines(getIAID(), true, currentData);
                    sv.scrollTo(0, 0);
                    showLoading(false);
                    break;
                case 2:
                    currentPage = 1;
                    currentData = pageModel.getCurrentList(currentPage);
                    initHmachines(getIAID(), true, currentData);
                    sv.scrollTo(0, 0);
                    showLoading(false);
                    break;
                // Message 3 only reapplies device statuses from Declare.getHmachineType_map() to
                // rows already built.
                case 3:
                    handerByres();
                    break;
                // arg1 carries the page number set by the touch listener. Rows are appended, so
                // earlier pages stay and the scroll position is not reset.
                case 4:
                    /*安防列表上拉加载更多*/
                    currentData = pageModel.getCurrentList(msg.arg1);
                    initHmachines(getIAID(), false, currentData);
                    showLoading(false);
                    break;
                case 100:
                    currentPage = 1;
                    /*根据区域选择初始化*/
                    currentData = pageModel.getCurrentList(currentPage);
                    initHmachines(getIAID(), true, currentData);
                    sv.scrollTo(0, 0);
                    showLoading(false);
                    break;

                default:
                    break;
            }
            
        };
    };
    
    /**
     * Status painting needs the rows to exist. It is posted 100 ms after the build message in
     * resumePager (600 against 500) and 10 ms after it when paging (110 against 100), and devices
     * missing from map are skipped.
     */
    Runnable handerHam_runnabel = new Runnable() {

        @Override
        public void run() {
            handerByres();
            handerForSafe();
        }
    };
    
    @Override
    public void initData(Bundle savedInstanceState) {
        
    }

    @Override
    public void notifyChange() {
        // Does nothing before initView has inflated the layout. Otherwise it rebinds views, hides
        // both sections and pages all security devices without area filtering. Message 2 then
        // clears and rebuilds page 1, with the area applied row by row in initHmachines.
        if(view!=null){
            bindViews();
            init_Visibility();
            allData = getAllData(Declare.getSecurity_map());
            pageModel = new PageModel(allData, 8);    
            showLoading(true);
            handler.sendEmptyMessageDelayed(2, 100);
        }

    }

    /**
     * Only magnetometer, illumination and body infrared types return true and go to the
     * controllable table. Gas, smoke and any other type return false and go to the uncontrolled
     * table.
     */
    protected boolean check_ControlType(hmachineType type) {

        if(DeviceUtil.MAGNETOMETER_INDUCTOR.equals(type.getsHType())){
            return true;
        }else if(DeviceUtil.ILLUMINATION_INDUCTOR.equals(type.getsHType())){
            return true;
        }else if(DeviceUtil.BODY_INFRARED_INDUCTOR.equals(type.getsHType())){
            return true;
        }else if(DeviceUtil.COMBUSTIBLE_GAS_INDUCTOR.equals(type.getsHType())){
            return false;
        }else if(DeviceUtil.SMOKE_INDUCTOR.equals(type.getsHType())){
            return false;
        }
        return false;
    }
    
    /**
     * Linear scan of Declare.getSafeHList() for an entry whose code equals sHcode; the slider
     * refuses to arm a device without one.
     */
    private boolean checkInSafeH(String sHcode){
        for(int i = 0;i<Declare.getSafeHList().size();i++){
            if(sHcode.equals(((safeHType) Declare.getSafeHList().get(i)).getsHCode())){
                return true;
            }
        }
        return false;
    }
    
    
    /**
     * EventBus picks the handler by parameter type: this one receives device status, the next one
     * security status. The loop only checks that mac is a key of the security map, and the row is
     * updated through statusHelper once it has been built.
     */
    public void onEvent(EventHmacStu hmacStu) {
        String mac = hmacStu.getMac();
        String status = hmacStu.getStatus();
        Log.i(TAG,"mac："+mac+"\nstatus:"+status);
        for(Map.Entry<String,hmachineType> entry : Declare.getSecurity_map().entrySet()){
            if(mac.equals(entry.getKey())){
                View view = map.get(mac);
                if(view!=null){
                    statusHelper.handerHmByNotice(view,mac,status);
                }
            }
        }
    }
    public void onEvent(EventSecurityStu hmacStu) {
        String mac = hmacStu.getMac();
        String status = hmacStu.getStatus();
        Log.i(TAG,"mac："+mac+"\nstatus:"+status);
        for(Map.Entry<String,hmachineType> entry : Declare.getSecurity_map().entrySet()){
            if(mac.equals(entry.getKey())){
                hmachineType machine = Declare.getSecurity_map().get(mac);
                View view = map.get(mac);
                if(view!=null){
                    statusHelper.handerSafe(view, machine, status);
                }

            }
        }
    }
    /**
     * type selects the action: "1" does nothing, and any type containing "2" renames the row to
     * type without its first character, so "2Hall" becomes "Hall". "3" removes the row. An empty
     * type returns at once, and a mac with no row matches no child and changes nothing.
     */
    public void onEvent(EventUpdate eventUpdate) {
        String mac = eventUpdate.getMac();
        String type = eventUpdate.getType();
        if(TextUtils.isEmpty(type)){
            return;
        }
        View view = map.get(mac);
        // A handled match in this table returns. Otherwise the search goes on through the
        // uncontrolled table with the same rules.
        int count = mContorl_tl.getChildCount();
        for (int i = 0; i < count; i++) {
            if (view == mContorl_tl.getChildAt(i)) {
                // 类型为1：不处理
                if (type.equals("1")) {
                    return;
                }
                // 类型含2：只修改名字
                if (type.contains("2")) {
                    TextView textview = (TextView) (mContorl_tl.getChildAt(i).findViewById(R.id.textview));
                    if (textview != null) {
                        String newName = type.substring(1, type.length());
                        textview.setText(newName);
                        return;
                    }
                }
                // 类型为3：直接移除
                if (type.equals("3")) {
                    mContorl_tl.removeViewAt(i);
                    return;
                }
            }
        }
        // UnMContorl
        int counts = mUnContorl_tl.getChildCount();
        for (int j = 0; j < counts; j++) {
            if (view == mUnContorl_tl.getChildAt(j)) {
                // 类型为1：不处理
                if (type.equals("1")) {
                    return;
                }
                // 类型含2：只修改名字
                if (type.contains("2")) {
                    TextView textview = (TextView) (mUnContorl_tl.getChildAt(j).findViewById(R.id.textview));
                    if (textview != null) {
                        String newName = type.substring(1, type.length());
                        textview.setText(newName);
                    }
                }
                // 类型为3：直接移除
                if (type.equals("3")) {
                    mUnContorl_tl.removeViewAt(j);

                }

            }
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
    }

    @Override
    public void resumePager(boolean isSwitchTab) {
        // Pages all security devices. With isSwitchTab false the list is first narrowed to the
        // current area and paged again, so each page of 8 holds only area devices. With true the
        // area is applied row by row in initHmachines, so a page can show fewer than 8 rows.
        allData = getAllData(Declare.getSecurity_map());
        pageModel = new PageModel(allData, 8);
        showLoading(true);
        if(isSwitchTab){
            /*正常切换区域显示设备*/
            handler.sendEmptyMessageDelayed(1, 500);
        }else{
            /*按当前区域筛选设备*/
            allData = initAreaData(getIAID(), allData);
            pageModel = new PageModel(allData, 8);
            handler.sendEmptyMessageDelayed(100, 500);
        }
        // Posted 100 ms after either build message so statuses land on the freshly built rows.
        handler.postDelayed(handerHam_runnabel, 600);
        
    }

    @Override
    public void pausePager() {
    }


    @Override
    public void onStart() {
        // Registered in onStart and unregistered in onStop, so the onEvent handlers receive events
        // only while the fragment is started.
        EventBus.getDefault().register(this);
        super.onStart();
        Log.i(TAG, "onStart");
    }
    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
        Log.i(TAG, "onStop");
    }
    
    /**
     * Applies each device's stored security status from Declare.getSafeH_map() to its row.
     * handerByres does the same with device status from Declare.getHmachineType_map(). Both skip
     * devices without a row.
     */
    public void handerForSafe(){
        for(Map.Entry<String,hmachineType> entry : Declare.getSecurity_map().entrySet()){
            String mac = entry.getKey();
        
            hmachineType machine = Declare.getSecurity_map().get(mac);
            String status = (String) Declare.getSafeH_map().get(mac);
            
            View view = map.get(mac);
            if(view!=null){
                statusHelper.handerSafe(view, machine, status);
            }
        }
    }
    
    public void handerByres(){
        for(Map.Entry<String, hmachineType> entry : Declare.getSecurity_map().entrySet()){
            String mac = entry.getKey();
            String status = (String) Declare.getHmachineType_map().get(mac);
            View view = map.get(mac);
            if(view!=null){
                statusHelper.handerHmByNotice(view,mac,status);
            }
        }
    }
    
    /**
     * Builds one row for a device, adds it to the matching table, records it in map under its
     * device code and returns that code.
     */
    protected String get_macs(final hmachineType type) {
        View view =  new View(ct);
        final hmachineType currentHmachine = type;
        // Controllable types get the light-style slider row and reveal the controllable section.
        // Others get the uncontrolled layout and reveal that section.
        if (check_ControlType(type)){
            view = inflater.inflate(
                    R.layout.lights_item, null);
            set_Scroll_On(true);
        }
        else{
            view= View.inflate(ct, R.layout.aboutmac, null);
            view = inflater.inflate(
                    R.layout.uncontrolledsecurity, null);
            set_Scroll_On(false);
        }
       
        
        
        final String mac = currentHmachine.getsHCode();
        final TextView textView = (TextView) view
                .findViewById(R.id.textview);
        textView.setText(type.getsMName());
        textView.setCompoundDrawablePadding(10);
        // The detail icon hints at the double-tap detail screen; it is removed below when the
        // device has no security association.
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, ct.getResources().getDrawable(R.drawable.icon_detail), null);

        if(check_ControlType(type)){
            final DragControllerView dcv = (DragControllerView) view.findViewById(R.id.slide);
            dcv.setmButton_icon_on(ct.getResources().getDrawable(
                    R.drawable.icon_security_on));
            dcv.setmButton_icon_off(ct.getResources().getDrawable(
                    R.drawable.icon_security_off));
            dcv.setTextAnima(false);
            dcv.setOnSildingListener(new DragControllerView.OnSildingListener() {
                @Override
                public void onSliding(int mProgress) {
                    // The slider's colour is red at 100 and white anywhere below, so it tracks the
                    // armed end while dragging.
                    if (mProgress == 100) {
                        dcv.setmExampleColor(ct.getResources().getColor(
                                R.color.text_red));
                    } else {
                        dcv.setmExampleColor(ct.getResources().getColor(
                                R.color.white));

                    }

                }
                @Override
                public void onSlided(int mProgress) {
                    // Arming needs a security association in Declare.getSafeHList(). Without one a
                    // toast is shown and the slider is set back to unchecked.
                    if (!checkInSafeH(mac)) {
                        JlkjToast.showToast(ct, "未设置安防关联不可设防", 0);
                        dcv.setChecked(false);//设置安防未关联不可设防
                        return;
                    }
                    if(Utils.isNetworkAvailable(ct)){
                        // Only the two ends act. 100 speaks the name with the arm word and sends
                        // status "1", and 0 speaks the disarm word and sends "2". A release in
                        // between sends nothing, and without network a toast is shown and the
                        // slider is left where it is.
                        if (mProgress == 100) {
                            App.getApp().getTtsHelper().spker(textView.getText().toString() + "设防");
                            getWayAccess.sendJson(sendFunction.Set_SafeH_Status(mac, "1"));
                        } else if (mProgress == 0) {
                            App.getApp().getTtsHelper().spker(textView.getText().toString() + "撤防");
                            getWayAccess.sendJson(sendFunction.Set_SafeH_Status(mac, "2"));
                        }
                    }else{
                        JlkjToast.showToast(ct, "网络异常,操作无效", 1);
                    }
                }
            });
            // The slider is kept as the row's tag so code that has only the row view can reach it.
            view.setTag(dcv);
        }else{
            final DragControllerView dcv = (DragControllerView) view
                    .findViewById(R.id.slide);
            dcv.setmButton_icon_on(ct.getResources().getDrawable(
                    R.drawable.icon_gas_on));
            dcv.setmButton_icon_off(ct.getResources().getDrawable(
                    R.drawable.icon_gas_off));
            dcv.setTextAnima(false);
            view.setTag(dcv);
        }
        
        // shid is the association id for this device code, or null when there is none. A null shid
        // removes the detail icon and leaves the row without a double-tap handler.
        final String shid = getSafeHIDByMac(type.getsHCode());
        if(shid==null){
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }else{
            com.rentelix.garvatia.utils.Utils.registerDoubleClickListener(view, new OnDoubleClickListener() {
                
                @Override
                public void OnSingleClick(View v) {
                    
                }
                
                @Override
                public void OnDoubleClick(View v) {
                    // Opens SenceItemActivity with type 2, the device name and the association id,
                    // flagged as coming from this screen. ConstantValue.flag2 is cleared before it
                    // starts.
                    Intent intent=new Intent(ct.getApplicationContext(),SenceItemActivity.class);
                    intent.putExtra("type", 2);
                    intent.putExtra("name", type.getsMName());
                    intent.putExtra("id", shid);
                    intent.putExtra("isFromSecurity", true);
                    ConstantValue.flag2 = false;
                    ct.startActivity(intent);
                }
            });
        }
        if(check_ControlType(type)){
            mContorl_tl.addView(view);
        }else{
            mUnContorl_tl.addView(view);
        }
        map.put(currentHmachine.getsHCode(), view);
        return mac;
    }
    
    /**
     * Returns the iSHID of the first safe-list entry whose code equals shcode, or null when none
     * does.
     */
    private String getSafeHIDByMac(String shcode){
        for(int i = 0;i<Declare.getSafeHList().size();i++){
            if(shcode.equals(((safeHType) Declare.getSafeHList().get(i)).getsHCode())){
                return ((safeHType) Declare.getSafeHList().get(i)).getiSHID();
            }
        }
        return null;
    }
    
    /**
     * An empty iaid does nothing, not even clearing. isSwitchTab true clears both tables before
     * adding, and false appends. "-1" adds every device of the page, while any other id adds only
     * devices whose iAID matches.
     */
    private void initHmachines(String iaid,boolean isSwitchTab,List<hmachineType> currentData){
        hmachineType currentHmachine;
        if(!TextUtils.isEmpty(iaid)){
        	if(isSwitchTab){
        		/*切换区域前先移除所有设防不设防的视图*/
                mContorl_tl.removeAllViews();
                mUnContorl_tl.removeAllViews();
        	}
            
            for(int i =0;i < currentData.size();i++){
                currentHmachine = currentData.get(i);
                if("-1".equals(iaid)){
                    get_macs(currentHmachine);
                }else if(iaid.equals(currentHmachine.getiAID())){
                    get_macs(currentHmachine);
                }
            }
        }
    }
    /*根据当前区域筛选数据*/
    private List<hmachineType> initAreaData(String iaid,List<hmachineType> allData){
        // Builds a new list in the original order; allData itself is left unchanged.
        List<hmachineType> list = new ArrayList<hmachineType>();
        hmachineType hm;
        for(int i = 0;i<allData.size();i++){
            hm = allData.get(i);
            // Keeps only devices whose iAID equals iaid; "-1" keeps every device.
            if("-1".equals(iaid) || iaid.equals(hm.getiAID())){
                list.add(hm);
            }
        }
        return list;
    }
    
    /** 触摸listener事件*/
    private class SviewTouchListenerImpl implements View.OnTouchListener{

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int scrollY = 0;
            int height = 0;
            int scrollViewMeasuredHeight = 0;
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN://按下
                break;
            case MotionEvent.ACTION_MOVE://移动
                break;
            case MotionEvent.ACTION_UP: //抬起
                scrollY = v.getScrollY();
                height = v.getHeight();
                scrollViewMeasuredHeight = sv.getChildAt(0).getMeasuredHeight();
                // At the exact bottom, scrollY plus the view height equals the content height:
                // 1200 + 800 against 2000 triggers paging, and any other sum does not.
                if((scrollY+height) == scrollViewMeasuredHeight){
                    // 滚动到底部时加载下一页
                    currentPage++;
                    if(currentPage <= pageModel.totalPages){
                        showLoading(true);
                        handler.sendMessageDelayed(handler.obtainMessage(4, currentPage, 0), 100);
                        // Posted 10 ms after the page message so the refresh runs once the new
                        // rows are in map.
                        handler.postDelayed(handerHam_runnabel, 110);
                    }
                }
                break;

            default:
                break;
            }
            // Returns false so the scroll view still handles the touch and scrolls normally.
            return false;
        }

    }

}
