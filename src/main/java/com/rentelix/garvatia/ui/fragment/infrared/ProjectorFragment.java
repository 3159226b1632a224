/*
 * Projector remote screen that inflates its layout and shows the sMName argument as its title.
 * Taps on power and enter become calls to the inherited control method, each with a command label
 * and the sHcode value kept in mac. Back closes the host activity.
 */
package com.rentelix.garvatia.ui.fragment.infrared;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvatia.naturegas.R;

public class ProjectorFragment extends InFraredFragment implements View.OnClickListener {

    private View view;
    private ImageView mIv_back;
    private TextView mTv_title;
    private ImageButton mPower;
    private ImageButton mEnter;
    private String mac;
    private Bundle bundle;

    @Override
    public View initView(LayoutInflater inflater) {

        view = inflater.inflate(R.layout.fragment_projector_remotecontrol, null);
        // bundle is assigned only here, and both bindViews and initData read it, so initView has
        // to run before initData.
        bundle = getArguments();
        bindViews();

        return view;
    }

    private void bindViews() {
        mIv_back = (ImageView) view.findViewById(R.id.iv_back);
        mTv_title = (TextView) view.findViewById(R.id.tv_title);
        mPower = (ImageButton) view.findViewById(R.id.power);
        mEnter = (ImageButton) view.findViewById(R.id.enter);
        mTv_title.setText(bundle.getString("sMName"));
        setListeners();
    }

    private void setListeners() {
        mIv_back.setOnClickListener(this);
        mPower.setOnClickListener(this);
        mEnter.setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mac = bundle.getString("sHcode");
        super.initData(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Finishing the activity ends the whole remote screen, because InfraredActivity
                // hosts this fragment alone and adds it without a back stack.
                getActivity().finish();
                break;
            case R.id.power:
                control("", mac);
                break;
            case R.id.enter:
                // Enter sends 确定 (confirm), the same label TVBoxFragment uses for its centre key.
                control("确定", mac);
                break;

            default:
                break;
        }
    }
}
