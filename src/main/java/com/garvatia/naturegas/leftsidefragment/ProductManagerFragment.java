/*
 * Lists the user's products from Constant.homeMachinesList in a swipe-menu list. Tapping a row or
 * its first swipe action opens ProductEditFragment with that product's name and serial, and the
 * header buttons go back or open AddProductActivity. When an EventTakePicSucess with request code
 * 9 arrives (the edit screen posts it after reloading machines), the adapter is rebuilt from the
 * refreshed shared list.
 */
package com.garvatia.naturegas.leftsidefragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garvatia.naturegas.AddProductActivity;
import com.garvatia.naturegas.R;
import com.garvatia.naturegas.adapter.ProductManagerAdapter;
import com.garvatia.naturegas.util.Constant;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.garvatia.event.EventTakePicSucess;
import com.rentelix.garvatia.utils.Utils;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenu;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenuCreator;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenuItem;
import com.rentelix.garvatia.view.swipemenulistview.SwipeMenuListView;

public class ProductManagerFragment extends BaseFragment implements View.OnClickListener{
	private View parentView;
	private ImageButton ib_add;
	private TextView tv_add;
	private ProductManagerAdapter adapter;
	private SwipeMenuListView lv_manager;
	private SwipeMenuCreator creator;
	private ImageButton ib_back;
	private TextView tv_back;
	
	@Override
	public View initView(LayoutInflater inflater) {
		parentView = inflater.inflate(R.layout.nature_gas_leftside_product_manager,null);
		//init View
		lv_manager = (SwipeMenuListView) parentView.findViewById(R.id.product_manager_lv_list);
		ib_add = (ImageButton) parentView.findViewById(R.id.ib_add);
		tv_add = (TextView) parentView.findViewById(R.id.tv_add);
		ib_back = (ImageButton) parentView.findViewById(R.id.product_manager_iv_back);
		tv_back = (TextView) parentView.findViewById(R.id.product_manager_tvtitle);
		initSwipeMenuCreate();
		//init Listener
		initListener();
		return parentView;
	}
	
	
	private void enterAddProduct() {
		Intent intent = new Intent();
		intent.setClass(getActivity(),AddProductActivity.class);
		startActivity(intent);
	}
	
	@Override
	public void initData(Bundle savedInstanceState) {
		// The adapter is given the shared list itself, and the click handlers index that same list
		// by position, so rows and entries stay aligned only while both refer to the same data.
		adapter = new ProductManagerAdapter(ct,Constant.homeMachinesList);
		lv_manager.setAdapter(adapter);
		lv_manager.setMenuCreator(creator);
		lv_manager.setOnMenuItemClickListener(onMenuItemClickListener);
	}


	/**
	 * 设置左滑删除View
	 */
	private void initSwipeMenuCreate() {
		// Each row gets two actions in this order: index 0 opens the editor and index 1 is the
		// stop action. Each is 90dp wide, converted to pixels.
		creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem editMenuItem = new SwipeMenuItem(
						getActivity().getApplicationContext());
				editMenuItem.setWidth(Utils.dp2px(ct,90));
				editMenuItem.setTitle("编辑");
				editMenuItem.setTitleSize(18);
				editMenuItem.setTitleColor(Color.WHITE);
				editMenuItem.setBackground(R.color.gas_new_product_edit);
				menu.addMenuItem(editMenuItem);

				SwipeMenuItem deteleMenuItem = new SwipeMenuItem(
						getActivity().getApplicationContext());
				deteleMenuItem.setWidth(Utils.dp2px(ct,90));
				deteleMenuItem.setTitle("停用");
				deteleMenuItem.setTitleSize(18);
				deteleMenuItem.setTitleColor(Color.WHITE);
				deteleMenuItem.setBackground(R.color.gas_new_product_stop);
				// add to menu
				menu.addMenuItem(deteleMenuItem);
			}
		};
	}

	private SwipeMenuListView.OnMenuItemClickListener onMenuItemClickListener =new SwipeMenuListView.OnMenuItemClickListener() {

		@Override
		public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
			// Index follows the order in which the creator added the items; index 1 currently does
			// nothing.
			switch (index) {
			case 0:
				enterProductEdit(Constant.homeMachinesList.get(position).getsMName(), Constant.homeMachinesList.get(position).getsSN());
				break;
			case 1:
				break;
			}
			return false;
		}
	};
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String name= Constant.homeMachinesList.get(position).getsMName();
			String sn= Constant.homeMachinesList.get(position).getsSN();
			enterProductEdit(name,sn);
		}
	};



	/**
	 * The "name" and "sn" keys are read back in ProductEditFragment.initData, and the back-stack
	 * entry lets Back return to this list.
	 */
	private void enterProductEdit(String name,String sn) {
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		ProductEditFragment productEditFragment = new ProductEditFragment();
		Bundle bundle = new Bundle();
		bundle.putString("name", name);
		bundle.putString("sn", sn);
		productEditFragment.setArguments(bundle);
		transaction.replace(R.id.main_layout, productEditFragment);
		transaction.addToBackStack(null).commit();
		
	}
	
	/**
	 * Receives events by EventBus's onEvent naming convention; events with any other request code
	 * are ignored. A new adapter is built over the current shared list and the menu creator is set
	 * again on the list.
	 */
	public void onEvent(EventTakePicSucess mTakePicSucess) {
		if(mTakePicSucess.getRequestCode()==9){
			if(mTakePicSucess.getRequestCode()==9){
				adapter = new ProductManagerAdapter(ct,Constant.homeMachinesList);
				lv_manager.setAdapter(adapter);
				lv_manager.setMenuCreator(creator);
			}
		}
	}
	
	/**
	 * The header's image and text versions of each button are routed to the same action in
	 * onClick.
	 */
	private void initListener() {
		ib_add.setOnClickListener(this);
		ib_back.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		tv_add.setOnClickListener(this);
		lv_manager.setOnItemClickListener(onItemClickListener);
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		case R.id.product_manager_tvtitle:
			backPress();
			break;
		case R.id.product_manager_iv_back:
			backPress();
			break;
		case R.id.ib_add:
			enterAddProduct();
			break;
		case R.id.tv_add:
			enterAddProduct();
			break;
		}
	}

}
