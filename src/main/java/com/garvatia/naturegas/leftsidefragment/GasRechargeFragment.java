/*
 * Shows the gas recharge screen as a static layout, with no click handling or data loading.
 */
package com.garvatia.naturegas.leftsidefragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.garvatia.naturegas.R;
import com.rentelix.garvatia.base.BaseFragment;

/**
 * 燃气充值
 * 
 */
public class GasRechargeFragment extends BaseFragment {

	private View parentView;

	@Override
	public View initView(LayoutInflater inflater) {
		// Inflated without a parent view, and initData does nothing, so the screen shows only what
		// the layout defines.
		parentView = inflater.inflate(R.layout.nature_gas_leftside_gas_recharge, null);
		return parentView;
	}

	@Override
	public void initData(Bundle savedInstanceState) {

	}

}
