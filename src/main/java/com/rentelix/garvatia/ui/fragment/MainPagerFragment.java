/*
 * Hosts the main screen: a view pager of five child pages (home, lights, appliances, security,
 * scene) driven by a top indicator, a title bar that shows either the home name or an area filter,
 * and a camera video frame laid over the pages. Page changes come back from the adapter through
 * onExtraPageSelected into itemChange, which sets the title, area selector, video frame and camera
 * button, then switchPager resumes the chosen child and pauses the rest. Camera picks in
 * showCamera and proxy-address broadcasts start MainActivity.jlPlayer or defer to the home page,
 * with lastPosition recording the picked camera row (-1 for none). EventBus events with request
 * code 100 let other screens hide or restore the title area, reset lastPosition or stop playback;
 * this fragment is subscribed only from onStart to onStop.
 */
package com.rentelix.garvatia.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garvatia.naturegas.R;
import com.renririo.JlkjToast;
import com.rentelix.garvatia.ConstantValue;
import com.rentelix.garvatia.adapter.CameraAdapter;
import com.rentelix.garvatia.adapter.FragmentViewAdapter;
import com.rentelix.garvatia.adapter.FragmentViewAdapter.OnExtraPageChangeListener;
import com.rentelix.garvatia.adapter.GroupAdapter;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.garvatia.event.Event;
import com.rentelix.garvatia.event.EventFragmentChange;
import com.rentelix.garvatia.event.EventHmacStu;
import com.rentelix.garvatia.event.EventSecurityStu;
import com.rentelix.garvatia.event.EventUpdate;
import com.rentelix.garvatia.interf.OnDoubleClickListener;
import com.rentelix.garvatia.ui.MainActivity;
import com.rentelix.garvatia.ui.fragment.silde.WarningFragment;
import com.rentelix.garvatia.utils.PowerManagerUtils;
import com.rentelix.garvatia.utils.Utils;
import com.rentelix.garvatia.view.MyViewPager;
import com.rentelix.garvatia.view.TopIndicator;
import com.rentelix.garvatia.view.TopIndicator.OnTopIndicatorListener;
import com.rentelix.net.abc.Declare;
import com.rentelix.net.action.actType;
import com.rentelix.net.communication.GetWayAccess;
import com.rentelix.net.sendJson.SendFunction;
import com.rentelix.net.table.areaType;
import com.rentelix.net.table.cameraType;
import com.rentelix.net.table.hmachineType;
import com.rentelix.net.table.safeHType;
import com.rentelix.net.table.sceneHType;
import com.rentelix.net.table.tableName;
import com.rentelix.net.webJson.WebJson;
import com.rentelix.net.webJson.webActionType;
import com.rentelix.plyaer.util.OnPlayListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * The fragment is its own indicator, page-change and click listener, so a single onClick switch
 * serves the area label, dropdown arrow, camera icon, fullscreen and close-video buttons.
 */
public class MainPagerFragment extends BaseFragment implements OnTopIndicatorListener, OnExtraPageChangeListener, OnClickListener {

    private TopIndicator mTopIndicator;
    private MyViewPager mViewPager;
    private TextView mTv_title;
    private RelativeLayout mContainer_title;
    private LinearLayout mContainer_body;
    private FragmentViewAdapter mPagerAdapter;
    private ImageView mIv_menu;

    private LinearLayout mTv_area;
    private TextView mArea;
    private ImageView mDropDown;

    private PopupWindow popupWindowTitle;
    private PopupWindow popupWindowCamera;
    private ListView lv_group_title;
    private ListView lv_group_camera;
    private GroupAdapter areaAdapter;
    private View popTitleView;
    private View popCameraView;
    private ArrayList<areaType> areas;
    /**
     * Root of the inflated layout; every findViewById in this class, including the later title
     * lookups, goes through it.
     */
    private View view;
    // 屏幕的宽高
    private int sw;
    private int sh;

    private ImageView mIv_camera;
    private RelativeLayout mRl_videoview;
    private FrameLayout mFl_videoview;
    private ImageView mIv_close_camera;

    private ImageView vvVideoView;
    private SurfaceView mSurfaceView;

    private ProgressBar progressBar;

    /**
     * One LayoutParams object shared by setViewVisible and setViewGone; each changes its margins
     * in place and reapplies it to the body container.
     */
    private RelativeLayout.LayoutParams lp;
    private ImageView icon_video_close;
    private ImageView icon_fullscreen;

    private RelativeLayout rl_video_close_full;

    /**
     * True between onResume and onStop; the camera proxy-address broadcast is acted on only while
     * it is set.
     */
    private boolean isResume = false;

