/*
 * Fragment form for adding or editing a scene: a name, a mode (automatic or manual) and, for
 * automatic scenes, a set of weekdays. initView inflates the layout and keeps the arguments, and
 * bindViews wires the mode radio group; initData then fills the fields from a passed scene and
 * attaches the day list. The list adapter and the finish handler share the days list, and the
 * isInit flag separates user toggles from the adapter's own setChecked calls. Finish checks the
 * name, joins the days into a cycle string, sends the row through sendSceneH and pops the back
 * stack.
 */
package com.rentelix.garvatia.ui.fragment.silde.setting.sence;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garvatia.naturegas.R;
import com.renririo.JlkjToast;
import com.rentelix.garvatia.ConstantValue;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.net.abc.Declare;
import com.rentelix.net.action.actType;
import com.rentelix.net.table.sceneHType;
import com.rentelix.net.table.tableName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EditSenceFragment extends BaseFragment implements View.OnClickListener {

    private View view;
    private EditText mEd_sencename;
    private RadioGroup mChoose_sence;
    /**
     * Built up by appending in onClick as "day$day$..."; the trailing '$' is cut off when the
     * cycle is stored.
     */
    private String sCycle = "";
    /**
     * "1" means automatic and "2" manual, set by the radio group or copied from the edited scene;
     * it stays empty until one of those happens.
     */
    protected String iAutomatic = "";
    private ListView lv_days;
    /**
     * One-based day numbers (list position + 1); created in the adapter constructor, so it is null
     * until initData attaches the adapter.
     */
    private List<Integer> days;
    /**
     * True only while a row click is toggling its checkbox, so the checkbox listener changes days
     * for user actions and not for the binding in getView.
     */
    private boolean isInit;
    private TextView tv_cancel;
    private TextView tv_finish;
    private Bundle bundle;
    private sceneHType sceneHType;
    /**
     * Stored cycle of the edited scene, loaded only when that scene is automatic ("1").
     */
    private String sCycle_edit = "";

    /**
     * 此方法是初始化布局用的
     */
    @Override
    public View initView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.addsence, null);
        // The arguments must contain "type"; if getString returns null, the equals call in
        // bindViews throws a NullPointerException.
        bundle = getArguments();
        bindViews();
        return view;
    }

    private void bindViews() {
        // Edit mode retitles the screen and hides the ll_sence section.
        if (bundle.getString("type").equals("edit")) {
            ((TextView) view.findViewById(R.id.tv_title)).setText("编辑情景");
            view.findViewById(R.id.ll_sence).setVisibility(View.GONE);
        }

        mEd_sencename = (EditText) view.findViewById(R.id.ed_sencename);

        tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        tv_finish = (TextView) view.findViewById(R.id.tv_finish);
        tv_cancel.setOnClickListener(this);
        tv_finish.setOnClickListener(this);

        mChoose_sence = (RadioGroup) view.findViewById(R.id.choose_sence);
        mChoose_sence
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Only automatic mode shows the day list, because a cycle is needed only
                        // then.
                        if (checkedId == R.id.Automatic) {
                            view.findViewById(R.id.ll_list).setVisibility(
                                    View.VISIBLE);
                            iAutomatic = "1";
                        } else if (checkedId == R.id.handlematic) {
                            iAutomatic = "2";
                            view.findViewById(R.id.ll_list).setVisibility(
                                    View.GONE);
                        }
                    }
                });
    }

    /**
     * 此方法是用来加载数据用的
     */
    @Override
    public void initData(Bundle savedInstanceState) {

        // Null in add mode, which leaves the name blank and the mode unset.
        sceneHType = (sceneHType) bundle.getParcelable("sceneHType");

        lv_days = (ListView) view.findViewById(R.id.lv_days);
        if (sceneHType != null) {
            mEd_sencename.setText(sceneHType.getsHSName());
            iAutomatic = sceneHType.getiAutomatic();
            // Any value other than "1" or "2" leaves the list visibility and sCycle_edit
            // unchanged.
            if ("2".equals(sceneHType.getiAutomatic())) {
                view.findViewById(R.id.ll_list).setVisibility(View.GONE);
            } else if ("1".equals(sceneHType.getiAutomatic())) {
                view.findViewById(R.id.ll_list).setVisibility(View.VISIBLE);
                sCycle_edit = sceneHType.getsCycle();
                Log.i("tagsence", "sCycle_edit:" + sCycle_edit);
            }
        }

        // The adapter constructor reads sCycle_edit, so the scene must be loaded before this line.
        lv_days.setAdapter(new MyListViewAdapter());

    }

    /**
     * 内部类中的适配器
     */

    class MyListViewAdapter extends BaseAdapter {
        private View view;
        /**
         * One row for each string in the day array; getCount returns its length.
         */
        private String[] dateType = getResources().getStringArray(R.array.day);

        public MyListViewAdapter() {
            days = new ArrayList<Integer>();
            if (!TextUtils.isEmpty(sCycle_edit)) {
                // The -1 limit keeps empty segments, so "1$3$5" gives days [1, 3, 5], while "1$"
                // yields an empty segment and parseInt throws NumberFormatException.
                String[] split = sCycle_edit.split("\\$", -1);
                for (int i = 0; i < split.length; i++) {
                    Log.i("tagsence",
                            "Integer.parseInt(split[i]):"
                                    + Integer.parseInt(split[i]));
                    days.add(Integer.parseInt(split[i]));
                }
            }
        }

        @Override
        public int getCount() {
            return dateType.length;
        }

        @Override
        public View getItem(int position) {
            return view;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            final ViewHolder holder;

            // Reuses the ViewHolder stored in the tag of a recycled row instead of looking its
            // views up again.
            if (convertView == null) {

                holder = new ViewHolder();
                convertView = View.inflate(ct,
                        R.layout.security_adddevice_device, null);
                holder.deviceName = (TextView) convertView
                        .findViewById(R.id.devicename);
                holder.checkBox = (CheckBox) convertView
                        .findViewById(R.id.cb_select);
                holder.devicestatus = (TextView) convertView
                        .findViewById(R.id.devicestatus);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.deviceName.setText(dateType[position]);
            holder.devicestatus.setVisibility(View.GONE);
            // isInit is cleared before each setChecked, so the listener ignores these calls; row
            // position 0 corresponds to day 1.
            if (days != null) {
                isInit = false;
                holder.checkBox.setChecked(false);
                if (days.contains(position + 1)) {
                    isInit = false;
                    holder.checkBox.setChecked(true);
                }
            }
            // Row clicks are the only way to toggle, since the checkbox itself is not clickable;
            // isInit is set first so the listener records the change.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isInit = true;
                    holder.checkBox.setChecked(!holder.checkBox.isChecked());
                }
            });

            holder.checkBox.setClickable(false);
            // The listener is set again on every bind and replaces the old one on a recycled row,
            // so position always refers to the row being shown.
            holder.checkBox
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            if (isInit) {
                                Log.i("tagsence",
                                        "Integer.valueOf(position):"
                                                + Integer.valueOf(position + 1));
                                // The contains checks keep days free of duplicates; remove takes
                                // an Integer so it removes by value, not by index.
                                if (isChecked) {
                                    if (!days.contains(position + 1)) {
                                        days.add(Integer.valueOf(position + 1));
                                    }
                                } else {
                                    if (days.contains(position + 1)) {
                                        days.remove(Integer
                                                .valueOf(position + 1));
                                    }
                                }
                                Log.i("tagsence", "days.size():" + days.size());
                                // The joined string is only written to the log.
                                String integers = "";
                                for (Integer integer : days) {
                                    integers = integers + integer;
                                }
                                Log.i("tagsence", "integers:" + integers);
                            }
                        }
                    });

            return convertView;
        }
    }

    /**
     * getView fills only checkBox, deviceName and devicestatus.
     */
    class ViewHolder {
        CheckBox checkBox;
        TextView areaName;
        TextView deviceName;
        TextView devicestatus;
        ListView deviceList;
    }

    /**
     * Case-sensitive exact match against every name in Declare.getSceneHList(); returns true on
     * the first match and false for an empty list.
     */
    private boolean checkNameInSenceH(String name) {
        boolean b = false;
        for (sceneHType hType : Declare.getSceneHList()) {
            if (name.equals(hType.getsHSName())) {
                b = true;
                break;
            }
        }
        return b;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                getFragmentManager().popBackStack();
                // Cleared after leaving the screen, the same as after a successful save.
                ConstantValue.currentFragment = null;
                break;
            case R.id.tv_finish:
                // Checks run in order: empty name, allowed characters, then length, and each
                // failure shows its own toast.
                if (TextUtils.isEmpty(mEd_sencename.getText().toString())) {
                    JlkjToast.showToast(ct, "请先输入情景名称", Toast.LENGTH_SHORT);
                } else {
                    // Accepts one or more ASCII letters, digits or CJK ideographs in
                    // U+4E00–U+9FA5, so commas cannot get into the comma-joined row built by
                    // sendSceneH.
                    if (!mEd_sencename.getText().toString()
                            .matches("^[a-zA-Z0-9\u4e00-\u9fa5]+$")) {
                        JlkjToast.showToast(ct, "您输入的情景名称格式不对",
                                Toast.LENGTH_SHORT);
                    } else {
                        // length() counts chars, so eight Chinese characters pass.
                        if (mEd_sencename.getText().toString().length() > 8) {
                            JlkjToast.showToast(ct, "情景名称不能超过8个字符",
                                    Toast.LENGTH_SHORT);
                        } else {
                            // When editing, the duplicate check runs only if the name was changed,
                            // so a scene keeps its own name without a clash.
                            if (bundle.getString("type").equals("edit") && sceneHType != null) {
                                if (sceneHType != null
                                        && !mEd_sencename
                                        .getText()
                                        .toString()
                                        .equals(sceneHType
                                                .getsHSName())) {
                                    if (checkNameInSenceH(mEd_sencename
                                            .getText().toString())) {
                                        JlkjToast.showToast(ct,
                                                "情景名称已存在",
                                                Toast.LENGTH_SHORT);
                                        return;
                                    }
                                }

                                // The cycle is the sorted day numbers joined by '$', or "0" when none is chosen
                                if (days != null && days.size() != 0) {
                                    // Example: days [5, 1, 3] sorts to [1, 3, 5], giving sCycle
                                    // "1$3$5$", which is stored as "1$3$5".
                                    Collections.sort(days);
                                    for (int i = 0; i < days.size(); i++) {
                                        sCycle = sCycle + days.get(i) + "$";

                                    }
                                }
                                sceneHType.setsHSName(mEd_sencename.getText()
                                        .toString());
                                sceneHType
                                        .setsCycle(sCycle.length() == 0 ? "0"
                                                : sCycle.substring(0, sCycle
                                                .length() - 1));

                                // An automatic scene with no days is rejected; a manual scene is
                                // accepted with cycle "0".
                                if ("1".equals(iAutomatic)
                                        && "0".equals(sceneHType.getsCycle())) {

                                    JlkjToast.showToast(ct, "请选择周期",
                                            Toast.LENGTH_SHORT);
                                    return;
                                }
                                sendSceneH(sceneHType);

                            } else if (bundle.getString("type").equals("add")) {
                                // Add mode looks for duplicates against every existing name.
                                if (checkNameInSenceH(mEd_sencename.getText()
                                        .toString())) {
                                    JlkjToast.showToast(ct, "情景名称已存在",
                                            Toast.LENGTH_SHORT);
                                    return;
                                }

                                // No null guard here: days always exists once initData has
                                // attached the adapter, and an empty list just leaves sCycle
                                // empty.
                                Collections.sort(days);
                                for (int i = 0; i < days.size(); i++) {
                                    sCycle = sCycle + days.get(i) + "$";
                                }

                                sceneHType mSceneHType = new sceneHType();
                                // New id is the highest existing id plus one, e.g. ids 1, 4, 2
                                // give "5"; an empty list gives "1".
                                mSceneHType.setiHSID((getMaxIdFromSceneH() + 1)
                                        + "");

                                mSceneHType.setsHSName(mEd_sencename.getText()
                                        .toString());
                                mSceneHType.setiAutomatic(iAutomatic);
                                // New scenes start with iOpen "2".
                                mSceneHType.setiOpen("2");
                                mSceneHType
                                        .setsCycle(sCycle.length() == 0 ? "0"
                                                : sCycle.substring(0, sCycle
                                                .length() - 1));

                                if ("1".equals(iAutomatic)
                                        && "0".equals(mSceneHType.getsCycle())) {

                                    JlkjToast.showToast(ct, "请选择周期",
                                            Toast.LENGTH_SHORT);
                                    return;
                                }
                                // Added to the shared list before sending, so later name checks
                                // and getMaxIdFromSceneH see the new scene.
                                Declare.getSceneHList().add(mSceneHType);
                                sendSceneH(mSceneHType);
                            }

                            // Reached after a successful edit or add, and also when type matches
                            // neither branch, in which case the screen closes without sending
                            // anything.
                            getFragmentManager().popBackStack();
                            ConstantValue.currentFragment = null;
                        }
                    }

                }
                break;
            default:
                break;
        }
    }

    /**
     * 把情景表的一行（iHSID,sHSName,iAutomatic,iOpen,sCycle,sType1,sType2）发给网关
     */
    private void sendSceneH(sceneHType h) {
        // All seven columns go out as one comma-joined string in table order, and this call uses
        // actTable_add for both edited and new scenes.
        getWayAccess.sendJson(sendFunction.Update_tableRow(actType.actTable_add, tableName.SceneH, new String[]{h.getiHSID() + "," + h.getsHSName() + "," + h.getiAutomatic() + "," + h.getiOpen() + "," + h.getsCycle() + "," + h.getsType1() + "," + h.getsType2()}));
    }

    public int getMaxIdFromSceneH() {
        int id = 0;
        for (int i = 0; i < Declare.getSceneHList().size(); i++) {
            // Every iHSID must parse as an int, otherwise a NumberFormatException ends the scan.
            if (id < Integer.parseInt(Declare.getSceneHList().get(i)
                    .getiHSID())) {
                id = Integer.parseInt(Declare.getSceneHList().get(i).getiHSID());
            }
        }

        return id;
    }

}
