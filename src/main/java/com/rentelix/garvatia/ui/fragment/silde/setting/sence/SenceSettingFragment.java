/*
 * Shows the scenes held in the Declare scene list as tab pages, each page listing scene devices
 * from the Declare device list with swipe menus to edit or delete them, plus a popup listing every
 * scene for edit, delete or add. initView inflates the layout and bindViews wires the pager, tabs
 * and page listener; onPageSelected keeps currentIHSID in step with the selected tab, and each
 * page adapter filters devices by that id when it counts. Edits and adds replace main_layout with
 * another fragment and push onto the back stack. Deletes only send a delete request; the local
 * lists and views change when the broadcast receiver registered in initData reports the delete
 * back.
 */
package com.rentelix.garvatia.ui.fragment.silde.setting.sence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvatia.naturegas.R;
import com.rentelix.garvatia.ConstantValue;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.garvatia.ui.fragment.senec.MyViewPager;
import com.rentelix.garvatia.ui.fragment.silde.setting.HorizontalListView;
import com.rentelix.garvatia.ui.fragment.silde.setting.PagerSlidingTabStrip;
import com.rentelix.garvatia.utils.Utils;
import com.rentelix.garvatia.utils.dialog.CustomDialog;
import com.rentelix.garvatia.view.LazyViewPager;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenu;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenuCreator;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenuItem;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenuListView;
import com.rentelix.net.abc.Declare;
import com.rentelix.net.action.actType;
import com.rentelix.net.table.sceneDType;
import com.rentelix.net.table.tableName;

import java.util.ArrayList;
import java.util.List;

/**
 * 情景设置
 */
public class SenceSettingFragment extends BaseFragment implements View.OnClickListener {

    private ImageView mIv_back;
    private TextView mTitle;
    private View view;

    private TextView mTv_noSence;
    private LazyViewPager.OnPageChangeListener onPageChangeListener;
    private MyPagerAdapter pagerAdapter;
    private MyViewPager pager;
    private PagerSlidingTabStrip tabs;
    /**
     * Every page view created by instantiateItem is appended here; destroyItem detaches a page
     * from the container but does not remove it from this list, so the receiver refreshes the
     * adapter of every page ever inflated.
     */
    private List<View> pagers = new ArrayList<>();

    private RelativeLayout mTop;
    /**
     * Index of the selected tab; it is 0 until a page is selected, which is the page bindViews
     * initialises.
     */
    private int currentPosition;
    private View popView;
    private PopupWindow popupWindow;
    private ImageButton mAddSence;
    private ImageButton mClosePop;
    private SwipeMenuListView mSwipeMenuListView;
    private HorizontalListView mHlistView;
    private HlistViewAdapter mHladapter;
    private View mFl_nodevice;
    private ImageButton mAdddeivces;
    private SwipeMenuListView mList_devices;
    /**
     * Scene id of the selected tab, or "0" when there are no scenes; page adapters, the add-device
     * button and the delete dialogs all read it when they run.
     */
    private String currentIHSID;
    private CommonAdapter sceneDAdapter;
    private TextView mTv_nosence;
    private ImageButton mShowPop;
    private SceneAdapter sceneAdapter;
    private View line;
    /**
     * sHCode of the last device confirmed for deletion, kept so deteleSceneDById can also drop the
     * other rows with that code in the current scene once the first delete is echoed back.
     */
    private String current_delete_hcode;

