/*
 * Lists the security devices linked to one host and offers edit and delete through a two-item
 * swipe menu on each row. The devices come from the shared Declare.getSafeDList(), filtered by the
 * "ishid" argument. MyAdapter.getCount rebuilds the dTypes field on every call, and the menu
 * listener reads dTypes by row position, so the list must have been counted before any swipe
 * action. Editing maps the row's sHCode to a model id with HcodeToMtid and opens a spinner dialog
 * chosen by that id; confirming writes the new values into the entry and sends the whole row
 * through Update_tableRow. Deleting sends the row's iSDID and removes matching local entries.
 */
package com.rentelix.garvatia.ui.fragment.silde.setting;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvatia.naturegas.R;
import com.rentelix.garvatia.ConstantValue;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.garvatia.utils.Utils;
import com.rentelix.garvatia.utils.dialog.CustomDialog;
import com.rentelix.garvatia.utils.dialog.CustomEditDialog;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenu;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenuCreator;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenuItem;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenuListView;
import com.rentelix.net.abc.Declare;
import com.rentelix.net.table.tableName;
import com.rentelix.net.action.actType;
import com.rentelix.net.table.cameraType;
import com.rentelix.net.table.hmachineType;
import com.rentelix.net.table.machinetypeType;
import com.rentelix.net.table.safeDType;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 已关联设备列表
 */