    /**
     * Written by onPlayListener.onError just before error_runnable is posted.
     */
    private int errorType;

    /**
     * Static, so the selected page index (0 to 4) is shared by every instance;
     * onConfigurationChanged, showCamera, itemChange and the receiver all branch on it.
     */
    public static int currentIndex = 0;

    private String homename;

    /**
     * The five child pages are static and created once per class load, so every MainPagerFragment
     * reuses the same instances; their order in getChildFragments fixes each page index.
     */
    private static BaseFragment homePagerFragment = new HomePagerFragment();
    private static BaseFragment lightsFragment = new LightsFragment();
    private static BaseFragment appliancesFragment = new AppliancesFragment();
    private static BaseFragment securityFragment = new SecurityFragment();
    private static BaseFragment sceneFragment = new SceneFragment();
    /**
     * Rebuilt by getChildFragments; entry i is pager page i, which switchPager relies on when it
     * resumes one entry and pauses the others.
     */
    private ArrayList<BaseFragment> fragments = new ArrayList<>();
    Gson gson = new Gson();

    @Override
    public View initView(LayoutInflater inflater) {
        this.inflater = inflater;
        view = inflater.inflate(R.layout.fragment_main, null);
        // Both dimensions match the parent; only the margins are later changed.
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // Display size at inflate time; it is not re-read after rotation, so popups keep the size
        // computed here.
        this.sw = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        sh = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        bindViews();
        mIv_menu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menuOpenListener.onMenuOpen();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        Log.i("MainPagerFragmnet", "onStart");
        // Registering here and unregistering in onStop means onEvent only receives events while
        // the fragment is started.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onResume() {
        Log.i("MainPagerFragmnet", "onResume");
        isResume = true;
        // Hands MyReceiveBroadCast to the inherited receiveBroadCast field before initBroadCast
        // runs.
        receiveBroadCast = MyReceiveBroadCast;
        initBroadCast();
        super.onResume();
    }

    @Override
    public void onStop() {
        Log.i("MainPagerFragmnet", "onStop");
        isResume = false;
        EventBus.getDefault().unregister(this);
        // Clicking the close icon runs the icon_video_close branch of onClick, so leaving the
        // screen closes the camera, hides the overlay and returns to portrait; it happens after
        // unregistering, so this fragment's own onEvent does not receive anything that click
        // posts.
        icon_video_close.performClick();
        super.onStop();
    }

    @Override
    public void onDetach() {
        Log.i("MainPagerFragmnet", "onDetach");
        super.onDetach();
    }

    /**
     * Looks up every view and attaches listeners; it is run again after returning to portrait and
     * on event -3, which re-finds the same views and sets their listeners again.
     */
    private void bindViews() {
        mArea = (TextView) view.findViewById(R.id.area);
        mIv_menu = (ImageView) view.findViewById(R.id.iv_menu);
        mViewPager = (MyViewPager) view.findViewById(R.id.viewpager);
        mTopIndicator = (TopIndicator) view.findViewById(R.id.top_indicator);
        mTv_title = (TextView) view.findViewById(R.id.tv_title);

        mTv_area = (LinearLayout) view.findViewById(R.id.tv_area);
        // mArea is looked up twice; this lookup, scoped to the area container, is the one kept.
        mArea = (TextView) (mTv_area).findViewById(R.id.area);
        mDropDown = (ImageView) (mTv_area).findViewById(R.id.dropdown);
        mIv_camera = (ImageView) view.findViewById(R.id.iv_camera);

        mRl_videoview = (RelativeLayout) view.findViewById(R.id.rl_videoview);
        mFl_videoview = (FrameLayout) view.findViewById(R.id.fl_videoview);
        mIv_close_camera = (ImageView) view.findViewById(R.id.iv_close_camera);

        // The close-camera icon and the progress bar start hidden; camera selection and the player
        // callbacks show them later.
        mIv_close_camera.setVisibility(View.GONE);
        vvVideoView = (ImageView) view.findViewById(R.id.vvVideoView);
        mSurfaceView = (SurfaceView) view.findViewById(R.id.Sur_Player);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        progressBar.setVisibility(View.GONE);
        mContainer_title = (RelativeLayout) view.findViewById(R.id.container_title);
        mContainer_body = (LinearLayout) view.findViewById(R.id.container_body);

        rl_video_close_full = (RelativeLayout) view.findViewById(R.id.rl_video_close_full);
        icon_fullscreen = (ImageView) view.findViewById(R.id.icon_fullscreen);
        icon_video_close = (ImageView) view.findViewById(R.id.icon_video_close);

        setListeners();
        icon_fullscreen.setOnClickListener(this);
        icon_video_close.setOnClickListener(this);

        // Both the image view and the surface share one listener, so single and double taps act
        // the same on either surface.
        Utils.registerDoubleClickListener(vvVideoView, onDoubleClickListener);
        Utils.registerDoubleClickListener(mSurfaceView, onDoubleClickListener);
    }

