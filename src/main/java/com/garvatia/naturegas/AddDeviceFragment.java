/*
 * Fragment showing an add-device prompt whose image button and text both open AddProductActivity.
 * BaseFragment calls initView to build the layout, and listeners are attached there once the views
 * exist.
 */
package com.garvatia.naturegas;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rentelix.garvatia.base.BaseFragment;

public class AddDeviceFragment extends BaseFragment implements View.OnClickListener {

	private View parentView;
	private ImageButton ib_add;
    private TextView tv_add;

	private void initListener() {
		ib_add.setOnClickListener(this);
		tv_add.setOnClickListener(this);
	}

	@Override
	public void initData(Bundle savedInstanceState) {

	}

	@Override
	public void onClick(View v) {
		// Both view ids lead to the same action, so tapping either the button or the text starts
		// adding a product.
		switch (v.getId()) {
		case R.id.ib_no_login_add:
			enterAddProduct();
			break;
        case R.id.iv_no_login_add:
            enterAddProduct();
            break;
		default:
			break;
		}
	}

	@Override
	public View initView(LayoutInflater inflater) {
		// Inflated with a null parent, so layout params from the XML root are not applied by a
		// container.
		parentView = inflater.inflate(R.layout.gas_no_login_new, null);
		ib_add = (ImageButton) parentView.findViewById(R.id.ib_no_login_add);
        tv_add= (TextView) parentView.findViewById(R.id.iv_no_login_add);
		// Must run after both findViewById lookups, since it attaches listeners to those fields.
		initListener();
		return parentView;
	}

	private void enterAddProduct() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), AddProductActivity.class);
		startActivity(intent);
	}


}
