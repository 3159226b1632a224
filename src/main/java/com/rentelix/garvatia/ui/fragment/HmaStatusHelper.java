/*
 * Turns per-device status strings held in a shared map into widget state on device list rows.
 * handerHmByVal looks up a device's comma-separated status string and uses the trailing ",0" or
 * ",1" flag to switch the row between offline and online. For online devices it hands the split
 * string to handerHm, which picks a branch by device type code and updates the widgets stored as
 * tags on the row view. handerSafe applies an arm or disarm value to three security types, and
 * handerHmByNotice first resolves a device record by address from the shared device list. Every
 * branch expects the row view to have been tagged beforehand with the widgets it casts to.
 */
package com.rentelix.garvatia.ui.fragment;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garvatia.naturegas.R;
import com.renririo.DeviceUtil;
import com.rentelix.garvatia.view.drag.DragControllerView;
import com.rentelix.garvatia.view.drag.SocketControllerView;
import com.rentelix.net.abc.Declare;
import com.rentelix.net.table.hmachineType;

public class HmaStatusHelper {
    private Context ct;
    /**
     * Shared by all instances and created by the no-argument constructor, so it binds to the
     * looper of the thread that first loads this class. It runs the delayed dimmer progress update
     * below.
     */
    private static Handler handler = new Handler();
    private static final String TAG = "HmaStatusHelper";

    public HmaStatusHelper(Context ct) {
        this.ct = ct;
    }

    /**
     * 通过Val 处理机器类型
     */
    public void handerHmByVal(hmachineType hmachines, View childView) {
        if (childView != null) {
            String val = null;
            // The map key is sHCode when that code is exactly 16 characters long, otherwise
            // sFCode. A missing entry leaves val null and the row untouched.
            if (hmachines.getsHCode().length() == 16){
                val = Declare.getHmachineType_map().get(hmachines.getsHCode());
            }else {
                val = Declare.getHmachineType_map().get(hmachines.getsFCode());
            }
            System.out.println("val:"+val);
            if (val != null) {
                // String.split without a limit drops trailing empty fields, so "开,8,1" gives
                // ["开","8","1"]. The online flag stays as the last element when the array is
                // passed on.
                String[] status = val.split(",");
                // Only the final field decides the online state. A value ending in anything other
                // than ",0" or ",1" changes nothing.
                if (val.endsWith(",0")) {//表示离线
                    try {
                        // The slide view may be either controller type. The cast is tried as
                        // DragControllerView first, and on ClassCastException it is repeated as
                        // SocketControllerView, so either kind gets disabled.
                        DragControllerView stage = (DragControllerView) childView.findViewById(R.id.slide);
                        if (stage != null) {
                            stage.setEnabled(false);
                        }
                    } catch (ClassCastException e) {
                        SocketControllerView stage = (SocketControllerView) childView.findViewById(R.id.slide);
                        if (stage != null) {
                            stage.setEnabled(false);
                        }
                    }

                    View view_offline = childView.findViewById(R.id.view_offline);
                    if (view_offline != null) {
                        view_offline.setVisibility(View.VISIBLE);
                    }

                } else if (val.endsWith(",1")) {//表示在线
                    // In the online branch only setEnabled is needed, so a plain View avoids
                    // choosing between the two controller types.
                    View stage = childView.findViewById(R.id.slide);
                    if (stage != null) {
                        stage.setEnabled(true);
                    }

                    View view_offline = childView.findViewById(R.id.view_offline);
                    if (view_offline != null) {
                        view_offline.setVisibility(View.GONE);
                    }
                    handerHm(childView, hmachines, val, status);
                }
            }
        }
    }