    /**
     * A single tap toggles the overlay holding the close and fullscreen buttons and schedules it
     * to hide after 5 seconds; a double tap flips the screen orientation.
     */
    OnDoubleClickListener onDoubleClickListener = new OnDoubleClickListener() {

        @Override
        public void OnSingleClick(View v) {
            // Cancelling the pending hide first means only the latest tap's timer counts: taps at
            // 0 s and 3 s hide the overlay at 8 s, not 5 s.
            handler.removeCallbacks(video_close_full_runnable);
            if (rl_video_close_full.isShown()) {
                rl_video_close_full.setVisibility(View.GONE);
            } else {
                rl_video_close_full.setVisibility(View.VISIBLE);
            }
            handler.postDelayed(video_close_full_runnable, 5000);
        }

        @Override
        public void OnDoubleClick(View v) {
            // Only landscape and portrait are handled, so any other orientation value leaves the
            // request unchanged; the fullscreen button also routes here.
            if (ct.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                Log.i("info", "landscape");
            } else if (ct.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                Log.i("info", "portrait");
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // On the home page (index 0) the change is ignored entirely, super included; on other
        // pages portrait restores the title area and pager and landscape hides them for
        // full-screen video, with the fullscreen icon swapped to match.
        if(currentIndex != 0) {
            super.onConfigurationChanged(newConfig);
            if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                setViewVisible();
                mViewPager.setVisibility(View.VISIBLE);
                icon_fullscreen.setImageResource(R.drawable.icon_fullscreen);
                // Views are looked up again after returning to portrait.
                bindViews();
            } else if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setViewGone();
                mViewPager.setVisibility(View.GONE);
                icon_fullscreen.setImageResource(R.drawable.icon_launch_fullscreen);
            }
        }
    }

