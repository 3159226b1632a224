/*
 * Lets the user choose devices to add to one scene, keyed by the "ishid" argument, then writes one
 * or more scene D rows for each chosen device and sends them. An outer list shows the areas that
 * still have devices eligible for this scene. Each area row holds an inner list of that area's
 * eligible devices with checkboxes, and both adapters rebuild their contents from the shared
 * Declare lists on every getCount call. Checking boxes fills checkedHmachineTypes, which the
 * finish button turns into rows with consecutive IDs after the current maximum. Those rows are
 * added to Declare's scene D list and sent as a table add. A time range applies to every row, and
 * it can be picked only for scenes whose automatic flag is "1".
 */
package com.rentelix.garvatia.ui.fragment.silde.setting.sence;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garvatia.naturegas.R;
import com.renririo.JlkjToast;
import com.rentelix.garvatia.ConstantValue;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.garvatia.utils.Utils;
import com.rentelix.garvatia.view.pop.OnSubmitListener;
import com.rentelix.garvatia.view.pop.TimerSelect2;
import com.rentelix.net.abc.Declare;
import com.rentelix.net.table.tableName;
import com.rentelix.net.action.actType;
import com.rentelix.net.table.areaType;
import com.rentelix.net.table.hmachineType;
import com.rentelix.net.table.sceneDType;

import java.util.ArrayList;
import java.util.List;

public class AddSenceDeviceFragment extends BaseFragment implements View.OnClickListener {

    private View view;
    private TextView tv_cancel, tv_finish, time;
    private Bundle bundle;
    private ListView area_list;
    private MyAreaAdapter areaAdapter;
    /**
     * dStartTime and dEndTime are filled only when finish is pressed, from strTime. ishid is the
     * scene key read from the arguments and compared against iHSID in both scene lists.
     */
    private String dEndTime, dStartTime, ishid;
    private TimerSelect2 timerSelect;
    /**
     * Start and end are joined by one dash, which the finish handler splits on. Unless the picker
     * replaces this value, every row gets a 00:00 start and a 23:59 end.
     */
    private String strTime = "00:00-23:59";
    /**
     * The picker calls this back with the chosen range, and it updates both the label and strTime.
     * The value used at finish is therefore the last one picked.
     */
    private OnSubmitListener listener1 = new OnSubmitListener() {
        @Override
        public void getTime(String time2) {
            time.setText("默认时间：" + time2);
            strTime = time2;
        }
    };

