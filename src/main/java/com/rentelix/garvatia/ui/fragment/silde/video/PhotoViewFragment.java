/*
 * Lets the user pick a start date, an end date and a camera channel, asks the server for the
 * matching image list, and shows it as a thumbnail grid that opens a paged full-size viewer with a
 * position counter. A tap on the query button checks the dates, shows the loading dialog and calls
 * getResourceList. That method builds a GET URL, parses the reply with Gson into imageThumbUrls,
 * and posts runnable to the main-thread handler. The runnable rebuilds the grid through setData.
 * The grid, the pager and the previous/next buttons all share imageThumbUrls and currentPosition.
 */
package com.rentelix.garvatia.ui.fragment.silde.video;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garvatia.naturegas.R;
import com.renririo.JlkjToast;
import com.rentelix.garvatia.ConstantValue;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.garvatia.ui.fragment.silde.video.image.FileUtils;
import com.rentelix.garvatia.ui.fragment.silde.video.image.PhotoWallAdapter;
import com.rentelix.garvatia.utils.AsynImageLoader;
import com.rentelix.garvatia.utils.ImageUtils;
import com.rentelix.garvatia.utils.Utils;
import com.rentelix.garvatia.view.pop.CommonSelect;
import com.rentelix.garvatia.view.pop.OnSubmitListener;
import com.rentelix.garvatia.view.pop.TimerSelect;
import com.rentelix.garvatia.widget.LoadingDialog;
import com.rentelix.net.abc.Declare;
import com.rentelix.net.table.cameraType;
import com.rentelix.net.webJson.ResourceList;
import com.rentelix.net.webJson.WebJson6;
import com.rentelix.net.webJson.webActionType;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * One onClick serves the date rows, the channel row, their edit icons and the query button, told
 * apart by view id.
 */
