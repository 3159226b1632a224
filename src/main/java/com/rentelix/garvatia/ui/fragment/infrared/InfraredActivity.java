/*
 * Picks and shows one remote-control fragment for the device described by the launching intent.
 * The string extra iMTID selects which fragment class to create, and sHcode and sMName are copied
 * into that fragment's arguments. If iMTID matches none of the listed values, the activity
 * finishes without showing anything.
 */
package com.rentelix.garvatia.ui.fragment.infrared;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.garvatia.naturegas.R;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.garvatia.interf.OnChangeMenuListener;

public class InfraredActivity extends FragmentActivity implements OnChangeMenuListener{

	private BaseFragment itemFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.infraredactivity);
		
		Intent intent = getIntent();
		String sHcode = intent.getStringExtra("sHcode");
		String sMName = intent.getStringExtra("sMName");
		// iMTID is compared as text, with equals called on the literal side, so a missing extra
		// matches no branch and does not throw.
		String iMTID = intent.getStringExtra("iMTID");

		// Only these two keys are forwarded. Each fragment reads them back, one as its title and
		// one as the value it passes to control.
		Bundle bundle=new Bundle();
		bundle.putString("sHcode", sHcode);
		bundle.putString("sMName", sMName);
		
		if ("1".equals(iMTID)) {
			itemFragment = new TVFragment();
		} else if ("4".equals(iMTID)) {
			itemFragment = new AirconditionFragment();
		} else if ("29".equals(iMTID)) {
			itemFragment = new FanFragment();
		} else if ("30".equals(iMTID)) {
			itemFragment = new WaterheaterFragment();
		} else if ("32".equals(iMTID)) {
			itemFragment = new ProjectorFragment();
		} else if ("37".equals(iMTID)) {
			itemFragment = new EffectFragment();
		} else if ("38".equals(iMTID)) {
			itemFragment = new TVBoxFragment();
		} else if ("39".equals(iMTID)) {
			itemFragment = new BoxFragment();
		}  else if ("40".equals(iMTID)) {
			itemFragment = new CameraFragment();
		}
		// Any iMTID outside the nine listed values leaves itemFragment null, so the activity
		// closes before the fragment manager is touched.
		if (itemFragment == null) {
			finish();
			return;
		}
		itemFragment.setArguments(bundle);
		
		FragmentManager fm = getSupportFragmentManager();
		fm.beginTransaction().replace(R.id.root, itemFragment).commit();
	}
	
	@Override
	public void onOpenMenu() {
		
	}

	@Override
	public void onCloseMenu() {
		
	}
}
