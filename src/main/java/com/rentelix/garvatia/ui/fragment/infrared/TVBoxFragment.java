/*
 * Set-top-box remote screen with thirty clickable views. initView inflates the layout and binds
 * every key, and initData then stores the sHcode argument in mac. Each tap is matched by view id
 * in onClick and sent to the inherited control method as a fixed command label together with mac.
 * The back arrow instead finishes the host activity. All keys share one listener, this fragment,
 * so a key only acts if it is both registered in setListeners and given a case in onClick.
 */
package com.rentelix.garvatia.ui.fragment.infrared;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvatia.naturegas.R;

public class TVBoxFragment extends InFraredFragment implements View.OnClickListener {

    private View view;
    private ImageView mIv_back;// 返回按钮
    private TextView mTv_title;// 标题
    private ImageButton mImageButton_power;// 电源
    /**
     * Generic plus and minus keys, sent as 加 and 减, separate from the volume and channel pairs
     * below.
     */
    private ImageButton mImageButton_add;
    private ImageButton mImageButton_less;
    /**
     * Input switch; its label is sent in Latin letters as "TV/AV".
     */
    private ImageButton mImageButton_tvav;
    private ImageButton mImageButton_channeladd;// 频道+
    private ImageButton mImageButton_channelless;// 频道-
    /**
     * Delete key, sent as 删除. Its view id is spelled with a capital I (ImageButton_ic_delete),
     * like ImageButton_back_small, and must match the layout exactly.
     */
    private ImageButton mImageButton_ic_delete;
    private ImageButton mImageButton_volumeadd;// 音量+
    private ImageButton mImageButton_volumeless;// 音量-
    private ImageButton mImageButton_set;// 设置
    private ImageButton mImageButton_channel_word;// 声道
    private ImageButton mImageButton_word_mute;// 静音
    /**
     * Standby key, sent as 待机, distinct from the power key's 电源.
     */
    private ImageButton mImageButton_standbyword;
    /**
     * Digits key, sent as 数字.
     */
    private ImageButton mImageButton_figure;
    private ImageButton mImageButton_live;// 直播
    private ImageButton mImageButton_backlook;// 回看
    private ImageButton mImageButton_chooseplay;// 点播
    private ImageButton mImageButton_new;// 信息
    private ImageButton mImageButton_mainpage;// 首页
    private ImageButton mImageButton_back_small;// 返回
    private ImageButton mImageButton_previous_small;// 上一页
    private ImageButton mImageButton_next_small;// 下一页
    /**
     * Play/pause key, sent as the literal symbol string ">||" rather than a word.
     */
    private ImageButton mImageButton_timeout_small;
    private ImageButton mImageButton_place;// 本地
    /**
     * The four direction pads are ImageViews, not ImageButtons. Their casts in bindViews must
     * match the layout's view types, or the cast of findViewById's result fails at runtime.
     */
    private ImageView mUp;
    private ImageView mLeft;
    private ImageView mRight;
    private ImageView mDown;
    /**
     * Centre of the direction pad.
     */
    private ImageButton mCenter;
    /**
     * Holds the sHcode argument and stays null until initData runs.
     */
    private String mac;
    /**
     * Arguments bundle captured in initView and read again in initData.
     */
    private Bundle bundle;

    @Override
    public View initView(LayoutInflater inflater) {

        // Inflated with a null parent, so layout params on the layout's root are not resolved
        // against a container.
        view = inflater.inflate(R.layout.fragment_tvbox_remotecontrol, null);
        // bundle must be set before bindViews, which reads sMName from it for the title.
        bundle = getArguments();
        bindViews();
        return view;
    }

    private void bindViews() {
        mIv_back = (ImageView) view.findViewById(R.id.iv_back);
        mTv_title = (TextView) view.findViewById(R.id.tv_title);
        mImageButton_power = (ImageButton) view.findViewById(R.id.imageButton_power);
        mImageButton_add = (ImageButton) view.findViewById(R.id.imageButton_add);
        mImageButton_less = (ImageButton) view.findViewById(R.id.imageButton_less);
        mImageButton_set = (ImageButton) view.findViewById(R.id.imageButton_set);
        mImageButton_channel_word = (ImageButton) view.findViewById(R.id.imageButton_channel_word);
        mImageButton_tvav = (ImageButton) view.findViewById(R.id.imageButton_tvav);
        mImageButton_standbyword = (ImageButton) view.findViewById(R.id.imageButton_standbyword);
        mImageButton_word_mute = (ImageButton) view.findViewById(R.id.imageButton_word_mute);
        mImageButton_figure = (ImageButton) view.findViewById(R.id.imageButton_figure);
        mImageButton_live = (ImageButton) view.findViewById(R.id.imageButton_live);
        mImageButton_backlook = (ImageButton) view.findViewById(R.id.imageButton_backlook);
        mImageButton_chooseplay = (ImageButton) view.findViewById(R.id.imageButton_chooseplay);
        mImageButton_new = (ImageButton) view.findViewById(R.id.imageButton_new);
        mImageButton_timeout_small = (ImageButton) view.findViewById(R.id.imageButton_timeout_small);
        mImageButton_mainpage = (ImageButton) view.findViewById(R.id.imageButton_mainpage);
        mCenter = (ImageButton) view.findViewById(R.id.center);
        mUp = (ImageView) view.findViewById(R.id.up);
        mLeft = (ImageView) view.findViewById(R.id.left);
        mRight = (ImageView) view.findViewById(R.id.right);
        mDown = (ImageView) view.findViewById(R.id.down);
        mImageButton_place = (ImageButton) view.findViewById(R.id.imageButton_place);
        mImageButton_back_small = (ImageButton) view.findViewById(R.id.ImageButton_back_small);
        mImageButton_ic_delete = (ImageButton) view.findViewById(R.id.ImageButton_ic_delete);
        mImageButton_volumeadd = (ImageButton) view.findViewById(R.id.imageButton_volumeadd);
        mImageButton_previous_small = (ImageButton) view.findViewById(R.id.imageButton_previous_small);
        mImageButton_channeladd = (ImageButton) view.findViewById(R.id.imageButton_channeladd);
        mImageButton_volumeless = (ImageButton) view.findViewById(R.id.imageButton_volumeless);
        mImageButton_next_small = (ImageButton) view.findViewById(R.id.imageButton_next_small);
        mImageButton_channelless = (ImageButton) view.findViewById(R.id.imageButton_channelless);
        mTv_title.setText(bundle.getString("sMName"));
        // setListeners dereferences every field bound above, so it must stay after all the
        // lookups.
        setListeners();
    }

