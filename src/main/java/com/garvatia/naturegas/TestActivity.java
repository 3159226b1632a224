/*
 * Shows the gas_product_add_new layout when created and does nothing else at startup. Each private
 * helper loads one animation resource, gives it a LinearInterpolator so it plays at a constant
 * rate, and returns it.
 */
package com.garvatia.naturegas;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class TestActivity extends FragmentActivity{
	private ImageView iv_out2,iv_out3,iv_out4;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gas_product_add_new);
	}
	
	/**
	 * Each call inflates a new Animation, so views started with results from separate calls do not
	 * share timing state.
	 */
	private Animation loadSearchShunAnim() {
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.search_device_shun_anim);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		return operatingAnim;
	}
	
	private Animation loadSearchShunInAnim() {
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.search_device_shun_in_anim);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		return operatingAnim;
	}
	
	private Animation loadSearchLiAnim() {
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.search_device_li_anim);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		return operatingAnim;
	}
	
	private Animation loadOutLeftLiAnim() {
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.out_to_left);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		return operatingAnim;
	}
	
	private Animation loadOutRightLiAnim() {
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.out_to_right);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		return operatingAnim;
	}
}