    /**
     * Hides the overlay only if it is showing; posted with a 5 second delay by a single tap and at
     * once by the close button.
     */
    Runnable video_close_full_runnable = new Runnable() {
        @Override
        public void run() {
            if (rl_video_close_full.isShown()) {
                rl_video_close_full.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Closes jlPlayer if present, hides the video frame and stops the P2P camera; resetting
     * lastPosition to -1 lets the same camera row start again on the next pick.
     */
    private OnClickListener closeCameraListener = new OnClickListener(
    ) {
        @Override
        public void onClick(View v) {
            if (MainActivity.jlPlayer != null) {
                MainActivity.jlPlayer.closePlayer();
            }
            mFl_videoview.setVisibility(View.GONE);
            lastPosition = -1;
            ConstantValue.wswyp2pCamera.stopPlay();
        }
    };

    /**
     * 设置点击事件的监听
     */
    private void setListeners() {
        mArea.setOnClickListener(this);
        mDropDown.setOnClickListener(this);
        mIv_camera.setOnClickListener(this);
        mIv_close_camera.setOnClickListener(closeCameraListener);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Builds the child list and adapter; an offscreen limit of 5 with five pages keeps every child
     * page alive while swiping.
     */
    private void initdisplay() {
        getChildFragments();
        mViewPager.setOffscreenPageLimit(5);
        mPagerAdapter = new FragmentViewAdapter(
                getChildFragmentManager(), this.getActivity(), mTopIndicator,
                mViewPager, fragments, this);
        mViewPager.setAdapter(mPagerAdapter);
        currentIndex = 0; // 新建的页面从首页开始，不沿用上次的标签
    }

    /**
     * Page order is home 0, lights 1, appliances 2, security 3, scene 4; itemChange and showCamera
     * depend on these numbers.
     */
    private void getChildFragments() {
        fragments.clear();
        fragments.add(homePagerFragment);
        fragments.add(lightsFragment);
        fragments.add(appliancesFragment);
        fragments.add(securityFragment);
        fragments.add(sceneFragment);
    }

    /**
     * Acts only on request code 100. Negative positions are commands: -1 opens WarningFragment
     * with flag "1", -2 hides the title area, -3 restores it, -4 and -5 set lastPosition to -1 and
     * 0, -6 stops both players; any other value is a page index to scroll to.
     */
    public void onEvent(EventFragmentChange mFragmentChange) {
        if (mFragmentChange.getRequestCode() == 100) {
            int position = mFragmentChange.getPosition();
            if (position == -1) {
                Bundle bundle = new Bundle();
                bundle.putString("flag", "1");
                WarningFragment warningFragment = new WarningFragment();
                warningFragment.setArguments(bundle);
                // Uses the activity's fragment manager, so WarningFragment replaces the whole
                // main_layout container rather than a child page.
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_out_right_exit, R.anim.slide_in_left_exit);
                // Added to the back stack so Back returns from the warning screen to this one.
                transaction.addToBackStack(null);
                transaction.replace(R.id.main_layout, warningFragment).commit();
            } else if (position == -2) {
                setViewGone();
            } else if (position == -3) {
                setViewVisible();
                bindViews();
            } else if (position == -4) {
                lastPosition = -1;
            } else if (position == -5) {
                lastPosition = 0;
            } else if (position == -6) {
                if (MainActivity.jlPlayer != null) {
                    MainActivity.jlPlayer.closePlayer();
                }
                ConstantValue.wswyp2pCamera.stopPlay();
            } else {
                mViewPager.setCurrentItem(position, true);
            }
        }
    }

    public void toHomePager() {
        mViewPager.setCurrentItem(0, true);
    }

    /**
     * Puts the body below the title by using the title's current height as the top margin, with a
     * 32 px bottom margin, and shows the indicator and divider again.
     */
    private void setViewVisible() {
        mContainer_title.setVisibility(View.VISIBLE);
        lp.setMargins(0, mContainer_title.getHeight(), 0, 32);
        mContainer_body.setLayoutParams(lp);
        mTopIndicator.setVisibility(View.VISIBLE);
        view.findViewById(R.id.body_line).setVisibility(View.VISIBLE);
        mViewPager.setScanScroll(true);
    }

    private void setViewGone() {
        mContainer_title.setVisibility(View.GONE);
        // With the title gone the body is moved up by one pixel and has no bottom margin;
        // setScanScroll(false) here is undone by setScanScroll(true) in setViewVisible.
        lp.setMargins(0, -1, 0, 0);
        mContainer_body.setLayoutParams(lp);
        mTopIndicator.setVisibility(View.GONE);
        view.findViewById(R.id.body_line).setVisibility(View.GONE);
        mViewPager.setScanScroll(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mTopIndicator.setOnTopIndicatorListener(this);
        setUserVisibleHint(true);
        initdisplay();//初始化
        //************未开启区域列表前IAID为-1************
        setIAID("-1");
        getHomeName();
        getAllHamStatu();
    }

    //收集所有硬件的地址
    private void getAllHamStatu() {
        // Collects addresses from the three hardware lists into local arrays. Machine slots stay
        // null unless sHCode has 16 characters and the type is not "0001", "1" or "0013", so
        // indexes match list positions.
        int sum = Declare.getHmachinesList().size();
        String[] hma_macs = new String[sum];
        String[] safeh_macs;
        String[] senceh_macs;
        String mac;
        for (int i = 0; i < sum; i++) {
            hmachineType hma = Declare.getHmachinesList().get(i);
            String sl = hma.getsHCode();
            if (sl.length() == 16 && !hma.getsHType().equals("0001")
                    && !hma.getsHType().equals("1") && !hma.getsHType().equals("0013")) {
                mac = hma.getsHCode();
                if (mac == null) {
                    break;
                }
                if (!(mac.length() == 16)) {
                    mac = hma.getsFCode();
                }
                hma_macs[i] = mac;
            }
        }

        safeh_macs = new String[Declare.getSafeHList().size()];
        for (int i = 0; i < Declare.getSafeHList().size(); i++) {
            safeHType safe = Declare.getSafeHList().get(i);
            mac = safe.getsHCode();
            safeh_macs[i] = mac;
        }

        senceh_macs = new String[Declare.getSceneHList().size()];
        for (int i = 0; i < Declare.getSceneHList().size(); i++) {
            sceneHType sce = Declare.getSceneHList().get(i);
            mac = sce.getiHSID();
            senceh_macs[i] = mac;
        }
    }

    //************获取家庭名，用以显示标题************
    private void getHomeName() {
        // Reads the serial from the "userInfo" preferences, with an empty default, to identify the
        // home in the request.
        SharedPreferences sp = ct.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String sn = sp.getString("sn", "");

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        // The serial is appended as-is after "sn=", with no URL encoding.
        asyncHttpClient.get(ConstantValue.getInstance().getHomeName + "sn=" + sn,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        // Only a 200 reply whose act is actbackgethomename and whose ret is "true"
                        // changes the title; any failure leaves the title as it was, since
                        // onFailure is empty.
                        if (statusCode == 200) {
                            InputStream inputStream = new ByteArrayInputStream(responseBody);
                            String contentString = Utils.convertStreamToString(inputStream);
                            WebJson webJson = gson.fromJson(contentString, WebJson.class);
                            if (webJson.getAct() == webActionType.actbackgethomename) {
                                if (webJson.getRet().equals("true")) {
                                    // Stored so itemChange can restore the title after leaving the
                                    // scene page; until the reply arrives it is null and the title
                                    // shows empty text.
                                    homename = webJson.getHomename();
                                    ((TextView) view.findViewById(R.id.tv_title)).setText(homename);
                                }
                            }

                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {

                    }
                });
    }

    @Override
    public void onIndicatorSelected(int index) {
        currentIndex = index;
        mViewPager.setCurrentItem(index, true);
    }

    /**
     * Pages 1 to 3 swap the title for the area selector. Going to home hides the video frame and
     * posts Event(-3, 100) if it was showing; going to any other page shows it if the home page
     * video is playing, in both cases giving vvVideoView to the P2P camera.
     */
    private void itemChange(int index) {
        if (index == 1 || index == 2 || index == 3) {
            mTv_title.setVisibility(View.GONE);
            mTv_area.setVisibility(View.VISIBLE);
        } else {
            mTv_title.setVisibility(View.VISIBLE);
            mTv_area.setVisibility(View.GONE);
        }

        if (index == 0) {
            if (mFl_videoview.isShown()) {
                EventBus.getDefault().post(new Event(-3, 100));
                mFl_videoview.setVisibility(View.GONE);
                System.out.println("main paper:" + index);
                ConstantValue.wswyp2pCamera.changedImageView(vvVideoView);
            }
        } else {
            if (((HomePagerFragment) homePagerFragment).isHomeVideoPlaying()) {
                mFl_videoview.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                System.out.println("main paper:" + index);
                ConstantValue.wswyp2pCamera.changedImageView(vvVideoView);
            }
        }
        //**********开启情景模式后进入情景模式界面隐藏摄像头按钮，同时标题变为情景模式************
        if (index == 4) {
            mIv_camera.setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.tv_title)).setText("情景模式");
        } else {
            mIv_camera.setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.tv_title)).setText(homename);
        }

        // IAID "-1" (the "All" area) resumes the page with isSwitchTab true; any real area id
        // resumes it with false.
        if ("-1".equals(getIAID())) {
            switchPager(index, true);
        } else {
            switchPager(index, false);
        }
    }