    private void setListeners() {
        mIv_back.setOnClickListener(this);
        mImageButton_power.setOnClickListener(this);
        mImageButton_add.setOnClickListener(this);
        mImageButton_less.setOnClickListener(this);
        mImageButton_tvav.setOnClickListener(this);
        mImageButton_channel_word.setOnClickListener(this);
        mImageButton_set.setOnClickListener(this);
        mImageButton_standbyword.setOnClickListener(this);
        mImageButton_word_mute.setOnClickListener(this);
        mImageButton_figure.setOnClickListener(this);
        mImageButton_live.setOnClickListener(this);
        mImageButton_backlook.setOnClickListener(this);
        mImageButton_chooseplay.setOnClickListener(this);
        mImageButton_new.setOnClickListener(this);
        mImageButton_mainpage.setOnClickListener(this);
        mImageButton_timeout_small.setOnClickListener(this);
        mCenter.setOnClickListener(this);
        mUp.setOnClickListener(this);
        mLeft.setOnClickListener(this);
        mRight.setOnClickListener(this);
        mDown.setOnClickListener(this);
        mImageButton_place.setOnClickListener(this);
        mImageButton_back_small.setOnClickListener(this);
        mImageButton_ic_delete.setOnClickListener(this);
        mImageButton_volumeadd.setOnClickListener(this);
        mImageButton_volumeless.setOnClickListener(this);
        mImageButton_previous_small.setOnClickListener(this);
        mImageButton_next_small.setOnClickListener(this);
        mImageButton_channeladd.setOnClickListener(this);
        mImageButton_channelless.setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Depends on bundle from initView; if initData ran first, this line would fail on a null
        // bundle.
        mac = bundle.getString("sHcode");
        super.initData(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // There is no default branch, so an id not listed here falls through the switch and
        // nothing is sent. Every case passes a fixed label, so editing a string changes what
        // control receives for that key.
        switch (v.getId()) {
            case R.id.iv_back:
                getActivity().finish();
                break;
            case R.id.up:
                // The four arrows send 上, 下, 左 and 右 (up, down, left, right).
                control("上", mac);
                break;
            case R.id.down:
                control("下", mac);
                break;
            case R.id.imageButton_power:
                control("电源", mac);
                break;
            case R.id.center:
                // The centre key sends 确定 here, while TVFragment sends "OK" for its centre key, so
                // the two screens pass different labels for the same position.
                control("确定", mac);
                break;
            case R.id.left:
                control("左", mac);
                break;
            case R.id.right:
                control("右", mac);
                break;

            case R.id.imageButton_set:
                control("设置", mac);
                break;
            case R.id.imageButton_channel_word:
                control("声道", mac);
                break;
            case R.id.imageButton_word_mute:
                control("静音", mac);
                break;
            case R.id.imageButton_live:
                control("直播", mac);
                break;
            case R.id.imageButton_backlook:
                control("回看", mac);
                break;
            case R.id.imageButton_chooseplay:
                control("点播", mac);
                break;
            case R.id.imageButton_new:
                control("信息", mac);
                break;
            case R.id.imageButton_timeout_small:
                control(">||", mac);
                break;
            case R.id.imageButton_mainpage:
                control("首页", mac);
                break;

            case R.id.imageButton_place:
                control("本地", mac);
                break;
            case R.id.ImageButton_back_small:
                control("返回", mac);
                break;
            case R.id.imageButton_volumeadd:
                // Volume and channel steps keep the plus or minus sign inside the label, such as
                // 音量+ and 频道-.
                control("音量+", mac);
                break;
            case R.id.imageButton_previous_small:
                // Page keys send 上一页 and 下一页 (previous page, next page).
                control("上一页", mac);
                break;
            case R.id.imageButton_channeladd:
                control("频道+", mac);
                break;
            case R.id.imageButton_volumeless:
                control("音量-", mac);
                break;
            case R.id.imageButton_next_small:
                control("下一页", mac);
                break;
            case R.id.imageButton_channelless:
                control("频道-", mac);
                break;
            case R.id.ImageButton_ic_delete:
                control("删除", mac);
                break;
            case R.id.imageButton_add:
                control("加", mac);
                break;
            case R.id.imageButton_less:
                control("减", mac);
                break;
            case R.id.imageButton_tvav:
                control("TV/AV", mac);
                break;
            case R.id.imageButton_standbyword:
                control("待机", mac);
                break;
            case R.id.imageButton_figure:
                control("数字", mac);
                break;
        }
    }
}