    @Override
    public View initView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.fragment_setting_initialize, null);
        bindViews();
        return view;
    }

    private void bindViews() {
        mIv_back = (ImageView) view.findViewById(R.id.iv_back);
        mTitle = (TextView) view.findViewById(R.id.tv_title);
        mTop = (RelativeLayout) view.findViewById(R.id.top);
        mTv_noSence = (TextView) view.findViewById(R.id.tv_noarea);
        mTv_noSence.setText(R.string.nosence);
        mShowPop = (ImageButton) view.findViewById(R.id.showpop);
        // One listener instance serves both the pager and the tab strip, and bindViews also calls
        // it by hand, so currentIHSID is recomputed the same way whichever source changes the
        // page.
        onPageChangeListener = new LazyViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                Log.i("tagzhang", "tabsonPageSelected:" + currentPosition);
                // With no scenes, "0" is used instead of indexing the list, so the list is not
                // read at position 0 when it is empty.
                if (Declare.getSceneHList().size() > 0) {
                    currentIHSID = Declare.getSceneHList().get(position).getiHSID();
                } else {
                    currentIHSID = "0";
                }
                Log.i("tagzhang", "currentISHID:" + currentIHSID);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        pager = (MyViewPager) view.findViewById(R.id.viewpager);
        pagerAdapter = new MyPagerAdapter();
        pager.setOnPageChangeListener(onPageChangeListener);
        tabs.setOnPageChangeListener(onPageChangeListener);
        pager.setAdapter(pagerAdapter);
        tabs.setViewPager(pager);
        // Called directly before any page is shown so currentIHSID is set before the first
        // CommonAdapter counts its devices; with an empty scene list it becomes "0".
        onPageChangeListener.onPageSelected(currentPosition);
        setListeners();
    }

    @Override
    public void onResume() {
        // Set on each resume, so the title is restored when the user returns from a fragment
        // pushed on the back stack.
        mTitle.setText("情景设置");
        super.onResume();

    }

    /**
     * Gives the tab title for a position: the scene name, or null when the list is null or empty.
     */
    private String getSenceName(int position) {
        if (Declare.getSceneHList() != null && Declare.getSceneHList().size() > 0) {
            String tabTitle = Declare.getSceneHList().get(position).getsHSName();
            return tabTitle;
        } else {
            return null;
        }
    }

    /**
     * Builds one page per scene; the page view itself is the key object, which is why
     * isViewFromObject compares by identity.
     */
    class MyPagerAdapter extends PagerAdapter {


        @Override
        public CharSequence getPageTitle(int position) {
            return getSenceName(position);
        }

        @Override
        public int getCount() {
            // getCount doubles as the place where the no-scene message is shown or hidden, so the
            // message follows the list each time the pager recounts.
            if (Declare.getSceneHList().size() > 0) {
                mTv_noSence.setVisibility(View.GONE);
            } else {
                mTv_noSence.setVisibility(View.VISIBLE);
            }
            return Declare.getSceneHList().size();
        }

        @Override
        public boolean isViewFromObject(View itemView, Object object) {
            return itemView == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((MyViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The fields set here are overwritten by each new page, so they always refer to the
            // most recently inflated page.
            View view = View
                    .inflate(ct, R.layout.fragment_setting_initialize_viewpaper_item,
                            null);
            mFl_nodevice = view.findViewById(R.id.fl_nodevice);
            mAdddeivces = (ImageButton) view.findViewById(R.id.adddeivces);
            mList_devices = (SwipeMenuListView) view.findViewById(R.id.list_devices);
            line = view.findViewById(R.id.line);
            mAdddeivces.setTag(currentIHSID);
            mAdddeivces.setOnClickListener(SenceSettingFragment.this);
            // mFl_nodevice and line must be assigned before this constructor, because
            // CommonAdapter copies both in its field initializers.
            sceneDAdapter = new CommonAdapter(ct);
            mList_devices.setAdapter(sceneDAdapter);
            // The adapter is stored as the page tag so the broadcast receiver can find and refresh
            // it from the pagers list.
            view.setTag(sceneDAdapter);
            // The list is given the pager, likely so a horizontal swipe on a row opens its menu
            // instead of turning the page.
            mList_devices.setViewPager(pager);
            //创建滑动控件
            SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
                //利用menu工厂构造菜单
                @Override
                public void create(SwipeMenu menu) {
                    //编辑按钮
                    SwipeMenuItem modifyMenuItem = new SwipeMenuItem(
                            getActivity().getApplicationContext());
                    modifyMenuItem.setWidth(Utils.dp2px(ct, 120));
                    modifyMenuItem.setTitle("编辑");
                    modifyMenuItem.setTitleSize(18);
                    modifyMenuItem.setTitleColor(Color.WHITE);
                    modifyMenuItem.setBackground(R.color.light_blue);
                    //删除按钮
                    SwipeMenuItem deleteMenuItem = new SwipeMenuItem(
                            getActivity().getApplicationContext());
                    deleteMenuItem.setWidth(Utils.dp2px(ct, 90));
                    deleteMenuItem.setTitle("删除");
                    deleteMenuItem.setTitleSize(18);
                    deleteMenuItem.setTitleColor(Color.WHITE);
                    deleteMenuItem.setBackground(R.color.light_red);
                    // add to menu
                    menu.addMenuItem(modifyMenuItem);
                    menu.addMenuItem(deleteMenuItem);
                }
            };
            mList_devices.setMenuCreator(menuCreator);
            mList_devices.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                    // Only an edit whose device type matches one of the branches below reaches the
                    // transaction; it stays null otherwise.
                    BaseFragment senceDFragment = null;
                    switch (index) {
                        case 0://编辑
                            // The listener reads the sceneDAdapter field at click time, so
                            // position indexes the device list from that adapter's last getCount.
                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                            // The iMTID string picks the editor fragment. A device of any other
                            // type has no editor, and Edit does nothing for it.
                            String iMTID = sceneDAdapter.getItem(position).getiMTID();
                            if ("4".equals(iMTID)) {
                                senceDFragment = new Sence_Aircondition();
                            } else if ("5".equals(iMTID)) {
                                senceDFragment = new Sence_Light();
                            } else if ("6".equals(iMTID)||"12".equals(iMTID)||"13".equals(iMTID)) {
                                senceDFragment = new Sence_Doormagnet();
                            } else if ("16".equals(iMTID)|| "17".equals(iMTID)|| "18".equals(iMTID)) {
                                senceDFragment = new Sence_Socket();
                            }else if("10".equals(iMTID)||"33".equals(iMTID)||"34".equals(iMTID)){
                                senceDFragment = new Sence_Switch();
                            }
                            if (senceDFragment == null) {
                                break;
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("name", sceneDAdapter.getText(position));
                            bundle.putString("iHSID", sceneDAdapter.getItem(position).getiHSID());
                            bundle.putString("sHCode", sceneDAdapter.getItem(position).getsHCode());
                            bundle.putString("iMTID", sceneDAdapter.getItem(position).getiMTID());
                            // iAuto is the automatic flag of the scene in currentIHSID, or "" when
                            // no scene has that id, for example when currentIHSID is "0".
                            bundle.putString("iAuto", getAutoBySHID(currentIHSID));
                            senceDFragment.setArguments(bundle);
                            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_out_right_exit, R.anim.slide_in_left_exit);
                            transaction.replace(R.id.main_layout, senceDFragment);
                            transaction.addToBackStack(null).commit();
                            break;
                        case 1://删除
                            CustomDialog.Builder builder = new CustomDialog.Builder(ct);
                            builder.setMessage("提示\n是否删除设备?");
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The code is stored before the requests go out so the echo
                                    // handler can remove sibling rows with the same code.
                                    current_delete_hcode = sceneDAdapter.getItem(position).getsHCode();//需要删除的SHCode
                                    // One delete request is sent per row that has this sHCode in
                                    // the current scene, each keyed by its own iHSDID; nothing is
                                    // removed locally until the receiver handles the reply.
                                    for (int i = Declare.getSceneDList().size() - 1; i >= 0; i--) {
                                        if (Declare.getSceneDList().get(i).getsHCode().equals(current_delete_hcode)) {
                                            if (Declare.getSceneDList().get(i).getiHSID().equals(currentIHSID)) {
                                                getWayAccess.sendJson(sendFunction.Update_tableRow(actType.actTable_delete, tableName.SceneD, new String[]{Declare.getSceneDList().get(i).getiHSDID()}));
                                            }
                                        }
                                    }
                                    dialog.dismiss();
                                }
                            });
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            CustomDialog dialogDelete = builder.create();
                            dialogDelete.show();
                            break;
                    }
                    return false;//点击item关闭菜单

                }
            });
            // Adding the page to the container before returning it is what the pager needs to
            // display and later remove it.
            pagers.add(view);
            container.addView(view);
            return view;
        }
    }

    /**
     * Removes every cached scene device whose iHSDID matches. If a delete code is pending, it also
     * removes every row with that sHCode, in the current scene. Both loops run backwards so a removal
     * never shifts an index not yet visited. For example, with 5 rows, removing index 3 leaves
     * indices 0 to 2 unchanged for the next checks.
     */
    protected void deteleSceneDById(String iHSDID) {
        //删除本地sceneDList iHSDID 相同表项
        Log.i("tagzhang", "iHSDID:" + iHSDID);
        // The first pass needs a non-null iHSDID, since equals is called on it; the second pass is
        // skipped while current_delete_hcode is null or empty, as TextUtils.isEmpty treats both
        // alike.
        Log.i("tagzhang", "current_delete_hcode:" + current_delete_hcode);
        Log.i("tagzhang", "Declare.getSceneDList().size():" + Declare.getSceneDList().size());
        for (int j = Declare.getSceneDList().size() - 1; j >= 0; j--) {
            if (iHSDID.equals(Declare.getSceneDList().get(j).getiHSDID())) {
                Declare.getSceneDList().remove(j);
            }
        }
        if (!TextUtils.isEmpty(current_delete_hcode)) {
            for (int j = Declare.getSceneDList().size() - 1; j >= 0; j--) {
                if (current_delete_hcode.equals(Declare.getSceneDList().get(j).getsHCode())
                        && currentIHSID.equals(Declare.getSceneDList().get(j).getiHSID())) {
                    Declare.getSceneDList().remove(j);
                }
            }
        }
    }

    /**
     * Linear scan returning the iAutomatic value of the first scene whose iHSID equals SHID, or ""
     * if none does; SHID must be non-null because equals is called on it.
     */
    private String getAutoBySHID(String SHID) {
        String auto = "";
        for (int i = 0; i < Declare.getSceneHList().size(); i++) {
            if (SHID.equals(Declare.getSceneHList().get(i).getiHSID())) {
                auto = Declare.getSceneHList().get(i).getiAutomatic();
                break;
            }
        }
        return auto;
    }

    /**
     * @param iHSID 情景id
     * @分析: 通过情景id--》获取相对应的情景设备集合
     */
    private List<sceneDType> getSceneDsByIHSID(String iHSID) {
        // A fresh list is built on every call, so callers never share or mutate the Declare list
        // through it.
        List<sceneDType> sceneDTypes = new ArrayList<>();
        sceneDTypes.clear();
        //过滤情景设备
        for (int i = 0; i < Declare.getSceneDList().size(); i++) {
            // A row is kept only if its scene id matches and iSort is "1"; for rows (scene "3",
            // sort "1"), ("3", "0") and ("4", "1") with iHSID "3", only the first is returned.
            if (Declare.getSceneDList().get(i).getiHSID().equals(iHSID)) {
                if (Declare.getSceneDList().get(i).getiSort().equals("1")) {
                    sceneDTypes.add(Declare.getSceneDList().get(i));
                }
            }
        }
        return sceneDTypes;
    }

    /**
     * Maps a device code to the device name from the machines list, first match wins; null when no
     * machine has that code, so the caller shows no name.
     */
    private String getNameFromHam(String sHCode) {
        for (int i = 0; i < Declare.getHmachinesList().size(); i++) {
            if (sHCode.equals(Declare.getHmachinesList().get(i).getsHCode())) {
                return Declare.getHmachinesList().get(i).getsMName();
            }

        }
        return null;
    }

    private void setListeners() {
        mShowPop.setOnClickListener(this);
        mIv_back.setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The receiver is assigned before initBroadCast runs so that setup sees this fragment's
        // receiver.
        receiveBroadCast = MyBroadcastReceiver;
        initBroadCast();
    }

    @Override
    public void onClick(View v) {
        // A transaction is begun on every click but committed only in the add-device and add-scene
        // branches.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        switch (v.getId()) {
            case R.id.iv_back:
                // Going back pops this fragment, clears the recorded current fragment and asks the
                // listener to reopen the side menu.
                getFragmentManager().popBackStack();
                ConstantValue.currentFragment = null;
                mListener.onOpenMenu();
                break;
            case R.id.showpop:
                showPop(mTop);
                break;
            case R.id.adddeivces:
                // The new device is added to whichever scene is selected at click time, read from
                // currentIHSID.
                Bundle bundle2 = new Bundle();
                bundle2.putString("ishid", currentIHSID);
                AddSenceDeviceFragment addSenceFragment = new AddSenceDeviceFragment();
                addSenceFragment.setArguments(bundle2);
                transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_out_right_exit, R.anim.slide_in_left_exit);
                transaction.replace(R.id.main_layout, addSenceFragment);
                transaction.addToBackStack(null).commit();
                break;
            case R.id.closepop:
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.addarea://添加情景
                // No null check is needed: this button's listener is attached only after showPop
                // has built popupWindow.
                popupWindow.dismiss();
                Bundle bundle = new Bundle();
                bundle.putString("type", "add");
                // type "add" with a null sceneHType tells EditSenceFragment to create a scene
                // rather than edit one.
                bundle.putParcelable("sceneHType", null);
                EditSenceFragment editSenceFragment = new EditSenceFragment();
                editSenceFragment.setArguments(bundle);
                transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_out_right_exit, R.anim.slide_in_left_exit);
                transaction.replace(R.id.main_layout, editSenceFragment);
                transaction.addToBackStack(null).commit();
                break;
        }
    }

    private void showPop(View layout) {
        // The popup and its lists are built once and reused; later calls only reapply the window
        // settings and show it again.
        if (popupWindow == null) {
            popView = ((LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.fragment_setting_pop, null);
            mAddSence = (ImageButton) popView.findViewById(R.id.addarea);
            mClosePop = (ImageButton) popView.findViewById(R.id.closepop);
            mTv_nosence = (TextView) popView.findViewById(R.id.tv_noarea);
            mTv_nosence.setText(R.string.nosence);
            mSwipeMenuListView = (SwipeMenuListView) popView.findViewById(R.id.swipemenulistview);
            sceneAdapter = new SceneAdapter(ct);
            mSwipeMenuListView.setAdapter(sceneAdapter);

            SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
                @Override
                public void create(SwipeMenu menu) {
                    //编辑按钮
                    SwipeMenuItem modifyMenuItem = new SwipeMenuItem(
                            getActivity().getApplicationContext());
                    modifyMenuItem.setWidth(Utils.dp2px(ct, 90));
                    modifyMenuItem.setTitle("编辑");
                    modifyMenuItem.setTitleSize(18);
                    modifyMenuItem.setTitleColor(Color.WHITE);
                    modifyMenuItem.setBackground(R.color.light_blue);
                    //删除按钮
                    SwipeMenuItem deleteMenuItem = new SwipeMenuItem(
                            getActivity().getApplicationContext());
                    deleteMenuItem.setWidth(Utils.dp2px(ct, 90));
                    deleteMenuItem.setTitle("删除");
                    deleteMenuItem.setTitleSize(18);
                    deleteMenuItem.setTitleColor(Color.WHITE);
                    deleteMenuItem.setBackground(R.color.light_red);
                    // add to menu
                    menu.addMenuItem(modifyMenuItem);
                    menu.addMenuItem(deleteMenuItem);
                }
            };
            mSwipeMenuListView.setMenuCreator(menuCreator);
            mSwipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                    switch (index) {
                        case 0://编辑
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "edit");
                            // The scene at the swiped position is handed over whole, with type
                            // "edit".
                            bundle.putParcelable("sceneHType", Declare.getSceneHList().get(position));
                            EditSenceFragment editSenceFragment = new EditSenceFragment();
                            editSenceFragment.setArguments(bundle);
                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_out_right_exit, R.anim.slide_in_left_exit);
                            transaction.replace(R.id.main_layout, editSenceFragment);
                            transaction.addToBackStack(null).commit();
                            popupWindow.dismiss();
                            break;
                        case 1://删除
                            CustomDialog.Builder builder = new CustomDialog.Builder(ct);
                            builder.setMessage("提示\n是否删除情景?");
                            // The id is read when the menu is tapped, so the confirmation deletes
                            // that scene even if the list changes before the user confirms.
                            final String iHSID = Declare.getSceneHList().get(position).getiHSID();
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only the request is sent here; the views are refreshed when
                                    // the receiver gets the SceneH delete reply.
                                    getWayAccess.sendJson(sendFunction.Update_tableRow(actType.actTable_delete, tableName.SceneH, new String[]{iHSID}));
                                    dialog.dismiss();
                                }
                            });
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            CustomDialog dialog1 = builder.create();
                            dialog1.show();
                            break;
                        default:
                            break;
                    }
                    return false;//点击item关闭菜单
                }
            });

            mHlistView = (HorizontalListView) popView.findViewById(R.id.hlistview);
            mHladapter = new HlistViewAdapter();
            mHlistView.setAdapter(mHladapter);
            // A full-screen focusable window, so touches go to the popup while it is open.
            popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        }
        popupWindow.setFocusable(true);
        //点击外部 是否消失
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.popstyle);
        popupWindow.setBackgroundDrawable(getActivity().getResources().getDrawable(R.color.tran_bg));
        popupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
        popupWindow.update();
        // Listeners are set on every show; setting the same listener again has no extra effect.
        mAddSence.setOnClickListener(this);
        mClosePop.setOnClickListener(this);
    }

    /**
     * Horizontal strip of scene names in the popup; getCount also toggles the popup's no-scene
     * message.
     */
    class HlistViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (Declare.getSceneHList().size() == 0) {
                mTv_nosence.setVisibility(View.VISIBLE);
            } else {
                mTv_nosence.setVisibility(View.GONE);
            }
            return Declare.getSceneHList().size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // A new TextView is built for every position and convertView is ignored; padding is in
            // pixels, text size in sp, with a line drawable under the text.
            TextView textView = new TextView(ct);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(params);
            textView.setTextColor(getResources().getColor(R.color.text_black));
            textView.setTextSize(20);
            textView.setPadding(20, 12, 20, 12);
            textView.setGravity(Gravity.CENTER);
            textView.setText(Declare.getSceneHList().get(i).getsHSName());
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.line);
            return textView;
        }
    }

    //情景设备adpapter
    public class CommonAdapter extends BaseAdapter {
        /**
         * context is used to inflate rows; nodevice and lineView are copied from the outer fields
         * when the adapter is constructed, so they stay bound to the page being inflated then.
         */
        private Context context;
        private List<sceneDType> sceneDTypes;
        private View nodevice = mFl_nodevice;
        private View lineView = line;

        public CommonAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // The device list is re-filtered on every count, so getItem, getText and getView use
            // the list from the most recent getCount call.
            sceneDTypes = getSceneDsByIHSID(currentIHSID);
            if (sceneDTypes.size() > 0) {
                // With devices present, both the empty placeholder and the page divider are
                // hidden; with none, the placeholder is shown with the no-devices text.
                nodevice.setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);
            } else {
                nodevice.setVisibility(View.VISIBLE);
                TextView tv = ((TextView) nodevice.findViewById(R.id.tv_tip));
                tv.setText(R.string.nosencedeices);
            }
            return sceneDTypes.size();

        }

        @Override
        public sceneDType getItem(int i) {
            return sceneDTypes.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        public String getText(int position) {
            return getNameFromHam(sceneDTypes.get(position).getsHCode());
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            //string转成界面元素
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                //初始化布局
                view = view.inflate(context, R.layout.listview_item, null);
                holder.text = (TextView) view.findViewById(R.id.textitem);
                holder.line = view.findViewById(R.id.line);
                holder.icondetail = (ImageView) view.findViewById(R.id.icondetail);
                holder.tv = (TextView) view.findViewById(R.id.tv);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Every recycled row is reset first, because a recycled view keeps visibility from the
            // row it showed before.
            holder.tv.setVisibility(View.GONE);
            holder.line.setVisibility(View.VISIBLE);
            holder.icondetail.setVisibility(View.GONE);
            // getCount is called again here to find the last row, which re-filters the list; the
            // last row gets no divider, so with 3 devices only rows 0 and 1 show one.
            if (i == getCount() - 1) {
                holder.line.setVisibility(View.GONE);
            }
            //添加数据
            holder.text.setText(getNameFromHam(sceneDTypes.get(i).getsHCode()));
            return view;
        }

    }

    /**
     * Caches a row's child views in its tag so a recycled row skips the findViewById lookups.
     */
    class ViewHolder {
        TextView text;
        CheckBox checkBox;
        TextView deviceName;
        TextView areaName;
        ListView deviceList;
        TextView devicestatus;
        ImageView icondetail;
        TextView tv;
        View line;
    }

    class AreaViewHolder {
        public TextView textView;
        public TextView textView2;
    }

    /**
     * Popup list of all scenes; position i matches index i of the scene list, which the edit and
     * delete menu handlers rely on.
     */
    public class SceneAdapter extends BaseAdapter {

        private Context context;

        public SceneAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return Declare.getSceneHList().size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            //string转成界面元素
            AreaViewHolder viewHolder = new AreaViewHolder();
            // A holder is created on every call but replaced by the cached one when a row is
            // recycled.
            if (view == null) {
                //初始化布局
                view = view.inflate(context, R.layout.listview_item, null);
                //写了一个viewHolder类 用于绑定view的每个元素
                viewHolder.textView = (TextView) view.findViewById(R.id.textitem);
                viewHolder.textView2 = (TextView) view.findViewById(R.id.tv_mid);
                view.findViewById(R.id.icondetail).setVisibility(View.GONE);
                view.setTag(viewHolder);
            } else {

                viewHolder = (AreaViewHolder) view.getTag();
            }

            //添加数据
            viewHolder.textView.setText(Declare.getSceneHList().get(i).getsHSName());
            viewHolder.textView2.setVisibility(View.VISIBLE);
            // The second label reads "自动" when iAutomatic is exactly "1" and "手动" for any other
            // value.
            viewHolder.textView2.setText(Declare.getSceneHList().get(i).getiAutomatic().equals("1") ? "自动" : "手动");
            return view;
        }
    }

    //接收广播
    private BroadcastReceiver MyBroadcastReceiver = new BroadcastReceiver() {
        // Handles replies to delete requests; the message is "table#id", and the table number
        // decides which views to refresh.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConstantValue.sBroadCastflag)) {
                // A missing flag extra reads as 0, and a missing or empty message is skipped by
                // the check below.
                intType = intent.getIntExtra(ConstantValue.sflag, 0);
                message = intent.getStringExtra(ConstantValue.sBroadCastdate);

                if (actType.actBacktable_delete == intType) {
                    if (!TextUtils.isEmpty(message)) {
                        String[] split = message.split("#");
                        if (tableName.SceneH == Integer.parseInt(split[0])) {
                            //删除情景场景
                            sceneAdapter.notifyDataSetChanged();
                            mHladapter.notifyDataSetChanged();
                            pagerAdapter.notifyDataSetChanged();
                            tabs.notifyDataSetChanged();
                            pager.setCurrentItem(0);
                            onPageChangeListener.onPageSelected(0);

                        } else if (tableName.SceneD == Integer.parseInt(split[0])
                                ) {
                            //删除情景设备
                            Log.i("tagzhang","split[1]:"+split[1]);
                            // For a device delete the part after '#' is the deleted iHSDID; the
                            // local rows are removed before the pages are refreshed so their
                            // recount sees the shorter list.
                            deteleSceneDById(split[1]);
                            // Refreshes the adapter of every instantiated page.
                            for (View page : pagers) {
                                ((CommonAdapter) page.getTag()).notifyDataSetChanged();
                            }

                        }
                    }
                }
            }
        }
    };


}