public class PhotoViewFragment extends BaseFragment implements
        OnClickListener {

    /**
     * The grid and the pager overlay rl_view swap visibility: whichever one is shown, the other is
     * hidden.
     */
    private GridView thumbnail;
    /**
     * Shows "current/total" with a 1-based current page, and is reset to "0/total" after each
     * query.
     */
    private TextView count;

    /**
     * The pager and its two buttons are looked up only inside the grid's item-click handler, so
     * they stay null until the first thumbnail tap.
     */
    private ViewPager viewpager;
    private View view;
    private ImageButton btn_previous;
    private ImageButton btn_next;
    /**
     * A new pager adapter is built on every thumbnail tap, over the URL array of the query that
     * filled the grid.
     */
    private PagerAdapter pagerAdapter;
    /**
     * Replaced on each query; onStop cancels its pending thumbnail work.
     */
    private PhotoWallAdapter adapter;

    // 选择时间Pop
    private TimerSelect timerSelect;
    // 选择通道
    private CommonSelect channleSelect;

    // 查询
    private Button mQuery;
    // 开始时间
    private TextView mStratTime;
    // 结束时间
    private TextView mEndTime;
    // 选择通道
    private TextView mChannelSelection;
    // 修改时间
    private ImageView mModifystarttime, mModifyEndTime;
    // 修改通道
    private ImageView mModifyChannel;
    // 时间选择
    private RelativeLayout mRlStarttime, mRlEndTime;
    // 通道
    private RelativeLayout mRlChannel;

    /**
     * Created in initData and used only by initBitmapData, whose results go through callback.
     */
    private AsynImageLoader asynImageLoader;

    // 文件管理对象
    private FileUtils fileUtils;

    // 图片资源链接
    private String[] imageThumbUrls = new String[0];

    // 等待对话框
    private LoadingDialog loadingDialog;

    // webService 返回对象
    private WebJson6 webJson;

    // 当前选中的图片位置
    private int currentPosition;

    // 通道集合
    private String channels[];

    // 用于执行在UI 异步任务线程
    Handler handler = new Handler();

    /**
     * Created in initData if it is still null, and filled by callback with one view per bitmap
     * that loaded.
     */
    private List<ImageView> imageViews;

    /**
     * Inflates the layout and binds the widgets; initData reads mChannelSelection, so this has to
     * run before it.
     */
    @Override
    public View initView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.fragment_photo_view, null);
        bindViews();
        return view;
    }

    /**
     * Clears imageViews and then starts one asynchronous load per URL; views are added later by
     * callback, in the order the loads finish.
     */
    private void initBitmapData(String[] imageThumbUrls) {
        imageViews.clear();
        for (int i = 0; i < imageThumbUrls.length; i++) {
            asynImageLoader.loadImageAsyn(imageThumbUrls[i], callback);
        }
        Log.i("tagzhang", "initBitmapDataimageViews.size()" + imageViews.size());
    }

    /**
     * Looks up the query-bar widgets and wires their clicks; the pager widgets are looked up
     * later, on the first thumbnail tap.
     */
    private void bindViews() {
        thumbnail = (GridView) view.findViewById(R.id.thumbnail);
        count = (TextView) view.findViewById(R.id.count);

        mQuery = (Button) view.findViewById(R.id.query);
        mStratTime = (TextView) view.findViewById(R.id.starttime);
        mEndTime = (TextView) view.findViewById(R.id.endtime);
        mChannelSelection = (TextView) view.findViewById(R.id.channelselection);
        mModifystarttime = (ImageView) view.findViewById(R.id.modifystarttime);
        mModifyEndTime = (ImageView) view.findViewById(R.id.modifyendtime);
        mModifyChannel = (ImageView) view.findViewById(R.id.modifychannel);

        mRlStarttime = (RelativeLayout) view.findViewById(R.id.rl_starttime);
        mRlEndTime = (RelativeLayout) view.findViewById(R.id.rl_endtime);
        mRlChannel = (RelativeLayout) view.findViewById(R.id.rl_modifychannel);

        // Both dates start at the current date, so a query with no edits covers only today.
        mStratTime.setText(Utils.getCurrentDate());
        mEndTime.setText(Utils.getCurrentDate());

        setListeners();
    }

    /**
     * Cancels the adapter's loads before the fragment stops, so no late results arrive into a
     * stopped view.
     */
    @Override
    public void onStop() {
        if (adapter != null) {
            adapter.cancelAllTasks();
        }
        super.onStop();
    }

    /**
     * The final parameter is captured by the pager and the page listener, so a later query that
     * replaces the imageThumbUrls field does not change an already-open viewer's pages or total.
     */
    private void setData(final String[] imageThumbUrls) {
        // 为gridview 设置适配器加载缩略图
        adapter = new PhotoWallAdapter(ct, 0, imageThumbUrls, thumbnail);
        thumbnail.setAdapter(adapter);
        // 设置Gridview 选择事件
        thumbnail.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                    final int position, long id) {
                // Hides the grid and shows the overlay before the pager is set up, so the tapped
                // image opens in place of the grid.
                thumbnail.setVisibility(View.INVISIBLE);
                view.findViewById(R.id.rl_view).setVisibility(View.VISIBLE);
                viewpager = (ViewPager) view.findViewById(R.id.viewpager);
                btn_previous = (ImageButton) view
                        .findViewById(R.id.btn_previous);
                btn_next = (ImageButton) view.findViewById(R.id.btn_next);
                // 为viewpager 设置适配器
                pagerAdapter = new PagerAdapter() {
                    @Override
                    public boolean isViewFromObject(View v, Object obj) {
                        // Each page object is the ImageView that instantiateItem returns, so
                        // identity is the only match needed.
                        return v == obj;
                    }

                    @Override
                    public void destroyItem(ViewGroup container, int position,
                            Object obj) {
                        ((ViewPager) container).removeView((View) obj);
                    }

                    @Override
                    public View instantiateItem(ViewGroup container,
                            final int position) {
                        // Each page gets a fresh ImageView that downloads the URL at its position;
                        // pages are rebuilt from the network whenever the pager re-creates them.
                        ImageView imageView = new ImageView(ct);
                        ImageUtils.downloadAsyncTask(ct, imageView,
                                imageThumbUrls[position]);

                        ((ViewPager) container).addView(imageView);
                        // 设置图片点击监听
                        imageView.setOnClickListener(new OnClickListener() {
                            // Tapping the full image closes the overlay and brings the grid back.
                            @Override
                            public void onClick(View v) {
                                view.findViewById(R.id.rl_view).setVisibility(
                                        View.GONE);
                                thumbnail.setVisibility(View.VISIBLE);
                            }
                        });
                        return imageView;
                    }

                    @Override
                    public int getCount() {
                        // The page count equals the number of URLs, so positions run from 0 to
                        // length - 1.
                        return imageThumbUrls.length;
                    }
                };
                // The adapter must be set before setCurrentItem, or the pager has no pages to move
                // to.
                viewpager.setAdapter(pagerAdapter);
                // 为viewpager 添加页面改变监听事件
                viewpager
                        .setCurrentItem(position);
                // ViewPager reports no page it is already on (such as 0), so the tapped one is shown here.
                currentPosition = position;
                // For example, tapping the third of 8 thumbnails gives position 2 and shows "3/8".
                count.setText((position + 1) + "/" + imageThumbUrls.length);
                viewpager.setOnPageChangeListener(new OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {

                    }

                    @Override
                    public void onPageSelected(int pos) {
                        // Keeps currentPosition in step with swipes, so the previous/next buttons
                        // move from the page actually shown.
                        currentPosition = pos;
                        count.setText(new StringBuilder().append(pos + 1)
                                .append("/").append(imageThumbUrls.length)
                                .toString());
                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {

                    }
                });
                // 为按钮添加前一页和后一页点击事件
                if (btn_previous != null) {
                    // The buttons are wired again on every tap; each call simply replaces the
                    // previous listener.
                    btn_previous.setOnClickListener(preOnClickListener);
                }
                if (btn_next != null) {
                    btn_next.setOnClickListener(nextOnClickListener);
                }
            }
        });
    }

    /**
     * Each edit icon and its row go to the same switch case in onClick, so tapping either one
     * opens the same picker.
     */
    private void setListeners() {
        mModifystarttime.setOnClickListener(this);
        mModifyEndTime.setOnClickListener(this);
        mModifyChannel.setOnClickListener(this);

        mRlStarttime.setOnClickListener(this);
        mRlEndTime.setOnClickListener(this);
        mRlChannel.setOnClickListener(this);

        mQuery.setOnClickListener(this);
    }

    /**
     * Builds the channel list with the camera count plus one entries: index 0 is "全部" (all),
     * followed by each camera name in list order. With two cameras, for example, the list is
     * {"全部", name1, name2}.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        asynImageLoader = new AsynImageLoader();
        fileUtils = new FileUtils(ct);
        channels = new String[Declare.getCameraList().size() + 1];
        channels[0] = "全部";
        // With no cameras the array holds only "全部"; onClick then refuses to open the channel
        // picker.
        if (Declare.getCameraList().size() > 0) {
            for (int i = 0; i < Declare.getCameraList().size(); i++) {
                channels[i + 1] = Declare.getCameraList().get(i).getsCName();
            }
        }
        mChannelSelection.setText(channels[0]);
        // Kept if it already exists, so a repeated initData does not drop views that were already
        // loaded.
        if (imageViews == null) {
            imageViews = new ArrayList<ImageView>();
        }
    }

    /**
     * These three listeners copy the picker's result into the start-date, end-date and channel
     * text, in that order; the channel picker reuses the getTime callback to pass back a camera
     * name.
     */
    private OnSubmitListener listener1 = new OnSubmitListener() {
        @Override
        public void getTime(String time) {
            mStratTime.setText(time);
        }
    };

    private OnSubmitListener listener2 = new OnSubmitListener() {
        @Override
        public void getTime(String time) {
            mEndTime.setText(time);
        }
    };

    private OnSubmitListener listener3 = new OnSubmitListener() {
        @Override
        public void getTime(String time) {
            mChannelSelection.setText(time);
        }
    };

    @Override
    public void onClick(View v) {
        String stime;
        String etime;
        switch (v.getId()) {
        case R.id.modifystarttime:
        case R.id.rl_starttime:
            // A new picker is built on every tap. The same listener is passed both to the
            // constructor and to setOnSubmitListener.
            timerSelect = new TimerSelect(getActivity(), listener1,
                    R.string.starttime);
            timerSelect.showAtLocation((View) view.findViewById(R.id.root),
                    Gravity.BOTTOM, 0, 0);
            timerSelect.setOutsideTouchable(false);
            timerSelect.setOnSubmitListener(listener1);
            break;
        case R.id.modifyendtime:
        case R.id.rl_endtime:
            timerSelect = new TimerSelect(getActivity(), listener2,
                    R.string.endtime);
            timerSelect.showAtLocation((View) view.findViewById(R.id.root),
                    Gravity.BOTTOM, 0, 0);
            timerSelect.setOutsideTouchable(false);
            timerSelect.setOnSubmitListener(listener2);
            break;
        case R.id.modifychannel:
        case R.id.rl_modifychannel:
            // A length above 1 means at least one camera is configured; the single-entry array
            // holds only "全部".
            if (channels.length > 1) {
                channleSelect = new CommonSelect(getActivity(), channels,R.string.channelseletion);
                channleSelect.setOnSubmitListener(listener3);
                channleSelect.setOutsideTouchable(false);
                channleSelect.showAtLocation((View) view.findViewById(R.id.root),
                        Gravity.BOTTOM, 0, 0);
                channleSelect.update();
            } else {
                JlkjToast.showToast(ct, "您还未配置视频摄像头", 1);
            }
            break;
        case R.id.query:
            stime = mStratTime.getText().toString();
            etime = mEndTime.getText().toString();
            // The toasts match a false compareDate result to the first date being later than the
            // second. The start date is checked against the end date first, then the end date
            // against today.
            if (!Utils.compareDate(stime, etime)) {
                JlkjToast.showToast(ct, "开始时间不能大于结束时间！", 0);
            } else if (!Utils.compareDate(etime, Utils.getCurrentDate())) {
                JlkjToast.showToast(ct, "结束时间不能大于系统时间！", 0);
            } else {
                // Shows the grid and hides the pager before the request, so the new results appear
                // in the grid.
                thumbnail.setVisibility(View.VISIBLE);
                view.findViewById(R.id.rl_view).setVisibility(View.GONE);
                // The dialog is created once and reused; runnable and the failure handler dismiss
                // it.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(getActivity(), "正在查询......");
                }
                loadingDialog.show();
                getResourceList();
            }
            break;
        default:
            break;
        }
    }

    // 上一页点击事件
    private OnClickListener preOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // ViewPager clamps setCurrentItem to the range 0 to count - 1, so pressing previous on
            // page 0 stays on page 0.
            pagerAdapter.notifyDataSetChanged();
            System.out.println("currentPosition:" + currentPosition);
            viewpager.setCurrentItem(currentPosition - 1);
        }
    };

    // 下一页点击事件
    private OnClickListener nextOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // On the last page, currentPosition + 1 is past the end and is clamped back to the
            // last page.
            pagerAdapter.notifyDataSetChanged();
            System.out.println("currentPosition:" + currentPosition);
            viewpager.setCurrentItem(currentPosition + 1);
        }
    };

    // 异步下载相关图片
    private AsynImageLoader.ImageCallback callback = new AsynImageLoader.ImageCallback() {
        // Called once per requested URL. A null bitmap is only logged, so imageViews can end up
        // shorter than the URL list.
        @Override
        public void loadImage(String path, Bitmap bitmap) {
            Log.i("tagzhang", "path:" + path);
            if (bitmap != null) {
                ImageView i = new ImageView(ct);
                i.setImageBitmap(bitmap);
                imageViews.add(i);
            } else {
                Log.i("tagzhang", "bitmap为空");
            }
        }
    };

    // gridview 加载数据线程-
    private Runnable runnable = new Runnable() {
        // Runs on the handler's thread after a successful 200 response. loadingDialog is not null
        // here, because this is posted only from a query that created it.
        @Override
        public void run() {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // 删除以往下载的文件
            fileUtils.deleteFile();
            // Both branches rebuild the grid, so an empty result clears the old thumbnails; the
            // empty branch also tells the user that nothing was found.
            if (imageThumbUrls.length > 0) {
                setData(imageThumbUrls);
            } else {
                setData(imageThumbUrls);
                JlkjToast.showToast(ct, "未获取相关图片", 1);
            }
            // The counter reads "0/total" until a thumbnail is tapped, for example "0/12" after a
            // query that returned 12 images.
            count.setText(0 + "/" + imageThumbUrls.length);
        }
    };

    /**
     * One client is shared by every query the fragment sends.
     */
    private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

    // 请求图片资源列表 GET
    private void getResourceList() {
        
        // The device serial comes from the "userInfo" preferences. If it is missing, getString
        // returns null and StringBuilder appends the text "null".
        SharedPreferences sp = ct.getSharedPreferences("userInfo",Context.MODE_PRIVATE);
        String sn = sp.getString("sn", null);
        String stime = Utils.formatDate(mStratTime.getText().toString());
        String etime = Utils.formatDate(mEndTime.getText().toString());
        // The camera id "0" is sent when "全部" is selected; otherwise the id is found by the
        // selected camera's display name.
        String camerid = "0";
        if (!mChannelSelection.getText().toString().equals("全部")) {
            camerid = getCIDByCameraName(mChannelSelection.getText().toString());
        }
        StringBuilder sb = new StringBuilder();
        // The query has the form base + sn=…&stime=…&etime=…&type=2&camerid=…, with both dates
        // passed through Utils.formatDate first.
        sb.append(ConstantValue.getInstance().getResourceList).append("sn=")
                .append(sn).append("&stime=").append(stime).append("&etime=")
                .append(etime).append("&type=").append(2).append("&camerid=")
                .append(camerid);
        final String getResourceList = sb.toString();
        asyncHttpClient.get(getResourceList, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    byte[] responseBody) {
                // Only status 200 parses the body and posts runnable.
                if (statusCode == 200) {
                    InputStream is = new ByteArrayInputStream(responseBody);
                    String contentString = Utils.convertStreamToString(is);
                    webJson = gson.fromJson(contentString, WebJson6.class);
                    // The URL list is replaced only when the reply's action type is
                    // actbackresourcelist; otherwise the previous list stays and runnable shows it
                    // again.
                    if (webJson.getAct() == webActionType.actbackresourcelist) {
                        List<ResourceList> resourceLists = webJson.getData();
                        imageThumbUrls = new String[resourceLists.size()];
                        for (int i = 0; i < resourceLists.size(); i++) {
                            // Each file path has "resource.example" replaced by ConstantValue.host
                            // before the grid loads it.
                            imageThumbUrls[i] = resourceLists.get(i)
                                    .getsFilePath()
                                    .replace("resource.example", ConstantValue.host);
                        }
                    }
                    // The HTTP callback hands the UI work to the handler, so the dialog, the grid
                    // and the counter are changed on the handler's thread.
                    handler.post(runnable);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] responseBody, Throwable error) {
                // A failed request prints the error and then, on the handler's thread, closes the
                // dialog if it is showing and shows a failure toast.
                error.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        JlkjToast.showToast(ct, "查询失败", 1);
                    }
                });
            }
        });
    }

    /**
     * Scans the configured cameras in order and returns the id of the first one whose name equals
     * cameraName, or null if none matches.
     */
    public String getCIDByCameraName(String cameraName) {
        for (cameraType cameraTypes : Declare.getCameraList()) {
            if (cameraName.equals(cameraTypes.getsCName())) {
                return cameraTypes.getiCID();
            }
        }
        return null;
    }

    /**
     * One Gson instance per fragment, used to parse each resource-list reply.
     */
    Gson gson = new Gson();
}