    /**
     * 管理设备的状态
     */
    public void handerHm(View childView, hmachineType hmachines, String val, String[] status) {
        // A value of exactly ",1" carries the online flag and no state fields, so there is nothing
        // to apply.
        if (val.equals(",1")) {//只有在线标记、没有状态数据时，不执行后面操作
            return;
        }
        // 智能调光器
        if ("0004".equals(hmachines.getsHType())) {
            Log.i(TAG, "sHtype:" + hmachines.getsHType() + "--------" + "status:" + val);
            if (status.length >= 2) {
                // The row's untagged getTag() holds the controller. Keyed tags hold the label and
                // button widgets.
                final DragControllerView mStage = (DragControllerView) childView.getTag();
                //显示级别的textview
                final TextView textview = (TextView) childView.getTag(R.id.level);
                //取得当前调光器的级别
                String strLevel = textview.getText().toString();
                Log.i(TAG, "strLevel:" + strLevel);
                Log.i(TAG, "获取到智能调光器的状态：" + val);
                int level = 0;
                // When the value contains "关", the level stays 0, so the label below becomes "0级".
                if (val.contains("关")) {
                    mStage.setProgress(0);
                    level = 0;
                } else if (val.contains("开")) {
                    // Integer.parseInt throws NumberFormatException if status[1] is not an
                    // integer, and this method does not catch it.
                    level = Integer.parseInt(status[1]);//0~15的级别
                    if (!TextUtils.isEmpty(strLevel)) {
                        if (!strLevel.substring(0, strLevel.length() - 1).equals(level + "")) {//开启状态下级别有变化
                            // Maps the 0 to 15 level onto a 0 to 100 progress value, truncated.
                            // Level 9 gives 9/15 = 0.6, which is 60, and level 8 gives 53.33,
                            // which is 53. Progress is only moved when the level differs from the
                            // one shown.
                            mStage.setProgress((int) (((float) level / (float) 15) * 100));
                        }
                    } else {//尚未显示级别时延迟设置进度
                        // While the label is still empty, progress is set 10 ms later through the
                        // shared handler. The runnable parses status[1] again from the captured
                        // array.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                int level = Integer.parseInt(status[1]);
                                mStage.setProgress((int) (((float) level / (float) 15) * 100));
                            }
                        }, 10);
                    }
                }
                // The label is rewritten on every call. If neither "开" nor "关" is present, it
                // shows "0级".
                textview.setText(level + "级");
            }
        } else if ("0014".equals(hmachines.getsHType())) {//智能一孔插座
            if (status.length >= 2) {
                Log.i(TAG, "sHtype:" + hmachines.getsHType() + "--------" + "status:" + val);
                final DragControllerView mStage = (DragControllerView) childView.getTag();
                final TextView tv = (TextView) childView.getTag(R.id.textview);

                Log.i(TAG, "获取到智能一孔插座的状态：" + val);
                // status[0] must match the full word with the socket number. The hint puts "<"
                // before the close prompt and ">" after the open prompt, and any other value
                // leaves the controller unchanged.
                if ("插座1开".equals(status[0])) {
                    mStage.setmExampleString("<滑动关闭" + tv.getText());
                    mStage.setChecked(true);
                } else if ("插座1关".equals(status[0])) {
                    mStage.setmExampleString("滑动开启" + tv.getText() + ">");
                    mStage.setChecked(false);
                }
            }
        } else if ("0015".equals(hmachines.getsHType())) {//智能二孔插座
            // Needs the two socket states plus the online flag, so at least three fields. Each
            // CheckBox is set only when its field matches exactly.
            if (status.length >= 3) {
                Log.i(TAG, "sHtype:" + hmachines.getsHType() + "--------" + "status:" + val);
                CheckBox button1 = (CheckBox) childView.getTag(R.id.button1);
                CheckBox button2 = (CheckBox) childView.getTag(R.id.button2);
                SocketControllerView stage = (SocketControllerView) childView.getTag(R.id.slide);

                Log.i(TAG, "获取到智能二孔插座的状态：" + val);
                if ("插座1开".equals(status[0])) {
                    button1.setChecked(true);
                } else if ("插座1关".equals(status[0])) {
                    button1.setChecked(false);
                }
                if ("插座2开".equals(status[1])) {
                    button2.setChecked(true);
                } else if ("插座2关".equals(status[1])) {
                    button2.setChecked(false);
                }
            }
        } else if ("0016".equals(hmachines.getsHType())) {//智能三孔插座
            // Needs the three socket states plus the online flag, so at least four fields. Fields
            // 0 to 2 map to buttons 1 to 3 in order.
            if (status.length >= 4) {
                Log.i(TAG, "sHtype:" + hmachines.getsHType() + "--------" + "status:" + val);
                CheckBox button1 = (CheckBox) childView.getTag(R.id.button1);
                CheckBox button2 = (CheckBox) childView.getTag(R.id.button2);
                CheckBox button3 = (CheckBox) childView.getTag(R.id.button3);
                SocketControllerView stage = (SocketControllerView) childView.getTag(R.id.slide);

                Log.i(TAG, "获取到智能三孔插座的状态：" + val);
                int count = 0;
                if ("插座1开".equals(status[0])) {
                    count = 0 + 1;
                    button1.setChecked(true);
                } else if ("插座1关".equals(status[0])) {
                    button1.setChecked(false);
                }
                if ("插座2开".equals(status[1])) {
                    count = count + 1;
                    button2.setChecked(true);
                } else if ("插座2关".equals(status[1])) {
                    button2.setChecked(false);
                }
                if ("插座3开".equals(status[2])) {
                    count = count + 1;
                    button3.setChecked(true);
                } else if ("插座3关".equals(status[2])) {
                    button3.setChecked(false);
                }
            }
        } else if ("0018".equals(hmachines.getsHType()) || "0017".equals(hmachines.getsHType()) || "0019".equals(hmachines.getsHType())) {
            if (status.length >= 2) {
                Log.i(TAG, "sHtype:" + hmachines.getsHType() + "--------" + "status:" + val);
                CheckBox button1 = (CheckBox) childView.getTag(R.id.button1);
                CheckBox button2 = (CheckBox) childView.getTag(R.id.button2);
                CheckBox button3 = (CheckBox) childView.getTag(R.id.button3);
                // The whole value is searched, and the first match wins: "关" checks button3, "开"
                // checks button1, "暂停" checks button2. These calls only check a button and never
                // uncheck the other two.
                if (val.contains("关")) {
                    button3.setChecked(true);
                } else if (val.contains("开")) {
                    button1.setChecked(true);
                } else if (val.contains("暂停")) {
                    button2.setChecked(true);
                }
            }
        } else if ("0011".equals(hmachines.getsHType())) {
            if (status.length >= 2) {
                Log.i(TAG, "sHtype:" + hmachines.getsHType() + "--------" + "status:" + val);
                final DragControllerView mStage = (DragControllerView) childView.getTag();
                final TextView tv = (TextView) childView.getTag(R.id.textview);

                // Same hint and checked handling as the one-socket branch, but status[0] is a bare
                // "开" or "关".
                if ("关".equals(status[0])) {
                    mStage.setmExampleString("滑动开启" + tv.getText() + ">");
                    mStage.setChecked(false);
                } else if ("开".equals(status[0])) {
                    mStage.setmExampleString("<滑动关闭" + tv.getText());
                    mStage.setChecked(true);
                }
            }
        } else if ("0003".equals(hmachines.getsHType()) || "000c".equals(hmachines.getsHType()) || "0008".equals(hmachines.getsHType())) {
            if (status.length >= 4) {
                Log.i(TAG, "//处理设备普通信息的操作sHtype:" + hmachines.getsHType() + "--------" + "status:" + val);
                final DragControllerView mStage = (DragControllerView) childView.getTag();
                String strPass = status[0];
                // The field is offset by 200 and clamped to 0 to 100. "230" shows 30%, "320" shows
                // 100% and "150" shows 0%. A non-numeric field throws NumberFormatException.
                int surplusPower = Integer.parseInt(status[2]);//电量由200+，处理获取真实电量
                surplusPower = surplusPower - 200;
                if (surplusPower > 100) {
                    surplusPower = 100;
                } else if (surplusPower < 0) {
                    surplusPower = 0;
                }
                // The status text is white, with the pass value from field 0 followed by the
                // battery percentage.
                mStage.setmExampleColor(ct.getResources().getColor(R.color.white));
                mStage.setmExampleString(strPass + "," + "电量：" + surplusPower + "%");
            }
        } else if (DeviceUtil.COMBUSTIBLE_GAS_INDUCTOR.equals(hmachines.getsHType())) {//智能可燃气体
            // 第1、4、7位分别为可燃气体、甲烷、一氧化碳的状态（正常/超标）
            if (status.length >= 8) {
                Log.i(TAG, "处理设备普通信息的操作sHtype:" + hmachines.getsHType() + "--------" + "status:" + val);
                final DragControllerView mStage = (DragControllerView) childView.getTag();
                // The limit of -1 keeps trailing empty fields, so indices 1, 4 and 7 stay aligned
                // even when the final fields are blank.
                String[] statuses = val.split(",", -1);
                String ngValue = null;

                // When all three readings are "正常", field 0 is shown in black. Each following "超标"
                // check overwrites both text and colour, so if both methane and carbon monoxide
                // exceed, the carbon monoxide text in red is what remains.
                if (("正常".equals(statuses[1]) && "正常".equals(statuses[4]) && "正常".equals(statuses[7]))) {
                    // 都正常
                    ngValue = "状态：" + statuses[0];
                    mStage.setmExampleColor(ct.getResources().getColor(R.color.text_black));
                }
                if ("超标".equals(statuses[1])) {
                    ngValue = "可燃气体：" + statuses[1];
                    mStage.setmExampleColor(ct.getResources().getColor(R.color.text_red));
                }
                if ("超标".equals(statuses[4])) {
                    ngValue = "甲烷：" + statuses[4];
                    mStage.setmExampleColor(ct.getResources().getColor(R.color.text_red));
                }
                if ("超标".equals(statuses[7])) {
                    ngValue = "一氧化碳：" + statuses[7];
                    mStage.setmExampleColor(ct.getResources().getColor(R.color.text_red));
                }

                mStage.setmExampleString(ngValue);

            }

        } else if (DeviceUtil.SMOKE_INDUCTOR.equals(hmachines.getsHType())) {//烟雾
            // This branch has no length check, and only the first field contributes to the
            // displayed text, as "  浓度：" plus its value. The value is shown in black.
            Log.i(TAG, "处理设备普通信息的操作sHtype:" + hmachines.getsHType() + "--------" + "status:" + val);
            final DragControllerView mStage = (DragControllerView) childView.getTag();
            String[] statuses = val.split(",", -1);
            String ngValue = "";
            for (int i = 0; i < statuses.length; i++) {
                if (i == 0) {
                    ngValue = ngValue + "  " + "浓度：" + statuses[i];
                } else if (i == 2) {
                    int surplusPower = Integer.parseInt(statuses[i]);
                    surplusPower = surplusPower - 200;
                }
            }
            mStage.setmExampleColor(ct.getResources().getColor(R.color.text_black));
            mStage.setmExampleString(ngValue);
        }
    }


    /**
     * Applies to types 000c, 0003 and 0008 only. A val of "1" checks the controller and "2"
     * unchecks it, both in red text. Null or any other value changes nothing.
     */
    public void handerSafe(View childView, hmachineType hmachines, String val) {

        if ("000c".equals(hmachines.getsHType()) || "0003".equals(hmachines.getsHType()) || "0008".equals(hmachines
                .getsHType())) {

            Log.i(TAG, "//处理设防撤防的操作sHtype:" + hmachines.getsHType() + "--------" + "status:" + val);
            if (childView != null) {
                DragControllerView mStage = (DragControllerView) childView.getTag();
                if (val != null) {
                    if (val.equals("1")) {
                        mStage.setmExampleColor(ct.getResources().getColor(R
                                .color.text_red));
                        mStage.setChecked(true);
                    } else if (val.equals("2")) {
                        mStage.setmExampleColor(ct.getResources().getColor(R
                                .color.text_red));
                        mStage.setChecked(false);
                    }
                }
            }

        }
    }


    /**
     * 通过广播进行处理机器类型
     */
    public void handerHmByNotice(View childView, String addr, String val) {
        // The status is read again from the shared map inside handerHmByVal, keyed by the found
        // device's code, rather than taken from the passed val.
        hmachineType hmt = getHmachineTypeByMac(addr);
        if (hmt != null) {
            handerHmByVal(hmt, childView);
        }
    }

    /**
     * A linear scan of the shared device list compares each sHCode with addr and returns the first
     * match, or null when none matches or the list is empty.
     */
    public hmachineType getHmachineTypeByMac(String addr) {
        hmachineType hmt = null;
        for (int i = 0; i < Declare.getHmachinesList().size(); i++) {//遍历设备列表比对MAC地址
            if (Declare.getHmachinesList().get(i).getsHCode().equals(addr)) {
                hmt = Declare.getHmachinesList().get(i);
                break;
            }
        }
        return hmt;
    }

}