    @Override
    public View initView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.security_adddevice, null);
        // 传递的值
        bundle = getArguments();
        // The fragment must be created with arguments holding "ishid". It keys the duplicate check
        // and every row written, and the equals calls in getAutoById need it to be non-null.
        ishid = bundle.getString("ishid");
        bindView();
        return view;
    }

    /**
     * 绑定id
     */
    private void bindView() {
        tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        tv_finish = (TextView) view.findViewById(R.id.tv_finish);
        time = (TextView) view.findViewById(R.id.time);
        tv_cancel.setOnClickListener(this);
        tv_finish.setOnClickListener(this);
        // The time row is made visible and clickable only here. For any other scene, including one
        // that getAutoById cannot find, strTime keeps its default.
        if ("1".equals(getAutoById(ishid))) {
            view.findViewById(R.id.rl_time).setVisibility(View.VISIBLE);
            view.findViewById(R.id.rl_time).setOnClickListener(this);
        }
        area_list = (ListView) view.findViewById(R.id.area_list);
    }

    /**
     * A linear scan of the scene header list. It returns the iAutomatic of the first matching
     * scene, or an empty string when no scene has this id.
     */
    private String getAutoById(String ishid2) {
        for (int i = 0; i < Declare.getSceneHList().size(); i++) {
            if (ishid2.equals(Declare.getSceneHList().get(i).getiHSID()))
                return Declare.getSceneHList().get(i).getiAutomatic();
        }
        return "";
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        areaAdapter = new MyAreaAdapter();
        area_list.setAdapter(areaAdapter);
        // Called after setAdapter, so the adapter is already attached when the height is set.
        Utils.setListViewHeight(area_list);
        areaAdapter.notifyDataSetChanged();
    }

    /**
     * areaAdapter
     *
     */
    class MyAreaAdapter extends BaseAdapter {
        /**
         * Rebuilt inside getCount, so getItem and getView index the list from the most recent
         * count.
         */
        private List<areaType> areaTypes = new ArrayList<areaType>();

        @Override
        public int getCount() {
            // An area is listed when at least one of its devices is not learned (iLearn other than
            // "1") and is not yet in this scene. For example, area A with a learned d1 and a free
            // d2 gives one entry, while area B whose only device is already in the scene gives
            // none.
            int dcount = 0;
            areaTypes.clear();
            for (int i = 0; i < Declare.getAreasList().size(); i++) {
                for (hmachineType mh : Declare.getHmachinesList()) {
                    if (mh.getiAID().equals(Declare.getAreasList().get(i).getiAID())
                            && !"1".equals(mh.getiLearn())
                            && !checkHmachinesInSenceD(mh)) {
                        // The break after adding stops at the first qualifying device, so each
                        // area is counted once. This check only matters if the same area appears
                        // twice in the areas list.
                        if (areaTypes.contains(Declare.getAreasList().get(i))) {
                            break;
                        }
                        dcount++;
                        areaTypes.add(Declare.getAreasList().get(i));
                        break;
                    }
                }
            }
            return dcount;
        }

        @Override
        public areaType getItem(int position) {
            return areaTypes.get(position);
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
                convertView = View.inflate(ct, R.layout.security_adddevice_area, null);
                holder.areaName = (TextView) convertView.findViewById(R.id.tv_security_areaname);
                holder.deviceList = (ListView) convertView.findViewById(R.id.device_list);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.areaName.setText(areaTypes.get(position).getsName());
            // A new device adapter is built on every bind, so its list always comes fresh from
            // Declare, filtered by this area's iAID.
            MyDeviceAdapter deviceAdapter = new MyDeviceAdapter(areaTypes.get(position).getiAID());
            holder.deviceList.setAdapter(deviceAdapter);
            Utils.setListViewHeight(holder.deviceList);
            return convertView;
        }
    }

    /**
     * 判断当前设备是否存在于情景D中.
     *
     * @param mh
     * @return true：存在，表示当前设备已添加,
     * false:表示当前设备为未添加.
     */
    private boolean checkHmachinesInSenceD(hmachineType mh) {
        boolean exit = false;
        // A match needs both the device code and this fragment's scene id, so the same device in
        // another scene does not count. An empty list returns false.
        if (Declare.getSceneDList().size() > 0) {
            for (sceneDType sdt : Declare.getSceneDList()) {
                if (sdt.getsHCode().equals(mh.getsHCode())
                        && sdt.getiHSID().equals(ishid)) {
                    exit = true;
                    break;
                }
            }
        }
        return exit;

    }

    /**
     * deviceAdapter
     */
    class MyDeviceAdapter extends BaseAdapter {
        /**
         * Like the area list, this list is rebuilt on every getCount, and getView reads from it by
         * position.
         */
        private List<hmachineType> hmachineTypes;
        private String iAID;

        public MyDeviceAdapter(String iAID2) {
            this.iAID = iAID2;
        }

        @Override
        public int getCount() {
            int hcount = 0;
            hmachineTypes = new ArrayList<hmachineType>();
            hmachineTypes.clear();
            // Keeps the devices in this area whose iMTID is one of the ten listed types and that
            // are not already in the scene. For example, iMTID "7" is skipped by the continue,
            // while a "16" that is not in the scene is added. Unlike the area adapter, this filter
            // does not look at iLearn.
            for (int i = 0; i < Declare.getHmachinesList().size(); i++) {
                if (iAID.equals(Declare.getHmachinesList().get(i).getiAID())) {
                    String mtid = Declare.getHmachinesList().get(i).getiMTID();
                    // These are the same ten types the finish handler's switch gives start and
                    // close commands to.
                    if (!mtid.equals("4") && !mtid.equals("5") && !mtid.equals("6")
                            && !mtid.equals("10") && !mtid.equals("12") && !mtid.equals("16")
                            && !mtid.equals("17") && !mtid.equals("18") && !mtid.equals("33")
                            && !mtid.equals("34")) {
                        continue;
                    }
                    if (!checkHmachinesInSenceD(Declare.getHmachinesList().get(i))) {
                        hmachineTypes.add(Declare.getHmachinesList().get(i));
                        hcount++;
                    }
                }
            }

            return hcount;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the device; getView reads the device from
            // hmachineTypes directly.
            return position;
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
                convertView = View.inflate(ct, R.layout.security_adddevice_device, null);
                holder.deviceName = (TextView) convertView.findViewById(R.id.devicename);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_select);
                holder.devicestatus = (TextView) convertView.findViewById(R.id.devicestatus);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.deviceName.setText(hmachineTypes.get(position).getsMName());
            holder.devicestatus.setVisibility(View.GONE);
            final ViewHolder vh = holder;
            // Tapping anywhere on the row flips the box, which fires the listener below. Row taps
            // and checkbox taps therefore share one path.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vh.checkBox.setChecked(!vh.checkBox.isChecked());
                }
            });
            // The listener is set again on each bind, so it refers to the device at the current
            // position. Checking adds that device to the shared selection, and unchecking removes
            // it only if it is present.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        checkedHmachineTypes.add(hmachineTypes.get(position));
                    } else {
                        if (checkedHmachineTypes.contains(hmachineTypes.get(position))) {
                            checkedHmachineTypes.remove(hmachineTypes.get(position));
                        }
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Shared by every device adapter and read by the finish handler. The order of checking is the
     * order in which rows are written.
     */
    private List<hmachineType> checkedHmachineTypes = new ArrayList<hmachineType>();

    /**
     * One holder type serves both adapters. Area rows use areaName and deviceList, and device rows
     * use the other three fields.
     */
    class ViewHolder {
        TextView areaName, deviceName, devicestatus;
        ListView deviceList;
        CheckBox checkBox;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:// 取消
                this.popBackStack();
                break;
            case R.id.tv_finish:// 完成

                // When nothing is checked, nothing is sent and the fragment stays open.
                if (checkedHmachineTypes.size() == 0) {
                    JlkjToast.showToast(ct, "您还未选择设备", 1);
                    return;
                }
                // 计算条目总数：0016类型占3条，0015类型占2条，其余占1条
                int jjj = 0;
                int hmcount = 0;
                // For example, one 0016 device plus one device of another type gives 3 + 1 = 4
                // slots.
                for (int m = 0; m < checkedHmachineTypes.size(); m++) {
                    if ("0016".equals(checkedHmachineTypes.get(m).getsHType())) {
                        jjj = jjj + 3;
                    } else if ("0015".equals(checkedHmachineTypes.get(m).getsHType())) {
                        jjj = jjj + 2;
                    } else {
                        jjj++;
                    }
                }
                String[] val = new String[jjj];
                // A limit of -1 keeps trailing empty parts. The default "00:00-23:59" gives
                // split[0] "00:00" and split[1] "23:59".
                String[] split = strTime.split("-", -1);
                dStartTime = split[0];
                dEndTime = split[1];
                Log.i("tagzhang", "j=" + jjj);
                // Read once, so rows added to the list inside the loop do not shift the IDs that
                // follow. Each iHSDID must parse as an int.
                int maxID = getSenceDMaxID();
                // j indexes slots and hmcount indexes devices, with hmcount stepping once per
                // device. A 16 or 17 device pushes j forward with ++j so that its extra rows fill
                // the following slots. The slot count above comes from sHType while the extra rows
                // come from iMTID, so 0016 must go with 16 and 0015 with 17 for every slot to be
                // filled exactly once.
                for (int j = 0; j < jjj; j++) {
                    sceneDType sceneDt = new sceneDType();
                    sceneDType sceneDt2 = new sceneDType();
                    sceneDType sceneDt3 = new sceneDType();
                    // The max ID is read once before the loop and j counts the slots, so the rows
                    // get consecutive IDs: with a max of 10, the first row is 11, the next 12.
                    sceneDt.setiHSDID(j + maxID + 1 + "");
                    // For a type 16 device at j = 0 with a max of 10, the three rows get 11, 12
                    // and 13. After the two ++j and the loop step, the next device starts at j = 3
                    // and gets 14.
                    sceneDt2.setiHSDID(j + maxID + 2 + "");
                    sceneDt3.setiHSDID(j + maxID + 3 + "");
                    sceneDt.setiHSID(ishid);
                    sceneDt2.setiHSID(ishid);
                    sceneDt3.setiHSID(ishid);
                    sceneDt.setsHCode(checkedHmachineTypes.get(hmcount).getsHCode());
                    sceneDt2.setsHCode(checkedHmachineTypes.get(hmcount).getsHCode());
                    sceneDt3.setsHCode(checkedHmachineTypes.get(hmcount).getsHCode());
                    sceneDt.setiMTID(checkedHmachineTypes.get(hmcount).getiMTID());
                    sceneDt2.setiMTID(checkedHmachineTypes.get(hmcount).getiMTID());
                    sceneDt3.setiMTID(checkedHmachineTypes.get(hmcount).getiMTID());
                    // Sub type "3" sets infrared "2" and status "3" on the first row only, and the
                    // second and third rows are left without these two values. Every other sub
                    // type sets "1" on all three rows.
                    if (!checkedHmachineTypes.get(hmcount).getiSubType().equals("3")) {
                        sceneDt.setiInfrared("1");
                        sceneDt2.setiInfrared("1");
                        sceneDt3.setiInfrared("1");
                        sceneDt.setiStatus("1");
                        sceneDt2.setiStatus("1");
                        sceneDt3.setiStatus("1");
                    } else {
                        sceneDt.setiInfrared("2");
                        sceneDt.setiStatus("3");
                    }
                    sceneDt.setdStartTime(dStartTime);
                    sceneDt2.setdStartTime(dStartTime);
                    sceneDt3.setdStartTime(dStartTime);
                    sceneDt.setdEndTime(dEndTime);
                    sceneDt2.setdEndTime(dEndTime);
                    sceneDt3.setdEndTime(dEndTime);
                    String hmti = checkedHmachineTypes.get(hmcount).getiMTID();
                    Log.i("tagzhang", "hmcount:" + hmcount);
                    Log.i("tagzhang", "iMTID:" + hmti);
                    // iMTID must parse as an int. Types 16 and 17 split into several rows with
                    // iSort 1 to 3 and 1 to 2, and each row's commands end in the same number as
                    // its iSort. Every other case sets commands on the first row only.
                    switch (Integer.parseInt(hmti)) {
                        case 4:
                            // Start and close are both five '#'-separated fields and differ only
                            // in the first field.
                            sceneDt.setsStart("开#制冷#18#无#无");
                            sceneDt.setsClose("关#制冷#18#无#无");
                            break;
                        case 5:
                            sceneDt.setsStart("1#15");
                            sceneDt.setsClose("2");
                            break;
                        case 6:
                            sceneDt.setsStart("1");
                            sceneDt.setsClose("2");
                            break;
                        case 10:
                            sceneDt.setsStart("1");
                            sceneDt.setsClose("2");
                            break;
                        case 12:
                            sceneDt.setsStart("1");
                            sceneDt.setsClose("2");
                            break;
                        case 16:
                            sceneDt.setsStart("1#1");
                            sceneDt.setsClose("2#1");
                            sceneDt.setiSort("1");

                            sceneDt2.setsStart("1#2");
                            sceneDt2.setsClose("2#2");
                            sceneDt2.setiSort("2");

                            sceneDt3.setsStart("1#3");
                            sceneDt3.setsClose("2#3");
                            sceneDt3.setiSort("3");
                            break;
                        case 17:
                            sceneDt.setsStart("1#1");
                            sceneDt.setsClose("2#1");
                            sceneDt.setiSort("1");

                            sceneDt2.setsStart("1#2");
                            sceneDt2.setsClose("2#2");
                            sceneDt2.setiSort("2");
                            break;
                        case 18:
                            sceneDt.setsStart("1");
                            sceneDt.setsClose("2");
                            break;
                        case 33:
                            sceneDt.setsStart("1");
                            sceneDt.setsClose("2");
                            break;
                        case 34:
                            sceneDt.setsStart("1");
                            sceneDt.setsClose("2");
                            break;
                    }
                    Log.i("tagzhang", "hmcount:" + hmcount);
                    Log.i("tagzhang", "iMTID:" + hmti);
                    // Each slot is the row's fourteen fields joined with commas. val is sent to the
                    // gateway after the loop.
                    val[j] = sceneDt.getiHSDID() + "," + sceneDt.getiHSID() + "," + sceneDt.getsHCode() + ","
                            + sceneDt.getiMTID() + "," + sceneDt.getiInfrared() + "," + sceneDt.getiStatus() + ","
                            + sceneDt.getsStart() + "," + sceneDt.getsClose() + "," + sceneDt.getdStartTime() + ","
                            + sceneDt.getdEndTime() + "," + sceneDt.getiSort() + "," + sceneDt.getsType1()
                            + "," + sceneDt.getsType2() + "," + sceneDt.getsType3();
                    // Added to the shared scene D list at once, so this device now counts as in
                    // the scene and drops out of both lists whenever they are rebuilt.
                    Declare.getSceneDList().add(sceneDt);
                    Log.i("tagzhang", "hmcount:" + hmcount);
                    Log.i("tagzhang", "iMTID:" + hmti);
                    // Only type 16 writes its second and third rows here, advancing j twice to
                    // fill the slots reserved for it.
                    if (Integer.parseInt(hmti) == 16) {
                        val[++j] = sceneDt2.getiHSDID() + "," + sceneDt2.getiHSID() + "," + sceneDt2.getsHCode() + ","
                                + sceneDt2.getiMTID() + "," + sceneDt2.getiInfrared() + "," + sceneDt2.getiStatus() + ","
                                + sceneDt2.getsStart() + "," + sceneDt2.getsClose() + "," + sceneDt2.getdStartTime() + ","
                                + sceneDt2.getdEndTime() + "," + sceneDt2.getiSort() + "," + sceneDt2.getsType1()
                                + "," + sceneDt2.getsType2() + "," + sceneDt2.getsType3();
                        Declare.getSceneDList().add(sceneDt2);

                        val[++j] = sceneDt3.getiHSDID() + "," + sceneDt3.getiHSID() + "," + sceneDt3.getsHCode() + ","
                                + sceneDt3.getiMTID() + "," + sceneDt3.getiInfrared() + "," + sceneDt3.getiStatus() + ","
                                + sceneDt3.getsStart() + "," + sceneDt3.getsClose() + "," + sceneDt3.getdStartTime() + ","
                                + sceneDt3.getdEndTime() + "," + sceneDt3.getiSort() + "," + sceneDt3.getsType1()
                                + "," + sceneDt3.getsType2() + "," + sceneDt3.getsType3();
                        Declare.getSceneDList().add(sceneDt3);

                    }
                    Log.i("tagzhang", "hmcount:" + hmcount);
                    Log.i("tagzhang", "iMTID:" + hmti);
                    // Type 17 writes one extra row, advancing j once to fill its second reserved
                    // slot.
                    if (Integer.parseInt(hmti) == 17) {
                        val[++j] = sceneDt2.getiHSDID() + "," + sceneDt2.getiHSID() + "," + sceneDt2.getsHCode() + ","
                                + sceneDt2.getiMTID() + "," + sceneDt2.getiInfrared() + "," + sceneDt2.getiStatus() + ","
                                + sceneDt2.getsStart() + "," + sceneDt2.getsClose() + "," + sceneDt2.getdStartTime() + ","
                                + sceneDt2.getdEndTime() + "," + sceneDt2.getiSort() + "," + sceneDt2.getsType1()
                                + "," + sceneDt2.getsType2() + "," + sceneDt2.getsType3();
                        Declare.getSceneDList().add(sceneDt2);

                    }
                    hmcount++;
                }

                for (int n = 0; n < val.length; n++) {
                    Log.i("tagzhang", "val[" + n + "]=" + val[n]);
                }
                // All rows go out in one add request for the SceneD table. Update_tableRow builds
                // the request from val, and getWayAccess.sendJson sends it.
                getWayAccess.sendJson(sendFunction.Update_tableRow(actType.actTable_add, tableName.SceneD, val));

                // Closes the fragment right after the send call.
                this.popBackStack();
                break;
            case R.id.rl_time:
                // A new picker is created on each tap. listener1 is passed to the constructor and
                // also set on the picker, which is shown at the bottom of the root view.
                timerSelect = new TimerSelect2(this.getActivity(), listener1, R.string.starttime);
                timerSelect.showAtLocation((View) view.findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
                timerSelect.setOutsideTouchable(false);
                timerSelect.setOnSubmitListener(listener1);
                break;
        }
    }

    /**
     * Returns the largest iHSDID in the scene D list across all scenes, or 0 when the list is
     * empty. Because maxid starts at 0, negative ids never lower it.
     */
    private int getSenceDMaxID() {

        int maxid = 0;
        for (int i = 0; i < Declare.getSceneDList().size(); i++) {
            int id = Integer.parseInt(Declare.getSceneDList().get(i).getiHSDID());
            if (maxid <= id)
                maxid = id;
        }
        return maxid;
    }

    /**
     * Both cancel and finish leave through here, popping this fragment and clearing
     * ConstantValue.currentFragment.
     */
    private void popBackStack() {
        this.getFragmentManager().popBackStack();
        ConstantValue.currentFragment = null;
    }
}