public class ItemSecurityRelFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Root view inflated in initView; bindViews and initData look up every child through it, so it
     * must be set before either of them runs.
     */
    private View view;
    private TextView tv_title;
    private ImageView iv_back;
    private SwipeMenuListView swipeMenuDevicesList;
    /**
     * Built in bindViews but attached to the list only in initData, together with the item click
     * listener.
     */
    private SwipeMenuCreator menuCreator;
    /**
     * Placeholder shown instead of the list when the host has no linked devices; its visibility is
     * decided once in initData from the first count.
     */
    private FrameLayout fl_nodevice;
    private MyAdapter myAdapter;
    /**
     * Rows currently shown, rebuilt from Declare.getSafeDList() on each MyAdapter.getCount call.
     * The swipe listener and getView index it by list position, so it must match the adapter's
     * last count. It holds the same objects the shared list handed out, so setters called on a row
     * change those objects.
     */
    private List<safeDType> dTypes;
    /**
     * Fragment arguments: "name" supplies the title and "ishid" picks which host's devices are
     * listed. The same Bundle is passed on unchanged to SecurityAddDeviceFragment.
     */
    private Bundle bundle;

    @Override
    public View initView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.fragment_setting_initialize_viewpaper_item, null);
        // The arguments are read before bindViews because the title is built from them there.
        bundle = getArguments();
        bindViews();
        return view;
    }

    /**
     * Looks up the title bar, the empty placeholder and the list, and registers this fragment as
     * the click handler for the back arrow and the add button.
     */
    private void bindViews() {
        iv_back = (ImageView) view.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        view.findViewById(R.id.rl_title).setVisibility(View.VISIBLE);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        // Bundle.getString returns null for a missing key, so without "name" the title reads
        // "null关联".
        tv_title.setText(bundle.getString("name") + "关联");
        fl_nodevice = (FrameLayout) view.findViewById(R.id.fl_nodevice);
        swipeMenuDevicesList = (SwipeMenuListView) view.findViewById(R.id.list_devices);
        //创建侧滑menu
        menuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteMenuItem = new SwipeMenuItem(getActivity().getApplicationContext());
                // The width is given in dp and converted to pixels for the current screen density.
                deleteMenuItem.setWidth(Utils.dp2px(ct, 90));
                deleteMenuItem.setTitle("删除");
                deleteMenuItem.setTitleSize(18);
                deleteMenuItem.setTitleColor(Color.WHITE);
                deleteMenuItem.setBackground(R.color.light_red);//设置背景颜色,红色

                SwipeMenuItem editMenuItem = new SwipeMenuItem(getActivity().getApplicationContext());
                editMenuItem.setWidth(Utils.dp2px(ct, 90));
                editMenuItem.setTitle("编辑");
                editMenuItem.setTitleSize(18);
                editMenuItem.setTitleColor(Color.WHITE);
                editMenuItem.setBackground(R.color.light_blue);//设置背景颜色,蓝色

                // Items are added edit first, so the listener receives index 0 for edit and 1 for
                // delete; changing this order means swapping the cases in onMenuItemClick as well.
                menu.addMenuItem(editMenuItem);
                menu.addMenuItem(deleteMenuItem);
            }
        };
        // The add button leads to SecurityAddDeviceFragment through onClick.
        view.findViewById(R.id.adddeivces).setOnClickListener(this);
    }

    /**
     * Attaches the adapter, counts the host's devices and installs the swipe menu. bindViews must
     * already have run so that the list and menuCreator exist.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        mListener.onCloseMenu();
        myAdapter = new MyAdapter();
        swipeMenuDevicesList.setAdapter(myAdapter);
        // This getCount call rebuilds dTypes as a side effect; the placeholder is hidden when at
        // least one device is found and otherwise shown with the no-devices tip.
        if (myAdapter.getCount() > 0) {
            fl_nodevice.setVisibility(View.GONE);
        } else {
            fl_nodevice.setVisibility(View.VISIBLE);
            TextView tv_tip = (TextView) view.findViewById(R.id.tv_tip);
            tv_tip.setText(R.string.nosecuritydeices);
        }

        //设置侧滑menu
        swipeMenuDevicesList.setMenuCreator(menuCreator);

        //添加侧滑menu监听
        swipeMenuDevicesList.setOnMenuItemClickListener(onMenuItemClickListener);

    }


    /**
     * Holds a row's child views, so getView finds them once per inflated row and reuses them when
     * the list recycles convertView.
     */
    class ViewHolder {
        TextView deviceName, status;
        CheckBox checkBox;
        View line;
    }

    //侧滑menu项点击监听器
    private SwipeMenuListView.OnMenuItemClickListener onMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        // position is the row in dTypes, and index is the menu item, 0 for edit and 1 for delete
        // as set in bindViews. Any other index does nothing.
        @Override
        public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
            switch (index) {
                case 0:     //编辑
                    // A fresh builder is made for each edit; each model case sets its own title,
                    // content view and buttons before showing it.
                    final CustomEditDialog.Builder securityBuilder = new CustomEditDialog.Builder(ct);
                    // Captured as final so the dialog callbacks update this same entry when the
                    // user confirms.
                    final safeDType dType = dTypes.get(position);
                    try {
                        // This log line parses the model id ahead of the switch below. When
                        // HcodeToMtid returns null or a non-number, the NumberFormatException is
                        // caught here and the break ends the edit case without opening a dialog.
                        Log.i("tagzhang", "Integer.parseInt(HcodeToMtid(dTypes.get(position).getsHCode()))" + Integer.parseInt(HcodeToMtid(dTypes.get(position).getsHCode())));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        break;
                    }
                    // 按设备型号编号选择编辑对话框
                    switch (Integer.parseInt(HcodeToMtid(dTypes.get(position).getsHCode()))) {
                        // Model 5 stores a single duration in iTime, edited with one spinner whose
                        // selected value is multiplied by 60 before it is stored.
                        case 5:
                            final View dialogView1 = View.inflate(ct, R.layout.security_dialog1, null);
                            final Spinner spinner = (Spinner) dialogView1.findViewById(R.id.et_sec);
                            // Preselects the spinner from the stored seconds through getPosition,
                            // so an unrecognised value shows the first entry.
                            spinner.setSelection(getPosition(dType.getiTime()));
                            // The listener only turns the chosen item's text black; the value
                            // itself is read from the spinner when 确定 is pressed.
                            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView parent, View view, int position, long id) {
                                    ((TextView) view).setTextColor(Color.BLACK);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                            securityBuilder.setTitle(HcodeToMname(dTypes.get(position).getsHCode()));
                            securityBuilder.setContentView(dialogView1);
                            securityBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The selected item is parsed as a number of minutes and
                                    // turned into seconds: an item "5" gives 300.0.
                                    Double et_sec = Double.parseDouble(spinner.getSelectedItem().toString()) * 60;
                                    // Double.toString prints whole values with a trailing ".0", so
                                    // it is stripped to store whole seconds: "300.0" becomes
                                    // "300". Every occurrence of ".0" is removed, not only a
                                    // trailing one.
                                    dType.setiTime(et_sec.toString().replaceAll("\\.0", ""));
                                    // The row is sent as one string of eight comma-joined fields
                                    // in the order iSDID, iSHID, sHCode, sCtron, sCtroff, iTime,
                                    // Ext1, Ext2; a null field is written as the text "null".
                                    String[] infos = new String[]{dType.getiSDID() + "," + dType.getiSHID() + "," + dType.getsHCode() + "," + dType.getsCtron() + "," + dType.getsCtroff() + "," + dType.getiTime() + "," + dType.getExt1() + "," + dType.getExt2()};
                                    // The edit goes out with actTable_add on the SafeD table and
                                    // carries the full row, not just the changed field.
                                    getWayAccess.sendJson(sendFunction.Update_tableRow(actType.actTable_add, tableName.SafeD, infos));
                                    // The list is redrawn from the entry that was just changed
                                    // locally.
                                    myAdapter.notifyDataSetChanged();
                                    dialog.dismiss();
                                }
                            });
                            securityBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            securityBuilder.create().show();
                            break;
                        // Model 9 covers camera rows. Here sCtron holds seconds of video and
                        // sCtroff a picture count, the same pair that getView shows as 视频…分钟 图片…张.
                        case 9:
                            final View dialogView2 = View.inflate(ct, R.layout.security_dialog5, null);
                            EditText etPic2 = (EditText) dialogView2.findViewById(R.id.et_pic);
                            // The text field starts with the stored sCtron value until a spinner
                            // selection overwrites it.
                            etPic2.setText(dType.getsCtron());
                            final Spinner spinner3 = (Spinner) dialogView2.findViewById(R.id.et_sec2);
                            // getPosition2 uses its own table for camera durations, where 30
                            // seconds and unknown values both select index 0.
                            spinner3.setSelection(getPosition2(dType.getsCtron()));
                            spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    EditText editText = (EditText) dialogView2.findViewById(R.id.et_pic);
                                    // Picking a video length fills the picture field with the
                                    // length in seconds divided by ten: an item "2" gives 120 / 10
                                    // = 12.0, shown as "12".
                                    Double et_sec2 = Double.parseDouble(spinner3.getSelectedItem().toString()) * 60 / 10;
                                    editText.setText(et_sec2.toString().replaceAll("\\.0", ""));
                                    ((TextView) view).setTextColor(Color.BLACK);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                            securityBuilder.setTitle(HcodeToMname(dTypes.get(position).getsHCode()));
                            securityBuilder.setContentView(dialogView2);
                            securityBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    EditText editText = (EditText) dialogView2.findViewById(R.id.et_pic);
                                    // The picture field may have been typed over after the spinner
                                    // filled it, so its current text is what gets saved.
                                    String et_sec = editText.getText().toString().trim();
                                    // The video length is stored in seconds in sCtron: an item "2"
                                    // gives 120.0 and is saved as "120".
                                    Double et_sec2 = Double.parseDouble(spinner3.getSelectedItem().toString()) * 60;
                                    dType.setsCtron(et_sec2.toString().replaceAll("\\.0", ""));
                                    // sCtroff takes the picture field text as typed, with
                                    // surrounding spaces trimmed.
                                    dType.setsCtroff(et_sec);
                                    String[] infos = new String[]{dType.getiSDID() + "," + dType.getiSHID() + "," + dType.getsHCode() + "," + dType.getsCtron() + "," + dType.getsCtroff() + "," + dType.getiTime() + "," + dType.getExt1() + "," + dType.getExt2()};
                                    getWayAccess.sendJson(sendFunction.Update_tableRow(actType.actTable_add, tableName.SafeD, infos));
                                    myAdapter.notifyDataSetChanged();
                                    dialog.dismiss();
                                }
                            });
                            securityBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            securityBuilder.create().show();
                            break;
                        // Model 10 uses the same single-duration dialog and the same seconds
                        // storage as model 5.
                        case 10:
                            final View dialogView3 = View.inflate(ct, R.layout.security_dialog1, null);
                            final Spinner spinner4 = (Spinner) dialogView3.findViewById(R.id.et_sec);
                            spinner4.setSelection(getPosition(dType.getiTime()));
                            spinner4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView parent, View view, int position, long id) {
                                    ((TextView) view).setTextColor(Color.BLACK);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                            securityBuilder.setTitle(HcodeToMname(dTypes.get(position).getsHCode()));
                            securityBuilder.setContentView(dialogView3);
                            securityBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Double et_sec = Double.parseDouble(spinner4.getSelectedItem().toString()) * 60;
                                    dType.setiTime(et_sec.toString().replaceAll("\\.0", ""));
                                    String[] infos = new String[]{dType.getiSDID() + "," + dType.getiSHID() + "," + dType.getsHCode() + "," + dType.getsCtron() + "," + dType.getsCtroff() + "," + dType.getiTime() + "," + dType.getExt1() + "," + dType.getExt2()};
                                    getWayAccess.sendJson(sendFunction.Update_tableRow(actType.actTable_add, tableName.SafeD, infos));
                                    myAdapter.notifyDataSetChanged();
                                    dialog.dismiss();
                                }
                            });
                            securityBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            securityBuilder.create().show();
                            break;
                        // Model 16 edits three durations with three spinners and stores them
                        // together in iTime.
                        case 16:
                            View dialogView4 = View.inflate(ct, R.layout.security_dialog3, null);
                            final Spinner spinner5 = (Spinner) dialogView4.findViewById(R.id.et_sec);
                            // Model 16 keeps three durations in iTime, separated by '$'. The -1
                            // limit keeps empty fields, and a missing second or third field
                            // selects index 0.
                            spinner5.setSelection(getPosition(dType.getiTime().split("\\$", -1)[0]));
                            spinner5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView parent, View view, int position, long id) {
                                    ((TextView) view).setTextColor(Color.BLACK);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                            final Spinner spinner6 = (Spinner) dialogView4.findViewById(R.id.et_sec2);
                            // For a stored "60$120", spinner6 receives "120" and selects index 3;
                            // with only "60" stored it receives "" and shows index 0.
                            spinner6.setSelection(getPosition(getTimePart(dType.getiTime(), 1)));
                            spinner6.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView parent, View view, int position, long id) {
                                    ((TextView) view).setTextColor(Color.BLACK);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                            final Spinner spinner7 = (Spinner) dialogView4.findViewById(R.id.et_sec3);
                            spinner7.setSelection(getPosition(getTimePart(dType.getiTime(), 2)));
                            spinner7.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView parent, View view, int position, long id) {
                                    ((TextView) view).setTextColor(Color.BLACK);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                            securityBuilder.setTitle(HcodeToMname(dTypes.get(position).getsHCode()))
                                    .setContentView(dialogView4).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Each spinner value is converted to seconds and the three are
                                    // joined with '$': items "1", "2" and "5" give "60$120$300".
                                    Double et_sec = Double.parseDouble(spinner5.getSelectedItem().toString()) * 60;
                                    Double et_sec2 = Double.parseDouble(spinner6.getSelectedItem().toString()) * 60;
                                    Double et_sec3 = Double.parseDouble(spinner7.getSelectedItem().toString()) * 60;
                                    dType.setiTime(et_sec.toString().replaceAll("\\.0", "") + "$" + et_sec2.toString().replaceAll("\\.0", "") + "$" + et_sec3.toString().replaceAll("\\.0", ""));
                                    String[] infos = new String[]{dType.getiSDID() + "," + dType.getiSHID() + "," + dType.getsHCode() + "," + dType.getsCtron() + "," + dType.getsCtroff() + "," + dType.getiTime() + "," + dType.getExt1() + "," + dType.getExt2()};
                                    getWayAccess.sendJson(sendFunction.Update_tableRow(actType.actTable_add, tableName.SafeD, infos));
                                    myAdapter.notifyDataSetChanged();
                                    dialog.dismiss();
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            securityBuilder.create().show();
                            break;
                        // Model 17 reuses the two-spinner layout, relabelled for one-hole and
                        // two-hole durations.
                        case 17:
                            final View dialogView5 = View.inflate(ct, R.layout.security_dialog2, null);
                            ((TextView) dialogView5.findViewById(R.id.tv_text)).setText("一孔");
                            TextView tv_text2 = (TextView) dialogView5.findViewById(R.id.tv_text2);
                            tv_text2.setText("二孔");
                            // The unit label reads minutes, matching the spinner values that are
                            // multiplied by 60 on save.
                            TextView tv_sec5 = (TextView) dialogView5.findViewById(R.id.tv_sec);
                            tv_sec5.setText("分钟");
                            final Spinner spinner8 = (Spinner) dialogView5.findViewById(R.id.et_sec);
                            // Model 17 keeps two '$'-separated durations, one for each hole. A
                            // missing second field selects index 0.
                            spinner8.setSelection(getPosition(dType.getiTime().split("\\$", -1)[0]));
                            spinner8.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView parent, View view, int position, long id) {
                                    ((TextView) view).setTextColor(Color.BLACK);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                            final Spinner spinner9 = (Spinner) dialogView5.findViewById(R.id.et_sec2);
                            // Takes the second '$' field: a stored "30$600" selects index 1 in the
                            // first spinner and index 5 here.
                            spinner9.setSelection(getPosition(getTimePart(dType.getiTime(), 1)));
                            spinner9.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView parent, View view, int position, long id) {
                                    ((TextView) view).setTextColor(Color.BLACK);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                            securityBuilder.setTitle(HcodeToMname(dTypes.get(position).getsHCode()));
                            securityBuilder.setContentView(dialogView5);
                            securityBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Double et_sec = Double.parseDouble(spinner8.getSelectedItem().toString()) * 60;
                                    Double et_sec2 = Double.parseDouble(spinner9.getSelectedItem().toString()) * 60;
                                    // Two durations are joined with '$': items "1" and "10" give
                                    // "60$600".
                                    dType.setiTime(et_sec.toString().replaceAll("\\.0", "") + "$" + et_sec2.toString().replaceAll("\\.0", ""));
                                    String[] infos = new String[]{dType.getiSDID() + "," + dType.getiSHID() + "," + dType.getsHCode() + "," + dType.getsCtron() + "," + dType.getsCtroff() + "," + dType.getiTime() + "," + dType.getExt1() + "," + dType.getExt2()};
                                    getWayAccess.sendJson(sendFunction.Update_tableRow(actType.actTable_add, tableName.SafeD, infos));
                                    myAdapter.notifyDataSetChanged();
                                    dialog.dismiss();
                                }
                            });
                            securityBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            securityBuilder.create().show();
                            break;
                        // Model 18 uses the same single-duration dialog as model 5.
                        case 18:
                            final View dialogView6 = View.inflate(ct, R.layout.security_dialog1, null);
                            final Spinner spinner10 = (Spinner) dialogView6.findViewById(R.id.et_sec);
                            spinner10.setSelection(getPosition(dType.getiTime()));
                            spinner10.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView parent, View view, int position, long id) {
                                    ((TextView) view).setTextColor(Color.BLACK);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                            securityBuilder.setTitle(HcodeToMname(dTypes.get(position).getsHCode()));
                            securityBuilder.setContentView(dialogView6);
                            securityBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Double et_sec = Double.parseDouble(spinner10.getSelectedItem().toString()) * 60;
                                    dType.setiTime(et_sec.toString().replaceAll("\\.0", ""));
                                    String[] infos = new String[]{dType.getiSDID() + "," + dType.getiSHID() + "," + dType.getsHCode() + "," + dType.getsCtron() + "," + dType.getsCtroff() + "," + dType.getiTime() + "," + dType.getExt1() + "," + dType.getExt2()};
                                    getWayAccess.sendJson(sendFunction.Update_tableRow(actType.actTable_add, tableName.SafeD, infos));
                                    myAdapter.notifyDataSetChanged();
                                    dialog.dismiss();
                                }
                            });
                            securityBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            securityBuilder.create().show();
                            break;
                        // Models 33, 34 and 41 share one single-duration dialog, identical to the
                        // model 5 case.
                        case 33:
                        case 34:
                        case 41:
                            final View dialogView7 = View.inflate(ct, R.layout.security_dialog1, null);
                            final Spinner spinner11 = (Spinner) dialogView7.findViewById(R.id.et_sec);
                            spinner11.setSelection(getPosition(dType.getiTime()));
                            spinner11.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView parent, View view, int position, long id) {
                                    ((TextView) view).setTextColor(Color.BLACK);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                            securityBuilder.setTitle(HcodeToMname(dTypes.get(position).getsHCode()));
                            securityBuilder.setContentView(dialogView7);
                            securityBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Double et_sec = Double.parseDouble(spinner11.getSelectedItem().toString()) * 60;
                                    dType.setiTime(et_sec.toString().replaceAll("\\.0", ""));
                                    String[] infos = new String[]{dType.getiSDID() + "," + dType.getiSHID() + "," + dType.getsHCode() + "," + dType.getsCtron() + "," + dType.getsCtroff() + "," + dType.getiTime() + "," + dType.getExt1() + "," + dType.getExt2()};
                                    getWayAccess.sendJson(sendFunction.Update_tableRow(actType.actTable_add, tableName.SafeD, infos));
                                    myAdapter.notifyDataSetChanged();
                                    dialog.dismiss();
                                }
                            });
                            securityBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            securityBuilder.create().show();
                            break;
                    }
                    // Ends the edit case after the model switch; without this break, control would
                    // fall into the delete case below.
                    break;
                // Deletion asks for confirmation first; nothing is sent or removed if 取消 is
                // chosen.
                case 1:  //删除
                    CustomDialog.Builder builder = new CustomDialog.Builder(ct);
                    builder.setMessage("提示\n是否删除设备?");
                    builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The delete request carries only the row's iSDID. Both reads of
                            // dTypes.get(position) happen before notifyDataSetChanged, because the
                            // redraw that follows calls getCount and rebuilds dTypes without the
                            // removed entry.
                            getWayAccess.sendJson(sendFunction.Update_tableRow(actType.actTable_delete, tableName.SafeD, new String[]{dTypes.get(position).getiSDID()}));
                            deleteDTypeInTable(dTypes.get(position).getiSDID());
                            myAdapter.notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                    break;
            }
            return false;
        }
    };

    // 从本地安防设备列表中删除
    public void deleteDTypeInTable(String isdid) {
        // Walks the shared list from the end so that removing an entry does not shift the entries
        // still to be checked. Every entry whose iSDID equals isdid is removed, and isdid must not
        // be null.
        for (int i = Declare.getSafeDList().size() - 1; i >= 0; i--)
            if (isdid.equals(Declare.getSafeDList().get(i).getiSDID()))
                Declare.getSafeDList().remove(Declare.getSafeDList().get(i));
    }

    /**
     * Handles the back arrow and the add-device button registered in bindViews.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                getFragmentManager().popBackStack();
                // The current-fragment marker in ConstantValue is cleared after popping, so it no
                // longer refers to this page.
                ConstantValue.currentFragment = null;
                break;
            case R.id.adddeivces://添加设备
                // The same arguments are passed on, so the add page receives this host's "ishid"
                // and "name".
                SecurityAddDeviceFragment securityAddDeviceFragment = new SecurityAddDeviceFragment();
                securityAddDeviceFragment.setArguments(bundle);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                // The four animations are for entering and leaving, then the pair used in reverse
                // when the back stack is popped.
                transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_out_right_exit, R.anim.slide_in_left_exit);
                transaction.replace(R.id.main_layout, securityAddDeviceFragment);
                // Adding the transaction to the back stack lets back return to this list.
                transaction.addToBackStack(null).commit();
                break;

        }
    }

    /**
     * Adapter over dTypes; each row shows the model name plus either video and picture settings or
     * the stored durations.
     */
    class MyAdapter extends BaseAdapter {

        /**
         * Every call rebuilds dTypes from the shared list, keeping only entries whose iSHID equals
         * the "ishid" argument, in the shared list's order. A missing "ishid" yields null, which
         * matches nothing and gives an empty list.
         */
        @Override
        public int getCount() {
            // A new list is made on each call, so a dialog that still holds an entry keeps a valid
            // object after a recount.
            dTypes = new ArrayList<>();
            dTypes.clear();
            for (safeDType dType : Declare.getSafeDList()) {
                if (dType.getiSHID().equals(bundle.getString("ishid"))) {
                    dTypes.add(dType);
                }
            }
            return dTypes.size();
        }

        /**
         * Returns the position itself rather than the entry; the code here reads entries from
         * dTypes directly.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        /**
         * Recycled rows reuse the ViewHolder stored in their tag; new rows inflate the layout and
         * store a new holder.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(ct, R.layout.security_adddevice_device, null);
                holder.deviceName = (TextView) convertView.findViewById(R.id.devicename);
                holder.status = (TextView) convertView.findViewById(R.id.devicestatus);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_select);
                holder.line = convertView.findViewById(R.id.line);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The checkbox is shown but cannot be toggled by tapping it on this page.
            holder.checkBox.setClickable(false);
            holder.status.setVisibility(View.VISIBLE);
            // HcodeToMname returns null for codes of other lengths, or when no list entry matches.
            holder.deviceName.setText(HcodeToMname(dTypes.get(position).getsHCode()));
            // Codes shorter than five characters are camera rows, the same rule that makes
            // HcodeToMtid return "9".
            if (dTypes.get(position).getsHCode().length() < 5) {
                // sCtron is seconds of video shown as minutes and must parse as a number: "120"
                // gives 2.0, which the row shows as "视频2分钟".
                Double temp = Double.parseDouble(dTypes.get(position).getsCtron()) / 60;
                holder.status.setText("视频" + temp.toString().replaceAll("\\.0", "") + "分钟  图片" + dTypes.get(position).getsCtroff() + "张");
            } else {
                System.out.println("dTypes.get(position).getiTime():" + dTypes.get(position).getiTime());
                String time = "";
                // A null value, the text "null" in any letter case and an empty string all skip
                // parsing, which leaves the text "持续时间分钟".
                if (dTypes.get(position).getiTime() != null && !dTypes.get(position).getiTime().equalsIgnoreCase("null") && !dTypes.get(position).getiTime().equalsIgnoreCase("")) {
                    // Splitting without a limit drops trailing empty fields, so "60$" shows a
                    // single duration; every remaining field must parse as a number. For example
                    // "60$120" gives 1.0 and 2.0, built into "1.0分钟2.0".
                    String[] temp = dTypes.get(position).getiTime().split("\\$");
                    for (int i = 0; i < temp.length; i++) {
                        Double minutes = Double.parseDouble(temp[i]) / 60;
                        if (i == 0) {
                            time = minutes.toString();
                        } else {
                            time += "分钟" + minutes.toString();
                        }
                    }
                }
                // Only ".0" is removed, so 30 seconds shows as "0.5", and "1.0分钟2.0" becomes
                // "持续时间1分钟2分钟".
                holder.status.setText("持续时间" + time.replaceAll("\\.0", "") + "分钟");
            }
            return convertView;
        }
    }


    /**
     * 设备 型号编号对应关系
     */
    private String HcodeToMtid(String Hcode) {
        // Codes of five characters or more are looked up in the host machine list for their
        // sHType, then in the machine type list for the matching iMTID.
        if (Hcode.length() >= 5) {
            String sHType = "";
            // The loop does not stop at a match, so with duplicate codes the last sHType wins;
            // with no match sHType stays "".
            for (hmachineType hmachinetype : Declare.getHmachinesList()) {
                if (hmachinetype.getsHCode().equals(Hcode)) {
                    sHType = hmachinetype.getsHType();
                }
            }
            // The first machine type with an equal sHType supplies the id.
            for (machinetypeType machinetype : Declare.machinetypeList) {
                if (sHType.equals(machinetype.getsHType())) {
                    return machinetype.getiMTID();
                }
            }
        } else {
            // Short codes are camera ids and map to model 9.
            return "9";
        }
        // Returns null when no machine type matches; the edit path's parse then fails and no
        // dialog opens.
        return null;
    }

    /**
     * 设备 型号名称对应关系
     */
    private String HcodeToMname(String Hcode) {

        // Only 16-character codes are looked up in the host machine list, and the first match's
        // sMName is returned.
        if (Hcode.length() == 16) {
            for (hmachineType hmachinetype : Declare.getHmachinesList()) {
                if (hmachinetype.getsHCode().equals(Hcode)) {
                    return hmachinetype.getsMName();
                }
            }
        } else if (Hcode.length() < 5) {
            for (cameraType ccameraType : Declare.getCameraList()) {
                if (ccameraType.getiCID().equals(Hcode)) {
                    return ccameraType.getsCName();
                }
            }
        } else {
            // Codes of 5 to 15 characters, or longer than 16, have no name, so callers get null.
            return null;
        }
        // Also returned when the chosen list has no entry with a matching code.
        return null;
    }

    /**
     * Maps a stored duration in seconds to a spinner index: 30 to 1, 60 to 2, 120 to 3, 300 to 4
     * and 600 to 5. Any other value, including an empty string or null, selects index 0.
     */
    public int getPosition(String time) {
        // getTimePart passes null through when iTime is null, and this check returns index 0
        // instead of throwing.
        if (time == null) {
            return 0;
        }
        if (time.equalsIgnoreCase("30")) {
            return 1;
        } else if (time.equalsIgnoreCase("60")) {
            return 2;
        } else if (time.equalsIgnoreCase("120")) {
            return 3;
        } else if (time.equalsIgnoreCase("300")) {
            return 4;
        } else if (time.equalsIgnoreCase("600")) {
            return 5;
        }
        return 0;
    }

    /**
     * Returns the index-th '$'-separated field, "" when that field is absent, or null for null
     * input. The -1 limit keeps trailing empty fields: for "60$", index 1 is "", and for "60$120",
     * index 2 is "".
     */
    private String getTimePart(String time, int index) {
        if (time == null) {
            return null;
        }
        String[] parts = time.split("\\$", -1);
        return index < parts.length ? parts[index] : "";
    }

    /**
     * Camera table: 30 maps to 0, 60 to 1, 90 to 2 and 120 to 3, and any other value also gives 0,
     * so 30 seconds and an unknown value select the same entry. Unlike getPosition there is no
     * null check, so time must be non-null.
     */
    public int getPosition2(String time) {
        if (time.equalsIgnoreCase("30")) {
            return 0;
        } else if (time.equalsIgnoreCase("60")) {
            return 1;
        } else if (time.equalsIgnoreCase("90")) {
            return 2;
        } else if (time.equalsIgnoreCase("120")) {
            return 3;
        }
        return 0;
    }
}