    /**
     * Exactly one entry is resumed and all others paused; an index outside 0 to 4 would pause
     * every page.
     */
    private void switchPager(int index, boolean isSwitchTab) {//Fragment切换
        for (int i = 0; i < fragments.size(); i++) {
            if (i == index) {
                fragments.get(i).resumePager(isSwitchTab);
            } else {
                fragments.get(i).pausePager();
            }
        }
    }

    /**
     * Rebuilds the area popup each time with "All" (IAID "-1") inserted at row 0, so row 0 clears
     * the filter and row k is Declare.getAreasList() entry k-1.
     */
    private void showTitle(View parent) {
        mDropDown.setImageResource(R.drawable.button_arrow_up);
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popTitleView = layoutInflater.inflate(R.layout.activity_custom_popwindow_group_list_title, null);
        lv_group_title = (ListView) popTitleView.findViewById(R.id.lvGroup);
        // 创建布局数据
        areas = new ArrayList<areaType>();
        areaType tmp = new areaType();
        tmp.setsName("全部");
        tmp.setiAID("-1");
        tmp.setExt1("0");
        areas.add(0, tmp);
        for (int i = 0; i < Declare.getAreasList().size(); i++) {
            areas.add(Declare.getAreasList().get(i));
        }
        //在区域列表中创建一项“全部”，IAID设为-1，意为对当前界面无筛选，全部显示
        areaAdapter = new GroupAdapter(getActivity(), areas);
        lv_group_title.setAdapter(areaAdapter);
        popupWindowTitle = new PopupWindow(popTitleView, sw / 2, sh / 3);

        popupWindowTitle.setFocusable(true);
        popupWindowTitle.setOutsideTouchable(true);
        // Giving the popup a background lets outside touches dismiss it along with
        // setOutsideTouchable.
        popupWindowTitle.setBackgroundDrawable(new BitmapDrawable());
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // Horizontal offset is half the display width minus half the popup width, e.g. 1080/2 -
        // 540/2 = 270, passed to showAsDropDown relative to the anchor's left edge.
        int xPos = wm.getDefaultDisplay().getWidth() / 2
                - popupWindowTitle.getWidth() / 2;
        Log.i("coder", "windowManager.getDefaultDisplay().getWidth()/2:"
                + wm.getDefaultDisplay().getWidth() / 2);
        Log.i("coder", "popupWindow.getWidth()/2:"
                + popupWindowTitle.getWidth() / 2);
        Log.i("coder", "xPos:" + xPos);
        popupWindowTitle.showAsDropDown(parent, xPos, 0);
        popupWindowTitle.update();
        popupWindowTitle.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                mDropDown.setImageResource(R.drawable.button_arrow_down);

            }
        });
        // Colors the selected row's text rgb(255, 118, 94) when the list reports a selection.
        lv_group_title.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View itemView,
                                       int position, long id) {
                TextView textItem = (TextView) itemView
                        .findViewById(R.id.groupItem);
                if (textItem != null) {
                    textItem.setTextColor(Color.rgb(255, 118, 94));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Captured only for the log line in the click handler.
        final int lastIndex = currentIndex;
        // listview选项监听
        lv_group_title.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {

                // A pick stores the area id and name, then re-runs switchPager for the current
                // page with the same "-1" rule as itemChange so the page reloads with the new
                // filter.
                setIAID(areas.get(position).getiAID());
                mArea.setText(areas.get(position).getsName());
                Log.i("tagzhang", "IAID:" + areas.get(position).getiAID());

                Log.i("tagzhang", "IAID:" + getIAID());
                if ("-1".equals(getIAID())) {
                    switchPager(currentIndex, true);
                } else {
                    switchPager(currentIndex, false);
                }
                Log.i("tagzhang", "lastIndex:" + lastIndex);
                if (popupWindowTitle != null) {
                    popupWindowTitle.dismiss();

                } else {
                    return;
                }

            }
        });
    }

    @Override
    public void onExtraPageScrolled(int position, float positionOffset,
                                    int positionOffsetPixels) {
    }

    @Override
    public void onExtraPageSelected(int index) {
        // Stored before itemChange so the static index already names the new page when itemChange
        // and later camera or broadcast handling read it.
        currentIndex = index;
        itemChange(index);
    }

    @Override
    public void onExtraPageScrollStateChanged(int state) {
    }

    //********************打开摄像头******************
    private List<cameraType> groups = new ArrayList<cameraType>();
    /**
     * When true, the close button posts Event(-2, 100) and clears it instead of closing the
     * camera.
     */
    private boolean mainVideoSwitch = false;
    /**
     * Row of the camera last picked, or -1 for none; reset by the close listener, error_runnable,
     * end_play_runnable and event -4, set to 0 by event -5, and required to be 0 or more by the
     * proxy-address broadcast.
     */
    private int lastPosition = -1;

    public void showCamera(View parent) {
        groups.clear();
        for (int i = 0; i < Declare.getCameraList().size(); i++) {
            groups.add(Declare.getCameraList().get(i));
        }

        // The popup, its list and adapter are built once and reused; size, position and listeners
        // are set again on every call.
        if (popupWindowCamera == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            popCameraView = layoutInflater.inflate(R.layout.activity_custom_popwindow_group_list_camera, null);
            lv_group_camera = (ListView) popCameraView.findViewById(R.id.lvGroup);
            CameraAdapter groupAdapter = new CameraAdapter(getActivity(), groups);
            lv_group_camera.setAdapter(groupAdapter);
            popupWindowCamera = new PopupWindow(popCameraView, sw / 2, sh / 3);
        }

        popupWindowCamera.setFocusable(true);
        popupWindowCamera.setOutsideTouchable(true);
        popupWindowCamera.setBackgroundDrawable(new BitmapDrawable());
        WindowManager wm = (WindowManager) getActivity().getSystemService(
                Context.WINDOW_SERVICE);
        int xPos = wm.getDefaultDisplay().getWidth() / 2
                - popupWindowCamera.getWidth() / 2;
        Log.i("coder", "windowManager.getDefaultDisplay().getWidth()/2:"
                + wm.getDefaultDisplay().getWidth() / 2);
        Log.i("coder", "popupWindow.getWidth()/2:"
                + popupWindowCamera.getWidth() / 2);
        Log.i("coder", "xPos:" + xPos);
        // Same centering as the area popup, shifted 15 px further left.
        popupWindowCamera.showAsDropDown(parent, xPos - 15, 0);

        popupWindowCamera.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Dismissing the camera popup resets the area dropdown arrow.
                mDropDown.setImageResource(R.drawable.button_arrow_down);
            }
        });
        // listview选项监听
        lv_group_camera.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, final int position, long id) {
                // Picking the row that is already playing only closes the popup; e.g. choosing row
                // 2 twice does not restart row 2.
                if (lastPosition == position) {
                    popupWindowCamera.dismiss();
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    // The frame is shown immediately only on pages 1 to 3; on the home page
                    // playback is handed over through posted events instead.
                    if (currentIndex == 1 || currentIndex == 2 || currentIndex == 3) {
                        mFl_videoview.setVisibility(View.VISIBLE);
                    }

                    if (popupWindowCamera != null) {
                        popupWindowCamera.dismiss();
                    }
                    // The row position indexes Declare.getCameraList() and groups alike, which
                    // holds because groups was copied from that list when the popup opened.
                    cameraType camera = Declare.getCameraList().get(position);
                    // Saved as "defaultCid" in the "userInfo" preferences before playback starts.
                    saveCurrentCameraCid(camera.getiCID());
                    // Any P2P playback is stopped before switching cameras.
                    ConstantValue.wswyp2pCamera.stopPlay();

                    System.out.println("camera brand:" + camera.getsCBrand());
                    // "wangshiwuyou" cameras are passed on as Event(position, 100). For others,
                    // when isInnerOrOuter is set a proxy address is requested by camera id and
                    // playback waits for the actGet_camera_proxy_addr broadcast; otherwise the
                    // sSStream URL is played directly if the frame is showing.
                    if ("wangshiwuyou".equals(camera.getsCBrand())) {
                        EventBus.getDefault().post(new Event(position, 100));
                    } else {
                        if (ConstantValue.isInnerOrOuter) {
                            if (!TextUtils.isEmpty(groups.get(position).getiCID())) {
                                new GetWayAccess(ct).sendJson(new SendFunction().Get_Transpond_IP(groups.get(position).getiCID()));
                                if (currentIndex == 0) {
                                    EventBus.getDefault().post(new Event(-1, 100));
                                }
                            } else {
                                // A camera with an empty id gets a toast and no request.
                                JlkjToast.showToast(ct, "您所选择的摄像头不存在", 1);
                            }
                        } else {
                            if (currentIndex == 0) {
                                EventBus.getDefault().post(new Event(position, 100));
                            }
                            if (mFl_videoview.isShown()) {
                                String url = camera.getsSStream();
                                if (MainActivity.jlPlayer != null) {
                                    MainActivity.jlPlayer.setOnPlayListener(onPlayListener);
                                    MainActivity.jlPlayer.play(vvVideoView,url);
                                }
                            }

                        }
                    }
                    // Recorded for every pick that is not a repeat, including the empty-id toast
                    // case, so the broadcast handler can find the camera later.
                    lastPosition = position;
                }
            }
        });
    }

    // 保存当前播放的摄像头设备ID
    private void saveCurrentCameraCid(String cid) {
        // commit writes synchronously, so the id is stored before playback begins.
        SharedPreferences sp = ct.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("defaultCid", cid);
        edit.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.area:
            case R.id.dropdown:
                showTitle(mTv_area);
                break;
            case R.id.iv_camera:
                showCamera(v);
                break;

            case R.id.icon_fullscreen:
                onDoubleClickListener.OnDoubleClick(v);
                break;

            // Closing posts -2 and clears mainVideoSwitch if it is set, otherwise clicks the
            // close-camera icon and posts -4; either way the overlay hides at once and landscape
            // returns to portrait.
            case R.id.icon_video_close:
                if (mainVideoSwitch) {
                    EventBus.getDefault().post(new Event(-2, 100));
                    mainVideoSwitch = false;
                } else {
                    mIv_close_camera.performClick();
                    EventBus.getDefault().post(new Event(-4, 100));
                }
                handler.post(video_close_full_runnable);
                if (ct.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
        }
    }

    /**
     * Created at field initialisation, so it posts to the looper of the thread that constructs the
     * fragment; player callbacks and overlay timers run their view changes through it.
     */
    private Handler handler = new Handler();

    /**
     * 接收广播数据
     */
    private BroadcastReceiver MyReceiveBroadCast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String sflag = intent.getAction();
            if (sflag.equals(ConstantValue.sBroadCastflag)) {
                intType = intent.getIntExtra(ConstantValue.sflag, 0);
                message = intent.getStringExtra(ConstantValue.sBroadCastdate);
                // A proxy address is used only on pages 1 to 3, while resumed and after a camera
                // pick. The message is "ip#port#sn#cid", e.g. "host#8000#S1#C1" gives port 8000;
                // split with -1 keeps empty trailing fields, and parseInt throws on a non-numeric
                // port.
                if (actType.actGet_camera_proxy_addr == intType
                        && (currentIndex == 1 || currentIndex == 2 || currentIndex == 3 )
                        && isResume && lastPosition >= 0) {
                    Log.i("tagzhang", "广播信息：intType:" + intType + "/nmessage:" + message);
                    String[] cameraParam = message.split("#", -1);
                    String P2PCameraIP = cameraParam[0];
                    int P2PCameraPort = Integer.parseInt(cameraParam[1]);
                    String sn = cameraParam[2];
                    String cid = cameraParam[3];
                    // Proxy playback draws into the image view, so the surface view is hidden.
                    vvVideoView.setVisibility(View.VISIBLE);
                    mSurfaceView.setVisibility(View.GONE);
                    // Relies on lastPosition naming the row picked in showCamera. At -1 the
                    // broadcast is ignored above.
                    cameraType cameraInfo = Declare.getCameraList().get(lastPosition);
                    String cameraBrand = cameraInfo.getsCBrand();
                    if ("wangshiwuyou".equals(cameraBrand)) {
                        EventBus.getDefault().post(new Event(lastPosition, 100));
                    } else {
                        if (MainActivity.jlPlayer != null) {
                            MainActivity.jlPlayer.setOnPlayListener(onPlayListener);
                            MainActivity.jlPlayer.play(vvVideoView,P2PCameraIP,P2PCameraPort,sn,cid);
                        }
                    }
                } else if (actType.actStatus_sd_notice == intType) {//收到输传硬件通知
                    Log.i("tagzhang", "广播信息：intType:" + intType + "/nmessage:" + message);
                    if (!TextUtils.isEmpty(message)) {
                        String[] statu = message.split("#", -1);
                        String sdmac = statu[0];
                        String ststustr = statu[1];
                        EventBus.getDefault().post(new EventHmacStu(sdmac, ststustr));
                    }
                } else if (actType.actStatus_security_notice == intType) {
                    if (!TextUtils.isEmpty(message)) {
                        String[] statu = message.split("#", -1);
                        String fireh = statu[0];
                        String ststustr = statu[1];
                        EventBus.getDefault().post(new EventSecurityStu(fireh, ststustr));
                    }

                } else if (actType.actBacktable_add == intType) {
                    if (!TextUtils.isEmpty(message)) {
                        String[] statu = message.split("#", -1);
                        String table = statu[0];
                        String mac = statu[1];
                        String type = statu[2];
                        if (tableName.Hmachines == Integer.parseInt(table)) {
                            EventBus.getDefault().post(new EventUpdate(mac, type));
                        }
                    }

                }
            }
        }
    };

    /**
     * Player callbacks only post runnables through handler, so view and PowerManagerUtils calls
     * run on the handler's thread; start and stop pair acquire with release.
     */
    OnPlayListener onPlayListener = new OnPlayListener() {
        @Override
        public void onStop() {
            handler.post(stop_runnable);
        }

        @Override
        public void onStart() {
            handler.post(start_runnable);
        }

        @Override
        public void onReleaseAll() {

        }

        @Override
        public void onError(int errorType) {
            MainPagerFragment.this.errorType = errorType;
            handler.post(error_runnable);
        }

        @Override
        public void isOnPlaying(boolean isOnPlaying) {

        }
    };
    Runnable stop_runnable = new Runnable() {
        @Override
        public void run() {
            // Releases what start_runnable acquired when playback stops.
            PowerManagerUtils.release(ct);
        }
    };
    /**
     * Shows the frame and progress bar, the counterpart of end_play_runnable, which hides the
     * frame and clears lastPosition.
     */
    Runnable start_play_runnable = new Runnable() {
        @Override
        public void run() {
            mFl_videoview.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    };
    Runnable end_play_runnable = new Runnable() {
        @Override
        public void run() {
            mFl_videoview.setVisibility(View.GONE);
            lastPosition = -1;
        }
    };
    Runnable start_runnable = new Runnable() {
        @Override
        public void run() {
            // First frame reached: the progress bar shown at camera pick is hidden.
            progressBar.setVisibility(View.GONE);
            PowerManagerUtils.acquire(ct);
        }
    };
    /**
     * On a player error the user gets a toast, the frame is hidden and lastPosition reset, so
     * picking the same camera again retries instead of only closing the popup.
     */
    Runnable error_runnable = new Runnable() {
        @Override
        public void run() {
            JlkjToast.showToast(ct, "打开摄像头失败", 0);
            mFl_videoview.setVisibility(View.GONE);
            lastPosition = -1;
        }
    };

}
