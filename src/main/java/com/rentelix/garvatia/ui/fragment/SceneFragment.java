/*
 * Switches a child content area between an automatic scene page and a manual scene page, driven by
 * two radio buttons. initView inflates the layout and wires both buttons to onClick. initData
 * takes the child fragment manager that onClick uses to replace the page in R.id.content.
 * resumePager shows the loading indicator, and 100 ms later the handler clicks the automatic
 * button, so each resume lands on the automatic page. onPause and onResume carry that delayed
 * click across a pause instead of dropping it.
 */
package com.rentelix.garvatia.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.garvatia.naturegas.R;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.garvatia.ui.fragment.senec.AutoSenceFragment;
import com.rentelix.garvatia.ui.fragment.senec.HandSenceFragment;
import com.rentelix.garvatia.view.RadioButton;

import java.util.ArrayList;
import java.util.List;

public class SceneFragment extends BaseFragment implements View.OnClickListener{
    
    private RadioButton mAutoSence;
    private RadioButton mHandSence;
    private View view;
    
    /**
     * Both child pages are created once with this fragment, and the same instances are handed to
     * every replace in onClick.
     */
    private AutoSenceFragment autoSenceFragment = new AutoSenceFragment();
    private HandSenceFragment handSenceFragment = new HandSenceFragment();
    
    private FragmentManager mFragmentManager;
    
    /**
     * Order matters: index 0 is the automatic button and 1 the manual one, matching the indices
     * onClick passes to setCheck.
     */
    private List<RadioButton> lists = new ArrayList<RadioButton>();

    /**
     * Set when onPause cancels a queued auto-select, so onResume can queue it again.
     */
    private boolean pendingAutoSelect;

    /**
     * Message 1 clicks the automatic button, which runs onClick and its transaction. Only then
     * does it hide the loading indicator started in resumePager.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mAutoSence.performClick();
                    showLoading(false);
                    break;

                default:
                    break;
            }
        };
    };

    @Override
    public View initView(LayoutInflater inflater) {
        Log.i("SceneFragment", "initView");
        view = inflater.inflate(R.layout.fragment_sence, null, false);
        bindViews();
        return view;
    }

    private void bindViews() {
        mAutoSence = (RadioButton) view.findViewById(R.id.autosence);
        mHandSence = (RadioButton) view.findViewById(R.id.handsence);
        
        // Cleared first because bindViews runs on every initView, and buttons from an older layout
        // would otherwise stay in the list ahead of the new ones.
        lists.clear();
        lists.add(mAutoSence);
        lists.add(mHandSence);
        setListeners();
    }
    private void setListeners() {
        mAutoSence.setOnClickListener(this);
        mHandSence.setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mFragmentManager = getChildFragmentManager();
        Log.i("SceneFragment", "initData");
    }

    @Override
    public void resumePager(boolean isSwitchTab) {
        System.out.println("resumePager sence");
        showLoading(true);
        // The click is deferred by 100 ms rather than done inline; onPause may cancel it and
        // onResume reposts it.
        handler.sendEmptyMessageDelayed(1, 100);
    }

    /**
     * Checks only the button at index and unchecks the rest; an index outside 0..1 leaves both
     * unchecked.
     */
    private void setCheck(int index) {
        Log.i("tagzhang", "index:"+index);
        Log.i("tagzhang", "lists.size():"+lists.size());
        for(int i = 0;i<lists.size();i++){
            if(i == index){
                lists.get(index).setChecked(true);
            }else{
                lists.get(i).setChecked(false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("SceneFragment", "onCreate");
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onDestroy() {
        Log.i("SceneFragment", "onDestroy");
        super.onDestroy();
    }
    @Override
    public void onAttach(Activity activity) {
        Log.i("SceneFragment", "onAttach");
        super.onAttach(activity);
    }
    @Override
    public void onDestroyView() {
        Log.i("SceneFragment", "onDestroyView");
        super.onDestroyView();
    }
    @Override
    public void onDetach() {
        Log.i("SceneFragment", "onDetach");
        super.onDetach();
    }
    @Override
    public void onPause() {
        Log.i("SceneFragment", "onPause");
        // A queued message 1 means the auto-select has not run yet. Removing it keeps the click
        // and its transaction from running while paused, and the flag lets onResume post it again.
        if (handler.hasMessages(1)) {
            handler.removeMessages(1);
            pendingAutoSelect = true;
        }
        super.onPause();
    }
    @Override
    public void onResume() {
        Log.i("SceneFragment", "onResume");
        super.onResume();
        // Runs after super.onResume, so the reposted click fires only once the fragment is resumed
        // again. The flag is cleared first so a later resume does not post it twice.
        if (pendingAutoSelect) {
            pendingAutoSelect = false;
            handler.sendEmptyMessageDelayed(1, 100);
        }
    }
    @Override
    public void onStart() {
        Log.i("SceneFragment", "onStart");
        super.onStart();
    }
    @Override
    public void onStop() {
        Log.i("SceneFragment", "onStop");
        super.onStop();
    }


    @Override
    public void onClick(View v) {
        // A transaction is begun for every click, and for an unknown id the empty transaction is
        // still committed.
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        switch (v.getId()) {
            case R.id.autosence:
                setCheck(0);
                // replace removes whatever page sits in R.id.content and adds this one under its
                // tag.
                ft.replace(R.id.content, autoSenceFragment, "autoSenceFragment");
                break;
            case R.id.handsence:
                setCheck(1);
                ft.replace(R.id.content, handSenceFragment, "handSenceFragment");
                break;
            default:
                break;
        }
        ft.commit();
    }

}
