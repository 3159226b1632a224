/*
 * TV remote screen with a direction pad, menu, back, mute, input and three function keys. initView
 * inflates and binds the keys, and initData stores the sHcode argument in mac. onClick first maps
 * the tapped view's id to a command label in val, then makes a single control call with val and
 * mac. The back arrow has its own anonymous listener that finishes the host activity, so onClick
 * never sees it.
 */
package com.rentelix.garvatia.ui.fragment.infrared;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvatia.naturegas.R;

public class TVFragment extends InFraredFragment implements View.OnClickListener {

    private View view;
    /**
     * Holds the label chosen by the current tap; it only matters between the switch and the
     * control call in onClick.
     */
    private String val;
    private ImageView mIv_back;
    private TextView mTv_title;
    private ImageButton mImageButton_open_close;
    private ImageButton mImageButton_power;
    private ImageButton mImageButton_volume;
    private ImageButton mCenter;
    private ImageView mUp;
    private ImageView mLeft;
    private ImageView mRight;
    private ImageView mDown;
    private ImageButton mImageButton_menu;
    private ImageButton mImageButton_back;
    private ImageButton mImageButton_f1;
    private ImageButton mImageButton_f2;
    private ImageButton mImageButton_f3;
    private String mac;
    private Bundle bundle;

    @Override
    public View initView(LayoutInflater inflater) {

        view = inflater.inflate(R.layout.fragment_tv, null);
        // bundle is assigned only here, and initData reads it too, so initView must run before
        // initData.
        bundle = getArguments();
        bindViews();
        return view;
    }

    private void bindViews() {
        mIv_back = (ImageView) view.findViewById(R.id.iv_back);
        mTv_title = (TextView) view.findViewById(R.id.tv_title);
        mImageButton_open_close = (ImageButton) view.findViewById(R.id.imageButton_open_close);
        mImageButton_power = (ImageButton) view.findViewById(R.id.imageButton_power);
        mImageButton_volume = (ImageButton) view.findViewById(R.id.imageButton_volume);
        mCenter = (ImageButton) view.findViewById(R.id.center);
        mUp = (ImageView) view.findViewById(R.id.up);
        mLeft = (ImageView) view.findViewById(R.id.left);
        mRight = (ImageView) view.findViewById(R.id.right);
        mDown = (ImageView) view.findViewById(R.id.down);
        mImageButton_menu = (ImageButton) view.findViewById(R.id.imageButton_menu);
        mImageButton_back = (ImageButton) view.findViewById(R.id.imageButton_back);
        mImageButton_f1 = (ImageButton) view.findViewById(R.id.imageButton_f1);
        mImageButton_f2 = (ImageButton) view.findViewById(R.id.imageButton_f2);
        mImageButton_f3 = (ImageButton) view.findViewById(R.id.imageButton_f3);
        mTv_title.setText(bundle.getString("sMName"));
        // An anonymous listener handles back instead of this fragment; if iv_back were routed to
        // onClick, it would hit default and do nothing.
        mIv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        mImageButton_open_close.setOnClickListener(this);
        mImageButton_power.setOnClickListener(this);
        mImageButton_volume.setOnClickListener(this);
        mCenter.setOnClickListener(this);
        mUp.setOnClickListener(this);
        mLeft.setOnClickListener(this);
        mRight.setOnClickListener(this);
        mDown.setOnClickListener(this);
        mImageButton_menu.setOnClickListener(this);
        mImageButton_back.setOnClickListener(this);
        mImageButton_f1.setOnClickListener(this);
        mImageButton_f2.setOnClickListener(this);
        mImageButton_f3.setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // mac stays null until this runs, and every control call in onClick passes it.
        mac = bundle.getString("sHcode");
        super.initData(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Mapping to note: open_close sends 电源 (power), the view named imageButton_power sends 视频源
        // (input source), and imageButton_volume sends 静音 (mute).
        switch (v.getId()) {
            case R.id.imageButton_open_close:
                val = "电源";
                break;
            case R.id.up:
                val = "上";
                break;
            case R.id.down:
                val = "下";
                break;
            case R.id.imageButton_menu:
                val = "菜单";
                break;
            case R.id.imageButton_back:
                val = "返回";
                break;
            case R.id.imageButton_volume:
                val = "静音";
                break;
            case R.id.imageButton_power:
                val = "视频源";
                break;
            case R.id.center:
                // The centre key sends "OK", not the 确定 used by the projector and set-top-box
                // screens.
                val = "OK";
                break;
            case R.id.left:
                val = "左";
                break;
            case R.id.right:
                val = "右";
                break;
            case R.id.imageButton_f1:
                val = "F1";
                break;
            case R.id.imageButton_f2:
                val = "F2";
                break;
            case R.id.imageButton_f3:
                val = "F3";
                break;

            default:
                // Returning instead of breaking keeps an unmatched id from re-sending the val left
                // over from an earlier tap.
                return;
        }
        // Reached only after a case assigned val, so exactly one control call happens per
        // recognised tap.
        control(val, mac);
    }
}
